/*
 * Binds one row of the order-entry price ladder for each item in the host's visibleItems, turning
 * each adapter position into a timeline index by adding host.windowStart. The code cell's
 * background comes from how that index relates to the ScheduleTimeline's current, first, live and
 * last indices. The state label marks the live, last and next rows, and an up or down icon appears
 * only on the pending row. The volume and amount cells combine the CacheEntry's offset and
 * duration with the ActiveCounter stored for that index in slotViews, and their styling depends on
 * the entry's status.
 */
package app.chart;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ServerConfig;
import app.timeline.ActiveCounter;
import app.timeline.CacheEntry;
import app.timeline.ScheduleTimeline;
import trade.order.OrderOutstanding;

import java.util.AbstractCollection;
import java.util.Iterator;

import android.view.ViewGroup;

import app.list.BaseViewHolder;
import app.list.RecyclerAdapterBase;

import com.brilaria.R;

/**
 * The width fields stay 0 until the first QuoteRowHolder is built; that constructor fills them
 * once and every later holder reuses them for its layout params.
 */
public final class QuoteRowAdapter extends RecyclerAdapterBase {
    public int remainderWidth;
    public final OrderEntryFragment host;
    public final LayoutInflater inflater;
    public int totalWidth;
    public int halfWidth;
    public int rightWidth;

    public QuoteRowAdapter(OrderEntryFragment host) {
        super();
        this.host = host;
        this.inflater = host.getLayoutInflater();
        this.totalWidth = 0;
        this.halfWidth = 0;
        this.rightWidth = 0;
    }

