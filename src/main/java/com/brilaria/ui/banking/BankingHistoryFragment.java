/*
 * Shows a banking history screen. The user picks a from date, a to date and a buy, sell or other
 * type, then requests the matching history through the shared ConnectionManager. Both dates live
 * in static fields, which the first view creation seeds with seven days ago and today. Each date
 * button opens a DatePickerDialog whose label field points at that button's text view, so one
 * dismiss handler writes the result to the right place. BankingHistoryResponse events arrive only
 * while the fragment is resumed. They are posted as message 21 to a main-looper Handler, where a
 * MessageDispatcher built with id 8 handles them.
 */
package com.brilaria.ui.banking;

import app.trade.adapter.ProfitListAdapter;

import app.connection.ConnectionManager;

import app.connection.EventListener;

import app.code.DateFormats;

import app.data.ExcelDates;

import app.trade.decor.BottomSpacingDecoration;

import app.dispatch.MessageDispatcher;

import app.io.RequestWriter;

import app.common.AppLog;

import records.BankingHistoryList;

import app.net.AppUtils;

import app.net.BaseDialogFragment;

import app.net.BaseFragment;

import app.net.DialogDismissListener;

import app.options.DatePickerDialog;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.event.BankingHistoryResponse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.R;
import com.brilaria.ui.MainActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

