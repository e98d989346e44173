/*
 * Forwards a tap on a row button to OptionSelectFragment.selectItem with the row position and an
 * action chosen by kind: 2 for kind 0, and 3 for any other kind.
 */
package app.options;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ActionViewHolder owner;

    public ItemClickListener(ActionViewHolder owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int l;
        OptionSelectFragment f;

        switch (this.kind) {
        case 0:
            l = this.owner.getAdapterPosition();
            // getAdapterPosition gives -1 while the row has no bound position, and such taps are
            // dropped.
            if (l != -1) {
                f = (OptionSelectFragment)this.owner.adapter.fragment;
                f.selectItem(l, 2);
            }
            break;
        default:
            l = this.owner.getAdapterPosition();
            if (l != -1) {
                f = (OptionSelectFragment)this.owner.adapter.fragment;
                f.selectItem(l, 3);
            }
            break;
        }
    }
}
