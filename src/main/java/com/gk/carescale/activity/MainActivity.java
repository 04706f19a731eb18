/*
 * Runs the scale app's main screen, which swaps three pages inside one container: a user list, the
 * live scale reading and a settings page. At startup it loads users from the database, restores
 * preferences, clamps the selected user index, creates the Bluetooth helper and shows the scale
 * page. Scale data arrives as local broadcasts, and the receiver decodes each one into the shared
 * ScaleApp.msc reading. It then fills in that reading's BMI and difference from the user's last
 * weight and redraws the dial, text and BMI lights. Views are held in static fields so the static
 * refresh methods can reach them, and those fields are only valid after the page that owns them
 * has been attached.
 */
package com.gk.carescale.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gk.carescale.R;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.BtData;
import com.gk.carescale.data.DeCodeSC;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.RecordData;
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.data.UserInfoData;
import com.gk.carescale.template.BaseActivity;
import com.gk.own.bluetooth.spp.BlueToothConfig;
import com.gk.own.bluetooth.spp.BlueToothDeviceListActivity;
import com.gk.own.bluetooth.spp.BlueToothHelper;
import com.gk.own.media.util.BitmapUtil;
import com.gk.own.media.util.DensityUtil;
import com.gk.own.media.util.UnitConversion;
import com.gk.own.template.BounceListView;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shared state lives in ScaleApp (users, selected index, current reading, target device), and the
 * static view fields here are re-bound whenever the scale page is shown.
 */
public class MainActivity extends BaseActivity{
	/**
	 * Weight in KG that maps to one full turn of the dial pin; heavier readings rotate past 360
	 * degrees.
	 */
	public static final int MAX_WEIGHT=150;
	public BluetoothAdapter btAdapt;
	public static UserInfoDB_Adapter mAdapter;
	public static RecordDB_Adapter rAdapter;

	MyReceiver receiver;
	LayoutInflater inflater;
	public BlueToothHelper bth;
	public BlueToothConfig mConfig;

	public static final int NEED_UPDATE = 1;  
	
	public static final String EXTRA_DEVICE_NAME = "bt_device_name";
	public static final String EXTRA_DEVICE_ADDRESS = "bt_device_address";
	
	/**
	 * Result code that onActivityResult treats as a chosen Bluetooth device carrying
	 * EXTRA_DEVICE_NAME and EXTRA_DEVICE_ADDRESS.
	 */
	public static final int BT_RESULT_OK = 24;

	public static ImageView bt_status_img;
	public static ImageView gravater_img;
	public static  ImageView bmi_type_img;
	public static  TextView weight_unit;
	public static TextView weight_text;
	public static TextView name_text;
	public static TextView bmi_text;
	public static LinearLayout topbar_layout;
	
	public static ImageView share_btn;
	public static ImageView sc_save;
	
	public static TextView sc_diff;
	public static TextView sc_bmi;
	public static ImageView sc_main_bg;
	public static FrameLayout sc_main_bg_layout;
	public static TextView sc_weight;
	public static TextView sc_weightunit;
	public static FrameLayout sc_difflayout;
	
	public static ImageView bmilight_1;
	public static ImageView bmilight_2;
	public static ImageView bmilight_3;
	public static ImageView bmilight_4;
	
	public static LinearLayout main_root_layout;
	LinearLayout mainlayout;
	
	public static ImageView sc_pin;
	/**
	 * Last drawn reading converted to KG, stored each time a valid weight is shown.
	 */
	public static double last_sc_weight=0;
	/**
	 * Angle the pin ended at, used as the start of the next rotation so the pin moves on from
	 * where it stopped instead of jumping.
	 */
	public static float last_rota=0;
	
	//开启了保存的数据。
	public static boolean last_gooddata= false;
	//是否可以保存？（显示出保存的图标）
	public static boolean cansave= false;
	
	public static TextView tittle_text;
	public static ImageButton user_add_btn;
	/**
	 * Page currently shown (1 list, 2 scale, 3 settings); the refresh methods do nothing unless
	 * their page is the current one.
	 */
	public static int NOW_VIEW = 2;
	ListView left_list;
	
	LinearLayout left_lay;
	LinearLayout center_lay;
	LinearLayout right_lay;
	
	public UserListAdapter myAdapter;
	
