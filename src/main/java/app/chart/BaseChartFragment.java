/*
 * Base for chart-area pages hosted by a SpeedMainFragment, declaring the callbacks for quotes,
 * book and trade updates, session changes and candle responses. On resume a page deactivates
 * whatever page the host held as current and puts itself in that slot, so the host's currentPage
 * follows the last resumed page. Destroying a page also deactivates it. Subclasses supply their
 * own views, because the base onCreateView returns none.
 */
package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.ui.speed.SpeedMainFragment;

import app.market.OrderListener;
import app.net.BaseFragment;


import trade.order.PriceRange;

import java.util.ArrayList;

public abstract class BaseChartFragment extends BaseFragment {

    /**
     * Shared host whose currentPage field is rewritten on every resume.
     */
    public SpeedMainFragment host;

    public BaseChartFragment(SpeedMainFragment fragment) {
        this.host = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        // Returns no view; a page that shows anything must override this.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous page may be this one after a pause and resume; it is then deactivated and
        // set as current again.
        BaseChartFragment prev = host.currentPage;
        if (prev != null) {
            prev.deactivate();
        }
        host.currentPage = this;
    }

    @Override
    public void onDestroy() {
        // A destroyed page drops its queued refreshes too, so none runs after it has left its screen.
        deactivate();
        super.onDestroy();
    }

    /**
     * Static list tuning for a RecyclerView: a fixed size lets adapter changes skip re-measuring
     * the list itself, and 28 off-screen rows are kept ready for reuse.
     */
    public static void configureRecycler(RecyclerView rv) {
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(28);
        // Clears the pool, then caps the scrap list of view type 0 at 28 holders.
        rv.getRecycledViewPool().clear();
        rv.getRecycledViewPool().setMaxRecycledViews(0, 28);
    }

    public abstract void onPagePause();

    public abstract void deactivate();

    public abstract void onOrderUpdate();

    public abstract void sendCandleStickResponses();

    public abstract void reset();

    public abstract void onQuote(PriceRange range);

    public abstract void onSessionStart();

    public abstract void onSessionEnd();

    public abstract void onBookUpdate(OrderListener listener);

    public abstract void onTrade(OrderListener listener);
}
