/*
 * Lists notices in a RecyclerView. onResume registers for NoticeEvent, refills noticeItems with
 * recentEntries and then sortedEntries, and sends what 1 to uiHandler after 100 ms. onEvent
 * forwards each notice payload as what 21, and onPause unregisters. Creating the view also turns
 * on MainActivity's toolbar menu.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.MessageDispatcher;

import accounts.NoticeList;
import app.model.Notice;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.connection.ConnectionManager;
import app.connection.EventListener;

import app.event.NoticeEvent;

import app.trade.adapter.NoticeAdapter;

import app.trade.decor.BottomSpacingDecoration;

import app.net.DialogDismissListener;
import app.net.BaseDialogFragment;
import app.net.BaseFragment;

public class NoticeListFragment extends BaseFragment implements EventListener, DialogDismissListener {

	public NoticeAdapter noticeAdapter;
	public Notice pendingNotice = null;
	/**
	 * Cleared before each refill, so entries are not duplicated across resumes; recent entries
	 * come before sorted ones.
	 */
	public final NoticeList noticeItems = new NoticeList(0);

	/**
	 * Handles what 1 and 21 on the main thread through MessageDispatcher with mode 6.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(6, this));

	@Override
	public final void onDialogDismiss(BaseDialogFragment g_, boolean b) {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(2131492930, container, false);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(2131296817);
		getContext();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		// Adds a divider between rows using the drawable set below.
		DividerItemDecoration horizontalDivider = new BottomSpacingDecoration(getContext(), 2);
		horizontalDivider.setDrawable(getDrawableRes(2131231057));
		recyclerView.addItemDecoration(horizontalDivider);
		NoticeAdapter adapter = new NoticeAdapter(this);
		this.noticeAdapter = adapter;
		recyclerView.setAdapter(adapter);
		// getActivity can be null while detached; the cast requires a MainActivity host.
		MainActivity activity = (MainActivity)getActivity();
		if(activity != null) {
			activity.setMainMenuVisible(true);
		}

		return view;

	}

	@Override
	public final void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so no notice events arrive while detached.
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		ConnectionManager.getInstance().addListener(NoticeEvent.class, this);
		ConnectionManager instance = ConnectionManager.getInstance();
		noticeItems.clear();
		noticeItems.addAll(instance.recentEntries);
		noticeItems.addAll(instance.sortedEntries);
		// The refilled list is passed on through what 1 after 100 ms rather than applied here.
		this.uiHandler.sendEmptyMessageDelayed(1, 100 );

	}

	@Override
	public final void onStart() {
		super.onStart();

		setTitle(getString(2131886422));
	}

	@Override
	public final void onEvent(Class _class, Object arg, Object arg2) {

		if (_class == NoticeEvent.class) {
			// Each notice payload, null included, is queued as what 21 for the main thread.
			this.uiHandler.obtainMessage(21, arg).sendToTarget();
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
