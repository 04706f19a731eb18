/*
 * Edits one user profile (photo, name, sex, birth year and month, height and weight unit) and
 * writes it to the user table. onCreate takes a position in ScaleApp.datas from the "edit_id"
 * extra: a negative value starts a blank UserInfoData, and any other value loads that entry into
 * tmpuser. The dialogs and buttons change only tmpuser and the matching views; nothing reaches the
 * database until the save button passes validation, inserts or updates the row, reloads the list
 * and updates ScaleApp's current user. Photos come from the camera, followed by a crop step, or
 * from the gallery, and both paths end in onActivityResult.
 */
package com.gk.carescale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.carescale.R;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.data.UserInfoData;
import com.gk.carescale.template.BaseActivity;
import com.gk.carescale.template.YearMonthPickerDialog;
import com.gk.own.media.util.BitmapUtil;
import com.gk.own.media.util.UnitConversion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewUserActivity extends BaseActivity {
	public String TAG = "NewUserActivity";
	
	public ImageView usergravatar;
	public ImageView seximage;
	public TextView birth_pick;
	public TextView heighttext;
	public EditText nametext;
	public ImageButton kg_btn;
	public ImageButton lb_btn;
	
	/**
	 * Working copy of the profile that every handler edits; it is replaced in onCreate when
	 * editing, and its fields are persisted only by the save branch of onClick.
	 */
	public UserInfoData tmpuser = new UserInfoData();
	
	/**
	 * Resolved once when the class loads; camera shots are written into this folder before
	 * cropping.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * One request code serves both a gallery pick and the result of the crop step, so both land in
	 * the same branch of onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Set by doTakePhoto and read back in onActivityResult, so it must survive between launching
	 * the camera and receiving its result.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Position in ScaleApp.datas of the user being edited, or negative for a new user; after an
	 * update it becomes ScaleApp.nowUserID.
	 */
	int medit_id;
	
	/**
	 * Captured when the activity is built, so the birth picker always opens on the current year
	 * and month, not on the stored birth date.
	 */
	Calendar calendar = Calendar.getInstance();
	
	UserInfoDB_Adapter userInfoDB_Adapter;
	
	/**
	 * Weight unit the user had when loaded; save converts lastWeight from it. It stays null for a
	 * new user, whose save path never reads it.
	 */
	String oldunit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default font is set before the layout is inflated so the Calligraphy wrapper from
		// attachBaseContext can apply it.
		CalligraphyConfig.initDefault("arial.ttf");
		setContentView(R.layout.activity_newuser);
		// getExtras() is dereferenced directly, so the caller must always pass an "edit_id" extra.
		medit_id = this.getIntent().getExtras().getInt("edit_id");
		
		if (medit_id < 0) {
			tmpuser = new UserInfoData();
		} else {
			change_user(medit_id);
		}
		
		// The result is set to OK before any edit, so the caller receives RESULT_OK whether the
		// user saves or cancels.
		setResult(RESULT_OK);
		
		// Views must be looked up before setview fills them from tmpuser.
		findView();
		setview();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	/**
	 * Every exit, cancel or save, commits shared preferences and slides the screen down.
	 */
	public void finish() {
		PreferencesAction.commitSharedData(NewUserActivity.this);
		super.finish();
		overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
	}
	
	/**
	 * Calls getAlldatas and then takes the entry at list position id from ScaleApp.datas, so the
	 * user is chosen by its place in that list, not by its _id.
	 */
	public void change_user(int id) {
		UserInfoDB_Adapter mAdapter = new UserInfoDB_Adapter(this);
		mAdapter.open();
		mAdapter.getAlldatas();
		mAdapter.close();
		
		tmpuser = ScaleApp.datas.get(id);
		
		oldunit = tmpuser.weightUnit;
	}

	public void changeCenterView(int id) {
		
	}

	public void findView() {
		usergravatar = (ImageView) findViewById(R.id.usergravatar);
		seximage = (ImageView) findViewById(R.id.sexImage);

		nametext = (EditText) findViewById(R.id.nameText);

		birth_pick = (TextView) findViewById(R.id.birth_pick);
		heighttext = (TextView) findViewById(R.id.height_pick);

		lb_btn = (ImageButton) findViewById(R.id.lb_btn);
		kg_btn = (ImageButton) findViewById(R.id.kg_btn);
	}

	/**
	 * Copies tmpuser into the views. Unset fields are marked by a null pic, an empty name, birth
	 * year plus month of 0, and height -1; any sex other than "Female" shows the male icon, and
	 * any unit other than "KG" lights the LB button.
	 */
	public void setview() {
		if (tmpuser.pic != null)
			usergravatar.setImageBitmap(BitmapUtil
					.getBitmapFromByte(tmpuser.pic));

		if (!tmpuser.name.equals(""))
			nametext.setText(tmpuser.name);

		if (!tmpuser.sex.equals("Female"))
			seximage.setImageResource(R.drawable.male);
		else
			seximage.setImageResource(R.drawable.female);

		if ((tmpuser.birthyear + tmpuser.birthmonth) != 0)
			birth_pick.setText(tmpuser.birthyear + " - " + tmpuser.birthmonth);
		else
			birth_pick.setText("");

		if (tmpuser.height != -1)
			heighttext.setText(tmpuser.height + " " + tmpuser.heightUnit);

		if (tmpuser.weightUnit.equals("KG")) {
			lb_btn.setImageResource(R.drawable.lb_off_bg);
			kg_btn.setImageResource(R.drawable.kg_on_bg);
		} else {
			lb_btn.setImageResource(R.drawable.lb_on_bg);
			kg_btn.setImageResource(R.drawable.kg_off_bg);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.save_btn:
			tmpuser.name = nametext.getText().toString();
			// Saving needs a name and a birth date. The test uses the sum of year and month, so
			// any picked date passes because the stored month is at least 1.
			if(tmpuser.name.equals("")||tmpuser.birthmonth+tmpuser.birthyear == 0){
				new AlertDialog.Builder(NewUserActivity.this)
				.setTitle(getString(R.string.cantsave))
				.setMessage(getString(R.string.finishit))
				.setPositiveButton(getString(R.string.ok), null)
				.show();
				
				break;
			}
			
			if (tmpuser != null) {
				userInfoDB_Adapter = new UserInfoDB_Adapter(NewUserActivity.this);
				userInfoDB_Adapter.open();
	
				// An _id of -1 marks a row not yet in the table. After the insert the list is
				// reloaded, and the new user is taken to be its last entry, which becomes the
				// current and default user.
				if (tmpuser._id == -1) {
					userInfoDB_Adapter.insert(tmpuser);
					userInfoDB_Adapter.getAlldatas();
					ScaleApp.nowUserID = ScaleApp.datas.size() - 1;
					ScaleApp.defaultUser = ScaleApp.datas.get(ScaleApp.nowUserID);
				} else {
					// Earlier weights were stored in oldunit, so they are converted to the unit
					// chosen now before the row is written. -1 (no weight yet) stays.
					if (tmpuser.lastWeight != -1) {
						tmpuser.lastWeight = UnitConversion.weight(tmpuser.lastWeight, 
								oldunit, 
								tmpuser.weightUnit);
					}
					
					// defaultUser first points at the edited copy and is then replaced by the
					// freshly reloaded entry at medit_id.
					ScaleApp.defaultUser = tmpuser;
	
					userInfoDB_Adapter.update(tmpuser);
	
					ScaleApp.nowUserID = medit_id;
					
					userInfoDB_Adapter.getAlldatas();
					ScaleApp.defaultUser = ScaleApp.datas.get(medit_id);
				}
	
				// Both branches end with another reload and a preference commit before the adapter
				// is closed; finish then commits preferences once more.
				userInfoDB_Adapter.getAlldatas();
				PreferencesAction.commitSharedData(NewUserActivity.this);

				userInfoDB_Adapter.close();
	
				finish();
			}
			break;

		case R.id.usergravatar:
			doPickPhotoAction();
			break;

		// 改變性別時
		case R.id.male_btn:
			// These exact strings are what setview compares against ("Female" picks the female
			// icon).
			tmpuser.sex = "Male";
			seximage.setImageResource(R.drawable.male);
			((ImageButton) findViewById(R.id.male_btn))
					.setImageResource(R.drawable.male_on_bg);
			((ImageButton) findViewById(R.id.female_btn))
					.setImageResource(R.drawable.female_off_bg);
			break;
		case R.id.female_btn:
			tmpuser.sex = "Female";
			seximage.setImageResource(R.drawable.female);
			((ImageButton) findViewById(R.id.male_btn))
					.setImageResource(R.drawable.male_off_bg);
			((ImageButton) findViewById(R.id.female_btn))
					.setImageResource(R.drawable.female_on_bg);
			break;

		// 改變生日時
		case R.id.birth_pick:
			// The text and its surrounding layout open the same picker, seeded with calendar's
			// year and zero-based month; dateListener stores the choice.
			YearMonthPickerDialog dialog = new YearMonthPickerDialog(
					NewUserActivity.this, dateListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH));
			dialog.show();
			break;
			
		case R.id.birth_pick_layout:
			YearMonthPickerDialog dialog2 = new YearMonthPickerDialog(
					NewUserActivity.this,
					dateListener,
					calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH));
			dialog2.show();
			break;
		
		// 改變身高時
		case R.id.height_pick:
			height_set();
			break;
		case R.id.height_pick_layout:
			height_set();
			break;

		// 改變重量單位時
		case R.id.weightunit_pick_layout:
			// The layout opens a list dialog, while the KG and LB buttons below set the unit
			// directly.
			weightunit_set();
			break;
		case R.id.kg_btn:
			tmpuser.weightUnit = "KG";
			lb_btn.setImageResource(R.drawable.lb_off_bg);
			kg_btn.setImageResource(R.drawable.kg_on_bg);
			break;
		case R.id.lb_btn:
			tmpuser.weightUnit = "LB";
			lb_btn.setImageResource(R.drawable.lb_on_bg);
			kg_btn.setImageResource(R.drawable.kg_off_bg);
			break;

		default:
			break;
		}
	}
	
	DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker datePicker,int year,int month,int dayOfMonth){
			// DatePicker months are zero-based; adding one stores 1 to 12. For example, a picked
			// index of 2 is kept and shown as month 3.
			month = month+1;
			birth_pick.setText(new StringBuilder().append(year).append(" - ").append(month));
			tmpuser.birthyear = year;
			tmpuser.birthmonth = month;
		}
	};
	
	/**
	 * Shows a dialog with a number field and CM/FOOT radio buttons prefilled from tmpuser. Only
	 * Save writes back; Cancel leaves tmpuser untouched.
	 */
	public void height_set() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(
				R.layout.layout_heightinfo, null);

		EditText heightedit = (EditText) textEntryView
				.findViewById(R.id.heightedit);

		RadioButton radio_cm = (RadioButton) textEntryView
				.findViewById(R.id.radio_cm);
		RadioButton radio_foot = (RadioButton) textEntryView
				.findViewById(R.id.radio_foot);

		if (tmpuser.height != -1)
			heightedit.setText(tmpuser.height + "");
		else
			heightedit.setText("");

		// Puts the cursor after the prefilled digits.
		heightedit.setSelection(heightedit.getText().toString().length());

		// A unit other than CM or FOOT leaves both radios as the layout defines them.
		if (tmpuser.heightUnit.equals("CM")) {
			radio_foot.setChecked(false);
			radio_cm.setChecked(true);
		} else if (tmpuser.heightUnit.equals("FOOT")) {
			radio_cm.setChecked(false);
			radio_foot.setChecked(true);
		}

		new AlertDialog.Builder(NewUserActivity.this)
				.setTitle(R.string.enter_height)
				.setIcon(android.R.drawable.ic_dialog_info).setView(textEntryView)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						EditText heightedit = (EditText) textEntryView
								.findViewById(R.id.heightedit);
						RadioGroup radio_group = (RadioGroup) textEntryView
								.findViewById(R.id.radio_group);

						RadioButton radio_cm = (RadioButton) textEntryView
								.findViewById(R.id.radio_cm);
						RadioButton radio_foot = (RadioButton) textEntryView
								.findViewById(R.id.radio_foot);

						// If neither radio is checked, heightUnit keeps its old value.
						if (radio_group.getCheckedRadioButtonId() == radio_cm
								.getId())
							tmpuser.heightUnit = "CM";
						else if (radio_group.getCheckedRadioButtonId() == radio_foot
								.getId())
							tmpuser.heightUnit = "FOOT";

						// An empty field stores 0, not the -1 used for an unset height, so the
						// label then shows "0" followed by the unit.
						if (heightedit.getText().toString().equals(""))
							tmpuser.height = 0;
						else
							tmpuser.height = Integer.parseInt(heightedit.getText().toString());

						heighttext.setText(tmpuser.height + " " + tmpuser.heightUnit);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void weightunit_set() {
		// Index 0 is KG and index 1 is LB, the order the listener below relies on.
		final String items[] = { "KG", "LB" };

		new AlertDialog.Builder(NewUserActivity.this)
				.setTitle("Please Choose Weight Unit:")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The pick goes through the KG and LB buttons, which set the unit and show it.
						NewUserActivity.this.onClick(item == 0 ? kg_btn : lb_btn);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Offers two choices: index 0 takes a new photo and index 1 picks from the gallery. The dialog
	 * is themed light through a ContextThemeWrapper and starts with nothing preselected (-1).
	 */
	private void doPickPhotoAction() {
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					final String status = Environment.getExternalStorageState();
					// Without mounted external storage the camera is not started and no message is
					// shown.
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					}
					break;
				case 1:
					doPickPhotoFromGallery();
					break;
				default:
					break;
				}
			}
		};

		Context dialogContext = new ContextThemeWrapper(NewUserActivity.this,
				android.R.style.Theme_Light);
		String[] choices;

		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);

		builder.setTitle(R.string.attachToContact);
		builder.setSingleChoiceItems(adapter, -1, callback);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Creates the camera folder, picks a timestamped file name and asks the camera app to write
	 * the full image there; the result arrives under CAMERA_WITH_DATA.
	 */
	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();

			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(NewUserActivity.this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd-HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(NewUserActivity.this, R.string.photoPickerNotFoundText1,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests a square 240x240 crop returned inline as the "data" extra, which onActivityResult
	 * checks first.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Cancelled or failed results are ignored. A camera result goes through the crop step, whose
	 * result comes back under PHOTO_PICKED_WITH_DATA like a gallery pick. That branch stores the
	 * bitmap's bytes in tmpuser.pic and shows the picture, but the photo reaches the database only
	 * on save.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case CAMERA_WITH_DATA:
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA: {
			final Bundle extras = data.getExtras();
			Bitmap b = null;
			// The bitmap comes from the "data" extra when one exists; otherwise it is decoded from
			// the returned URI's path. With neither, the current picture stays.
			if (extras != null && extras.get("data") != null) {
				b = (Bitmap) extras.get("data");
			} else if (data.getData() != null) {
				final Uri uri = data.getData();
				b = BitmapFactory.decodeFile(uri.getPath());
			}
			if (b == null)
				break;
			System.out.println(b.toString());

			tmpuser.pic = BitmapUtil.getBitmapByte(b);
			usergravatar.setImageBitmap(b);
			System.out.println("set new photo");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Any exception while starting the crop, not only a missing app, is reported with the same
	 * toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(NewUserActivity.this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the crop intent with the same square 240x240 inline-return extras as the gallery
	 * pick, applied to the captured file.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		return intent;
	}
}
