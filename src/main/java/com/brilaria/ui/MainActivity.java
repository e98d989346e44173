/*
 * Runs the main drawer screen. onCreate builds the toolbar, navigation graph, drawer header, menu
 * visibility and two text banners from ServerConfig flags and ConnectionManager environment
 * values. While resumed, the activity listens to ConnectionManager for data, refresh, notice and
 * reconnect events and hands each one to the main looper, mostly as messages on uiHandler. When
 * stopped without finishing, it registers a SessionTimeoutReceiver and starts SessionService in
 * the foreground, and onResume undoes both. Every instance joins SharedListHolder's shared list,
 * and the last one destroyed closes the session port, the session and the connection task.
 */
package com.brilaria.ui;

import app.dispatch.MessageDispatcher;

import app.config.ServerConfig;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.brilaria.it1.session.SessionService;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.chart.BaseChartFragment;
import app.code.CodeEntry;
import app.common.AppLog;
import app.trade.adapter.MainBackCallback;
import app.trade.adapter.SessionTimeoutReceiver;

import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.connection.EventListener;

import app.trade.adapter.MainMenuProvider;
import app.trade.adapter.MainDismissListener;
import app.trade.adapter.MainReconnectTask;

import app.trade.decor.SharedListHolder;

import app.code.DateFormats;
import app.core.EnumFromIntException;


import app.session.SessionManager;

import app.login.SessionPortManager;

import app.model.EnvKey;
import app.model.Notice;

import app.util.TimeUtils;

import protocol.Packet;

import app.event.DataEvent;
import app.event.RefreshEvent;
import app.event.NoticeEvent;
import app.event.ReconnectEvent;

import app.code.CodeTable;

import app.connection.ActivityHolder;

import app.net.BaseActivity;
import app.net.DialogDismissListener;
import app.net.BaseDialogFragment;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

public class MainActivity extends BaseActivity implements View.OnClickListener, ActivityHolder, EventListener, DialogDismissListener {

	public static final int INITIAL_STATE = 0;

	public TextView accountView, statusView;
	public ImageView headerImage;
	/**
	 * Non-null only from onStop, when the activity is not finishing, until the next onResume or
	 * onDestroy unregisters it and clears it.
	 */
	public SessionTimeoutReceiver sessionTimeoutReceiver = null;

	/**
	 * Set by setMainMenuVisible(true) and cleared by setMainMenuVisible(false); a non-null value
	 * blocks a second provider from being created.
	 */
	public MainMenuProvider mainMenuProvider = null;

	public TextView bottomBannerView;
	public TextView topBannerView;
	/**
	 * Set by showErrorDialog and showSessionTimeoutDialog; while it is true, both return without
	 * showing anything, and nothing in this class sets it back to false.
	 */
	public boolean isShowingError = false;
	public boolean isPaused = false;

	/**
	 * Built in onCreate; onSupportNavigateUp reads it, so up navigation depends on onCreate having
	 * run.
	 */
	public AppBarConfiguration appBarConfiguration;
	public NavController navController;

