/*
 * Screen for an event where the user submits an index value for one of two codes, plus a static
 * builder for an HTML results page and a WebView set up for zoomed viewing. onResume registers for
 * ClientEventResult events and sends an event-info request; onEvent posts each result as message
 * 21 to a main-looper handler backed by MessageDispatcher, and onPause unregisters. Each of the
 * two buttons validates its input as a positive number, looks up a StockCode and sends an apply
 * request with the trimmed text.
 */
package com.brilaria.ui;

import app.dispatch.MessageDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppLog;
import com.brilaria.R;

import java.text.NumberFormat;

import app.connection.ConnectionManager;
import app.connection.EventListener;

import records.EventEntry;

import app.net.BaseFragment;
import app.net.AppUtils;

import app.io.RequestWriter;

import app.event.ClientEventResult;

import app.market.OptionChainRepository;

import app.code.StockCode;

import app.util.TimeUtils;

import app.report.ReportData;

import app.model.EventEntryList;

import text.TextUtil;

public class ClientEventFragment extends BaseFragment implements EventListener, View.OnClickListener {
	/**
	 * Bound to the main looper, so events delivered on other threads are handled on the UI thread.
	 */
	public final Handler handler;
	public WebView webView;
	public TextView kospiButton;
	public TextView titleView;
	public TextView hsiButton;
	public TextView hsiTitleView;
	public EditText kospiInput;
	public EditText hsiInput;

	/**
	 * Every inserted value is HTML-escaped. Rows are numbered from 1 and the row at the 0-based
	 * itemIndex gets red cells, so itemIndex 2 highlights the row labelled 3; an itemIndex outside
	 * the list highlights none. An empty list leaves only the header row. report.rows must be an
	 * EventEntryList and title and summary must be Strings, or the casts fail.
	 */
	public static String buildReportHtml(String instrumentName, ReportData report, int itemIndex) {
		String h = "";

		for (int i = 0; i < ((EventEntryList) report.rows).size(); i++) {
			EventEntry entry = (EventEntry) ((EventEntryList) report.rows).get(i);

			// the selected row is highlighted in red
			String rowFormat = (itemIndex != i)
					? "<tr><td>%d</td><td>%s</td><td>%s</td><td>%s</td></tr>\n"
					: "<tr><td color=red>%d</td><td color=red>%s</td><td color=red>%s</td><td color=red>%s</td></tr>\n";

			// Rows are appended one at a time to h, which is placed after the header row.
			h = TextUtil.concat(h, String.format(rowFormat, i + 1,
					TextUtils.htmlEncode(String.valueOf(entry.userId)),
					TextUtils.htmlEncode(String.valueOf(entry.value)),
					TextUtils.htmlEncode(String.valueOf(entry.time))));
		}

		return "\n<html>\n" +
				"\t<head>\n" +
				"\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"BDNBorder.css\">\n" +
				"\t</head>\n" +
				"<body>\n" +
				"\n" +
				"<h2 color=red>[" + TextUtils.htmlEncode(String.valueOf((String) report.title)) + "]"
				+ TextUtils.htmlEncode(String.valueOf(instrumentName)) + " 당첨결과 (기준지수: "
				+ TextUtils.htmlEncode(String.valueOf((String) report.summary)) + ")</h2>\n" +
				"\t<table width=\"60%\" border=1>\n" +
				"\t\t<tr><td>순위</td><td>아이디</td><td>응모지수</td><td>응모시간</td></tr>\n" +
				"\t\t" + h + "\n" +
				"\t</table>\n" +
				"</body>\n" +
				"</html>\n";
	}

	public ClientEventFragment() {
		// Built in the constructor so it exists before onEvent can first be called.
		this.handler = (new Handler(
				Looper.getMainLooper(), new MessageDispatcher(2, this)
		));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.client_event_fragment, container, false);
		webView = (WebView) view.findViewById(R.id.webView);
		kospiButton = (TextView) view.findViewById(R.id.kospiButton);
		hsiButton = (TextView) view.findViewById(R.id.hsiButton);
		kospiInput = (EditText) view.findViewById(R.id.kospiInput);
		hsiInput = (EditText) view.findViewById(R.id.hsiInput);
		titleView = (TextView) view.findViewById(R.id.titleView);
		hsiTitleView = (TextView) view.findViewById(R.id.hsiTitleView);
		// Both buttons share onClick, which tells them apart by view id.
		kospiButton.setOnClickListener(this);
		hsiButton.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript is on and the page opens at 200 percent scale.
		webSettings.setJavaScriptEnabled(true);
		webView.setInitialScale(200);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		// The cast assumes the host is a MainActivity; the null check covers a fragment with no
		// activity attached.
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.setMainMenuVisible(true);
		}
		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The listener is removed in onPause and added in onResume, so results arrive only between those calls.
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The listener is registered before the info request is sent, so the reply cannot arrive
		// while no one is listening.
		ConnectionManager.getInstance().addListener(ClientEventResult.class, this);
		ConnectionManager mgr = ConnectionManager.getInstance();

		try {
			RequestWriter w = new RequestWriter();
			w.sendClientEventInfo();
			mgr.sendRequest(w);
		} catch (Exception e) {
			// A failure to build or send the request is only logged; no retry follows.
			AppLog.logException(mgr, e);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		setTitle(getString(R.string.clientEventMenu));
	}

	@Override
	public final void onEvent(Class eventClass, Object data, Object extra) {
		// Only ClientEventResult events are forwarded; the payload travels as the message's obj.
		if (eventClass != ClientEventResult.class) return;
		handler.obtainMessage(21, data).sendToTarget();
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.kospiButton) {
			// The number is parsed only to validate; the trimmed text is what gets sent. E.g.
			// "2650.5" is sent as typed, while "0", "-3" or "abc" only shows the invalid-input
			// message.
			String value = AppUtils.trimText(kospiInput);
			NumberFormat format = TimeUtils.numberFormat;
			double number = 0.0;
			try {
				number = Double.parseDouble(value);
			} catch (Exception e) {
				// non-numeric input counts as zero
			}

			if (number <= 0.0) {
				showMessage(getString(R.string.clientEventInvalid));
				return;
			}

			// The first code in the repository is used for this button; it must not be null, since
			// its code field is read next.
			StockCode stockCode = OptionChainRepository.getInstance().getFirstCode();
			ConnectionManager mgr = ConnectionManager.getInstance();
			String code = stockCode.code;

			try {
				RequestWriter w = new RequestWriter();
				w.sendClientEventApply(code, value);

				mgr.sendRequest(w);
			} catch (Exception e) {
				AppLog.logException(mgr, e);
			}
		} else if (id == R.id.hsiButton) {
			String value = AppUtils.trimText(hsiInput);
			NumberFormat format = TimeUtils.numberFormat;
			double number = 0.0;
			try {
				number = Double.parseDouble(value);
			} catch (Exception e) {
				// non-numeric input counts as zero
			}

			if (number <= 0.0) {
				showMessage(getString(R.string.clientEventInvalid));
				return;
			}

			// This button looks up the code by internal code "HSI"; a null result would throw when
			// its code field is read.
			StockCode stockCode = OptionChainRepository.getInstance().findByInternalCode("HSI");
			ConnectionManager mgr = ConnectionManager.getInstance();
			String code = stockCode.code;

			try {
				RequestWriter w = new RequestWriter();
				w.sendClientEventApply(code, value);
				mgr.sendRequest(w);
			} catch (Exception e) {
				AppLog.logException(mgr, e);
			}
		}
	}
}