	LinearLayout buttom_left;
	LinearLayout buttom_center;
	LinearLayout buttom_right;
	
	//显示当前目标设置
	static TextView st_target_name;
	//电源不足的提示框
	public AlertDialog lowpower_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The database is read before the layout is set, and the user list it provides is used
		// just below to clamp ScaleApp.nowUserID.
		super.onCreate(savedInstanceState);
		CalligraphyConfig.initDefault("arial.ttf");	
		getDBdata();
		setContentView(R.layout.activity_main);
		PreferencesAction.initSharedData(getApplicationContext());
		// Lowers the stored user index until it is inside the user list, e.g. 5 with 3 users
		// becomes 2.
		while(ScaleApp.nowUserID>=ScaleApp.datas.size()){
			// With an empty user list the loop stops at -1, which updateView2 treats as no
			// selected user.
			ScaleApp.nowUserID--;
		}
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		btAdapt = BluetoothAdapter.getDefaultAdapter();
		bth = new BlueToothHelper(getApplicationContext());
		// findView must run before changeCenterView, which uses mainlayout, the bottom buttons,
		// the title and the add button that it binds.
		findView();
		changeCenterView(2);
		// Registered after bth exists because the filter action is read from it.
		setReceiver();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy font set in onCreate apply to views
		// inflated by this activity.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	@Override
	public void onDestroy(){
		// Stops the Bluetooth helper's service and drops the receiver so no broadcast reaches a
		// destroyed activity.
		bth.finishService();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Opens a short-lived user adapter, calls getAlldatas and closes it again; the adapter is kept
	 * in the static mAdapter field.
	 */
	public void getDBdata(){
		mAdapter = new UserInfoDB_Adapter(this);
		mAdapter.open();
        mAdapter.getAlldatas();
        mAdapter.close();
	}
	
	/**
	 * Saves ScaleApp.defaultUser and then rereads all users, so the user list reflects the saved
	 * change.
	 */
	public void writeDBdata(){
		mAdapter = new UserInfoDB_Adapter(this);
		mAdapter.open();
        mAdapter.update(ScaleApp.defaultUser);
        mAdapter.getAlldatas();
        mAdapter.close();
	}
	
	public void insertRecord(RecordData rdata){
		// Records with a negative user id, such as those built for the blank user, are not stored.
		if(rdata.user>=0){
			rAdapter = new RecordDB_Adapter(this);
			rAdapter.open();
			rAdapter.insert(rdata);
			rAdapter.close();
		}
	}
	
	/**
	 * change the main center view
	 * 1:left 2:center 3:right
	 * @param i
	 */
	public void changeCenterView(int i){
		// The add button is shown by default and only the settings page hides it again; the
		// container is emptied so exactly one page is attached.
		user_add_btn.setVisibility(View.VISIBLE);
		mainlayout.removeAllViews();
		switch(i){
		case 1:
			NOW_VIEW=1;
			// A new adapter and list are built every time, so the user list page always reflects
			// the current ScaleApp.datas.
			myAdapter = new UserListAdapter(MainActivity.this, false);
			final BounceListView mlist = new BounceListView(MainActivity.this);
			main_root_layout.setBackgroundResource(R.drawable.light_bg);
			TableLayout.LayoutParams listParms = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
			int paddingNum=DensityUtil.dip2px(MainActivity.this, 32);
			int toppaddingNum=DensityUtil.dip2px(MainActivity.this, 8);
			mlist.setPadding(paddingNum, toppaddingNum, paddingNum, 0);
			mlist.setLayoutParams(listParms);
			mlist.setVerticalScrollBarEnabled(false);
			mlist.setCacheColorHint(0xffffffff);
			mlist.setDividerHeight(-2);
			mlist.setFadingEdgeLength(0);
			mlist.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			mlist.setAdapter(myAdapter);
			mainlayout.addView(mlist);
			mlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	// Selecting a user saves the index, makes that user current and resets the
			    	// reading to a fresh BtData so the old user's result is not shown, then
			    	// returns to the scale page.
			    	ScaleApp.nowUserID=position;
					PreferencesAction.commitSharedData(MainActivity.this);
					ScaleApp.defaultUser=ScaleApp.datas.get(ScaleApp.nowUserID);
					PreferencesAction.commitSharedData(getApplicationContext());
					ScaleApp.msc=new BtData();
					changeCenterView(2);
			    }
			  });
			buttom_left.setBackgroundResource(R.drawable.on_slect_bg);
			buttom_center.setBackgroundResource(R.drawable.no_slect_bg);
			buttom_right.setBackgroundResource(R.drawable.no_slect_bg);
			tittle_text.setText("");
			topbar_layout.setBackgroundResource(R.drawable.topbg_user_list);
			break;
		case 2:
			NOW_VIEW=2;
			// The center layout was inflated without a parent, so the findViewById calls below
			// only succeed after it is added here; the static fields are re-bound on every visit.
			mainlayout.addView(center_lay);
			main_root_layout.setBackgroundResource(R.drawable.background);
			bt_status_img = (ImageView) findViewById(R.id.bt_status_img);
			share_btn = (ImageView) findViewById(R.id.share_btn);
			sc_save = (ImageView) findViewById(R.id.sc_save);
			sc_pin = (ImageView) findViewById(R.id.sc_pin);
			sc_diff = (TextView) findViewById(R.id.sc_diff);
			sc_bmi = (TextView) findViewById(R.id.sc_bmi);
			sc_main_bg = (ImageView) findViewById(R.id.sc_main_bg);
			sc_main_bg_layout = (FrameLayout) findViewById(R.id.sc_main_bg_layout);
			sc_weight = (TextView) findViewById(R.id.sc_weight);
			sc_weightunit = (TextView) findViewById(R.id.sc_weightunit);
			sc_difflayout = (FrameLayout) findViewById(R.id.sc_difflayout);
			bmilight_1 = (ImageView) findViewById(R.id.bmilight_1);
			bmilight_2 = (ImageView) findViewById(R.id.bmilight_2);
			bmilight_3 = (ImageView) findViewById(R.id.bmilight_3);
			bmilight_4 = (ImageView) findViewById(R.id.bmilight_4);
			ViewGroup layout_card = (ViewGroup) findViewById(R.id.layout_card);
			layout_card.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Target setting needs a current user, so the card does nothing while the user
					// list is empty.
					if(ScaleApp.datas.size()==0)
						return;
					startActivity(new Intent()
							.setClass(MainActivity.this, TargetSetActivity.class));
					overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
				}
			});
			// The scale dial is drawn first, then the user card; both read the view fields bound
			// just above.
			updataScView();
			updateView2();
			buttom_left.setBackgroundResource(R.drawable.no_slect_bg);
			buttom_center.setBackgroundResource(R.drawable.on_slect_bg);
			buttom_right.setBackgroundResource(R.drawable.no_slect_bg);
			tittle_text.setText("");
			topbar_layout.setBackgroundResource(R.drawable.top_background);
			break;
		case 3:
			NOW_VIEW=3;
			mainlayout.addView(right_lay);
			main_root_layout.setBackgroundResource(R.drawable.background);
			user_add_btn.setVisibility(View.INVISIBLE);
			// st_target_name belongs to the right page and can only be found once that page is
			// attached.
			st_target_name = (TextView)findViewById(R.id.st_target_name);
			updateView3();
			buttom_left.setBackgroundResource(R.drawable.no_slect_bg);
			buttom_center.setBackgroundResource(R.drawable.no_slect_bg);
			buttom_right.setBackgroundResource(R.drawable.on_slect_bg);
			tittle_text.setText("");
			topbar_layout.setBackgroundResource(R.drawable.topbg_setting);
			break;
		}
	}
	public void find_bmi_light(){
		
	}
	/**
	 * update the bmi lights.
	 */
	public static void update_bmi_light(double bmi){
		bmilight_1.setImageResource(R.drawable.bmi_1);
		bmilight_2.setImageResource(R.drawable.bmi_2);
		bmilight_3.setImageResource(R.drawable.bmi_3);
		bmilight_4.setImageResource(R.drawable.bmi_4);
		if(bmi<=0)
			return;
		if(bmi<18.5){
			bmilight_1.setImageResource(R.drawable.bmi_on1);
		}else if(bmi<24){
			bmilight_2.setImageResource(R.drawable.bmi_on2);
		}else if(bmi<27){
			bmilight_3.setImageResource(R.drawable.bmi_on3);
		}else{
			bmilight_4.setImageResource(R.drawable.bmi_on4);
		}
	}
	/**
	 * Each step checks NOW_VIEW itself, so only the page on screen is actually refreshed.
	 */
	public void updateAllView(){
		updateView1();
		updateView2();
		updataScView();
		updateView3();
	}
	public void updateView1(){
		if(NOW_VIEW==1){
			// The list page has no partial refresh; it is rebuilt completely.
			changeCenterView(1);
		}
	}
	public void updateView2(){
		if(NOW_VIEW==2){
			bt_status_img = (ImageView) findViewById(R.id.bt_status_img);
			gravater_img = (ImageView) findViewById(R.id.gravater_img);
			bmi_type_img = (ImageView)findViewById(R.id.bmi_type_img);
			weight_unit = (TextView)findViewById(R.id.weight_unit);
			weight_text = (TextView)findViewById(R.id.weight_text);
			bmi_text = (TextView)findViewById(R.id.bmi_text);
			name_text = (TextView)findViewById(R.id.name_text);
			// A blank UserInfoData stands in when there are no users or the index is -1, so the
			// card still shows a name, zero weight and zero BMI.
			if(ScaleApp.datas.size()==0||ScaleApp.nowUserID==-1){
				ScaleApp.nowUserID=-1;
				ScaleApp.defaultUser = new UserInfoData();
			}else{
				ScaleApp.defaultUser = ScaleApp.datas.get(ScaleApp.nowUserID);
			}
			if(ScaleApp.defaultUser.pic!=null){
				gravater_img.setImageBitmap(BitmapUtil.getBitmapFromByte(ScaleApp.defaultUser.pic) );
			}else{
				gravater_img.setImageResource(R.drawable.gravatar);
			}
			weight_unit.setText(ScaleApp.defaultUser.weightUnit);
			// A lastWeight of -1 means no stored weight; otherwise "##0.0" keeps one decimal, e.g.
			// 68 shows as 68.0.
			if(ScaleApp.defaultUser.lastWeight!=-1){
				weight_text.setText(new DecimalFormat("##0.0").format(ScaleApp.defaultUser.lastWeight));
			}else{
				weight_text.setText("0");
			}
			double bmi = ScaleApp.defaultUser.get_bmi(); 
			if(bmi>=0){
				bmi_text.setText(new DecimalFormat("##0.0").format(bmi));
			}else{
				bmi_text.setText("0");
			}
			if(ScaleApp.defaultUser.name.equals("")){
				name_text.setText(R.string.newuser_name);
			}else{
				name_text.setText(ScaleApp.defaultUser.name);
			}
			// Same BMI bands as the lights, except a BMI of zero or below also gets the
			// underweight icon.
			if(bmi<=0)
				bmi_type_img.setImageResource(R.drawable.bmi_down);
			else if(bmi<18.5)
				bmi_type_img.setImageResource(R.drawable.bmi_down);
			else if(bmi<24)
				bmi_type_img.setImageResource(R.drawable.bmi_ok);
			else if(bmi<27)
				bmi_type_img.setImageResource(R.drawable.bmi_up);
			else
				bmi_type_img.setImageResource(R.drawable.bmi_fat);
		}
	}
	public void updateView3(){
		if(NOW_VIEW==3){
			// The label is only set when a target MAC is stored; otherwise the layout's own text
			// stays.
			if(ScaleApp.target_mac.length()!=0){
				st_target_name.setText(ScaleApp.target_name);
			}
		}
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
	/**
	 * Static so the broadcast receiver can call it. It redraws the save and share buttons,
	 * difference, BMI, weight, pin and unit from ScaleApp.msc, and it only acts on the scale page.
	 */
	public static void updataScView(){
			
		if(NOW_VIEW==2){
			// A confirmed reading enables saving unless it has already been saved; an unconfirmed
			// one clears last_gooddata so the next confirmed reading can be saved again.
			if(ScaleApp.msc.confirmed){
				share_btn.setVisibility(View.VISIBLE);
				if(!last_gooddata){
					sc_save.setImageResource(R.drawable.save_bg);
					cansave=true;
				}
			}else{
				sc_save.setImageResource(R.drawable.save_bg_false);
				share_btn.setVisibility(View.INVISIBLE);
				cansave=false;
				last_gooddata = false;
			}
			//-----------------------设置差值--------------------------------
			if(ScaleApp.msc.diff!=0){
				sc_difflayout.setVisibility(View.VISIBLE);
				// Positive differences get an explicit sign, e.g. 1.5 shows as +1.5, while
				// negatives already carry their minus.
				if(ScaleApp.msc.diff>0)
					sc_diff.setText("+"+new DecimalFormat("##0.0").format(ScaleApp.msc.diff));
				else
					sc_diff.setText(new DecimalFormat("##0.0").format(ScaleApp.msc.diff));
			}else{
				sc_diff.setText("");
				sc_difflayout.setVisibility(View.INVISIBLE);
			}
			//----------------------设置显示的BMI----------------------------
			if(ScaleApp.msc.bmi<-1){
				sc_bmi.setText("BMI: "+"Err2");
			}else if(ScaleApp.msc.bmi!=-1){
				update_bmi_light(ScaleApp.msc.bmi);
				sc_bmi.setText("BMI: "+new DecimalFormat("##0.0").format(ScaleApp.msc.bmi));
			}else
				sc_bmi.setText("BMI: ");
			//-----------------------设置sc_weight-----------------------------
			if(ScaleApp.msc.weight!=-1&&ScaleApp.msc.weight!=-2&&ScaleApp.msc.weight!=0){
				if(ScaleApp.msc.weightunit.equals("ST")){
					// In ST the integer weight is split into a quotient and remainder by 14, e.g.
					// 145 gives "10:  5" with padding for a single-digit remainder and 150 gives
					// "10:10".
					if((int)ScaleApp.msc.weight%14<10)
						sc_weight.setText(new DecimalFormat("#").format((int)ScaleApp.msc.weight/14)+":  "+
								(int)ScaleApp.msc.weight%14);
					else
						sc_weight.setText(new DecimalFormat("#").format((int)ScaleApp.msc.weight/14)+":"+
								(int)ScaleApp.msc.weight%14);
				}else
					sc_weight.setText(new DecimalFormat("##0.0").format(ScaleApp.msc.weight));
				// The pin always uses KG so its angle does not depend on the display unit.
				changeScPin(ScaleApp.msc.convenTo("KG"));
				last_sc_weight=ScaleApp.msc.convenTo("KG");
			}else{
				changeScPin(0);
				if(ScaleApp.msc.weight==-2)
					sc_weight.setText("Err");
				else
					sc_weight.setText("0.0");
			}
				
			// An empty unit falls back to the label KG.
			if(!ScaleApp.msc.weightunit.equals("")){
				sc_weightunit.setText(ScaleApp.msc.weightunit);
			}else
				sc_weightunit.setText("KG");
		}
	}
	
	/**
	 * 给sc_pin设置旋转角度，信息来源为scWeight
	 * @param scWeight 单位为KG
	 */
	public static void changeScPin(double scWeight) {
		// Angle is 360 times the share of MAX_WEIGHT, e.g. 75 KG gives 180 degrees; zero or
		// negative weights give 0.
		float num;
		if (scWeight <= 0)
			num = 0;
		else
			num = (float) (360 * (scWeight / MAX_WEIGHT));
		 scPinRotate(sc_pin,num);

	}
	
	public static void scPinRotate(View mView,float num){
        //RotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY)  
		float centerX = mView.getWidth() / 2.0f;
		float centerY = mView.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(last_rota,num,centerX ,centerY);  
        // Stored before the animation starts so the next call continues from this angle.
        last_rota=num;
        rotateAnimation.setDuration(300);                         //设置动画持续时间  
        // Keeps the pin at its end angle after the 300 ms animation instead of snapping back.
        rotateAnimation.setFillAfter(true);  
        mView.startAnimation(rotateAnimation);  
	}
	public void findView(){
		
		inflater = getLayoutInflater();
		main_root_layout = (LinearLayout)findViewById(R.id.main_root_layout);
		// The three page layouts are inflated with no parent, and only their inner layouts are
		// kept; those are attached later by changeCenterView.
		left_lay = (LinearLayout) inflater.inflate(R.layout.layout_left, null).findViewById(R.id.person_card);
		center_lay = (LinearLayout) inflater.inflate(R.layout.layout_center, null).findViewById(R.id.center_lay);
		right_lay = (LinearLayout) inflater.inflate(R.layout.layout_right, null).findViewById(R.id.right_lay);
		
		user_add_btn = (ImageButton)findViewById(R.id.useradd_btn);
		mainlayout = (LinearLayout)findViewById(R.id.mainLayout);
		buttom_left = (LinearLayout)findViewById(R.id.left_btn);
		buttom_center = (LinearLayout)findViewById(R.id.center_btn);
		buttom_right = (LinearLayout)findViewById(R.id.right_btn);
		tittle_text = (TextView)findViewById(R.id.tittle_text);
		
		topbar_layout = (LinearLayout)findViewById(R.id.topbar_layout);
	}
	
	public void setReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
        // Only local broadcasts with the helper's action reach MyReceiver.
        filter.addAction(bth.SET_FILTER);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
	}
	
			
	/**
	 * Every message carries an int "msg" that selects the case; each case reads its own extras
	 * from the same bundle.
	 */
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(bth.SET_FILTER)){
				Bundle bundle=intent.getExtras();
				switch(bundle.getInt("msg")){
				//connection state changed
				case BlueToothHelper.MSG_LINK_STATE:
					int state=bundle.getInt("state");
					// A connection shows the Bluetooth icon and closes any low-power warning;
					// losing it hides the icon and clears the shown reading.
					if(state==BlueToothHelper.STATE_CONNECTED){
						bt_status_img.setVisibility(View.VISIBLE);
						if(lowpower_dialog!=null){
							lowpower_dialog.cancel();
							lowpower_dialog=null;
						}
					}else
						{bt_status_img.setVisibility(View.INVISIBLE);ScaleApp.msc= new BtData();updataScView();}
					break;
				case BlueToothHelper.MSG_BT_STATE:
					bundle.getInt("state");
					break;
				//data read from the scale
				case BlueToothHelper.MSG_READ:
					String str = bundle.getString("data");
					bt_status_img.setVisibility(View.VISIBLE);
					// The received string is decoded from its default-charset bytes into a fresh
					// reading that replaces the shared one.
					ScaleApp.msc=DeCodeSC.decode(str.getBytes());
					// BMI and difference are only filled in when the reading is good or the scale
					// is not low on power; otherwise the decoded reading is kept as is and not
					// redrawn.
					if(ScaleApp.msc.gooddata||!ScaleApp.msc.lowpower){
						ScaleApp.msc.bmi = ScaleApp.defaultUser.get_bmi(ScaleApp.msc.weight, ScaleApp.msc.weightunit);
						// With no previous weight (lastWeight -1) the subtraction of -1 and then 1
						// cancels, so the difference equals the converted weight, e.g. 70 gives 70
						// - (-1) - 1 = 70.
						if(ScaleApp.defaultUser.lastWeight==-1){
							ScaleApp.msc.diff=UnitConversion.weight(ScaleApp.msc.weight,ScaleApp.msc.weightunit,ScaleApp.defaultUser.weightUnit)-ScaleApp.defaultUser.lastWeight-1;
						}else{
							ScaleApp.msc.diff=UnitConversion.weight(ScaleApp.msc.weight,ScaleApp.msc.weightunit,ScaleApp.defaultUser.weightUnit)-ScaleApp.defaultUser.lastWeight;
						}
								
						if(NOW_VIEW==2)
							updataScView();
					}else{
						log("Bad Data");
					}
					// Shown once while lowpower_dialog is null; pressing OK leaves the field set,
					// so no new warning appears until a connection event clears it.
					if(ScaleApp.msc.lowpower&&lowpower_dialog==null){
						lowpower_dialog=new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.lowpower)
						.setMessage(R.string.lowpower)
						.setPositiveButton(R.string.OK,null)
                        .show();
					}
					break;
				case BlueToothHelper.MSG_WRITE:
					bundle.getString("data");
					break;
				//text to show to the user
				case BlueToothHelper.MSG_TOAST:
					String str2=bundle.getString("str");
					// showToast comes from BaseActivity.
					showToast(str2);
					break;
				}	
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All pages are refreshed for every returning activity, whatever the result; the request
		// code is not checked.
		updateAllView();
		switch(resultCode){
		case BT_RESULT_OK:
			String target_name = data.getExtras().getString(EXTRA_DEVICE_NAME);
        	String target_mac = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
        	// The chosen device is stored in ScaleApp, persisted in preferences, saved to the
        	// Bluetooth config and then handed to the helper through changeMac.
        	ScaleApp.target_mac=target_mac;
        	ScaleApp.target_name=target_name;
        	PreferencesAction.commitSharedData(getApplicationContext());
        	((TextView)findViewById(R.id.st_target_name)).setText(target_name);
        	mConfig= new BlueToothConfig(getApplicationContext());
    		mConfig.setnewTarget(getApplicationContext(), target_name, target_mac );
    		bth.changeMac();
			break;
		}
	}
	
	
	public void onCenterClick(View view){
		switch(view.getId()){
		case R.id.layout_card:
			if(ScaleApp.datas.size()==0)
				return;
			startActivity(new Intent()
			.setClass(MainActivity.this, TargetSetActivity.class));
			overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
			break;
		case R.id.share_btn:
			Intent intent1=new Intent(Intent.ACTION_SEND);
			intent1.setType("text/plain"); 
			intent1.putExtra(Intent.EXTRA_SUBJECT,ScaleApp.defaultUser.name); 
			// The shared text is built from what the scale page currently displays, not from the
			// raw reading.
			intent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)+sc_weight.getText().toString()+
					sc_weightunit.getText().toString()+","+sc_bmi.getText().toString()); 
			startActivity(Intent.createChooser(intent1, this.getTitle())); 
			break;
		case R.id.sc_save:
			// Saving is only possible while cansave is set, which updataScView does for a
			// confirmed reading not yet saved.
			if(cansave){
				ScaleApp.defaultUser.set_weight(ScaleApp.msc.weight, ScaleApp.msc.weightunit);
				writeDBdata();
					long mtime = System.currentTimeMillis();
					// The record is built after set_weight and writeDBdata, so it takes the user's
					// stored weight, unit and BMI at that point.
					RecordData nrecord = new RecordData(ScaleApp.defaultUser._id, mtime, ScaleApp.defaultUser.lastWeight, ScaleApp.defaultUser.weightUnit, ScaleApp.defaultUser.get_bmi(), "");
					insertRecord(nrecord);
				// Marking the reading as saved keeps the save button off until an unconfirmed
				// reading resets last_gooddata.
				last_gooddata=true;
				cansave=false;
				sc_save.setImageResource(R.drawable.save_bg_false);
				updateAllView();
			}
			break;
		default:
			break;
		}
	}
	public void onLeftClick(View view){
		switch(view.getId()){
		}
	}

	public void onRightClick(View view){
		Intent serverIntent = null;
		switch(view.getId()){
		case R.id.set_bt_target:
			// The chosen device comes back through onActivityResult with BT_RESULT_OK.
			serverIntent = new Intent(this, BlueToothDeviceListActivity.class);
			startActivityForResult(serverIntent, BlueToothHelper.REQUEST_CONNECT_DEVICE);
			break;
		case R.id.set_user_admin:
			startActivityForResult(new Intent()
			.setClass(MainActivity.this, UserAdminActivity.class),0);
			overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
			break;
		}
	}
	public void onTopClick(View view){
		switch(view.getId()){
		case R.id.info_btn:
			startActivity(new Intent()
			.setClass(MainActivity.this, AboutRootActivity.class));
			overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
			break;
		case R.id.useradd_btn:
			Bundle newUserBundle=new Bundle();
			// An edit_id of -1 is passed to NewUserActivity; the result is handled by
			// onActivityResult, which refreshes every page.
			newUserBundle.putInt("edit_id", -1);
			startActivityForResult(
			new Intent().setClass(MainActivity.this, NewUserActivity.class).putExtras(newUserBundle)
			,0);
			overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);
			break;
		}
	}
	public void onButtomClick(View view){
		// The three bottom buttons map to pages 1, 2 and 3 of changeCenterView.
		switch(view.getId()){
		case R.id.left_btn:
			changeCenterView(1);
			break;
		case R.id.center_btn:
			changeCenterView(2);
			break;
		case R.id.right_btn:
			changeCenterView(3);
			break;
		}
	}

}
