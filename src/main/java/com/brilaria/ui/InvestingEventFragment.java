/*
 * Shows the investing-event screen and submits the user's choice. onCreateView fills the begin and
 * end dates, balance and info text from ConnectionManager environment values. It then enables or
 * disables the two radio options and the submit button from connectionState, the event-active
 * flag, and whether today's market-zone date falls inside the event period. Clicking submit sends
 * the checked option as an investing-event apply request through ConnectionManager. ResponseEvent
 * callbacks arrive through onEvent only between onResume and onPause. They are handed as message
 * 21 to a main-looper Handler whose MessageDispatcher processes them.
 */
package com.brilaria.ui;

import app.dispatch.MessageDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.code.DateFormats;
import app.connection.ConnectionManager;
import app.connection.EventListener;
import app.io.RequestWriter;
import app.net.BaseFragment;
import app.core.TimeZones;
import app.util.TimeUtils;

import app.common.AppLog;
import com.brilaria.R;

import app.model.EnvKey;

import java.time.LocalDate;
import java.time.LocalDateTime;

import app.event.ResponseEvent;
import app.event.StatusEvent;

/**
 * This fragment lets the user choose an investing event level and submit it.
 */
public class InvestingEventFragment extends BaseFragment implements EventListener, View.OnClickListener {
	
	/**
	 * Holds 0 or 1. When it ends up 1 after onCreateView, radioSecond is checked. onClick
	 * recomputes it from the checked radio button before sending, so its value from onCreateView
	 * only sets the initial check.
	 */
	public int selectedOption = 0;
	public RadioGroup radioGroup;
	public AppCompatRadioButton radioFirst, radioSecond;
	public TextView submitButton, messageText, beginDateText, endDateText, balanceText, infoText;
	
	public final Handler handler;
	
