/*
 * Startup screen that makes sure Bluetooth is on, starts BlueToothService, routes to the main or
 * guide screen, and then closes itself. If the adapter is off, a non-cancelable progress dialog is
 * shown while a background thread keeps enabling it. That thread then posts BT_ON to btHandler,
 * which dismisses the dialog and calls goto_main. ScaleApp.BT_OPEN records whether Bluetooth was
 * already on at launch.
 */
package com.gk.carescale.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.gk.carescale.R;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.app.SharedPreferencesHelper;
import com.gk.carescale.template.BaseActivity;
import com.gk.own.bluetooth.spp.BlueToothService;

public class WelcomeActivity extends BaseActivity {

	public static SharedPreferencesHelper sph;
	public static final int BT_ON = 24;
	public BluetoothAdapter mAdapter;
	public ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		sph = new SharedPreferencesHelper(getApplicationContext());
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		initAdapter();

		Intent intent = new Intent(WelcomeActivity.this, BlueToothService.class);
		startService(intent);

	}

	public synchronized void initAdapter(){

		if (!mAdapter.isEnabled()) {

			ScaleApp.BT_OPEN = false;

			mDialog = new ProgressDialog(this);
			mDialog.setTitle(R.string.wait_tittle);
			mDialog.setMessage(getText(R.string.wait_for_bt));
			mDialog.setCancelable(false);
			mDialog.show();

			new Thread(open_bt).start();

		} else {

			ScaleApp.BT_OPEN = true;

			goto_main();

		}

	}

	Runnable open_bt = new Runnable() {

		@Override
		public void run() {

			// This calls enable() again every 200 ms. The loop ends once the adapter reports
			// enabled, or when enable() is refused; the app then goes on without Bluetooth.
			while (!mAdapter.isEnabled()) {
				if (!mAdapter.enable())
					break;
				SystemClock.sleep(200);
			}

			// The message is sent whether or not enabling worked, so the dialog always closes and
			// startup continues.
			Message values = Message.obtain(btHandler, BT_ON);
			btHandler.sendMessage(values);

			log("Auto Open Bluetooth Finish");

		}

	};

	/**
	 * Created on the main thread during construction, so the dialog dismissal and the navigation
	 * run on the UI thread.
	 */
	Handler btHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BT_ON:
					mDialog.cancel();
					goto_main();
					break;
				default:
					break;
			}
		}
	};


	public void goto_main(){

		// Any value other than NO, including the first run, opens the guide and then stores NO, so
		// later launches go straight to the main screen.
		if (sph.getStr("first").equals("NO")) {

			startActivity(new Intent().setClass(this,MainActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


		} else {

			Bundle infoBundle = new Bundle();
			infoBundle.putString("from", "welcome");

			startActivity(new Intent().setClass(this,GuideActivity.class).putExtras(infoBundle));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			sph.setStr("first", "NO");

		}
		// Finishing removes this screen from the back stack.
		WelcomeActivity.this.finish();

	}

}
