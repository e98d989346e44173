package com.brilaria.ui;

import A.j_2;

import A1.c_2;

import B1.i_2;
import B1.n_2;

import app.dispatch.MessageDispatcher;

import app.config.ServerConfig;

import android.app.Activity;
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
import androidx.emoji2.text.u_2;
import androidx.fragment.app.E;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.brilaria.it1.session.SessionService;
import com.brilaria.ui.speed.SpeedMainFragment;

import d0.A_2;
import d0.C_2;
import d0.D_2;
import d0.H_2;
import d0.v_2;
import d0.w_2;

import e.B_2;
import e.I_2;
import e.N_2;
import e.y_2;

import app.connection.ClientConstants;
import app.connection.ConnectionManager;
import app.connection.EventListener;

import app.trade.adapter.MainMenuProvider;
import app.trade.adapter.MainDismissListener;
import app.trade.adapter.MainReconnectTask;

import app.trade.decor.SharedListHolder;

import app.core.DateFormats;
import app.core.EnumFromIntException;

import app.code.DateConverter;

import app.session.SessionManager;

import app.channel.SessionListener;

import app.model.EnvKey;
import app.model.Notice;

import app.util.TimeUtils;

import app.quote.QuoteData;

import app.event.DataEvent;
import app.event.RefreshEvent;
import app.event.NoticeEvent;
import app.event.ReconnectEvent;

import app.table.CodeTable;

import app.host.ActivityHolder;

import app.net.BaseActivity;
import app.net.DialogDismissListener;
import app.net.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;

public class MainActivity extends BaseActivity implements View.OnClickListener, ActivityHolder, EventListener, DialogDismissListener {

	public static final int INITIAL_STATE = 0;

	public TextView accountView, statusView;
	public ImageView headerImage;
	public y_2 sessionTimeoutReceiver = null;

	public MainMenuProvider progressDialog2 = null;

	public TextView bottomBannerView;
	public TextView topBannerView;
	public boolean isShowingError = false;
	public boolean isPaused = false;

