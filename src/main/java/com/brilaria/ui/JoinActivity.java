/*
 * Handles account sign-up. onClick validates the entered fields in a fixed order and shows the
 * message for the first rule that fails. When every rule passes, it looks up a server entry by
 * user ID, copies its host and ports into ConnectionStates, starts an anonymous connection with
 * this activity as listener and shows a progress dialog. Connection results reach onResponse and
 * are posted to uiHandler as a ResultTask. ErrorEvent callbacks with an Integer code and String
 * message are posted as an ActionRunnable. The cancel button just finishes the activity.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.connection.EventListener;
import app.connection.StatusListener;
import app.io.ServerEntry;
import app.loader.ActionRunnable;
import app.net.AppUtils;
import app.net.BaseActivity;
import app.trade.adapter.CancelHandler;
import app.trade.adapter.ResultTask;

import app.event.ErrorEvent;

import app.connection.ConnectionStates;

import com.brilaria.R;

/**
 * 회원가입 화면
 * 입력된 정보를 확인한 후 서버에 전달한다.
 * 
 */
public class JoinActivity extends BaseActivity implements View.OnClickListener, StatusListener, EventListener {
	
	public static final int INITIAL_STATE = 0;

	public EditText userIdInput, passwordInput, passwordConfirmInput, realNameInput, emailInput,
		phoneInput, cityInput, nicknameInput, referralCodeInput;
    public AppCompatSpinner countrySpinner;                     // 국가 선택 컨트롤

