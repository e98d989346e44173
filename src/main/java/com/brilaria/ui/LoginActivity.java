/*
 * Handles login and entry to sign-up. onCreate clears the OptionChainRepository caches and fills
 * the notice text, and onStart restores the remembered user ID and asks for notification
 * permission where needed. The login button either queues public-IP lookups and schedules a
 * LoginTask, or calls attemptLogin directly. attemptLogin validates the input, resolves the server
 * entry into ConnectionStates and stores the remember-ID choice, then runs a LoginTask on a new
 * thread or goes straight to attemptSessionLogin, which calls SessionPortManager.login. Results
 * arrive through onResult and onResponse and are run on the UI thread as LoginDismissTask,
 * LoginSuccessTask or ResultTask. The sign-up button opens a resolved web address or launches
 * JoinActivity.
 */
package com.brilaria.ui;

import app.error.ProtocolMappers;

import app.callback.ResultCallback;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brilaria.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import app.config.ServerConfig;
import app.connection.ConnectionManager;
import app.connection.StatusListener;
import app.code.CodeMap;
import app.io.ServerEntry;
import app.listener.RequestListener;
import app.net.AppUtils;
import app.net.BaseActivity;
import app.net.NetPatterns;
import app.session.ResultListener;
import app.session.SessionManager;
import app.connection.ConnectionStates;
import app.trade.adapter.CancelHandler;
import app.trade.adapter.LoginAlertDismissListener;
import app.trade.adapter.LoginDismissTask;
import app.trade.adapter.LoginSuccessTask;
import app.trade.adapter.LoginTask;
import app.trade.adapter.ResultTask;

import app.common.AppLog;
import app.common.BaseService;

import app.util.TimeUtils;

import codec.StringTable;

import app.login.SessionPortManager;

import app.market.OptionChainRepository;

import java.util.LinkedList;
import java.util.Random;

