/*
 * Splash screen that starts an IntroTask on a new thread each time it starts and shows or hides a
 * progress bar with a loading message. The result launcher is registered in the constructor with
 * IntroResultCallback. ServerConfig flags can hide the version text and logo, and openLoginScreen
 * moves on to LoginActivity.
 */
package com.brilaria.ui;

import app.config.ServerConfig;

import app.net.BaseActivity;

import app.trade.adapter.IntroTask;

import callbacks.IntroResultCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brilaria.R;

public class IntroActivity extends BaseActivity {
	public TextView messageView;
	public TextView versionView;
	public ProgressBar progressBar;
	public ImageView logoView;
	/**
	 * Registered in the constructor because registerForActivityResult must be called before the
	 * activity reaches STARTED.
	 */
	public final ActivityResultLauncher<Intent> launcher;
	public boolean progressHidden;
	public boolean loadStarted = false;

	@Override
	public final void dismissProgressDialog() {
		// progressHidden makes repeated calls no-ops until showProgress clears it.
		if (progressHidden) {
			return;
		}
		progressHidden = true;

		progressBar.setVisibility(View.INVISIBLE);
		messageView.setVisibility(View.INVISIBLE);
	}

	public IntroActivity() {
		ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
		IntroResultCallback callback = new IntroResultCallback(this);
		launcher = registerForActivityResult(contract, callback);
		progressHidden = false;
	}

	@Override
	public final void showProgress() {
		String text = getString(R.string.progressLoadingData);
		progressHidden = false;
		if (text == null || text.length() == 0) {
			text = getString(R.string.progressLoadingData);
		}
		progressBar.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(text);
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);
		logoView = findViewById(R.id.logoView);
		versionView = findViewById(R.id.versionView);
		progressBar = findViewById(R.id.progressBar);
		messageView = findViewById(R.id.messageView);

		if (ServerConfig.hideVersion) {
			versionView.setVisibility(View.GONE);
		}

		if (ServerConfig.hideLogo) {
			logoView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Resetting the flag and starting a new thread on each onStart means returning to this
		// screen runs the intro task again.
		loadStarted = false;
		new Thread(new IntroTask(this, 0)).start();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	public final void openLoginScreen() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the intro from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}
}