    /**
     * Bound to the main looper, so the tasks posted from onResponse and onEvent run on the UI
     * thread even when the callbacks arrive on another thread.
     */
    public final Handler uiHandler;								/** UI 스레드용 핸들러 */


	
	/**
	 * 생성자
	 */
	public JoinActivity() {
		this.uiHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * EditText에서 문자열을 반환한다. 빈칸을 제거한다.
	 * @param editText	EditText
	 * @return	빈칸을 제거한 문자열
	 */
	public static String getTrimmedText(EditText editText) {
		// Removes every space character, inside the text as well as at the ends, and writes the
		// result back so the field shows exactly what is validated and sent. For example, "ab c"
		// becomes "abc". Only the plain space is matched; tabs and other whitespace stay.
		String text = editText.getText().toString().replaceAll(" ", "");
		editText.setText(text);
		return text;
	}

	/**
	 * 회원가입 시도 후 아니면 실패 메시지를 처리한다.
	 * @param connectionManager	ConnectionManager
	 * @param commandCode			명령코드
	 * @param errorCode	오류 코드
	 * @param message	실패 메시지
	 */
	@Override
	public void onResponse(ConnectionManager connectionManager, int commandCode, int errorCode, String message) {
		// The manager's progressListener is cleared first when a manager is given. The ResultTask
		// then receives the command code, manager and error code, with 0 as its last argument; the
		// message text is not passed on.
		if(connectionManager != null) connectionManager.progressListener = null;
        uiHandler.post(new ResultTask(this, commandCode, connectionManager, errorCode, 0));
	}
	
	/**
	* 메시지가 도착하였을 때 호출되는 콜백 메소드
	*/
	@Override
	public void onEvent(Class cl, Object code, Object message) {
		if(cl == ErrorEvent.class) {
			// Only an Integer code paired with a String message is posted, with 1 as the
			// ActionRunnable's last argument; other payload types are ignored.
			if(code instanceof Integer && message instanceof String) {
				uiHandler.post(new ActionRunnable(this, (Integer) code, (String) message, 1));
			}
		}
	}

	/**
	 * 프로그램을 실행하면 호출된다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        ImageView logoImage = findViewById(R.id.logoImage);
        TextView titleText  = findViewById(R.id.titleText);

		// 입력 컨트롤
		userIdInput = (EditText) findViewById(R.id.userIdInput);
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		passwordConfirmInput = (EditText) findViewById(R.id.passwordConfirmInput);
		realNameInput = (EditText) findViewById(R.id.realNameInput);
		emailInput = (EditText) findViewById(R.id.emailInput);
		phoneInput = (EditText) findViewById(R.id.phoneInput);
        countrySpinner = findViewById(R.id.countrySpinner);
        cityInput = (EditText) findViewById(R.id.cityInput);
		nicknameInput = (EditText) findViewById(R.id.nicknameInput);
		referralCodeInput = (EditText) findViewById(R.id.referralCodeInput);
        
        findViewById(R.id.joinButton).setOnClickListener(this);			// 회원가입 버튼
        findViewById(R.id.cancelButton).setOnClickListener(this);		// 취소 버튼
	}
	
	/**
	 * 프로그램이 종료하면 호출된다.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	/** 
	 * 프로그램이 시작하면 호출된다.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 화면이 중지되면 호출된다.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 회원가입 화면의 버튼을 처리한다.
	 * 즉, 회원가입 버튼과 취소 버튼을 처리한다.
	 * @param view 버튼
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.joinButton: {
                // Blocks the join button for 1000 ms so that quick repeated taps do not start
                // several connection attempts.
                AppUtils.disableFor(view, 1000L);
                String userId = getTrimmedText(userIdInput);                                // 사용자 ID
				String password = AppUtils.trimText(passwordInput);                     // 암호
				String passwordConfirm = AppUtils.trimText(passwordConfirmInput);    // 암호 확인
                String realName = getTrimmedText(realNameInput);                               // 실명
                String email = getTrimmedText(emailInput);                                    // 이메일
                String phone = getTrimmedText(phoneInput);                                    // 전화
                String country = countrySpinner.getSelectedItem().toString();                // 국가
                String city = getTrimmedText(cityInput);                                       // 도시명
                String nickname = getTrimmedText(nicknameInput);                                      // 별명
				String referralCode = getTrimmedText(referralCodeInput);								// 추천코드

				// Lengths are checked after the spaces have been removed. For example, "ab cd"
				// becomes "abcd", whose length of 4 fails the 5 to 20 rule and shows msg2003. Only
				// the first failing rule shows a message.
				if(userId.length() < 5 || userId.length() > 20) {
					showAlertDialog(null, getString(R.string.msg2003));
				}else if(!AppUtils.alphaNumPattern.matcher(userId).matches()) {
					showAlertDialog(null, getString(R.string.msg2005));
				}else if(password.length() < 5 || password.length() > 20) {
					showAlertDialog(null, getString(R.string.msg2009));
				}else if(!AppUtils.specialCharsPattern.matcher(password).matches()) {
					showAlertDialog(null, getString(R.string.msg2007));
				}else if(!password.equals(passwordConfirm)) {
					showAlertDialog(null, getString(R.string.msg2006));
				}else if(realName.length() < 2 || realName.length() > 20) {
					showAlertDialog(null, getString(R.string.msg2004));
				}else if(email.length() == 0 || email.length() > 30 || !AppUtils.emailPattern.matcher(email).matches() ) {
					showAlertDialog(null, getString(R.string.msg2001));
				}else if(phone.length() < 9 || phone.length() > 20 ) {
					showAlertDialog(null, getString(R.string.msg2008));
				}else if(country.length() == 0 || city.length() == 0) {
					showAlertDialog(null, getString(R.string.msg2012));
				}else if(nickname.length() < 2 || nickname.length() > 20) {
					showAlertDialog(null, getString(R.string.msg2012));				
				}else if(ServerConfig.referralCodeRequired && referralCode.length() == 0) {
					showAlertDialog(null, getString(R.string.msg2014));				
				}else if(referralCode.length() > 20) {
					showAlertDialog(null, getString(R.string.msg2013));				
				}else {
					// 코드를 체크한다.
					getApplicationContext();
					// The server entry is chosen from the user ID. When no entry matches, the
					// dialog with title1000 and msg2141 is shown and no connection is started.
					ServerEntry ce = ServerEntry.lookup(userId);
					if(ce == null){
						String title = getString(R.string.title1000);
						String text = getString(R.string.msg2141);
						showAlertDialog(title, text);						
						// 코드가 잘못되었다.
                   	} else{
	                   	// 코드를 저장한다.
	                   	ConnectionStates.host = ce.host;
	                   	ConnectionStates.tradingPort = ce.tradingPort;
	                   	ConnectionStates.authPort = ce.authPort;
	                   	ConnectionStates.sessionPort = ce.sessionPort;
	                   	
	    				// 서버와의 연결을 시도한다.
	                   	ConnectionManager.getInstance().startAnonymous(this);
	                   	showProgressDialog(new CancelHandler(0));                                	
					}
				}
                break;
            }
            case R.id.cancelButton:
                finish();
                break;
        }
	}

}
