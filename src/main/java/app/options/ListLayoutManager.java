/*
 * A LinearLayoutManager fixed to a non-reversed layout, built from only a context and an
 * orientation.
 */
package app.options;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class ListLayoutManager extends LinearLayoutManager {

    public ListLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }
}