	/**
	 * 생성자
	 */
	public InvestingEventFragment() {
		// The Handler is bound to the main looper, so data posted from onEvent is processed on the
		// UI thread whichever thread raised the event. The dispatcher is built with 4 and this
		// fragment.
		this.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(4, this));
	}
		
	/**
	 * 메시지가 도착하였을 때 호출되는 콜백 메소드
	 */	
	@Override
	public void onEvent(Class cl, Object data, Object extra) {
		if(cl == ResponseEvent.class) {
			// Only ResponseEvent payloads are forwarded, as message 21 with data as its obj. Every
			// other event class is dropped, and extra is not passed on.
			handler.obtainMessage(21, data).sendToTarget();
		}
	}
	
	/**
	 * 프래그먼트의 화면이 표시될 때 호출된다.
	 */	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_investing_event, container, false);
		infoText = (TextView) view.findViewById(R.id.infoText);	
		radioGroup = view.findViewById(R.id.radioGroup);	
		radioFirst = view.findViewById(R.id.radioFirst);
		radioSecond = view.findViewById(R.id.radioSecond);
		submitButton = view.findViewById(R.id.submitButton);
		messageText = view.findViewById(R.id.messageText);
		beginDateText = view.findViewById(R.id.beginDateText);
		endDateText = view.findViewById(R.id.endDateText);
		balanceText = view.findViewById(R.id.balanceText);		
		view.findViewById(R.id.submitButton).setOnClickListener(this);

		infoText.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		infoText.setScrollbarFadingEnabled(false);

		MainActivity activity = (MainActivity) getActivity();
		if(activity != null) {
			activity.setMainMenuVisible(true);
		}

		// The value is expected as yyyymmdd digits and is shown in dashed form. An empty value
		// leaves the layout's text in place, and a non-empty value must match yyyymmddFormat for
		// LocalDate.parse to succeed.
		String s = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_BEGIN);
		if(s.length() > 0) {
			LocalDate date = LocalDate.parse(s, DateFormats.yyyymmddFormat);
			beginDateText.setText(date.format(DateFormats.dashedFormat));
		}		

		s = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_END);
		if(s.length() > 0) {
			LocalDate date = LocalDate.parse(s, DateFormats.yyyymmddFormat);
			endDateText.setText(date.format(DateFormats.dashedFormat));
		}
		
		// State 1 preselects the second option and state 4 the first. Any other state disables
		// both options and submit before the event checks below run.
		if(ConnectionManager.getInstance().connectionState == 1) {
			selectedOption = 1;
		}else if(ConnectionManager.getInstance().connectionState == 4) {
			selectedOption = 0;
		}else {
			radioFirst.setEnabled(false);
			radioSecond.setEnabled(false);
			submitButton.setEnabled(false);
		}
		
		// 투자이벤트가 비활성 상태이면
		if(!TimeUtils.isTrue(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_ACTIVE))) {
			radioFirst.setEnabled(false);
			radioSecond.setEnabled(false);
			submitButton.setEnabled(false);
			messageText.setText(R.string.msg2314);
		} else{
			// 이벤트 기간 중이면 연결 상태에 따라 선택을 제한한다. 7시 이전은 전날로 본다.
			LocalDateTime now = LocalDateTime.now(TimeZones.marketZone);
			// Hours 0 to 6 in the market zone count as the previous day. For example, 03:00 is
			// compared as the prior date, while 07:00 on the same day is compared as that day.
			if(now.getHour() >= 0 && now.getHour() < 7) now = now.minusDays(1);
			int nowValue = DateFormats.toDateInt(now);	
			
			// Each bound stays 0 when its environment value does not parse. An endValue of 0 makes
			// nowValue > endValue true, so the in-period restrictions below are skipped.
			int beginValue = 0, endValue = 0;
						
			s = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_BEGIN);
			try {
				beginValue = Integer.parseInt(s);
			}catch(Exception e) {
			}		

			s = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_END);
			try {
				endValue = Integer.parseInt(s);
			}catch(Exception e) {
			}		
			
			// The bounds are inclusive. Outside the period nothing changes here. Inside it, state
			// 4 disables everything and shows msg2311, and state 1 forces option 0 and disables
			// the second option.
			if(beginValue > nowValue || nowValue > endValue) {
			}else {
				if(ConnectionManager.getInstance().connectionState == 4) {
					radioFirst.setEnabled(false);
					radioSecond.setEnabled(false);
					submitButton.setEnabled(false);
					messageText.setText(R.string.msg2311);					
				}else if(ConnectionManager.getInstance().connectionState == 1) {
					selectedOption = 0;
					radioSecond.setEnabled(false);
				}
			}
		}
		
		// Runs after all enabling rules. In state 1 during the event period, selectedOption has
		// been reset to 0, so radioSecond is left unchecked.
		if(selectedOption == 1) {
			radioSecond.setChecked(true);
		}
		
		String str = TimeUtils.formatAmount(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_BALANCE));
		balanceText.setText(str);
		
		String memo = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_INFO);
		infoText.setText(memo);		
		
		return view;
	}

	/**
	 * 리스너를 해제한다.
	 */	
	@Override
	public void onPause() {
		// onPause removes this fragment from every event type; onResume registers it for ResponseEvent, the
		// class onEvent forwards.
		super.onPause();
		ConnectionManager.getInstance().removeListener(this);
	}
	
	/**
	 * 상태 이벤트 리스너를 등록한다.
	 */	
	@Override
	public void onResume() {
		super.onResume();
		ConnectionManager.getInstance().addListener(ResponseEvent.class, this);
	}	
	
	/**
	 * 제목을 설정한다.
	 */
	@Override
	public void onStart() {
		super.onStart();
        setTitle(getString(R.string.str2313));
	}
	
	/**
	 * 레벨 선택 후 버튼을 클릭하면 선택한 레벨을 서버에 요청한다.
	 */
	@Override
	public void onClick(View view) {		
		switch(view.getId()) {
		case R.id.submitButton:
			ConnectionManager.getInstance().itemList.size();
			ConnectionManager.getInstance().itemsByKey.size();
						
			// The result is -1 when no button is checked, which falls to the else branch and sends
			// option 0.
			int radioButtonId = radioGroup.getCheckedRadioButtonId();

            if(radioButtonId == R.id.radioSecond) {
            	selectedOption = 1;
            }else {
            	selectedOption = 0;
            }
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            // A failure while building or sending the request is only logged; the screen shows
            // nothing.
            try {
            	RequestWriter request = new RequestWriter();
            	request.sendInvestingEventApply(selectedOption);
            	connectionManager.sendRequest(request);
            }catch(Exception e) {
            	AppLog.logError(connectionManager, e);
            }
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
