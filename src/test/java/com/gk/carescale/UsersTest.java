/*
 * Robolectric tests for adding, editing, deleting and picking users, plus helpers that
 * TargetRecordTest also imports. The helpers read and write the user database directly, follow
 * each started activity through the shadow's next started intent, press a button on the latest
 * dialog and then idle the main looper, and hand a finished form's result back to the screen that
 * opened it. Each test drives the screens only by clicks and then checks the stored users,
 * ScaleApp.nowUserID and what the screens show. MediaStoreStandIn is registered only by the photo
 * test, so the camera path can obtain a content Uri.
 */
package com.gk.carescale;

import static com.gk.carescale.ScaleTest.text;
import static com.gk.carescale.StartApp.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.gk.carescale.activity.MainActivity;
import com.gk.carescale.activity.NewUserActivity;
import com.gk.carescale.activity.UserAdminActivity;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.data.UserInfoData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * Opens a fresh adapter on each call, so the list is the database as it is at that moment;
	 * index 0 is the first user stored.
	 */
	static List<UserInfoData> stored() {
		UserInfoDB_Adapter users = new UserInfoDB_Adapter(RuntimeEnvironment.getApplication()).open();
		List<UserInfoData> all = users.getAll();
		users.close();
		return all;
	}

	/**
	 * Every user made here is 170 tall, with other fields at UserInfoData's defaults; a lastWeight
	 * of -1 is used as "no weight yet".
	 */
	static void addStored(String name, double lastWeight) {
		UserInfoData user = new UserInfoData();
		user.name = name;
		user.height = 170;
		user.lastWeight = lastWeight;
		UserInfoDB_Adapter users = new UserInfoDB_Adapter(RuntimeEnvironment.getApplication()).open();
		users.insert(user);
		users.close();
	}

	/** Opens what the activity started for a result, and returns it once shown. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// The shadow hands out each started intent once, so repeated calls take the activities in
		// start order, and a click that started nothing makes this fail.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the started intent passes on its extras, for example the user being
		// edited, and setup runs the activity through to resumed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work the click posted, so its effects are in place before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the finished activity's result back to the screen that started it. */
	static void returnTo(Activity from, Activity finished) {
		assertTrue(finished.isFinishing());
		// Passing the finished activity's own starting intent lets the shadow match it to the
		// request that started it and deliver the result code and data to the starter's
		// onActivityResult.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Stands in for the phone's media store, which gives the camera's file a content Uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Returns the same content Uri under EXTRA_STREAM for any method called.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// This and the remaining operations return null or 0.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void addUsersWithPhotoBirthHeightAndUnit() throws Exception {
		// Storage is mounted and the provider registered under MediaStore.AUTHORITY before the
		// main screen starts, so the camera route has somewhere to store its picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MainActivity main = startMain();
		main.findViewById(R.id.useradd_btn).performClick();
		NewUserActivity form = opened(main, NewUserActivity.class);
		((EditText) form.findViewById(R.id.nameText)).setText("Bob");
		form.findViewById(R.id.female_btn).performClick();
		form.findViewById(R.id.birth_pick).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 0, 1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.height_pick).performClick();
		AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) height.findViewById(R.id.heightedit)).setText("6");
		((RadioGroup) height.findViewById(R.id.radio_group)).check(R.id.radio_foot);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.lb_btn).performClick();
		// A photo from the camera, then cropped.
		form.findViewById(R.id.usergravatar).performClick();
		// Item 0 of the photo dialog is the camera; an OK result from the camera is answered by a
		// crop request.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A crop that hands back no picture leaves the current one.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 240));
		// A crop result without a "data" bitmap leaves the picture unset.
		assertNull(form.tmpuser.pic);
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
		form.findViewById(R.id.save_btn).performClick();
		returnTo(main, form);

		UserInfoData bob = stored().get(0);
		assertEquals("Bob", bob.name);
		assertEquals("Female", bob.sex);
		assertEquals(1990, bob.birthyear);
		assertEquals(1, bob.birthmonth);
		assertEquals(6, bob.height);
		assertEquals("FOOT", bob.heightUnit);
		assertEquals("LB", bob.weightUnit);
		assertNotNull(bob.pic);
		// The first user added becomes the current one, index 0.
		assertEquals(0, ScaleApp.nowUserID);
		assertEquals("Bob", text(main, R.id.name_text));

		main.findViewById(R.id.useradd_btn).performClick();
		form = opened(main, NewUserActivity.class);
		((EditText) form.findViewById(R.id.nameText)).setText("Cat");
		form.findViewById(R.id.birth_pick_layout).performClick();
		// Confirming the picker without changing it is enough to give a birth date.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.height_pick_layout).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.heightedit)).setText("165");
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).check(R.id.radio_cm);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The weight unit row offers the units in a list.
		form.findViewById(R.id.weightunit_pick_layout).performClick();
		// Item 1 of the unit list is LB.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		form.findViewById(R.id.save_btn).performClick();
		returnTo(main, form);
		assertEquals(2, stored().size());
		assertEquals("CM", stored().get(1).heightUnit);
		assertEquals("LB", stored().get(1).weightUnit);
		// The newly added user becomes current, index 1, rather than the pick staying on Bob.
		assertEquals(1, ScaleApp.nowUserID);
		assertEquals("Cat", text(main, R.id.name_text));
	}

	@Test
	public void formWithoutNameOrBirthOrCancelledStoresNothing() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.useradd_btn).performClick();
		NewUserActivity form = opened(main, NewUserActivity.class);
		form.findViewById(R.id.birth_pick).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		form.findViewById(R.id.save_btn).performClick();
		// With a birth date but no name, saving shows the cantsave alert and the form stays open.
		assertEquals(form.getString(R.string.cantsave), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(form.isFinishing());

		main.findViewById(R.id.useradd_btn).performClick();
		form = opened(main, NewUserActivity.class);
		((EditText) form.findViewById(R.id.nameText)).setText("Dan");
		form.findViewById(R.id.save_btn).performClick();
		// A name without a birth date also does not save.
		assertFalse(form.isFinishing());
		form.findViewById(R.id.cancel_btn).performClick();
		assertTrue(form.isFinishing());
		// Neither form stored a user, cancelled or not.
		assertEquals(0, stored().size());
	}

	static UserAdminActivity openUserAdmin(MainActivity main) {
		// The right button's click makes the user admin entry available to click.
		main.findViewById(R.id.right_btn).performClick();
		main.findViewById(R.id.set_user_admin).performClick();
		return opened(main, UserAdminActivity.class);
	}

	@Test
	public void editRenamesAndConvertsTheWeightToTheNewUnit() throws Exception {
		addStored("Ann", 70);
		addStored("Ben", 80);
		MainActivity main = startMain();
		UserAdminActivity admin = openUserAdmin(main);
		ListView list = admin.mlist;
		// A click on a row opens the form filled from that user.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		NewUserActivity form = opened(admin, NewUserActivity.class);
		assertEquals("Ann", ((EditText) form.findViewById(R.id.nameText)).getText().toString());
		((EditText) form.findViewById(R.id.nameText)).setText("Anna");
		form.findViewById(R.id.lb_btn).performClick();
		form.findViewById(R.id.save_btn).performClick();
		returnTo(admin, form);
		UserInfoData anna = stored().get(0);
		assertEquals("Anna", anna.name);
		assertEquals("LB", anna.weightUnit);
		// Changing to LB converts the stored 70 to 154.4, exact to 1e-9, so the converted value is
		// kept to one decimal.
		assertEquals(154.4, anna.lastWeight, 1e-9);
		// The admin list shows the new name once the form's result has been handed back.
		assertEquals("Anna", text(admin.mlist.getAdapter().getView(0, null, list), R.id.name_text));
	}

	@Test
	public void editWithNoWeightYetKeepsNoWeight() throws Exception {
		addStored("Ann", -1);
		MainActivity main = startMain();
		UserAdminActivity admin = openUserAdmin(main);
		ListView list = admin.mlist;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		NewUserActivity form = opened(admin, NewUserActivity.class);
		form.findViewById(R.id.lb_btn).performClick();
		form.findViewById(R.id.save_btn).performClick();
		returnTo(admin, form);
		assertEquals("LB", stored().get(0).weightUnit);
		// -1 is not converted, so "no weight" survives the unit change; the admin list shows it as
		// 0.
		assertEquals(-1, stored().get(0).lastWeight, 1e-9);
		assertEquals("0", text(admin.mlist.getAdapter().getView(0, null, list), R.id.weight_text));
	}

	@Test
	public void deleteAsksAndKeepsTheCurrentUserInRange() throws Exception {
		addStored("Ann", 70);
		addStored("Ben", 80);
		addStored("Cal", 90);
		addStored("Dee", 60);
		MainActivity main = startMain();
		// Index 2 is Cal.
		ScaleApp.nowUserID = 2;
		UserAdminActivity admin = openUserAdmin(main);
		ListView list = admin.mlist;
		// Long press, then No: the user stays.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// The long press asks first; the negative button deletes nothing.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, stored().size());
		// A row before the current user goes: Cal stays current.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ben", stored().get(0).name);
		// Deleting a row before the current one moves the index down, 2 to 1, so Cal stays
		// current.
		assertEquals(1, ScaleApp.nowUserID);
		// Edit mode shows a delete button on each card.
		admin.findViewById(R.id.admin_edit_btn).performClick();
		for (int row : new int[] { 0, 1 }) {
			// The list is re-read on each pass, in case the activity has replaced it after a
			// deletion.
			list = admin.mlist;
			// Pass one deletes Ben at row 0, leaving Cal at index 0. Pass two deletes Dee at row
			// 1, after Cal, so both passes end with Cal first and current at 0.
			list.getAdapter().getView(row, null, list).findViewById(R.id.del_btn).performClick();
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals("Cal", stored().get(0).name);
			assertEquals(0, ScaleApp.nowUserID);
		}
		// The only user left goes too.
		admin.mlist.getAdapter().getView(0, null, admin.mlist).findViewById(R.id.del_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, stored().size());
		// Deleting the last user leaves no current user, -1, and an empty list.
		assertEquals(-1, ScaleApp.nowUserID);
		assertEquals(0, admin.mlist.getAdapter().getCount());
	}

	@Test
	public void pickedUserIsCurrentAcrossARestart() throws Exception {
		addStored("Ann", 70);
		addStored("Ben", 80);
		MainActivity main = startMain();
		main.findViewById(R.id.left_btn).performClick();
		// The left button puts the user list in as the first child of mainLayout.
		ListView list = (ListView) ((android.view.ViewGroup) main.findViewById(R.id.mainLayout)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Picking a user switches the main screen to view 2 and shows that user's name and weight.
		assertEquals(2, MainActivity.NOW_VIEW);
		assertEquals("Ben", text(main, R.id.name_text));
		assertEquals("80.0", text(main, R.id.weight_text));
		// The in-memory pick is cleared before restarting, so the restart can only find Ben
		// through what the pick stored in preferences.
		ScaleApp.nowUserID = -1;
		main = startMain();
		assertEquals("Ben", text(main, R.id.name_text));
	}

	@Test
	public void storedPickPastTheListStartsWithTheLastUser() throws Exception {
		addStored("Ann", 70);
		// Index 1 is past the end of a one-user list; on start it is brought back to 0, the last
		// user, rather than left out of range.
		ScaleApp.nowUserID = 1;
		PreferencesAction.commitSharedData(RuntimeEnvironment.getApplication());
		MainActivity main = startMain();
		assertEquals(0, ScaleApp.nowUserID);
		assertEquals("Ann", text(main, R.id.name_text));
	}
}
