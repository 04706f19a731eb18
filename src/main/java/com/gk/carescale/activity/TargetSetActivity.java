/*
 * Lets the user set a weight goal, held as an offset tr_diff from their last weight. onResume
 * binds the views, then getDBdata turns the stored target into tr_diff. The arrows change tr_diff
 * by 0.1 per tap, or keep stepping while held, and each change redraws through setview. setview
 * shows the current weight and BMI beside the target weight, target BMI and the signed offset.
 * writeDBdata turns tr_diff back into an absolute target on the user. finish commits shared
 * preferences on every close path. The view fields are static and are rebound by findview.
 */
package com.gk.carescale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.carescale.R;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.template.BaseActivity;
import com.gk.own.media.util.BitmapUtil;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

 public class TargetSetActivity extends BaseActivity{
		
	    /**
	     * Replaced by a fresh adapter on each database read or write; static, so it is shared by
	     * every instance.
	     */
	    public static UserInfoDB_Adapter mAdapter;
		public static TextView tr_name_text;
		public static ImageView tr_bmi_type_img;
		public static TextView tr_weight_text;
		public static TextView tr_weight_unit;
		public static TextView tr_bmi_text;
		public static TextView target_text;
		public static ImageView gravater_img;
		public static ImageView bmi_type_img;
		public static TextView weight_text;
		public static TextView weight_unit;
		public static TextView bmi_text;		
		public  static TextView name_text;
		public static RecordDB_Adapter rAdapter;
		
		public static ImageView target_up;
		public static ImageView target_down;

		/**
		 * Offset from lastWeight in the user's weight unit. When lastWeight is negative (no weight
		 * yet) it holds the absolute target instead. With lastWeight 70 and target 65 it is -5.
		 */
		double tr_diff ;
		/**
		 * Absolute target weight, derived by setview for display.
		 */
		double tr_weight ;
		
		
	    /**
	     * Created on the main thread, so the repeating runnables run there and may touch views.
	     */
	    private Handler handler =new Handler(); 
	     
	    private Runnable targetLongUp=new Runnable() {
	        @Override
	        public void run() {
	            // The tolerance absorbs error on either side of a whole number: ten 0.1 steps from 0
	            // give 0.9999999999999999, which rounds to 1.
	            if (Math.abs(Math.round(tr_diff) - tr_diff) <= 0.000000001) {  // whole number: step by 1, otherwise by 0.1
	                tr_diff += 1;
	            } else {
	            	tr_diff += 0.1;
	            }
	        	
	        	setview();		
	            // Reposts itself every 100 ms until a touch listener or onDestroy removes it. From
	            // 2.8 the steps are 2.9, 3.0, 4.0, 5.0.
	            handler.postDelayed(this, 100);
	        }
	    };  	  
	    private Runnable targetLongDown=new Runnable() {
	        @Override
	        public void run() {
	            if (Math.abs(Math.round(tr_diff) - tr_diff) <= 0.000000001) {  // whole number: step by 1, otherwise by 0.1
	                // The same rule going down: from 1.2 the steps are 1.1, 1.0, 0.0, -1.0.
	                tr_diff -= 1;
	            } else {
	            	tr_diff -= 0.1;
	            }
	        	setview();				
	            handler.postDelayed(this, 100);
	        }
	    };	

		    @Override	 
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        // Sets the default font before the layout is inflated, so its text views pick it
		        // up through the context wrapped in attachBaseContext.
		        CalligraphyConfig.initDefault("arial.ttf");
		        setContentView(R.layout.activity_target);
		        setListener();
				// The result is RESULT_OK however the screen closes, including through back_btn.
				setResult(RESULT_OK);  
		    }
		    
		    @Override
		    protected void attachBaseContext(Context newBase) {
		        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
		    }		
		    
			@Override
			protected void onResume() {
			    super.onResume();
			    // Runs on every resume. Because getDBdata recomputes tr_diff from
			    // ScaleApp.defaultUser.target, an offset that was changed but not saved is
			    // discarded when the screen returns.
			    findview();
			    getDBdata();
				setview();
			}
		    	    
			@Override
			public void onDestroy() {
				// A long press still repeating ends with the screen.
				handler.removeCallbacks(targetLongUp);
				handler.removeCallbacks(targetLongDown);
				super.onDestroy();
			}
			
			@Override 
			public void finish() {
				// Committed before super.finish, so the dialog's OK button, target_text and
				// back_btn all persist preferences through this override.
				PreferencesAction.commitSharedData(TargetSetActivity.this.getApplicationContext());
				super.finish(); 
				overridePendingTransition(R.anim.no_slide,R.anim.slide_out_down);
			}
			
	        public  void writeDBdata(){  	
	        	// The inverse of getDBdata: lastWeight 70 and tr_diff -5 store a target of 65.
	        	// With lastWeight at -1, tr_diff is stored as it is.
	        	if(ScaleApp.defaultUser.lastWeight >= 0){
	        		ScaleApp.defaultUser.target = tr_diff +ScaleApp.defaultUser.lastWeight;
	        	}else{
	        		ScaleApp.defaultUser.target = tr_diff;
	        	}
	        	mAdapter = new UserInfoDB_Adapter(TargetSetActivity.this);
				mAdapter.open();
				mAdapter.update(ScaleApp.defaultUser);
				mAdapter.getAlldatas();
				mAdapter.close();
			};
			
	        public  void getDBdata(){  	
				mAdapter = new UserInfoDB_Adapter(this);
				mAdapter.open();
				mAdapter.getAlldatas();
				mAdapter.close();
				// A negative target means none is set, so the offset starts at 0. With no last
				// weight, the offset equals the absolute target.
				if(ScaleApp.defaultUser.target < 0){
					tr_diff = 0.0;
				}else if (ScaleApp.defaultUser.lastWeight < 0){
					tr_diff = ScaleApp.defaultUser.target;
				}else{
					// For example, target 65 and lastWeight 70 give tr_diff -5.
					tr_diff = ScaleApp.defaultUser.target - ScaleApp.defaultUser.lastWeight;
				}
					
			};
			
		    /**
		     * Must run before setview, which writes to all of these fields.
		     */
		    public void findview() {  
		    	
				gravater_img 	= (ImageView) 	findViewById(R.id.gravater_img);
				bmi_type_img 	= (ImageView) 	findViewById(R.id.bmi_type_img);
				weight_unit 	= (TextView) 	findViewById(R.id.weight_unit);
				weight_text 	= (TextView) 	findViewById(R.id.weight_text);
				bmi_text	 		= (TextView) 	findViewById(R.id.bmi_text);
				name_text 		= (TextView) 	findViewById(R.id.name_text);					
				target_down 	= (ImageView) 	findViewById(R.id.target_down);
				target_up 		= (ImageView) 	findViewById(R.id.target_up);
				tr_bmi_type_img = (ImageView) 	findViewById(R.id.tr_bmi_type_img);
				tr_weight_unit 	= (TextView) 	findViewById(R.id.tr_weight_unit);
				tr_weight_text 	= (TextView) 	findViewById(R.id.tr_weight_text);
				tr_bmi_text 	= (TextView) 	findViewById(R.id.tr_bmi_text);
				tr_name_text 	= (TextView) 	findViewById(R.id.tr_name_text);
				target_text 	= (TextView) 	findViewById(R.id.target_text);		
				
				

		    }	  
		    
		    /**
		     * Called from onCreate, before the first findview, so it looks up the two arrow views
		     * itself.
		     */
		    public  void setListener(){
		    	
		    	target_down = (ImageView) findViewById(R.id.target_down);
 				target_up   = (ImageView) findViewById(R.id.target_up); 
				
 				target_up.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {  
						// A tap always moves exactly 0.1, unlike the held-down rule: 3.0 becomes
						// 3.1.
						tr_diff += 0.1;
						setview();
					}
				});				
				
				target_up.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true makes Android skip the click on release, so a long press
						// does not also add the tap step.
						handler.postDelayed(targetLongUp, 200);// start repeating after 200 ms
						return true;		
					}
				});	
				 
				target_up.setOnTouchListener(new View.OnTouchListener() {		 // stops the repeating step, otherwise it runs forever after a long click
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
                        // Falls through to ACTION_UP; only these three actions stop the repeat.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                                  handler.removeCallbacks(targetLongUp);
						case MotionEvent.ACTION_UP:
							handler.removeCallbacks(targetLongUp);
							break;
						default:
							break;
						}
						// Returning false lets the button's own click and long-click detection
						// still receive the event.
						return false;
					}
				});				
				
				target_down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {  
						tr_diff -= 0.1;	
						setview();
					}
				});
				
				target_down.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						handler.postDelayed(targetLongDown, 200);// start repeating after 200 ms
						return true;
					}
				});	
				 
				target_down.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                                  handler.removeCallbacks(targetLongDown);
						case MotionEvent.ACTION_UP:
							handler.removeCallbacks(targetLongDown);
							break;
						default:
							break;
						}
						return false;
					}
				});	    	
 
		    }
			/*set view */
			public  void setview(){
						
				// With no stored picture, the default avatar is shown.
				if ( ScaleApp.defaultUser.pic != null) {
					gravater_img.setImageBitmap(BitmapUtil.getBitmapFromByte(ScaleApp.defaultUser.pic));
				} else {
					gravater_img.setImageResource(R.drawable.gravatar);
				}
				weight_unit.setText(ScaleApp.defaultUser.weightUnit);
				// -1 marks "no weight", which is shown as "0".
				if(ScaleApp.defaultUser.lastWeight != -1){
					weight_text.setText(new DecimalFormat("##0.0").format(ScaleApp.defaultUser.lastWeight));										
				}else{
					weight_text.setText("0");										
				}				

				// name
				if (ScaleApp.defaultUser.name.equals("")) {
					name_text.setText(R.string.newuser_name);
				} else {
					name_text.setText(ScaleApp.defaultUser.name);
				}

				// BMI
				double bmi = ScaleApp.defaultUser.get_bmi();
				if (bmi <= 0) {
					bmi_text.setText("0");
				} else {
					// For example, 21.456 is shown as "21.5".
					bmi_text.setText(new DecimalFormat("#.0").format(bmi));
				}
				// These bands differ from the row icons in RecordListAdapter. Here below 18 shows
				// down, 18 to 22 inclusive shows ok, and above 22 shows up. There is no fat icon.
				if (bmi < 18.0) {
					bmi_type_img.setImageResource(R.drawable.bmi_down);
				} else if (bmi <= 22.0) {
					bmi_type_img.setImageResource(R.drawable.bmi_ok);
				} else if (bmi > 22.0) {
					bmi_type_img.setImageResource(R.drawable.bmi_up);
				}				
			 	//set  target . Only writeDBdata stores it on the user.
				if (ScaleApp.defaultUser.lastWeight >= 0) {
					// Uses the same formula as writeDBdata, so the weight shown is the one that
					// would be saved.
					tr_weight = tr_diff + ScaleApp.defaultUser.lastWeight;
				}else{
					tr_weight = tr_diff ;
				}
				tr_weight_unit.setText(ScaleApp.defaultUser.weightUnit);
				double tr_bmi;
				// Only an exact -1 copies the current weight text and BMI. Any other value,
				// negatives included, is formatted and converted to a BMI.
				if (tr_weight != -1) {
					tr_weight_text.setText(new DecimalFormat("##0.0").format(tr_weight));
					// TR_BMI
					tr_bmi = ScaleApp.defaultUser.get_bmi(tr_weight, ScaleApp.defaultUser.weightUnit);
				} else {
					tr_weight_text.setText(weight_text.getText().toString());
					tr_bmi = bmi;
				}
				// A target BMI of 0 or below (no height) shows "0".
				if (tr_bmi <= 0) {
					tr_bmi_text.setText("0");
				} else {
					tr_bmi_text.setText(new DecimalFormat("##0.0").format(tr_bmi));
				}
				if (tr_bmi < 18.0) {
					tr_bmi_type_img.setImageResource(R.drawable.bmi_down);
				} else if (tr_bmi <= 22.0) {
					tr_bmi_type_img.setImageResource(R.drawable.bmi_ok);
				} else if (tr_bmi > 22.0) {
					tr_bmi_type_img.setImageResource(R.drawable.bmi_up);
				}
				
				// TR-NAME
				if (ScaleApp.defaultUser.name.equals("")) {
					tr_name_text.setText(R.string.newuser_name);
				} else {
					tr_name_text.setText(ScaleApp.defaultUser.name);
				}
				//target different.
				if(tr_diff != 0){
					if(tr_diff > 0){
						target_text.setText("+"+new DecimalFormat("##0.0").format(tr_diff));
					}else{
						target_text.setText(new DecimalFormat("##0.0").format(tr_diff));
					}
				}else{
					target_text.setText("0.0");
				}
								
			};	
		    /* Listener for button clicks */
			public  void onClick(View view) {				
				// Here target_up and target_down step by a whole 1, unlike the 0.1 taps set up in
				// setListener.
				switch (view.getId()) {
				
				case R.id.target_layout:
					// Saves, then reloads so tr_diff is derived again from the stored target
					// before the redraw. The dialog's OK closes the screen.
					writeDBdata();
					getDBdata();
					setview();
					new AlertDialog.Builder(this)
					.setTitle(R.string.target_saved)
					.setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.target_saved)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							TargetSetActivity.this.finish();
						}
					}).show();
					break;
				case R.id.target_down:
					tr_diff -= 1;
					setview();
					break;
				case R.id.target_up:
					tr_diff += 1;
					setview();
					break;
				case R.id.target_text:
					// Saves and closes without a confirmation dialog.
					writeDBdata();
					finish();
					break;
				case R.id.back_btn:
					// Resets tr_diff from the stored target, dropping the unsaved offset, before
					// closing.
					getDBdata();
					finish();
					break;
				case R.id.graph_btn:
					// Opens the record history, sliding up over this screen.
					startActivity(new Intent().setClass(this, RecordActivity.class));
					overridePendingTransition(R.anim.slide_in_up,R.anim.no_slide);
					break;
				}
			};
 }
