package app.trade.decor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import app.net.BaseFragment;

public final class FragmentItemAdapter extends FragmentStateAdapter {
    public final ArrayList items = new ArrayList();

    public FragmentItemAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * The count reported to the pager is the number of fragments added so far.
     */
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * The pager takes the fragments added here, in order.
     */
    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment = (Fragment) items.get(position);
        // A page kept from an earlier view of the pager is still in its fragment manager; it is
        // taken out so that the new pager can add it again.
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public final void addFragment(BaseFragment fragment) {
        items.add(fragment);
    }
}