	@Override
	public void onClick(View view) {
		// Only the drawer header's logout view has this listener (set in onCreate); finishing
		// after starting LoginActivity keeps Back from returning here.
		int id = view.getId();
		if (id == 2131297067) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	// navigate up: open the drawer at top-level destinations, otherwise follow deep links or pop the back stack
	@Override
	public final boolean onSupportNavigateUp() {
		return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
	}

	/**
	 * Re-points the SessionManager (when enabled) and ConnectionManager activity references at
	 * this instance, then refreshes a SpeedMainFragment shown at the first top-level destination.
	 */
	public final void resetFragmentState() {
		isPaused = false;
		if(ServerConfig.sessionEnabled) {
			SessionManager.getInstance().activity = this;
		}

		ConnectionManager.getInstance().activity = this;

		Fragment primaryFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
		if(primaryFragment instanceof NavHostFragment) {
			NavHostFragment hostFragment = (NavHostFragment)primaryFragment;
			NavDestination currentDestination = hostFragment.getNavController().getCurrentDestination();
			if(currentDestination != null && currentDestination.getId() == 2131296725) {
				// Takes the first child fragment of the nav host, so it requires at least one
				// attached child; get(0) throws on an empty list.
				Fragment fragment = (Fragment)hostFragment.getChildFragmentManager().getFragments().get(0);
				if(fragment instanceof SpeedMainFragment) {
					SpeedMainFragment speedMainFragment = (SpeedMainFragment)fragment;
					BaseChartFragment page = speedMainFragment.currentPage;
					CodeEntry mode = ClientConstants.currentCode;
					// Switches the speed screen again to its current page and to
					// ClientConstants.currentCode, then restarts its timers.
					speedMainFragment.switchContract(page, mode, true);
					speedMainFragment.refreshTimers();
				}

			}
		}
	}

	public final void showErrorDialog(String message) {
		if(isShowingError) {
			return;
		}

		isShowingError = true;
		// Closing any progress or alert dialog first leaves the error alert as the only dialog;
		// its dismiss listener gets mode 1, while the timeout dialog uses 0.
		dismissProgressDialog();
		dismissAlertDialog();
		showAlertDialog(getString(2131886122), message).setOnDismissListener(new MainDismissListener(this, 1));

	}

	public final void showSessionTimeoutDialog(String title, String message, int signOffReason) {
		if(isShowingError) {
			return;
		}

		isShowingError = true;
		try {
			// Sends a notice built from signOffReason and waits 500 ms. It then tears down the
			// port, the session when enabled, and the task with code 7, where onDestroy uses 8.
			// Any exception is logged, and the dialog below is still shown.
			ConnectionManager.getInstance().sendNotice(getString(2131886110, signOffReason));
			Thread.sleep(500L);
			SessionPortManager.getInstance().close(7);
			if (ServerConfig.sessionEnabled) {
				SessionManager.getInstance().disconnect(7);
			}

			ConnectionManager.getInstance().cancelTask(7);
		} catch (Exception e) {

			AppLog.logError(this, e);
		}

		dismissProgressDialog();
		dismissAlertDialog();
		showAlertDialog(title, message).setOnDismissListener(new MainDismissListener(this, 0));

	}

	/**
	 * A second show is ignored while a provider exists; hiding removes it and clears the field.
	 */
	public final void setMainMenuVisible(boolean visible) {
		if(visible) {
			if(mainMenuProvider != null) {
				return;
			}

			mainMenuProvider = new MainMenuProvider(this);
			addMenuProvider(mainMenuProvider);

		} else {
			// Hiding passes the current value even when it is null; showing twice keeps the first
			// menu.
			removeMenuProvider(mainMenuProvider);
			mainMenuProvider = null;
		}
	}

	@Override
	public final void onDialogDismiss(BaseDialogFragment dialogFragment, boolean b) {
		// Only the must-read notice dialog matters: removing what 11 first leaves one pending
		// message 11, now 1 ms out, replacing a 1000 ms or 2000 ms one queued by onEvent or
		// onStart.
		String tag = dialogFragment.getTag();

		if ("MustRead_NoticeDialogFragment".equals(tag)) {
			uiHandler.removeMessages(11);
			uiHandler.sendEmptyMessageDelayed(11, 1L);
		}
	}

	@Override
	public final void onEvent(Class _class, Object obj, Object obj2) {

		// No branch touches views here. Packets become what 21, a refresh becomes 22 and notices
		// become 23 on uiHandler, while a reconnect runs MainReconnectTask through runOnUiThread.
		if(_class == DataEvent.class) {
			// DataEvent payloads that are not a Packet are dropped.
			if (obj instanceof Packet) {
				Message message = Message.obtain(this.uiHandler, 21, (Object) null);
				message.obj = obj;
				message.sendToTarget();

			}
		} else if (_class == RefreshEvent.class) {
			this.uiHandler.sendEmptyMessage(22);
		} else if (_class == NoticeEvent.class) {
			// A null notice only reschedules what 11 to one second out, dropping any earlier
			// pending one; payloads that are neither null nor a Notice are ignored.
			if (obj == null) {
				this.uiHandler.removeMessages(11);
				this.uiHandler.sendEmptyMessageDelayed(11, 1000);
				return;
			}
			if (obj instanceof Notice) {
				Message message = Message.obtain(this.uiHandler, 23, (Object) null);
				message.obj = obj;
				message.sendToTarget();
			}
		} else if (_class == ReconnectEvent.class) {
			this.runOnUiThread(new MainReconnectTask(this, 0));
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2131492895);

		Toolbar toolbar = findViewById(2131296929);
		// install the toolbar as the support action bar
		setSupportActionBar(toolbar);

		// Adds this instance once; onDestroy removes it and tears the connection down when the
		// list becomes empty.
		ArrayList mainActivities = SharedListHolder.instance.items;
		if(mainActivities.contains(this) == false) {
			mainActivities.add(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setElevation(0f);
		}

		OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
		MainBackCallback listener = new MainBackCallback(this);
		dispatcher.addCallback(this, listener);

		// banner
		topBannerView = findViewById(2131297073);
		bottomBannerView = findViewById(2131297074);

		// Assumes the nav host fragment exists in the layout just set; the graph is inflated and
		// set with no start arguments.
		NavHostFragment navHostFragment = (NavHostFragment)getSupportFragmentManager().findFragmentById(2131296559);
		navController = navHostFragment.getNavController();
		NavInflater inflater = navController.getNavInflater();
		navController.setGraph(inflater.inflate(2131755008), null);

		NavigationView navigationView = (NavigationView)this.findViewById(2131296727);
		NavController navController = this.navController;

		NavigationUI.setupWithNavController(navigationView, navController);

		DrawerLayout drawerLayout = (DrawerLayout)findViewById(2131296501);

		// top-level destinations
		int[] menuItems = new int[]{2131296725, 2131296717, 2131296716, 2131296726, 2131296720, 2131296722, 2131296718, 2131296723, 2131296724};
		// On the nine destinations below, the toolbar shows the drawer toggle instead of an up
		// arrow, and setOpenableLayout makes that toggle open drawerLayout.
		HashSet topLevelItems = new HashSet<>();
		for (int i = 0; i < 9; i++) {
			topLevelItems.add(menuItems[i]);
		}

		appBarConfiguration = new AppBarConfiguration.Builder(topLevelItems).setOpenableLayout(drawerLayout).build();

		NavController drawerNavController = this.navController;
		NavigationUI.setupActionBarWithNavController(this, drawerNavController, appBarConfiguration);

		View container = navigationView.getHeaderView(0);

		accountView = (TextView) container.findViewById(2131297101);
		statusView = (TextView) container.findViewById(2131297014);
		// The header's logout view is routed to onClick above.
		View logoutButton = container.findViewById(2131297067);
		logoutButton.setOnClickListener(this);

		headerImage = (ImageView) container.findViewById(2131296598);
		TextView phoneView = (TextView ) container.findViewById(2131297013);
		if (ServerConfig.hidePhone) {
			// 8 is View.GONE, so the phone line takes no space.
			phoneView.setVisibility(8);
		}

		if (ServerConfig.hideLogo) {
			headerImage.setVisibility(8);
			// logo
			findViewById(2131296594).setVisibility(8);
		}

		// in the doublemcme build, hide menu item 2131296717 for user types 3 and 4
		do {
			// The do-while(false) lets break skip the rest when none of the three brand settings
			// match, or when the mapped code is neither 3 nor 4.
			if (!"doublemcme".equals(ServerConfig.primaryBrand) && !"doublemcme".equals(ServerConfig.secondaryBrand) && !"doublemcme".equals(ServerConfig.menuBrand)) {
				break;
			}

			try {
				int userType = ConnectionManager.getInstance().userType;

				{
					int index;
					// Range check before indexing code table 7. For example, with a 5-entry table,
					// userType 5 throws EnumFromIntException; the catch only prints it, so the
					// menu item stays visible.
					if (userType < 0 || userType >= CodeTable.getCodes(7).length) {
						StringBuilder stringBuilder = new StringBuilder("calculated index = ");
						stringBuilder.append(userType);
						throw new EnumFromIntException(stringBuilder.toString(), userType);
					}

					index = CodeTable.getCodes(7)[userType];
					if (index != 3 && index != 4) break;

					NavigationView navigationView2 = (NavigationView) this.findViewById(2131296727);
					if (navigationView2 != null) {
						MenuItem menuItem = navigationView2.getMenu().findItem(2131296717);
						menuItem.setVisible(false);
					}
				}

			} catch (EnumFromIntException e) {
				e.printStackTrace();
			}
		} while (false);

		// The status label can appear only if a status flag is on or upperTag equals either status
		// tag, ignoring case. Even then it appears only for user type 4 whose accountTier differs
		// from the fixed string.
		if(!ServerConfig.statusEnabled && !ServerConfig.statusEnabledAlt && !ServerConfig.upperTag.equalsIgnoreCase(ServerConfig.statusTag) && !ServerConfig.upperTag.equalsIgnoreCase(ServerConfig.statusTagAlt)) {
			statusView.setVisibility(8);
		}
		else {
			if(ConnectionManager.getInstance().userType == 4 && !ConnectionManager.getInstance().accountTier.equals("\ud30c\ud2b8\ub108")) {

				// 0 is View.VISIBLE.
				statusView.setVisibility(0);
				statusView.setText(getString(2131886492));
			} else {
				statusView.setVisibility(8);
			}
		}

		// Each banner takes its enable flag, colour and text from ConnectionManager environment
		// values; a colour that fails to parse leaves opaque black.
		boolean isTopVisible = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_ENABLE));
		String szTopColorString = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_COLOR);

