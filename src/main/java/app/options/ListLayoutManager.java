package app.options;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose only setting is the caller's orientation.
 */
public final class ListLayoutManager extends LinearLayoutManager {

    public ListLayoutManager(int orientation) {
        super(orientation);
    }
}