public class BankingHistoryFragment extends BaseFragment implements EventListener, View.OnClickListener, DialogDismissListener {
    public RecyclerView recyclerView;
    public ProfitListAdapter adapter;
    public BankingHistoryList history = new BankingHistoryList();
    public TextView fromDateView;
    public TextView toDateView;
    public RadioGroup radioGroup;
    /**
     * Main-looper handler: onEvent posts responses here, so the MessageDispatcher with id 8
     * handles them on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(8, this));
    /**
     * Static, so both dates persist across instances of this fragment in the process; null or
     * empty means unset.
     */
    public static String fromDate = "";
    public static String toDate = "";

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                R.layout.banking_history_fragment, container, false
        );

        // One listener serves all three buttons, and onClick branches on the view id.
        int[] buttonIDs = {R.id.button_from, R.id.button_to, R.id.button_enter};
        for (int i = 0; i < buttonIDs.length; ++i)
            view.findViewById(buttonIDs[i]).setOnClickListener(this);

        fromDateView = view.findViewById(R.id.button_from);
        toDateView = view.findViewById(R.id.button_to);
        radioGroup = view.findViewById(R.id.radio_group);
        // Default range on first use runs from seven days before today to today; for example,
        // opened on the 15th, the from date is the 8th.
        if(fromDate == null || fromDate.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            fromDate = DateFormats.FORMAT0.format(calendar.getTime());
        }
        fromDateView.setText(fromDate);
        // The to date is seeded on its own, so one field being set does not stop the other from
        // getting its default.
        if(toDate == null || toDate.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            toDate = DateFormats.FORMAT0.format(calendar.getTime());
        }
        toDateView.setText(toDate);

        recyclerView = view.findViewById(R.id.recycler_view);

        getContext();

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext()
        );
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new BottomSpacingDecoration(
                getContext(),
                2
        );
        decoration.setDrawable(getDrawableRes(R.drawable.decor_spread));
        recyclerView.addItemDecoration(decoration);

        adapter = new ProfitListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The cast assumes the host is MainActivity; a null activity, as when detached, skips the
        // menu call.
        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null)
            mainActivity.setMainMenuVisible(true);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so responses reach this fragment only between
        // onResume and onPause.
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listens only for BankingHistoryResponse, and onPause removes the listener.
        ConnectionManager.getInstance().addListener(BankingHistoryResponse.class, this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        setTitle(getString(R.string.label_banking_history));
    }
    @Override
    public final void onEvent(Class eventClass, Object eventData, Object eventExtra) {
        // Responses are handed to the main thread as message 21; other event classes are dropped.
        if(eventClass == BankingHistoryResponse.class) {
            handler.obtainMessage(21, eventData).sendToTarget();
        }
    }

    @Override
    public final void onDialogDismiss(BaseDialogFragment dialog, boolean bSuccess) {
        if(!bSuccess)
            return;
        if(dialog instanceof DatePickerDialog) {
            DatePickerDialog datePicker = (DatePickerDialog) dialog;
            Calendar calendar = Calendar.getInstance();
            // Writes the picked day in FORMAT0 to whichever text view onClick stored in the
            // dialog's label; the static fromDate and toDate are not changed here.
            calendar.set(datePicker.year, datePicker.month, datePicker.day);
            String text = DateFormats.FORMAT0.format(calendar.getTime());
            datePicker.label.setText(text);
        }
    }

    @Override
    public final void onClick(View v) {
        AppUtils.disableTemporarily(v);
        int nID = v.getId();
        if(nID == R.id.button_from) {
            FragmentManager fragmentManager = getParentFragmentManager();
            DatePickerDialog dialog= DatePickerDialog.newInstance(fromDateView.getText().toString());
            if (dialog == null)
                return;
            // The latest selectable moment is ten seconds past now, so today stays available and
            // later days are excluded.
            dialog.maxDate = System.currentTimeMillis() + 10000L;
            // The label tells onDialogDismiss which text view receives the picked date.
            dialog.label = fromDateView;
            dialog.listener = this;
            dialog.showNow(fragmentManager, "DatePickerFragment");

        } else if(nID == R.id.button_to) {
            FragmentManager fragmentManager = getParentFragmentManager();
            DatePickerDialog dialog= DatePickerDialog.newInstance(toDateView.getText().toString());
            if (dialog == null)
                return;
            dialog.maxDate = System.currentTimeMillis() + 10000L;
            dialog.label = toDateView;
            dialog.listener = this;
            dialog.showNow(fragmentManager, "DatePickerFragment");
        } else if(nID == R.id.button_enter) {
            try {
                // If either date fails to parse, the error goes to the outer catch, which logs it,
                // and nothing is sent.
                LocalDate startDate = LocalDate.parse(fromDateView.getText().toString(), DateFormats.dateFormatter);
                if(startDate == null)
                    return;
                LocalDate endDate = LocalDate.parse(toDateView.getText().toString(), DateFormats.dateFormatter);
                if(endDate == null)
                    return;
                // Both dates take the same time of day, cur, so their serials differ by the same
                // time part on each side.
                LocalTime cur = LocalTime.now();
                BigDecimal startExcelDate = ExcelDates.toSerial(LocalDateTime.of(startDate, cur));
                BigDecimal endExcelDate = ExcelDates.toSerial(LocalDateTime.of(endDate, cur));
                // if fromDate is greater than toDate, swap them
                long diff = endExcelDate.subtract(startExcelDate).longValue();
                // longValue truncates toward zero, so serials 45009.5 and 45000.5 give a diff of
                // 9, and the reversed pair gives -9; a negative diff swaps the dates so the
                // request runs from the earlier to the later one.
                if(diff < 0) {
                    BigDecimal temp = endExcelDate;
                    endExcelDate = startExcelDate;
                    startExcelDate = temp;
                }
                // limit the difference to at most DateFormats.limit
                diff = Math.abs(diff);
                // A gap above DateFormats.limit shows date_gap_msg formatted with the limit and
                // sends nothing; a gap equal to the limit is allowed.
                if(diff > DateFormats.limit) {
                    String strMessage = String.format(getString(R.string.date_gap_msg), DateFormats.limit);
                    showMessage(strMessage);
                    return;
                }
                // Maps the checked radio button to the request type: buy is 1, sell is 2, and any
                // other id, including -1 when nothing is checked, is 3.
                int typeIndex;
                int nType = radioGroup.getCheckedRadioButtonId();
                if(nType == R.id.radio_buy)
                    typeIndex = 1;
                else if(nType == R.id.radio_sell)
                    typeIndex = 2;
                else
                    typeIndex = 3;
                ConnectionManager manager = ConnectionManager.getInstance();
                try {
                    RequestWriter writer = new RequestWriter();
                    // Sends start, end and type; failures while writing or sending are logged
                    // against the manager, not rethrown.
                    writer.sendBankingHistory(startExcelDate, endExcelDate, typeIndex);
                    manager.sendRequest(writer);
                } catch (Exception e) {
                    AppLog.log(manager, e);
                }
            } catch (Exception e) {
                AppLog.log(this, e);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
