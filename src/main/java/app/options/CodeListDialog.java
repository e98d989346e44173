/*
 * Shows a dialog listing code entries from OptionChainRepository and marks the one matching the
 * code given in its arguments. onCreate turns the CurrentCode and MarketType arguments into
 * selected. onCreateView then refills items from the repository and finds selected there to set
 * selectedIndex. It gives this dialog to a ProfitListAdapter in a vertical RecyclerView with a
 * one-dp divider.
 */
package app.options;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import app.code.CodeEntry;
import app.code.StockCode;
import app.error.ProtocolMappers;
import app.common.AppLog;
import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.market.OptionChainRepository;
import app.trade.adapter.ProfitListAdapter;
import app.trade.decor.BottomSpacingDecoration;

import java.util.ArrayList;

public class CodeListDialog extends BaseDialogFragment {

    public RecyclerView recyclerView;
    public final ArrayList<CodeEntry> items;
    public Drawable selectedIcon;
    public Drawable normalIcon;
    /**
     * Index of selected within items, or -1 when nothing was passed in or nothing matches.
     */
    public int selectedIndex;
    /**
     * Built in onCreate; stays null when the code is missing or unknown, or when its mapped market
     * type is 0.
     */
    public CodeEntry selected;

    /**
     * コンストラクター
     */
    public CodeListDialog() {
        super();
        this.items = new ArrayList<CodeEntry>();
        this.selectedIcon = null;
        this.normalIcon = null;
        this.selectedIndex = -1;
        this.selected = null;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        Dialog d = this.getDialog();
        if (d != null && d.getWindow() != null) {
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = i.inflate(2131492919, c);
        this.selectedIcon = getDrawableCompat(2131230917);
        this.normalIcon = getDrawableCompat(2131230888);
        OptionChainRepository o = OptionChainRepository.getInstance();
        ArrayList<CodeEntry> array = o.buildCodeList();
        ArrayList<CodeEntry> items = this.items;
        // Cleared first, so a view created again lists the repository entries once.
        items.clear();
        items.addAll(array);
        // Linear search for an entry with an equal code and the same type; if the match is at
        // index 4, sel becomes 4, otherwise it stays -1.
        int sel = -1;
        CodeEntry current = this.selected;
        if (current != null) {
            StockCode code = current.code;
            if (code != null) {
                int type = current.type;
                // Type 0 is skipped, and onCreate only builds entries with a nonzero type.
                if (type != 0) {
                    for (int idx = 0; idx < items.size(); idx++) {
                        CodeEntry item = items.get(idx);
                        if (item.code.equals(code) && item.type == type) {
                            sel = idx;
                            break;
                        }
                    }
                }
            }
        }
        this.selectedIndex = sel;
        RecyclerView rView = (RecyclerView)view.findViewById(2131296813);
        this.recyclerView = rView;
        ListLayoutManager manager = new ListLayoutManager(getContext(), RecyclerView.VERTICAL);
        rView.setLayoutManager(manager);
        Context context;
        float fpx;

        // One dp becomes whole pixels for the divider: at a display scale of 2.75 the result 2.75
        // is truncated to 2.
        int px = 1;
        context = getContext();
        // The application context is used instead when the fragment is detached, so display
        // metrics are still available.
        context = (context != null ? context : AppUtils.appContext);
        fpx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()
        );
        px = (int)fpx;
        BottomSpacingDecoration decoration = new BottomSpacingDecoration(getContext(), px);
        decoration.setDrawable(getDrawableCompat(2131231056));
        rView.addItemDecoration(decoration);
        ProfitListAdapter a = new ProfitListAdapter(this);
        rView.setAdapter(a);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        Dialog d = this.getDialog();
        if (d != null) {
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(true);
        }
    }

    //***** BaseDialogFragment

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String code;
            int marketType;

            try {
                code = arguments.getString("CurrentCode");
                if (code != null && code.length() > 0) {
                    // The MarketType argument, 0 when absent, is mapped first; an entry is created
                    // only for a nonzero mapped type and a code the repository knows.
                    marketType = ProtocolMappers.lookupCode4Next(arguments.getInt("MarketType"));
                    if (marketType != 0) {
                        OptionChainRepository o = OptionChainRepository.getInstance();
                        StockCode stockCode = o.getByKey(code);
                        if (stockCode != null) {
                            this.selected = new CodeEntry(stockCode, marketType);
                        }
                    }
                }
            }
            catch (Exception e) {
                // A failure while reading arguments is only logged, leaving selected null so no
                // row is marked.
                AppLog.logException(this, e);
            }
        }
    }
}
