/*
 * Shows a trading profit history screen. The user picks a start date, can tick a checkbox, and
 * presses enter to send an order-history request through the shared ConnectionManager. The
 * fragment receives TradingHistoryResponse events only while it is resumed. Each response is
 * posted as message 21 to a main-looper Handler, where a MessageDispatcher built with id 7 handles
 * it. The chosen date lives in the static selectedDate, which is filled with today on the first
 * view creation, so every instance in the process shares it.
 */
package com.brilaria.ui;

import app.trade.adapter.ProfitListAdapter;

import app.config.ServerConfig;

import app.connection.ConnectionManager;

import app.connection.EventListener;

import app.code.DateFormats;

import app.data.ExcelDates;

import app.trade.decor.BottomSpacingDecoration;

import app.dispatch.MessageDispatcher;

import app.io.RequestWriter;

import app.common.AppLog;

import records.StatList;

import app.net.AppUtils;

import app.net.BaseDialogFragment;

import app.net.BaseFragment;

import app.net.DialogDismissListener;

import app.options.DatePickerDialog;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.event.TradingHistoryResponse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.R;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

public class TradingHistoryFragment extends BaseFragment implements EventListener, View.OnClickListener, DialogDismissListener {
    public RecyclerView recyclerView;
    public ProfitListAdapter adapter;
    public TextView dateView;
    public AppCompatCheckBox checkBox;
    public TextView totalView;
    public TextView balanceView;
    public TextView statusView;
    public TextView emptyView;
    public StatList history = new StatList();
    /**
     * Handler bound to the main looper, so messages that onEvent sends here run on the main thread
     * through the MessageDispatcher built with id 7 and this fragment.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(7, this));
    /**
     * Static, so the formatted date outlives this fragment and is shared by every instance; null
     * or empty means no date has been set yet.
     */
    public static String selectedDate = "";

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                R.layout.trading_history_fragment, container, false
        );

        // One listener handles all three controls, and onClick tells them apart by view id.
        int[] buttonIDs = {R.id.button_date, R.id.button_enter, R.id.check_terms};
        for (int i = 0; i < buttonIDs.length; ++i)
            view.findViewById(buttonIDs[i]).setOnClickListener(this);

        dateView = view.findViewById(R.id.button_date);
        checkBox = view.findViewById(R.id.check_terms);
        totalView = view.findViewById(R.id.label_total);
        balanceView = view.findViewById(R.id.label_balance);
        statusView = view.findViewById(R.id.label_status);
        emptyView = view.findViewById(R.id.empty_view);
        // In demo mode the empty-list placeholder shows the demo message instead of its layout
        // text.
        if (ServerConfig.isDemoMode())
            emptyView.setText(getString(R.string.demo_message));
        // Only the first view creation with an unset date writes today in FORMAT0; later creations
        // reuse whatever selectedDate already holds.
        if(selectedDate == null || selectedDate.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            selectedDate = DateFormats.FORMAT0.format(calendar.getTime());
        }
        dateView.setText(selectedDate);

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
        decoration.setDrawable(getDrawableRes(R.drawable.decor_vertical));
        recyclerView.addItemDecoration(decoration);

        adapter = new ProfitListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The cast assumes the host is MainActivity; getActivity returns null when the fragment is
        // detached, hence the check.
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
        // Registers only for TradingHistoryResponse, and onPause removes the registration again.
        ConnectionManager.getInstance().addListener(TradingHistoryResponse.class, this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        setTitle(getString(R.string.label_profit_list));
    }
    @Override
    public final void onEvent(Class eventClass, Object eventData, Object eventExtra) {
        // Other event classes are ignored; the payload is posted as message 21 so it is handled on
        // the main thread whatever thread delivered it.
        if(eventClass == TradingHistoryResponse.class) {
            handler.obtainMessage(21, eventData).sendToTarget();
        }
    }

    @Override
    public final void onDialogDismiss(BaseDialogFragment dialog, boolean bSuccess) {
        // A cancelled dialog leaves the shown date unchanged.
        if(!bSuccess)
            return;
        if(dialog instanceof DatePickerDialog) {
            DatePickerDialog datePicker = (DatePickerDialog) dialog;
            Calendar calendar = Calendar.getInstance();
            // Builds the picked day from the dialog's year, month and day fields and shows it in
            // FORMAT0, the text onClick later parses; selectedDate itself is not updated here.
            calendar.set(datePicker.year, datePicker.month, datePicker.day);
            String text = DateFormats.FORMAT0.format(calendar.getTime());
            dateView.setText(text);
        }
    }

    @Override
    public final void onClick(View v) {
        // Every click first passes the view to AppUtils.disableTemporarily, before the id is
        // checked.
        AppUtils.disableTemporarily(v);
        int nID = v.getId();
        if(nID == R.id.button_date) {
            FragmentManager fragmentManager = getParentFragmentManager();
            // The picker opens on the date currently shown; a null result from newInstance means
            // no dialog is shown.
            DatePickerDialog dialog = DatePickerDialog.newInstance(dateView.getText().toString());
            if (dialog == null)
                return;
            // The latest selectable moment is ten seconds past now, so today can still be picked
            // but later days cannot.
            dialog.maxDate = System.currentTimeMillis() + 10000L;
            dialog.listener = this;
            dialog.showNow(fragmentManager, "DatePickerFragment");

        } else if(nID == R.id.check_terms) {

        } else if(nID == R.id.button_enter) {
            try {
                // Parses the shown text with dateFormatter; text that does not parse throws into
                // the outer catch, so no request is sent.
                LocalDate startDate = LocalDate.parse(dateView.getText().toString(), DateFormats.dateFormatter);
                if(startDate == null)
                    return;
                // The request carries the chosen day combined with the current time of day,
                // converted by ExcelDates into a BigDecimal serial.
                BigDecimal startExcelDate = ExcelDates.toSerial(LocalDateTime.of(startDate, LocalTime.now()));
                ConnectionManager manager = ConnectionManager.getInstance();
                // The checkbox state goes into the request as its second argument.
                boolean checked = checkBox.isChecked();
                try {
                    RequestWriter writer = new RequestWriter();
                    writer.sendOrderHistory(startExcelDate, checked);
                    // Failures while building or sending are logged against the manager here;
                    // parse failures are logged against this fragment by the outer catch.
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
