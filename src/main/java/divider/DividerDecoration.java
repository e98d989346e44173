package divider;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Stand-in for the library's DividerItemDecoration as the app uses it: every list is vertical, so
 * the orientation is fixed.
 */
public class DividerDecoration extends DividerItemDecoration {
    public DividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