    @Override
    public final int getItemCount() {
        // Counts only the host's current window of items, so every position the RecyclerView
        // passes in is relative to that window.
        return host.visibleItems.size();
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        QuoteRowHolder row = (QuoteRowHolder) holder;
        CacheEntry entry = (CacheEntry) this.host.visibleItems.get(position);
        QuoteRowAdapter adapter = row.parentAdapter;
        // Converts the window-relative position to the timeline index that every comparison below
        // uses; for example, windowStart 40 and position 3 give index 43.
        int absPosition = position + adapter.host.windowStart;
        String displayText = entry.priceText;
        TextView codeText = row.codeText;
        codeText.setText(displayText);
        OrderEntryFragment fragment = adapter.host;
        ScheduleTimeline timeline = fragment.orderData;
        // The current index is tested first, so a row that is both current and first gets
        // colorCurrent, not colorLimitUp.
        if (absPosition == timeline.currentIndex) {
            codeText.setBackgroundColor(fragment.colorCurrent);
        } else {
            int firstIndex = timeline.firstIndex;
            if (absPosition == firstIndex) {
                codeText.setBackgroundColor(fragment.colorLimitUp);
            } else if (absPosition >= timeline.liveIndex && absPosition <= timeline.lastIndex) {
                if (absPosition < firstIndex) {
                    codeText.setBackgroundColor(fragment.colorRise);
                } else {
                    codeText.setBackgroundColor(fragment.colorDrop);
                }
            } else {
                codeText.setBackgroundColor(fragment.colorPending);
            }
        }

        ScheduleTimeline timeline2 = fragment.orderData;
        int liveIndex = timeline2.liveIndex;
        TextView stateText = row.stateText;
        // Live wins over last, and last over next, when indices coincide. Other rows get an empty
        // label so a recycled view loses its old text. The ARGB ints are opaque red, blue and
        // green.
        if (absPosition == liveIndex) {
            stateText.setText(fragment.getString(R.string.label_current));
            stateText.setTextColor(-65536);
        } else if (absPosition == timeline2.lastIndex) {
            stateText.setText(fragment.getString(R.string.label_old));
            stateText.setTextColor(-16776961);
        } else if (absPosition == timeline2.nextIndex) {
            stateText.setText(fragment.getString(R.string.label_provisional));
            stateText.setTextColor(-16711936);
        } else {
            stateText.setText("");
        }

        int pendingIndex = timeline2.pendingIndex;
        ImageView downIcon = row.downIcon;
        ImageView upIcon = row.upIcon;
        // -1 means there is no pending row. Visibility 0 is View.VISIBLE and 8 is View.GONE:
        // positionType 3 shows only the up icon, 2 only the down icon, and anything else neither.
        // Both icons are reset on every other row because holders are recycled.
        if (pendingIndex != -1 && pendingIndex == absPosition) {
            int state = timeline2.currentPosition.positionType;
            if (state == 3) {
                upIcon.setVisibility(0);
                downIcon.setVisibility(8);
            } else if (state == 2) {
                upIcon.setVisibility(8);
                downIcon.setVisibility(0);
            } else {
                upIcon.setVisibility(8);
                downIcon.setVisibility(8);
            }
        } else {
            upIcon.setVisibility(8);
            downIcon.setVisibility(8);
        }

        // offset and duration are local int copies, so the adjustments below change only what is
        // displayed, never the cached entry.
        int offset = entry.offset;
        int duration = entry.duration;
        ActiveCounter counter = (ActiveCounter) timeline2.slotViews.get(absPosition);
        int count;
        int remain;
        // count is the number of outstanding orders in this slot and is shown only when the
        // entry's offset is positive; remain sums their volumeRemain. A missing or empty counter
        // leaves both at 0.
        if (counter != null) {
            AbstractCollection items = counter.items;
            if (items.size() > 0) {
                if (offset > 0) {
                    count = items.size();
                } else {
                    count = 0;
                }
                Iterator iterator = counter.items.iterator();
                remain = 0;
                while (iterator.hasNext()) {
                    remain += ((OrderOutstanding) iterator.next()).volumeRemain;
                }
                // With flagDd set, recount() refreshes activeCount and activeTotal before they are
                // added, activeCount to a positive offset and activeTotal to duration. Otherwise
                // offset grows by the order count only when it lies between 1 and that count minus
                // one; for example, offset 2 with 3 orders shows 5.
                if (ServerConfig.flagDd) {
                    counter.recount();
                    if (offset > 0) {
                        offset += counter.activeCount;
                    }
                    duration += counter.activeTotal;
                } else if (offset > 0 && offset < items.size()) {
                    offset += items.size();
                }
            } else {
                count = 0;
                remain = 0;
            }
        } else {
            count = 0;
            remain = 0;
        }

        int status = entry.status;
        TextView amountText = row.amountText;
        TextView volumeText = row.volumeText;
        // Status 3 rows put the count and remainder in bold blue brackets ahead of the totals;
        // StyleSpan(1) is bold and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. With count 4 and offset 10
        // the volume cell reads "(4)  10".
        if (status == 3) {
            if (count > 0) {
                SpannableStringBuilder countText = new SpannableStringBuilder();
                countText.append(String.valueOf(count));
                countText.setSpan(new ForegroundColorSpan(-16776961), 0, countText.length(), 33);
                countText.setSpan(new StyleSpan(1), 0, countText.length(), 33);
                SpannableStringBuilder parentheses = new SpannableStringBuilder();
                parentheses.append("(");
                parentheses.append(countText);
                parentheses.append(")  ");
                parentheses.append(String.valueOf(offset));
                volumeText.setText(parentheses);
            } else if (offset == 0) {
                volumeText.setText("");
            } else {
                volumeText.setText(String.valueOf(offset));
            }

            // The amount cell always ends with duration, and a positive remainder is prefixed in
            // the same style, for example "(150)  300".
            if (remain > 0) {
                SpannableStringBuilder remainText = new SpannableStringBuilder();
                remainText.append(String.valueOf(remain));
                remainText.setSpan(new ForegroundColorSpan(-16776961), 0, remainText.length(), 33);
                remainText.setSpan(new StyleSpan(1), 0, remainText.length(), 33);
                SpannableStringBuilder totalText = new SpannableStringBuilder();
                totalText.append("(");
                totalText.append(remainText);
                totalText.append(")  ");
                totalText.append(String.valueOf(duration));
                amountText.setText(totalText);
            } else {
                amountText.setText(String.valueOf(duration));
            }

            amountText.setBackgroundColor(fragment.colorLimitDown);
            volumeText.setBackgroundColor(fragment.colorLimitDown);
        } else if (status == 2) {
            if (count > 0) {
                SpannableStringBuilder countText = new SpannableStringBuilder();
                countText.append(String.valueOf(count));
                countText.setSpan(new ForegroundColorSpan(-65536), 0, countText.length(), 33);
                countText.setSpan(new StyleSpan(1), 0, countText.length(), 33);
                SpannableStringBuilder parentheses = new SpannableStringBuilder();
                parentheses.append(" (");
                parentheses.append(countText);
                parentheses.append(") ");
                parentheses.append(String.valueOf(offset));
                volumeText.setText(parentheses);
            } else if (offset == 0) {
                volumeText.setText("");
            } else {
                volumeText.setText(String.valueOf(offset));
            }

            if (remain > 0) {
                SpannableStringBuilder remainText = new SpannableStringBuilder();
                remainText.append(String.valueOf(remain));
                remainText.setSpan(new ForegroundColorSpan(-65536), 0, remainText.length(), 33);
                remainText.setSpan(new StyleSpan(1), 0, remainText.length(), 33);
                SpannableStringBuilder totalText = new SpannableStringBuilder();
                totalText.append(" (");
                totalText.append(remainText);
                totalText.append(") ");
                totalText.append(String.valueOf(duration));
                amountText.setText(totalText);
            } else {
                amountText.setText(String.valueOf(duration));
            }

            volumeText.setBackgroundColor(fragment.colorFall);
            amountText.setBackgroundColor(fragment.colorFall);
        } else {
            // Any other status clears both cells and sets their backgrounds to colorText, so a
            // recycled row never keeps earlier numbers.
            volumeText.setText("");
            amountText.setText("");
            volumeText.setBackgroundColor(fragment.colorText);
            amountText.setBackgroundColor(fragment.colorText);
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it to the parent, since the RecyclerView attaches
        // it. The holder keeps this adapter so it can reach the host and the shared widths.
        View itemView = inflater.inflate(R.layout.fragment_current, parent, false);
        return new QuoteRowHolder(this, itemView);
    }
}
