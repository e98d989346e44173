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

import app.model.NoticeItemList;
import app.model.Notice;

import k0.k_2;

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
	public final NoticeItemList noticeItems = new NoticeItemList(0);

	public final Handler uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(6, this));

	@Override
	public final void onDialogDismiss(BaseDialogFragment g_, boolean b) {
	}

	@Override
	public final View A(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		super.A(inflater, container, savedInstanceState);

		View view = inflater.inflate(2131492930, container, false);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(2131296817);
		k();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
		recyclerView.setLayoutManager(linearLayoutManager);
		k_2 horizontalDivider = new BottomSpacingDecoration(k(), 2);
		horizontalDivider.d(getDrawableRes(2131231057));
		recyclerView.i(horizontalDivider);
		NoticeAdapter adapter = new NoticeAdapter(this);
		this.noticeAdapter = adapter;
		recyclerView.setAdapter(adapter);
		// The cast assumes the host is a MainActivity; any other host throws ClassCastException.
		MainActivity activity = (MainActivity)i();
		if(activity != null) {
			activity.setProgressVisible(true);
		}

		return view;

	}

	@Override
	public final void G() {
		super.D = true;

		// Pairs with the registration in H, so no notice events arrive while detached.
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void H() {
		super.D = true;

		ConnectionManager.getInstance().addListener(NoticeEvent.class, this);
		ConnectionManager instance = ConnectionManager.getInstance();
		// The list is rebuilt from scratch each time, with recent entries placed before sorted
		// ones.
		noticeItems.clear();
		noticeItems.addAll(instance.recentEntries);
		noticeItems.addAll(instance.sortedEntries);
		// Message 1 follows 100 ms later to apply the rebuilt list.
		this.uiHandler.sendEmptyMessageDelayed(1, 100 );

	}

	@Override
	public final void J() {
		super.D = true;

		setTitle(p(2131886422));
	}

	@Override
	public final void onEvent(Class _class, Object arg, Object arg2) {

		if (_class == NoticeEvent.class) {
			// Events are passed to the main thread as message 21 carrying the notice argument.
			this.uiHandler.obtainMessage(21, arg).sendToTarget();
		}

	}

	@Override
	public final void z(Bundle savedInstanceState) {
		super.z(savedInstanceState);
	}

}