		int topBannerColor = 0xff000000;
		try {
			// OR-ing in 0xff000000 forces full alpha, so "16711680" becomes opaque red 0xFFFF0000.
			// A missing or unparsable value leaves opaque black text.
			topBannerColor = Integer.parseInt(szTopColorString) | 0xff000000;
		}
		catch (Exception e) {
		}
		final String szTopBanner = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_STRING);

		boolean isBottomVisible = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_ENABLE));
		String szBottomColorString = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_COLOR);

		int bottomBannerColor = 0xff000000;
		try {
			// Same full-alpha rule as the top banner colour.
			bottomBannerColor = 0xff000000 | Integer.parseInt(szBottomColorString);
		}
		catch (Exception e) {
		}
		final String szBottomBanner = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_STRING);

		// show
		if(isTopVisible) {
			topBannerView.setVisibility(0);
			topBannerView.setTextColor(topBannerColor);
			topBannerView.setText(szTopBanner);
		} else {
			// 4 is View.INVISIBLE, so a hidden banner still keeps its layout space, unlike GONE.
			topBannerView.setVisibility(4);
		}

		if(isBottomVisible) {
			bottomBannerView.setVisibility(0);
			bottomBannerView.setTextColor(bottomBannerColor);
			bottomBannerView.setText(szBottomBanner);
		} else {
			bottomBannerView.setVisibility(4);
		}

		String name = ConnectionManager.getInstance().accountName;
		accountView.setText(name);
		// Same activity re-pointing as resetFragmentState, done once the views are set up.
		if(ServerConfig.sessionEnabled) {
			SessionManager.getInstance().activity = this;
		}

		ConnectionManager.getInstance().activity = this;

		if(ServerConfig.fxMarginEnabled == false) {
			// findItem is used without a null check, so the fx item must exist in the drawer menu.
			Menu menu = navigationView.getMenu();
			MenuItem fxItem = menu.findItem(2131296718);
			fxItem.setVisible(false);

		}

		if(ServerConfig.investingEventEnabled) {
			// Hours 0 to 6 in DateFormats.seoulZone count as the previous day. For example, 03:00
			// on the 10th is treated as the 9th before conversion by toDateInt.
			LocalDateTime zonedDateTime = LocalDateTime.now(DateFormats.seoulZone);
			if (zonedDateTime.getHour() >= 0 && zonedDateTime.getHour() < 7) {
				zonedDateTime = zonedDateTime.minusDays(1);
			}
			int today = DateFormats.toDateInt(zonedDateTime);

			String str;
			str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_BEGIN);
			String endStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_END);
			NumberFormat numberFormat = TimeUtils.numberFormat;

			// A begin or end value that fails to parse stays 0.
			int eventBeginYyyyymm = 0;
			try {
				eventBeginYyyyymm = Integer.parseInt(str);
			} catch (Exception e) {

			}

			int eventEndYyyyymm = 0;
			try {
				eventEndYyyyymm = Integer.parseInt(endStr);
			} catch (Exception e) {

			}

			// Only user type 1 is affected: inside the inclusive begin-to-end range, item
			// 2131296717 stays visible but is disabled.
			if (ConnectionManager.getInstance().userType == 1) {
				if (eventBeginYyyyymm <= today && today <= eventEndYyyyymm) {
					MenuItem investMenu = navigationView.getMenu().findItem(2131296717);
					investMenu.setEnabled(false);
				}
			}

		} else {
			Menu menu = navigationView.getMenu();
			// With the investing event off, item 2131296722 is hidden for everyone.
			MenuItem item3 = menu.findItem(2131296722);
			item3.setVisible(false);
		}

	}

	@Override
	public final void onDestroy() {

		// Same receiver and service cleanup as onResume, in case the activity is destroyed while
		// stopped.
		if(sessionTimeoutReceiver != null) {
			unregisterReceiver(sessionTimeoutReceiver);
		}

		sessionTimeoutReceiver = null;
		Intent sessionService = new Intent(this, SessionService.class);
		stopService(sessionService);

		ArrayList mainActivities = SharedListHolder.instance.items;
		mainActivities.remove(this);

		// Only the last remaining instance closes the port, the session when enabled, and the
		// task, with code 8.
		if(mainActivities.size() == 0) {
			SessionPortManager.getInstance().close(8);

			if (ServerConfig.sessionEnabled) {
				SessionManager.getInstance().disconnect(8);
			}

			ConnectionManager.getInstance().cancelTask(8);
		}

		super.onDestroy();

	}

	@Override
	public final void onPause() {
		super.onPause();

		// One call drops this listener from every event type; onResume registers all four again.
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Undoes what onStop set up: it stops listening for the timeout broadcast and stops
		// SessionService now that the screen is visible again.
		SessionTimeoutReceiver broadcastReceiver = sessionTimeoutReceiver;
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		sessionTimeoutReceiver = null;
		Intent sessionService = new Intent(this, SessionService.class);
		stopService(sessionService);

		ConnectionManager.getInstance().addListener(DataEvent.class, this);
		ConnectionManager.getInstance().addListener(RefreshEvent.class, this);
		ConnectionManager.getInstance().addListener(NoticeEvent.class, this);
		ConnectionManager.getInstance().addListener(ReconnectEvent.class, this);

	}

	/**
	 * Created when the object is constructed, before onCreate. Every what code sent in this class
	 * (11, 21, 22, 23) is handled on the main thread by MessageDispatcher with mode 5.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(5, this));

	@Override
	public final void onStart() {
		super.onStart();

		// Queues what 11 two seconds after each start, replacing any pending one.
		uiHandler.removeMessages(11);
		uiHandler.sendEmptyMessageDelayed(11, 2000);

		// Without a connected ConnectionManager the activity finishes right after starting.
		if(ConnectionManager.getInstance() == null ||	ConnectionManager.getInstance().isConnected() == false) {
			finish();
		}

	}

	@Override
	public final void onStop() {

		// Skipped when finishing, since onDestroy then does the teardown.
		if(!isFinishing()) {
			sessionTimeoutReceiver = new SessionTimeoutReceiver(1, this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.brilaria.doublemcme.SessionService.timeout");
			// From API 33 the flags overload is used; 4 is Context.RECEIVER_NOT_EXPORTED.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(sessionTimeoutReceiver, intentFilter, 4);
			} else {
				registerReceiver(sessionTimeoutReceiver, intentFilter);
			}

			// The service receives this activity's launch extras, if there are any.
			Intent sessionService = new Intent(this, SessionService.class);
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if(extras != null) {
				sessionService.putExtras(extras);
			}

			startForegroundService(sessionService);
		}

		super.onStop();
	}

	/** The toolbar menu MainMenuProvider supplies while set (the options menu of this screen). */
	public final void addMenuProvider(MainMenuProvider provider) {
		// Replaces any current provider and invalidates the menu, so onCreateOptionsMenu runs
		// again with the new provider.
		menuProvider = provider;
		invalidateOptionsMenu();
	}

	public final void removeMenuProvider(MainMenuProvider provider) {
		// Ignores null and any provider other than the current one, so a stale provider cannot
		// clear a newer menu.
		if (provider != null && provider == menuProvider) {
			menuProvider = null;
			invalidateOptionsMenu();
		}
	}

	/**
	 * Read by onCreateOptionsMenu and onOptionsItemSelected.
	 */
	public MainMenuProvider menuProvider = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (menuProvider != null) {
			menuProvider.onCreateMenu(menu, getMenuInflater());
		}
		// Returning true keeps the options menu shown even when no provider adds items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The provider sees the item first; unhandled items, such as home, go to the superclass.
		if (menuProvider != null && menuProvider.onMenuItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
