package app.trade.decor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.d_2;

import java.util.ArrayList;

import app.net.BaseFragment;

public final class FragmentItemAdapter extends d_2 {
    public final ArrayList items = new ArrayList();

    public FragmentItemAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * The count reported to the pager is the number of fragments added so far.
     */
    @Override
    public final int a() {
        return items.size();
    }

    public final void addFragment(BaseFragment fragment) {
        items.add(fragment);
    }
}