	public j_2 appBarConfiguration;
	public C_2 navController;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == 2131297067) {
			// The logout button returns to the login screen and finishes this activity.
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	// navigate up: open the drawer at top-level destinations, otherwise follow deep links or pop the back stack
	@Override
	public final boolean I() {
		C_2 navController = this.navController;
		j_2 appBarConfig = this.appBarConfiguration;
		K1.e_2.f("navController", navController);
		K1.e_2.f("configuration", appBarConfig);

		d0.y_2 currentDestination = navController.h();

		S.d_2 drawerLayout = (S.d_2) appBarConfig.c;

		if (drawerLayout != null && currentDestination != null && appBarConfig.D(currentDestination)) {
			DrawerLayout drawerLayout1 = (DrawerLayout) drawerLayout;
			// 8388611 is Gravity.START, so the drawer opens from the start edge.
			int gravity = 8388611;

			View drawerView = drawerLayout1.e(gravity);
			if (drawerView != null) {
				drawerLayout1.q(drawerView);
			} else {
				throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.j(gravity));
			}
		} else {
			if (navController.i() == 1) {
				Activity activity = navController.b_2;
				Bundle bu = null;

				if (activity != null) {
					Intent intent = activity.getIntent();
					if (intent != null) {
						bu = intent.getExtras();
					}
				}

				int[] deepLinkIds = bu != null ? bu.getIntArray("android-support-nav:controller:deepLinkIds") : null;

				if (deepLinkIds == null) {
					d0.y_2 currentDestination2 = navController.h();
					K1.e_2.c(currentDestination2);

					int id2 = currentDestination2.h;
					A_2 parent = currentDestination2.b;

					// Climbs the parent graphs until one whose l differs from the child's id. If
					// none does, control falls through to super.I().
					while(true) {
						if (parent == null) {
							break;
						}

						if (parent.l != id2) {
							Bundle bundle = new Bundle();
							if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
								bundle.putParcelable("android-support-nav:controller:deepLinkIntent", activity.getIntent());
								A_2 currentGraph = navController.c;
								K1.e_2.c(currentGraph);
								Intent rawIntent = activity.getIntent();
								K1.e_2.e("activity!!.intent", rawIntent);
								w_2 deeplinkMatch = currentGraph.e(new E1.d_2(rawIntent));

								Bundle defaultArgs = deeplinkMatch != null ? deeplinkMatch.b : null;
								if (defaultArgs != null) {
									bundle.putAll(deeplinkMatch.a.b(deeplinkMatch.b));
								}
							}

							u_2 deepLinkBuilder = new u_2(navController);
							int destId = parent.h;
							ArrayList nodes = (ArrayList) deepLinkBuilder.d;
							nodes.clear();
							nodes.add(new v_2(destId, null));

							if ((A_2) deepLinkBuilder.c != null) {
								deepLinkBuilder.v();
							}

							Intent intent2 = (Intent) deepLinkBuilder.b;
							intent2.putExtra("android-support-nav:controller:deepLinkExtras", bundle);
							// Starts the rebuilt task and finishes this activity, so Up leaves the
							// current task.
							deepLinkBuilder.c().b();
							if (activity != null) {
								activity.finish();
							}

							return true;
						}

						id2 = parent.h;
						parent = parent.b;
					}
				} else if (navController.f_2) {
					K1.e_2.c(activity);
					Intent activityIntent = activity.getIntent();

					Bundle extras = activityIntent.getExtras();
					K1.e_2.c(extras);

					int[] deepLinkIds2 = extras.getIntArray("android-support-nav:controller:deepLinkIds");
					K1.e_2.c(deepLinkIds2);

					ArrayList numberIds = new ArrayList(deepLinkIds2.length);
					for (int deepLinkId : deepLinkIds2) {
						numberIds.add(Integer.valueOf(deepLinkId));
					}
					ArrayList deepLinkArgs = extras.getParcelableArrayList("android-support-nav:controller:deepLinkArgs");

					int startId = ((Number) n_2.C0(numberIds)).intValue();
					Bundle firstArgs = deepLinkArgs != null ? (Bundle) n_2.C0(deepLinkArgs) : null;
					if (!numberIds.isEmpty()) {
						d0.y_2 node = C_2.f(navController.j(), startId);
						if (node instanceof A_2) {
							int flag = A_2.o;
							startId = ClientConstants.findStartDestination((A_2) node).h;
						}
						d0.y_2 currentDestination3 = navController.h();
						// The task is relaunched only when the current destination is already the
						// resolved start destination.
						if (currentDestination3 != null && startId == currentDestination3.h) {
							u_2 deepLinkBuilder2 = new u_2(navController);
							Intent deepLinkIntent = activityIntent;
							Bundle extrasBundle2 = ClientConstants.bundleOf(new c_2("android-support-nav:controller:deepLinkIntent", deepLinkIntent));
							Bundle deepLinkExtras = extras.getBundle("android-support-nav:controller:deepLinkExtras");
							if (deepLinkExtras != null) {
								extrasBundle2.putAll(deepLinkExtras);
							}

							((Intent) deepLinkBuilder2.b).putExtra("android-support-nav:controller:deepLinkExtras", extrasBundle2);

							int index = 0;
							for (Object item : numberIds) {
								int nextIndex = index + 1;
								// Guards against index overflow during iteration.
								if (index < 0) {
									i_2.z0();
									throw null;
								}

								int destId = ((Number) item).intValue();
								Bundle arguments = deepLinkArgs != null ? (Bundle) deepLinkArgs.get(index) : null;
								ArrayList nodes2 = (ArrayList) deepLinkBuilder2.d;
								nodes2.add(new v_2(destId, arguments));
								if ((A_2) deepLinkBuilder2.c != null) {
									deepLinkBuilder2.v();
								}
								index = nextIndex;
							}
							deepLinkBuilder2.c().b();
							activity.finish();

							return true;
						}
					}
				}
			} else if (!navController.g.isEmpty()) {
				d0.y_2 currentDestination4 = navController.h();
				K1.e_2.c(currentDestination4);
				if (navController.o(currentDestination4.h, true, false) && navController.c()) {
					return true;
				}
			}
			// The default handling applies whenever none of the branches above consumed the Up
			// action.
			return super.I();
		}

		return true;
	}

	public final void resetFragmentState() {
		isPaused = false;
		if(ServerConfig.sessionEnabled) {
			// Both managers must point at this activity again before the speed screen is
			// refreshed.
			SessionManager.getInstance().activity = this;
		}

		ConnectionManager.getInstance().activity = this;

		Fragment primaryFragment = A().x;
		if(primaryFragment instanceof NavHostFragment) {
			NavHostFragment hostFragment = (NavHostFragment)primaryFragment;
			d0.y_2 currentDestination = hostFragment.S().h();
			if(currentDestination != null && currentDestination.h == 2131296725) {
				// Assumes the child fragment list is non-empty; an empty list throws
				// IndexOutOfBoundsException.
				Fragment fragment = (Fragment)hostFragment.j().c.n().get(0);
				if(fragment instanceof SpeedMainFragment) {
					SpeedMainFragment speedMainFragment = (SpeedMainFragment)fragment;
					int page = speedMainFragment.currentPage;
					int mode = ClientConstants.defaultMode;
					speedMainFragment.switchContract(page, mode, true);
					speedMainFragment.refreshTimers();
				}

			}
		}
	}

	public final void showErrorDialog(String message) {
		// Only one error or timeout dialog at a time. The flag is set before showing and is never
		// cleared in this class.
		if(isShowingError) {
			return;
		}

		isShowingError = true;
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
			ConnectionManager.getInstance().sendNotice(getString(2131886110, signOffReason));
			// Sleeps 500 ms on the calling thread, which gives the notice time to go out before
			// the channels close with code 7.
			Thread.sleep(500L);
			SessionListener.getInstance().close(7);
			if (ServerConfig.sessionEnabled) {
				SessionManager.getInstance().disconnect(7);
			}

			ConnectionManager.getInstance().cancelTask(7);
		} catch (Exception e) {

			H_2.v(this, e);
		}

		dismissProgressDialog();
		dismissAlertDialog();
		showAlertDialog(title, message).setOnDismissListener(new MainDismissListener(this, 0));

	}

	public final void setProgressVisible(boolean b) {
		if(b) {
			if(progressDialog2 != null) {
				return;
			}

			progressDialog2 = new MainMenuProvider(this);
			k(progressDialog2);

		} else {
			// Hiding passes the current value even when it is null; showing twice keeps the first
			// dialog.
			t(progressDialog2);
			progressDialog2 = null;
		}
	}

	@Override
	public final void onDialogDismiss(BaseDialogFragment g_, boolean b) {
		String tag = g_.y;

		if ("MustRead_NoticeDialogFragment".equals(tag)) {
			// Removing first collapses repeated requests into a single pending message 11.
			uiHandler.removeMessages(11);
			uiHandler.sendEmptyMessageDelayed(11, 1L);
		}
	}

	@Override
	public final void onEvent(Class _class, Object obj, Object obj2) {

		if(_class == DataEvent.class) {
			if (obj instanceof QuoteData) {
				// Events may arrive off the main thread, so the payload is handed to uiHandler
				// instead of touching views here.
				Message message = Message.obtain(this.uiHandler, 21, (Object) null);
				message.obj = obj;
				message.sendToTarget();

			}
		} else if (_class == RefreshEvent.class) {
			this.uiHandler.sendEmptyMessage(22);
		} else if (_class == NoticeEvent.class) {
			// A null notice schedules message 11 one second later, replacing any pending one.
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
		B_2 delegate = (B_2) y();
		// Toolbar installation runs only when the delegate's host is an Activity. A window-decor
		// action bar makes it throw instead.
		if (delegate.j instanceof Activity) {
			delegate.B();
			H_2 currentActionBar = delegate.o;
			if (currentActionBar instanceof N_2) {
				throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
			}
			delegate.p = null;
			if (currentActionBar != null) {
				currentActionBar.z();
			}
			delegate.o = null;
			if (toolbar != null) {
				Object host = delegate.j;
				I_2 toolbarActionBar = new I_2(toolbar, host instanceof Activity ? ((Activity) host).getTitle() : delegate.q, delegate.m);
				delegate.o = toolbarActionBar;
				delegate.m.b = toolbarActionBar.k;
				toolbar.setBackInvokedCallbackEnabled(true);
			} else {
				delegate.m.b = null;
			}
			delegate.b();
		}

		ArrayList fragments = SharedListHolder.instance.items;
		// Each instance joins the shared list once, and onDestroy counts it to decide whether it
		// is the last one alive.
		if(fragments.contains(this) == false) {
			fragments.add(this);
		}

		H_2 actionBar = z();
		if(actionBar != null) {
			actionBar.J();
			actionBar.K();
			actionBar.I(false);
			actionBar.L();
			actionBar.M();
			actionBar.N(0f);
		}

		androidx.activity.u_2 dispatcher = q();
		E listener = new E(this);
		dispatcher.b(listener);

		// banner
		topBannerView = findViewById(2131297073);
		bottomBannerView = findViewById(2131297074);

		NavHostFragment navHostFragment = (NavHostFragment)((FragmentContainerView)findViewById(2131296559)).getFragment();
		navController = navHostFragment.S();
		D_2 inflater = (D_2)navController.B.getValue();
		navController.u(inflater.b(2131755008), null);

		NavigationView navigationView = (NavigationView)this.findViewById(2131296727);
		C_2 navController = this.navController;
		K1.e_2.f("navigationView", navigationView);
		K1.e_2.f("navController", navController);

		navigationView.setNavigationItemSelectedListener(new androidx.fragment.app.d_2(navController, navigationView));
		WeakReference navViewReference = new WeakReference(navigationView);

		navController.b(new g0.b(navViewReference, navController));
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(2131296501);

		// top-level destinations
		int[] menuItems = new int[]{2131296725, 2131296717, 2131296716, 2131296726, 2131296720, 2131296722, 2131296718, 2131296723, 2131296724};
		HashSet topLoevelItems = new HashSet<>();
		// The loop bound must match the length of menuItems, currently nine ids.
		for (int i = 0; i < 9; i++) {
			topLoevelItems.add(menuItems[i]);
		}

		appBarConfiguration = new j_2(topLoevelItems, 9, drawerLayout);

		C_2 drawerNavController = this.navController;
		K1.e_2.f("navController", drawerNavController);
		drawerNavController.b(new g0.a_2(this, appBarConfiguration));

		// The drawer header views come from the first child of the navigation view's header
		// container.
		View container = navigationView.i.b.getChildAt(0);

		accountView = (TextView) container.findViewById(2131297101);
		statusView = (TextView) container.findViewById(2131297014);
		View logoutButton = container.findViewById(2131297067);
		logoutButton.setOnClickListener(this);

		headerImage = (ImageView) container.findViewById(2131296598);
		TextView phoneView = (TextView ) container.findViewById(2131297013);
		if (ServerConfig.hidePhone) {
			phoneView.setVisibility(8);
		}

		if (ServerConfig.hideLogo) {
			headerImage.setVisibility(8);
			// logo
			findViewById(2131296594).setVisibility(8);
		}

		// in the doublemcme build, hide menu item 2131296717 for user types 3 and 4
		do {
			if (!"doublemcme".equals(ServerConfig.primaryBrand) && !"doublemcme".equals(ServerConfig.secondaryBrand) && !"doublemcme".equals(ServerConfig.menuBrand)) {
				break;
			}

			try {
				int userType = ConnectionManager.getInstance().userType;

				{
					int index;
					// An out-of-range user type throws EnumFromIntException, which is caught
					// below, so the menu item simply stays visible.
					if (userType < 0 || userType >= CodeTable.getCodes(7).length) {
						StringBuilder stringBuilder = new StringBuilder("calculated index = ");
						stringBuilder.append(userType);
						throw new EnumFromIntException(stringBuilder.toString(), userType);
					}

					index = CodeTable.getCodes(7)[userType];
					// Only codes 3 and 4 hide the item; any other code leaves the menu unchanged.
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

		if(!ServerConfig.statusEnabled && !ServerConfig.statusEnabledAlt && !ServerConfig.upperTag.equalsIgnoreCase(ServerConfig.statusTag) && !ServerConfig.upperTag.equalsIgnoreCase(ServerConfig.statusTagAlt)) {
			statusView.setVisibility(8);
		}
		else {
			// The status line is shown only for user type 4 whose accountTier differs from this
			// literal. A null accountTier throws here.
			if(ConnectionManager.getInstance().userType == 4 && !ConnectionManager.getInstance().accountTier.equals("\ud30c\ud2b8\ub108")) {

				statusView.setVisibility(0);
				statusView.setText(getString(2131886492));
			} else {
				statusView.setVisibility(8);
			}
		}

		boolean isTopVisible = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_ENABLE));
		String szTopColorString = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_COLOR);

		int highIffTopColor = 0;
		try {
			// OR-ing in 0xff000000 forces full alpha, so "16711680" becomes opaque red 0xFFFF0000.
			// A missing or unparsable value leaves 0, which is fully transparent text.
			highIffTopColor = Integer.parseInt(szTopColorString) | 0xff000000;
		}
		catch (Exception e) {
		}
		final String szTopBanner = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_STRING);

		boolean isBottomVisible = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_ENABLE));
		String szBottomColorString = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_COLOR);

		int highIffBottomColor = 0;
		try {
			highIffBottomColor = 0xff000000 | Integer.parseInt(szBottomColorString);
		}
		catch (Exception e) {
		}
		final String szBottomBanner = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_STRING);

		// show
		if(isTopVisible) {
			topBannerView.setVisibility(0);
			topBannerView.setTextColor(highIffTopColor);
			topBannerView.setText(szTopBanner);
		} else {
			// 4 is View.INVISIBLE, so a hidden banner still keeps its layout space. Elsewhere 8
			// (View.GONE) removes the view entirely.
			topBannerView.setVisibility(4);
		}

		if(isBottomVisible) {
			bottomBannerView.setVisibility(0);
			bottomBannerView.setTextColor(highIffBottomColor);
			bottomBannerView.setText(szBottomBanner);
		} else {
			bottomBannerView.setVisibility(4);
		}

		String name = ConnectionManager.getInstance().accountName;
		accountView.setText(name);
		if(ServerConfig.sessionEnabled) {
			SessionManager.getInstance().activity = this;
		}

		ConnectionManager.getInstance().activity = this;

		if(ServerConfig.fxMarginEnabled == false) {
			Menu menu = navigationView.getMenu();
			MenuItem fxItem = menu.findItem(2131296718);
			fxItem.setVisible(false);

		}

		if(ServerConfig.investingEventEnabled) {
			LocalDateTime zonedDateTime = LocalDateTime.now(DateFormats.seoulZone);
			// Hours 0 through 6 count as the previous day, so a login at 02:00 uses yesterday's
			// date.
			if (zonedDateTime.getHour() >= 0 && zonedDateTime.getHour() < 7) {
				zonedDateTime = zonedDateTime.minusDays(1);
			}
			int today = DateConverter.toDateInt(zonedDateTime);

			String str;
			str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_BEGIN);
			String endStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_INVESTING_EVENT_END);
			NumberFormat numberFormat = TimeUtils.numberFormat;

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

			if (ConnectionManager.getInstance().userType == 1) {
				// Both bounds are inclusive and compared directly with today, so they must use the
				// encoding DateConverter.toDateInt produces. An unparsable bound becomes 0.
				if (eventBeginYyyyymm <= today && today <= eventEndYyyyymm) {
					MenuItem investMenu = navigationView.getMenu().findItem(2131296717);
					investMenu.setEnabled(false);
				}
			}

		} else {
			Menu menu = navigationView.getMenu();
			MenuItem item3 = menu.findItem(2131296722);
			item3.setVisible(false);
		}

	}

	@Override
	public final void onDestroy() {

		if(sessionTimeoutReceiver != null) {
			unregisterReceiver(sessionTimeoutReceiver);
		}

		sessionTimeoutReceiver = null;
		Intent sessionService = new Intent(this, SessionService.class);
		stopService(sessionService);

		ArrayList fragments = SharedListHolder.instance.items;
		fragments.remove(this);

		// Only the last registered instance closes the session, session manager and connection
		// tasks with code 8; earlier instances only deregister.
		if(fragments.size() == 0) {
			SessionListener.getInstance().close(8);

			if (ServerConfig.sessionEnabled) {
				SessionManager.getInstance().disconnect(8);
			}

			ConnectionManager.getInstance().cancelTask(8);
		}

		super.onDestroy();

		finishAffinity();
		// System.exit ends the whole process, so everything after super.onDestroy must stay last,
		// and no other activity survives this one.
		System.exit(0);

	}

	@Override
	public final void onPause() {
		super.onPause();

		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		y_2 broadcastReceiver = sessionTimeoutReceiver;
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		sessionTimeoutReceiver = null;
		Intent sessionService = new Intent(this, SessionService.class);
		stopService(sessionService);

		// Listeners are active only between onResume and onPause.
		ConnectionManager.getInstance().addListener(DataEvent.class, this);
		ConnectionManager.getInstance().addListener(RefreshEvent.class, this);
		ConnectionManager.getInstance().addListener(NoticeEvent.class, this);
		ConnectionManager.getInstance().addListener(ReconnectEvent.class, this);

	}

	/**
	 * Runs on the main looper, and MessageDispatcher handles codes 11, 21, 22 and 23 posted by
	 * this class.
	 */
	public final Handler uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(5, this));

	@Override
	public final void onStart() {
		super.onStart();

		uiHandler.removeMessages(11);
		uiHandler.sendEmptyMessageDelayed(11, 2000);

		// Without a connection manager, or when it is not busy, the activity closes itself.
		if(ConnectionManager.getInstance() == null ||	ConnectionManager.getInstance().isBusy() == false) {
			finish();
		}

	}

	@Override
	public final void onStop() {

		// While backgrounded but not finishing, a receiver and a foreground service take over
		// timeout handling. onResume and onDestroy unregister and stop them again.
		if(!isFinishing()) {
			sessionTimeoutReceiver = new y_2(1, this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.brilaria.doublemcme.SessionService.timeout");
			if (Build.VERSION.SDK_INT >= 33) {
				// On API 33 and later the flag 4 (Context.RECEIVER_NOT_EXPORTED) keeps other apps
				// from delivering the timeout broadcast.
				registerReceiver(sessionTimeoutReceiver, intentFilter, 4);
			} else {
				registerReceiver(sessionTimeoutReceiver, intentFilter);
			}

			Intent sessionService = new Intent(this, SessionService.class);
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if(extras != null) {
				// The service gets the activity's launch extras, so it sees the same arguments
				// this activity was started with.
				sessionService.putExtras(extras);
			}

			startForegroundService(sessionService);
		}

		super.onStop();
	}
}