/**
 * 이 클래스는 로그인 기능을 제공한다.
 * 서버와의 연결을 수행한 후 사용자 아이디와 암호를 전송한다. 
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, StatusListener, ResultListener {
	
	public static final int INITIAL_STATE = 0;

    public ImageView logoImage;
    public TextView titleText;
    public EditText userIdInput, passwordInput;                        // 사용자 아이디, 암호 입력 컨트롤
    public AppCompatCheckBox rememberCheckBox;
	public TextView noticeText;
	public LinearLayout noticeLayout;

    public String pendingData = null;

	/** Set once the session port accepted this login and the trading login was started (LoginSuccessTask). */
	public boolean tradingLoginStarted = false;

	/**
	 * Registered as a field initializer, so registration happens while the activity is being
	 * constructed, before it starts, as AndroidX requires. Results from the launched activity go
	 * to ResultCallback(28).
	 */
	public final ActivityResultLauncher<Intent> joinLauncher = this.registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), new ResultCallback(28));
	
	
	/**
	 * 서버와의 연결을 시도한다.
	 */
	public void attemptLogin() {
        // An empty user ID or password makes the method return silently, without a toast or
        // dialog.
        String userId = AppUtils.trimText(userIdInput);
        String userPass = AppUtils.trimText(passwordInput);
				
        // 아이디 또는 비밀번호를 입력하지 않았을 때.  
 	 	if(userId.length() == 0 || userPass.length() == 0) {
            return;
        }

        // Because empty input already returned, this rejects IDs over 20 characters and passwords
        // shorter than 4 or longer than 20, showing msg2125 as a toast.
        if(userId.length() == 0 || userId.length() > 20 || userPass.length() < 4 || userPass.length() > 20) { 
 			showToast(getString(R.string.msg2125));
        } else {
        	// 코드를 체크한다.
        	getApplicationContext();
        	ServerEntry ce = ServerEntry.lookup(userId);
        	if(ce == null) {
        		String title = getString(R.string.title1000);
        		String text = getString(R.string.msg2141);
        		// When the lookup fails, the alert's dismiss listener,
        		// LoginAlertDismissListener(1, this), runs after the user closes the dialog.
        		showAlertDialog(title == null ? getString(R.string.title1000) : title, text).setOnDismissListener(new LoginAlertDismissListener(1, this));
        	}else {
				// 코드를 저장한다.
            	ConnectionStates.host = ce.host;
            	ConnectionStates.tradingPort = ce.tradingPort;
            	ConnectionStates.authPort = ce.authPort;
            	ConnectionStates.sessionPort = ce.sessionPort;
        		
                // 아이디 저장 여부와 아이디를 보관한다.
                AppLog.putBoolean("L5B34MMSC64MC4O7N5M7D6C6O7D7N5C6N7O7I6M3", rememberCheckBox.isChecked());
                if(rememberCheckBox.isChecked()) {
                    AppLog.putString("N9O0EZM0DXM11NE4DY", userId, true);
                }else {
                    AppLog.putString("N9O0EZM0DXM11NE4DY", null, true);
                }
                // 서버와의 연결을 시도한다.
                showProgressDialog(null);

                // With checkPublicIp set, LoginTask(this, 2) runs on a new background thread.
                // Otherwise the session login starts directly on the calling thread.
                if(ServerConfig.checkPublicIp) {
                    new Thread(new LoginTask(this, 2)).start();
                }
                else {
                	attemptSessionLogin();
                }
        	}
		}
	}
	


	/**
	 * 서버와의 연결을 시도한다.
	 */
	public void attemptSessionLogin() {
        // Reads both fields again rather than taking values from attemptLogin. Empty input returns
        // before any state is reset or a login is sent.
        String userId = AppUtils.trimText(userIdInput);
        String userPass = AppUtils.trimText(passwordInput);
				
        // 아이디 또는 비밀번호를 입력하지 않았을 때.  
 	 	if(userId.length() == 0 || userPass.length() == 0) {
            return;
        }

        // Reset before each session login, so a flag left set by an earlier attempt cannot carry
        // over.
        tradingLoginStarted = false;
        // 서버와의 연결을 시도한다.
        SessionPortManager.getInstance().login(this, userId, userPass);
       	// The progress dialog is shown after login is requested, and its CancelHandler(2) handles
       	// cancellation.
       	showProgressDialog(new CancelHandler(2));
	}
	
	/**
	 * 로그인 결과를 받는다.
	 * @param sequence		시퀀스
	 * @param status		상태
	 * @param message		메시지
	 */
	@Override
	public void onResult(final int sequence, final int status, final String message) {
		// Both tasks go through runOnUiThread in this order, so the dismiss task is queued or run
		// before the success task whatever thread delivers the result.
		this.runOnUiThread(new LoginDismissTask(this, 1));
		this.runOnUiThread(new LoginSuccessTask(this, status, message, sequence));
	}

	/**
	 * 로그인시 연결 설정을 위한 메소드
	 * @param connectionManager	ConnectionManager
	 * @param commandCode			명령코드
	 * @param errorCode	오류 코드
	 * @param message	실패 메시지
	 */
	@Override
	public void onResponse(ConnectionManager connectionManager, int commandCode, int errorCode, String message) {
		runOnUiThread(new LoginDismissTask(this, 0));
		
		// Error code 10 is not reported to the user. It enables ConnectionManager and schedules
		// LoginTask(this, 1) after 1000 ms, and the method returns.
		if(errorCode == 10) {
			
			ConnectionManager.getInstance().enabled = true;
			
			AppUtils.postDelayed(new LoginTask(this, 1), 1000L);			
			return;
		}
		
		// With useSessionManager set, the outcome goes to ResultTask with 1 as its last argument.
		// Otherwise it goes to LoginSuccessTask, which takes the error code, message and command
		// code in that order.
		if(ServerConfig.useSessionManager) {
			runOnUiThread(new ResultTask(this, errorCode, message, commandCode, 1));		
		}else {
			runOnUiThread(new LoginSuccessTask(this, errorCode, message, commandCode));
		}		
	}

	/**
	 * 프로그램을 실행하면 호출된다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		TextView versionText = (TextView) findViewById(R.id.versionText);
		versionText.setVisibility(View.GONE);

		// 입력 컨트롤
		logoImage = (ImageView) findViewById(R.id.logoImage);
		titleText  = findViewById(R.id.titleText);
		userIdInput = (EditText) findViewById(R.id.userIdInput);
		passwordInput = (EditText) findViewById(R.id.loginPasswordInput);
		rememberCheckBox = (AppCompatCheckBox) findViewById(R.id.rememberCheckBox);
		noticeText = (TextView) findViewById(R.id.noticeText);
		noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
		
		EditText phoneInput = (EditText) findViewById(R.id.loginPhoneInput);
		EditText phoneConfirmInput = (EditText) findViewById(R.id.loginPhoneConfirmInput);
		
		if(ServerConfig.hideTitle) {
			titleText.setVisibility(View.GONE);				
		}		

		if(ServerConfig.hideLogo) {
			logoImage.setVisibility(View.GONE);
		}

		// The notice layout is always hidden here. noticeText is still filled at the end of
		// onCreate.
		noticeLayout.setVisibility(View.GONE);
		
		findViewById(R.id.loginButton).setOnClickListener(this);		// 로그인 버튼
		findViewById(R.id.signUpButton).setOnClickListener(this);			// 회원가입 버튼
	
		if(ServerConfig.joinEnabled) {
			findViewById(R.id.signUpButton).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.signUpButton).setVisibility(View.GONE);
		}
		    
		// 컬렉션들을 비운다.
		OptionChainRepository repository = OptionChainRepository.getInstance();
		// The loop bound comes from ProtocolMappers.toZeroBasedValue(7) and must not exceed outstandingLists'
		// size, or get throws.
		for(int i = 0; i < ProtocolMappers.toZeroBasedValue(7); i++) {
			((CodeMap) repository.outstandingLists.get(i)).clear();
		}
		// Runs on every onCreate, so each new login screen starts from empty repository
		// collections. loaded is set to false only after everything is cleared.
		repository.groupsA.clear();
		repository.groupsB.clear();
		repository.cachedCodes.clear();
		repository.cachedItems.clear();
		repository.codeMapById.clear();
		repository.codeMapByKey.clear();
		repository.codeMapByName.clear();
		repository.loaded = false;
			
		// Both values come from stored preferences with "" as the default. A true flag shows the
		// stored message; otherwise msg2201 is shown.
		String noticeFlag = AppLog.getString("P9HZSABSIZRIA1CUA0AVA1X8I7BRCUI7A1AVA0SAI7", "");		
		String noticeMessage = AppLog.getString("TBF56AG1AUA5G32HF5FYG3VXMWG62HGYG2G6A5G3AU", "");
		
		if(TimeUtils.isTrue(noticeFlag)) {
			noticeText.setText(noticeMessage);
		}else {
			noticeText.setText(R.string.msg2201);
		}
	}
	
	/**
	 * 프로그램이 종료하면 호출된다.
	 */
	@Override
	public void onDestroy() {
		// Clears the listener references held by the singletons before the activity is destroyed.
		// SessionManager's listener is cleared only when useSessionManager is set.
		SessionPortManager.getInstance().sessionStatusListener = null;
		ConnectionManager.getInstance().progressListener = null;
		if(ServerConfig.useSessionManager) {
			SessionManager.getInstance().listener = null;
		}			
		
		super.onDestroy();
	}	
	
	/** 
	 * 프로그램이 시작하면 호출된다.
	 */
	@Override
	public void onStart() {
		super.onStart();

        // 아이디 저장 여부와 아이디를 복원한다.
        boolean savePass = AppLog.getBoolean("L5B34MMSC64MC4O7N5M7D6C6O7D7N5C6N7O7I6M3");
        rememberCheckBox.setChecked(savePass);
        String userId = AppLog.getString("N9O0EZM0DXM11NE4DY", userIdInput.getText().toString());
        userIdInput.setText(userId);

        // 안드로이드 13에서 알림을 보내기 위한 권한을 요청한다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = { Manifest.permission.POST_NOTIFICATIONS };			// 알림을 사용하기 위한 권한
            if(BaseService.checkPermission(this.currentActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                super.requestPermissionsIfNeeded(permissions, null, null);
            }
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 로그인 화면의 버튼을 처리한다.
	 * 즉, 로그인 버튼과 회원가입 버튼을 처리한다.
	 * @param view    버튼
	 */
	@Override
	public void onClick(View view) {
		AppUtils.disableTemporarily(view);
		final int viewId = view.getId();
		if(viewId == R.id.loginButton) {
			// 로그인 버튼이 클릭되면
			if(ServerConfig.checkPublicIp) {
				RequestQueue requestQueue = NetPatterns.requestQueue;
				// Lookups are queued only by a caller that obtains requestLock. The shared queue
				// is created lazily on first use from the application context. LoginTask is
				// scheduled below whether or not lookups were queued.
				if(NetPatterns.requestLock.tryLock()) {
					if(requestQueue == null) {
						NetPatterns.requestQueue = BaseService.newRequestQueue(this.getApplicationContext());
						requestQueue = NetPatterns.requestQueue;
	                }
					
					// Add the requests in random order
					LinkedList<String> strbuf = new LinkedList<>();
					strbuf.add("https://checkip.amazonaws.com/");
					strbuf.add("https://myexternalip.com/raw");
					strbuf.add("https://api64.ipify.org/");
					strbuf.add("https://api.my-ip.io/v2/ip.txt");
	            
					Random random = new Random(System.currentTimeMillis());
					while (!strbuf.isEmpty()) {
						String url = strbuf.remove(random.nextInt(strbuf.size()));
						StringRequest stringRequest = new StringRequest(url,
								new RequestListener(0), new RequestListener(0));
						// Set tag
						stringRequest.setTag("PublicIP");
						
						// Add to request queue
						requestQueue.add(stringRequest);
					}
				}
				
				// Runs LoginTask(this, 0) 100 ms later, without waiting for the lookups to finish.
				AppUtils.postDelayed(new LoginTask(this, 0), 100L);
	        	
			}else {
				attemptLogin();
			}
		}
		 else if(viewId == R.id.signUpButton) {
		     String joinUrl = null;
			 // 회원가입 버튼이 클릭되면
			 if(ServerConfig.useFirstJoinCodes) {

				 if("doublemcme".equals(ServerConfig.firstJoinCode1)) {
					 joinUrl = "B6K3QJK5T2CXNUM1T2J4C9E1M0T2G1M2C0J5M1I4C75IJ5J4M1I4T2J0M1J5J2J3JZJ0K5J2J5M2CXQJCX";
				}
				 else if("doublemcme".equals(ServerConfig.firstJoinCode2)) {
					 joinUrl = "OZITL1M69TM0JRBW9TL7MWM5L4BS9T2BMTM8BWL79TM7BWM8L4L2LWM7M6L4M82BM0L1M0";
				}
				 else if("doublemcme".equals(ServerConfig.firstJoinCode3)) {
					 joinUrl = "FQM7I4QPU53PZXE9U5WP3IRIFXFXFXE01IP2E9IYIQI8P2I9E9IYU5P1E9P2I75I3IP1QPI7P2E03PI43P";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode4)) {
					 joinUrl = "HSI9M52A0VF0K1TN0VFVE5E0E5M9K0NUM8FXTNEVF38EFXMVTNEV0VFVTNFXM9M6MTFV2AM9FXNUF0M5F0";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode5)) {
					 joinUrl = "I0E4WGHRTXH1E3D3TXGYG8TXHSG0DWTX1DH42HD3G1TXH9D32HG0GXG7H9HRG02H1DH1WGH1";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode6)) {
					 joinUrl = "D9E4G2H1VXB7KQK2VXG2G85BUOVXKTBWH4K2G3VX2HK2H4GQGYA32HH1GQH4KTB7G2B7";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode7)) {
					 joinUrl = "M3D0OXIZTXITL77KTXI9UOTXI2C3TX8K3IRI7KFVTXIQ7KRIF8F6OWIQIZF8RI8KITOXIT";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode8)) {
					 joinUrl = "QHO4F4A7U5AQO37KU5FVSAK1VOOWVOKRF9A97KM5U5AV7KA9M8E5F3AVA7M8A9KRAQF4AQ";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode9)) {
					 joinUrl = "HXP8L2M8VXB7O1XNVXM5M65BB7K6K5K4J6LR2BXNA1VXM5XN2BL6L35BM5M8L62BJ6B7L2B7";
				 }
				 else if("doublemcme".equals(ServerConfig.firstJoinCode10)) {
					 joinUrl = "GR7KPV6AUVA0J7J4UVP8PVMWJ3MWJ2LSP4A3J4P2UVA8J4A3P1P6YPA86AP1A3LSA0PVA0";
				 } 
			 }else if(ServerConfig.useSecondJoinCodes) {
				 if("doublemcme".equals(ServerConfig.secondJoinCode1)) {
					 joinUrl = "DYD5F6G19TF5CS5B9TG99TF4F5TBB62FF9B6FX4G5BF39TG35B4GZFF7F4G3G1ZF4GB6F5F6F5";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode2)) {
					 joinUrl = "2HO63IJ79TJ8FXE59TJ39TI0J8RI2FE91II9E9IZJ5E5I49TJ2E5J5I8IYI0J2J7I8J5E9J83IJ8";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode3)) {
					 joinUrl = "M7L0FXI2T2OXC82BT2ZFNUF6F9K9K6CUB3FQF6F82BN9T23I2BO0FYN0FW3II2FYO0B3OXFXOX";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode4)) {
					 joinUrl = "C7JSDTNU0VJUG8F50VD2I4J9J4J3FYJ21DNUF55C0VD4F5D61DD7D9D4NU1DD6FYJUDTJU";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode5)) {
					 joinUrl = "FWC2H6QHT22HHXEZD6T2H6HZD5DWT2D0DVHSHRD6GZT2HXD6HRGXG7H4HXQHGXHRDV2HH62H";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode6)) {
					 joinUrl = "K52HK6LSU5LVLTA0P4U5K6L0K1A3A4A3A4P5K3LUP4KSU5LTP4LUK97KK5LTLSK9LUP5LVK6LV";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode7)) {
					 joinUrl = "L6A9OXB9TXGQBRH5A1TXOXUOL7L6L5A5UOBSA1O9TXBRA1BSO5E7OWBRB9O5BSA5GQOXGQ";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode8)) {
					 joinUrl = "M6N7P1AVQZSATAMXMSQZP1PVQPM8LSP6A9MSP8QZTAMSA9P9P0P7TAAVP9A9LSSAP1SA";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode9)) {
					 joinUrl = "NYMWB67KX8CU8KG9EZX8B9K97KB9CS8KE3B3CSEZB0X88KEZCSB9B75B8K7KB9CSE3CUB6CU";
				 }
				 else if("doublemcme".equals(ServerConfig.secondJoinCode10)) {
					 joinUrl = "6EO4UK1D9TLVH6J2RI9TG3HR1DG3H7H6H1KQHRKQDT3HH7RIG69TH6RIH7G3B8KQH61DG3H7DTLVUKLV";
				 }
			 }
				 
				 // The selected value is resolved through StringTable.lookup. If nothing matched,
				 // or the lookup gives null or an empty string, JoinActivity is launched instead.
				 if(joinUrl != null && !joinUrl.isEmpty()) {
				 		joinUrl = StringTable.lookup(joinUrl);
				 }
				 if(joinUrl != null && !joinUrl.isEmpty()) {
					 // Opens the resolved address with ACTION_VIEW. Any exception, for example
					 // when no app can handle the Uri, is logged and nothing else happens.
					 try {
						   Uri uri = Uri.parse(joinUrl);
						   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						   startActivity(intent); 
					 }catch(Exception e) {
						 AppLog.logError(this, e);
					 }
				 }
				 else {
		    		// 다음 화면을 표시한다.
		            Intent intent = new Intent(this, JoinActivity.class);
		    		joinLauncher.launch(intent);	 
				 }			

		 }
	}

}
