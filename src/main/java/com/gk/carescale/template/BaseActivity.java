/*
 * Base activity for the app's screens. Each lifecycle step logs the activity's name, and resume
 * and pause are forwarded to the Umeng analytics agent. It also adds helpers for the title bar,
 * OK-only dialogs and short toasts. Subclasses must call through to onCreate before they use log
 * or app, because both are set there.
 */
package com.gk.carescale.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.carescale.R;
import com.gk.carescale.app.ScaleApp;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity{
	private static boolean D = true;
	/**
	 * Static, so it holds the name of whichever subclass ran onCreate last, and every instance
	 * logs under that one tag.
	 */
	private static String TAG;
	protected static ScaleApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The application object is cast to ScaleApp and kept in a static field that all
		// subclasses share.
		app=(ScaleApp) getApplicationContext();
		TAG=this.getLocalClassName();
		D=true;
		log("onCreate");
	}
	@Override
	protected void onResume() {
		log("onResume");
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void finish() {
		log("finish()");
		super.finish();
	}
	@Override
	public void onPause() {
		log("onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		log("onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		log("onDestroy");
		super.onDestroy();		
	}
	public void log(String msg){
		if (D) {
			Log.v(TAG, msg);
		}
	}
	/**
	 * Needs a layout that contains tittle_text and topbar_layout, and str must not be null. An
	 * empty string clears the title and switches to the plain top background; any other text uses
	 * the title background.
	 */
	public void setTittle(String str){
		TextView tittle=(TextView) findViewById(R.id.tittle_text);
		LinearLayout toplayout=(LinearLayout) findViewById(R.id.topbar_layout);
		if(str.equals("")){
			tittle.setText("");
			toplayout.setBackgroundResource(R.drawable.top_background);
		}else {
			tittle.setText(str);
			toplayout.setBackgroundResource(R.drawable.tittle_bg);
		}
	}
	
	public void showDialog(String tittle,String msg){
		new AlertDialog.Builder(this).setTitle(tittle).setMessage(msg).setPositiveButton(R.string.OK,
			null).show();
	}

	public void showDialog(int tittle,int msg){
		new AlertDialog.Builder(this).setTitle(tittle).setMessage(msg).setPositiveButton(R.string.OK,
			null).show();
	}	
	public void showToast(int textResId) {
		Toast.makeText(this, textResId, Toast.LENGTH_SHORT).show();
	}	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
