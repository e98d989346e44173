/*
 * Lets the user choose a date range and request per-day profit data, listed in a RecyclerView
 * beside total, average and day-count views. The start and end texts are static, so a chosen range
 * carries over to new instances in the same process; empty values default to one week ago and
 * today. Tapping a date opens a DatePickerDialog whose OK result onDialogDismiss writes back into
 * the matching view and field. The OK button converts both dates to serial numbers, orders them,
 * checks the span against DateFormats.limit and sends the request; DailyProfitEvent replies,
 * listened for between onResume and onPause, are posted as message 21 to the main-looper handler.
 */
package com.brilaria.ui;

import app.code.DateFormats;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppLog;
import com.brilaria.R;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import divider.DividerDecoration;

import app.connection.ConnectionManager;
import app.connection.EventListener;

import records.DailyProfitList;

import app.trade.adapter.ProfitListAdapter;

import app.trade.decor.BottomSpacingDecoration;

import app.net.DialogDismissListener;
import app.net.BaseDialogFragment;
import app.net.BaseFragment;
import app.net.AppUtils;

import app.options.DatePickerDialog;

import app.config.ServerConfig;

import app.dispatch.MessageDispatcher;

import app.io.RequestWriter;

import app.data.ExcelDates;

import app.event.DailyProfitEvent;

public class EachDayProfitFragment extends BaseFragment implements EventListener, View.OnClickListener, DialogDismissListener {
	/**
	 * Static so the range survives fragment recreation; an empty value means the default is filled
	 * in onCreateView.
	 */
	public static String startDateText = "";
	public static String endDateText = "";
	public TextView startDateView;
	public TextView endDateView;
	public RecyclerView recyclerView;
	public TextView totalProfitView;
	public TextView averageProfitView;
	public TextView dayCountView;
	public final Handler handler;
	public ProfitListAdapter adapter;
	/**
	 * Created in the constructor, so it is never null while the fragment exists.
	 */
	public DailyProfitList dailyProfits;

	public EachDayProfitFragment() {
		this.dailyProfits = (new DailyProfitList());
		this.handler = (new Handler(
				Looper.getMainLooper(), new MessageDispatcher(3, this)
		));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.profit_list_fragment, container, false);
		// All three views share onClick, which branches on the id.
		int[] idList = new int[]{R.id.startDateView, R.id.endDateView, R.id.okButton};

		for (int i : idList) {
			view.findViewById(i).setOnClickListener(this);
		}

		this.startDateView = view.findViewById(R.id.startDateView);
		this.endDateView = view.findViewById(R.id.endDateView);
		this.totalProfitView = view.findViewById(R.id.totalProfitView);
		this.averageProfitView = view.findViewById(R.id.averageProfitView);
		this.dayCountView = view.findViewById(R.id.dayCountView);
		String start = startDateText;
		if (start == null || start.length() == 0) {
			// default range starts one week ago
			Calendar today = Calendar.getInstance();
			today.add(Calendar.DAY_OF_MONTH, -7);
			startDateText = DateFormats.dateFormat.format(today.getTime());
		}

		startDateView.setText(startDateText);

		String end = endDateText;
		if (end == null || end.length() == 0) {
			Calendar today = Calendar.getInstance();
			endDateText = DateFormats.dateFormat.format(today.getTime());
		}

