/*
 * Shows a menu of about and support topics. Each tap goes through ab_click, which fills the shared
 * static fields with a page title, a heading string and its resource id, a body string and its
 * resource id, and a header drawable id. ab_click then calls go_to_info, which packs those six
 * values into a bundle and opens the detail screen with a slide-up animation. The guide entry
 * opens a separate guide screen instead, and the back button finishes this screen with a
 * slide-down.
 */
package com.gk.carescale.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gk.carescale.R;
import com.gk.carescale.template.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutRootActivity extends BaseActivity {
	/**
	 * These are static, so they outlive this instance. Every topic case sets all six before
	 * go_to_info reads them, so no value from an earlier topic carries into the next page.
	 */
	public static String tittle,info,body;
	public static int which;
	public static int infoint,bodyint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The font asset is set before the layout is inflated so the context wrapper can apply it.
		// AboutInfoActivity sets a different asset name in its own onCreate, and whichever call
		// ran last is the one in effect.
		CalligraphyConfig.initDefault("arial.ttf");
		setContentView(R.layout.activity_about);
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	/**
	 * no_slide keeps the screen underneath still while this one slides down and out.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
	}
	/**
	 * The bundle keys must match the ones AboutInfoActivity reads in onCreate. A mismatched key
	 * arrives there as a null string or a 0 id.
	 */
	public void go_to_info(){
		Bundle mbundle=new Bundle();
		mbundle.putString("tittle", tittle);
		mbundle.putString("info", info);
		mbundle.putInt("infoint", infoint);
		mbundle.putString("body", body);
		mbundle.putInt("bodyint", bodyint);
		mbundle.putInt("which", which);
		startActivity(new Intent().setClass(AboutRootActivity.this, AboutInfoActivity.class).putExtras(mbundle));
		// Entering with slide_in_up pairs with slide_out_down in the detail screen's finish, so
		// the page rises in and drops away.
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
	}
	/**
	 * Dispatches on the clicked view's id. Views whose ids have no case here are ignored.
	 */
	public void ab_click(View v){
		switch(v.getId()){
		case R.id.ab_back_btn:
			finish();
			break;	
		// Each topic case sets the title, header drawable, heading and body, then calls
		// go_to_info. That order is required because go_to_info reads the static fields at the
		// moment it is called.
		case R.id.About_Carescale:
			tittle="About Carescale";
			which=R.drawable.topbg_about_care;
			info="About Carescale";
			infoint=R.string.About_Carescale;
			// Both the literal body and its string resource id are passed on. On the detail screen
			// the resource id is applied after the string.
			body="Carescale is a Bluebooth 4.0 connecteddigital body scale. Carescale canseamlessly transmit your personalizedweight and BMI data to your iPhone oriPad. All recorded data can be trackedand shared Careh your friends onfacebook. Setting up your personalizedprofile and fitness target will take lessthan three clicks.";
			bodyint=R.string.About_Carescale_body;
			go_to_info();
			break;
		case R.id.About_BMI:
			tittle="About BMI";
			which=R.drawable.topbg_aboutbmi;
			info="Introduction to weight and BMI";
			infoint=R.string.About_BMI;
			body="Body Mass Index is an indicator to measure your fitness/fatness level. BMI is calculated based on your weight and height. This can serve as a reference guide to overall health based on your body weight. Flapid change on BMI can provide a message of your health problem. For additional details about BMI, you can click this official CDC Website link(www.cdc_gov/healthyweight/assessing/bmi).\n\nWhy weight matter to you?\nYour weight is so often to be used to measure your healthfulness. Your daily diet should be closely monitored to maintain your weight/BMI within the acceptable range. Having daily or few times a week of weight measurement will be extremely useful to watch your weight. Most medical doctors will quote, \" your weight is one of the key parameters in your health function\".";
			bodyint=R.string.About_BMI_body;
			go_to_info();
			break;
		// This case opens the guide screen directly rather than through go_to_info. It passes from
		// = about as the only extra, uses the default transition, and leaves the static fields as
		// they were.
		case R.id.App_guide:
			Bundle mbundle=new Bundle();
			mbundle.putString("from", "about");
			startActivity(new Intent().setClass(AboutRootActivity.this, GuideActivity.class).putExtras(mbundle));
			break;
		/*
		 * support
		 */
		case R.id.FAQ:
			// All four support cases share the title Support and the support header drawable. Only
			// the heading and the body differ between them.
			tittle="Support";
			which=R.drawable.topbg_support;
			info="FAQ";
			infoint=R.string.FAQ;
			body="Q1: What can I do with Carescale apps on iPhone and iPad ?\nA1: Carescale apps helps you to mange your body weight record. You can track your personal daily record - History data is stored. You can set your target weight - Carescale apps will report your weight and comparison to target. You can share with friends - You can post on facebook about your weight progress. You can post(or hide) your reading if you want.\n\nQ2: Where can I download Carescale apps ?\nA2: At apple App Store (www.qpple.com/apps), search for\u00a1\u00b0Carescale\u00a1\u00b1.\n\nQ3: How to connect my digital body scale with my iPhone or iPad ?\nA3:Carescale apps will manage the connection and initial setup. First time user will require to enter personal information to Carescale application after it was launched.\n\nQ4: How do I know the scale is low on battery ?\nA4: The digital body scale will display \u00a1\u00b0Lo\u00a1\u00b1 in LCD if battery is low.\n\nQ5: How to setup your facebook sharing profile ?\nA5: Just log in to facebook in iPhone. WiTscale will manage for you.";
			bodyint=R.string.FAQ_body;
			go_to_info();
			break;
		case R.id.Technical_support:	
			tittle="Support";
			which=R.drawable.topbg_support;
			info="Technical support";
			infoint=R.string.Technical_support;
			body="Technical Support\n- Contact: www.shop.example\n- Customer 24x7 support email:\nsupport@vendor.example\n- Customer toll free support contact: 800-555-0100\n- Privacy: Carescale smart body scale will not extract and share any personal information that user entered on the smartphone or tablet devices. Protection of your privacy is very important to me.User should be responsible for your owninformation that entered onto Carescaleapps.";
			bodyint=R.string.Technical_support_body;
			go_to_info();
			break;
		// Like the other support pages, this one reuses topbg_support, so only info, infoint, body
		// and bodyint tell it apart from its neighbours.
		case R.id.Where_to_buy:	
			tittle="Support";
			which=R.drawable.topbg_support;
			info="Where to buy";
			infoint=R.string.Where_to_buy;
			body="Where to buy\nYou can purchase our product on\nAmazon website (www.amazon.com).\nYou can purchase our product on Example-shop website\n (www.shop.example).";
			bodyint=R.string.Where_to_buy_body;
			go_to_info();
			break;
		case R.id.Trouble_Shooting:	
			tittle="Support";
			which=R.drawable.topbg_support;
			info="Trouble Shooting";
			infoint=R.string.Trouble_Shooting;
			body="QI: LCD display of scale is not lit up.\nAl: Check if batteries are properly placed according to the user-guide.\n\nQ2: I can see my weight on scale, but not from my iPhone nor iPad.\nA2: Exit the current apps by pressing Home button on your iPhone/iPad, check if Bluetooth is On or Off. Turn it on if it is off. Launch WiTscale apps on your iPhone/iPad.\n\nQ3: I set my unit to LB in WiTscale apps. But the reading from the scale is in KG.\nA3: Press the button which marked as unit at the bottom of the scale, you can change to KG or LB.\n\nQ4: There is no data in BMI.\nA4: Check if your height has been properly recorded in user configuration. If not, please update according to user guide. BMI(Body Mass Index) is essentially derived from your weight and height.\n\nQ5: My son is 7 years old. The BMI of my son is shown as \u00a1\u00b0under weight\u00a1\u00b1 all the time.\nA5: BMI is applicable to a person who is at least 9 years old or more. BMI calculation need to be manually computed for children under 9 years old. For details, please search \u00a1\u00b0BMI calculation for children\u00a1\u00b1 on www.google.com.\n\nQ6: I accidentally saved undesired or unwanted data in my record.\nA6: In \u00a1\u00b0My Record\u00a1\u00b1, press \u00a1\u00b0History graph\u00a1\u00b1 button. Your data is listed. Select the Wrong data and slide left, then delete icon will be displayed.\n\nQ7: I don\u00a1\u00aft want to show my weight in facebook.\nA7: The default setting is not showing weight in facebook. In user configuration, you can select to shovv/hide the weight. Press \u00a1\u00b0setting\u00a1\u00b1 button to set user configuration.\n";
			bodyint=R.string.Trouble_Shooting_body;
			go_to_info();
			break;
		}
	}
}
