/*
 * Shows one help page. onCreate copies a title, a heading, body text and a header drawable id from
 * the launching intent's extras into static fields. findView then binds the layout views, and
 * setView copies the fields onto them. Closing the screen slides it down, pairing with the
 * slide-up used when it is opened.
 */
package com.gk.carescale.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gk.carescale.R;
import com.gk.carescale.template.BaseActivity;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutInfoActivity extends BaseActivity {
	/**
	 * Static fields are shared with any other instance and keep their values after the activity
	 * ends.
	 */
	public static TextView tittle_text,info_text,body_text;
	public static LinearLayout top_bg_layout;
	public static int which;
	public static String tittle,info,body;
	public static int infoint,bodyint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// The default font asset is set before setContentView because the context wrapper
			// applies it as the layout's views are inflated.
			CalligraphyConfig.initDefault("narial.ttf");
		setContentView(R.layout.activity_about_info);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with a bundle. Int keys that are absent read as 0.
		Bundle mbundle=getIntent().getExtras();
		
		tittle=mbundle.getString("tittle");
		info=mbundle.getString("info");
		infoint=mbundle.getInt("infoint");
		body=mbundle.getString("body");
		bodyint=mbundle.getInt("bodyint");
		which=mbundle.getInt("which");
		
		findView();
		setView();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	public void findView(){
		tittle_text=(TextView)findViewById(R.id.tittle_text);
		info_text=(TextView)findViewById(R.id.info_text);
		body_text=(TextView)findViewById(R.id.body_text);
		top_bg_layout=(LinearLayout)findViewById(R.id.top_bg_layout);
	}

	public void setView(){
		tittle_text.setText(tittle);
		info_text.setText(info);
		// For both text views the resource id is applied after the string, so the resource's text
		// is what stays displayed.
		info_text.setText(infoint);
		body_text.setText(body);
		body_text.setText(bodyint);
		// which holds a drawable id, and a value of 0 clears the background instead of setting
		// one.
		top_bg_layout.setBackgroundResource(which);
		// Only under a Chinese default locale does the body switch to the system light sans-serif
		// face, replacing the font applied through the context wrapper.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			Typeface font = Typeface.create("sans-serif-light",
					Typeface.NORMAL);
			body_text.setTypeface(font);
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
	}
	public void ab_click(View v){
		switch(v.getId()){
		case R.id.ab_back_btn:
			finish();
			break;
		}
	}
}