		endDateView.setText(endDateText);
		this.recyclerView = view.findViewById(R.id.recyclerView);
		getContext();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		DividerDecoration itemDecoration = new BottomSpacingDecoration(getContext(), 2);
		// The spacing decoration also draws this divider between rows.
		Drawable divider = this.getDrawableRes(R.drawable.horizontal_divider_90r);
		itemDecoration.setDrawable(divider);
		recyclerView.addItemDecoration(itemDecoration);
		this.adapter = new ProfitListAdapter(this);
		recyclerView.setAdapter(this.adapter);
		MainActivity activity = (MainActivity) this.getActivity();
		if (activity != null) {
			activity.setMainMenuVisible(true);
		}

		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Removed here and re-added in onResume, so events reach the fragment only while it is
		// resumed.
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		ConnectionManager.getInstance().addListener(DailyProfitEvent.class, this);
	}

	@Override
	public final void onStart() {
		super.onStart();
		setTitle(getString(R.string.profitMenu));
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public final void onEvent(Class eventClass, Object data, Object extra) {
		if (eventClass != DailyProfitEvent.class) return;
		handler.obtainMessage(21, data).sendToTarget();
	}

	@Override
	public final void onDialogDismiss(BaseDialogFragment dialog, boolean isOk) {
		// Cancel leaves the date unchanged. On OK, the picked date is written into the TextView
		// the dialog was opened from and kept in its static field; okButton reads the views.
		if (!isOk) return;
		if (dialog instanceof DatePickerDialog) {
			DatePickerDialog dpf = (DatePickerDialog) dialog;
			Calendar calendar = Calendar.getInstance();
			// Calendar.set takes a 0-based month, so the dialog's month field must be 0-based too;
			// the time of day stays at now but only the date is formatted.
			calendar.set(dpf.year, dpf.month, dpf.day);

			String dateText = DateFormats.dateFormat.format(calendar.getTime());
			dpf.label.setText(dateText);
			// Any label other than startDateView is treated as the end date.
			if (dpf.label == startDateView) startDateText = dateText;
			else endDateText = dateText;
		}
	}

	@Override
	public final void onClick(View view) {
		AppUtils.disableTemporarily(view);
		int id = view.getId();
		if (id == R.id.startDateView) {
			FragmentManager fm = getParentFragmentManager();
			DatePickerDialog dpf = DatePickerDialog.newInstance(startDateView.getText().toString());
			// Nothing opens when newInstance returns null.
			if (dpf == null) return;
			if (ServerConfig.limitPastDates) {
				// no dates older than 40 days
				dpf.minDate = (System.currentTimeMillis() + -(24 * 3600L * 1000 * 40L));
			}
			// Now plus ten seconds, so today can be picked but no later day.
			dpf.maxDate = (System.currentTimeMillis() + 10000L);
			dpf.label = (startDateView);
			dpf.listener = this;
			dpf.showNow(fm, "DatePickerFragment");
		} else if (id == R.id.endDateView) {
			FragmentManager fm = getParentFragmentManager();
			DatePickerDialog dpf = DatePickerDialog.newInstance(endDateView.getText().toString());
			if (dpf == null) return;
			if (ServerConfig.limitPastDates) {
				dpf.minDate = (System.currentTimeMillis() + -(24 * 3600L * 1000 * 40L));
			}
			dpf.maxDate = (System.currentTimeMillis() + 10000L);
			dpf.label = (endDateView);
			dpf.listener = this;
			dpf.showNow(fm, "DatePickerFragment");
		} else if (id == R.id.okButton) {
			try {
				String startDateStr = startDateView.getText().toString();
				DateTimeFormatter formatter = DateFormats.dateFormatter;
				LocalDate startDate = LocalDate.parse(startDateStr, formatter);
				if (startDate != null) {
					String endDateStr = endDateView.getText().toString();
					LocalDate endDate = LocalDate.parse(endDateStr, formatter);
					if (endDate != null) {
						// Both dates get the same time of day, so the serial difference is whole
						// days; start on the 1st and end on the 8th gives diff 7.
						LocalTime of = LocalTime.now();
						BigDecimal fromValue = ExcelDates.toSerial(LocalDateTime.of(startDate, of));
						BigDecimal toValue = ExcelDates.toSerial(LocalDateTime.of(endDate, of));
						long diff = toValue.subtract(fromValue).longValue();
						BigDecimal swap;
						// An end date before the start is swapped, so the request always runs from
						// the earlier to the later date, while days takes the absolute span.
						if (diff < 0) {
							swap = fromValue;
							fromValue = toValue;
							toValue = swap;
						}
						long days = Math.abs(diff);
						int limit = DateFormats.limit;
						// With a limit of 30, a 31-day span shows the message containing 30 and
						// sends nothing; exactly 30 is allowed.
						if (days > (long) limit) {
							showMessage(String.format(getString(R.string.rangeLimitMsg), limit));
						} else {
							ConnectionManager mgr = ConnectionManager.getInstance();
							try {
								RequestWriter message = new RequestWriter();
								message.sendEachDayProfit(fromValue, toValue);
								mgr.sendRequest(message);
							} catch (Exception e) {
								AppLog.logException(mgr, e);
							}
						}
					}
				}
			} catch (Exception e) {
				// A date text that fails to parse lands here and is only logged.
				AppLog.logException(this, e);
			}
		}
	}
}
