/*
 * Robolectric tests for the target-weight screen and the record history screen. Before each test,
 * one stored user, Ann, has 70 kg and three readings inserted out of date order, and the current
 * pick is committed to preferences so that startMain opens on her. Each test opens
 * TargetSetActivity by clicking the main screen's card and changes the target by clicks, long
 * presses or keys. It then leaves by a dialog, the target text, the back button or the back key,
 * and reads the saved target straight from the user database through storedTarget. The record test
 * reaches RecordActivity from the target screen and checks list order, chart points and deletion
 * against the record database. The service that startMain starts is stopped after each test.
 */
package com.gk.carescale;

import static com.gk.carescale.ScaleTest.text;
import static com.gk.carescale.StartApp.startMain;
import static com.gk.carescale.UsersTest.clickDialogButton;
import static com.gk.carescale.UsersTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gk.carescale.activity.MainActivity;
import com.gk.carescale.activity.RecordActivity;
import com.gk.carescale.activity.RecordListAdapter;
import com.gk.carescale.activity.TargetSetActivity;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.RecordData;
import com.gk.carescale.data.UserInfoDB_Adapter;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TargetRecordTest {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms, so T0 + DAY and T0 + 2 * DAY fall on consecutive days.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * A fixed epoch-millisecond base keeps the record dates, and the formatted date asserted in
	 * the list, the same on every run.
	 */
	static final long T0 = 1700000000000L;

	@Before
	public void userWithReadings() {
		Context context = RuntimeEnvironment.getApplication();
		// With addStored's height of 170, 70 kg gives a BMI of 70 / 1.7² ≈ 24.2, the value stored
		// with the first two readings.
		UsersTest.addStored("Ann", 70);
		ScaleApp.nowUserID = 0;
		// Commit the pick before startMain, so the main screen reads user 0 from preferences
		// rather than only from the static field.
		PreferencesAction.commitSharedData(context);
		// The middle day is inserted first and in LB, so the list and chart tests show that order
		// comes from the dates, not the insert order, and that units are kept per reading.
		RecordDB_Adapter records = new RecordDB_Adapter(context).open();
		records.insert(new RecordData(1, T0 + DAY, 154.4, "LB", 24.2, ""));
		records.insert(new RecordData(1, T0, 70.0, "KG", 24.2, ""));
		records.insert(new RecordData(1, T0 + 2 * DAY, 69.0, "KG", 23.9, ""));
		records.close();
	}

	/**
	 * Opens and closes its own adapter, so the value is what the screen saved to the database, not
	 * what it still holds; -1 is read as "no target".
	 */
	static double storedTarget() {
		UserInfoDB_Adapter users = new UserInfoDB_Adapter(RuntimeEnvironment.getApplication()).open();
		double target = users.getAll().get(0).target;
		users.close();
		return target;
	}

	/**
	 * Clicking the card starts the target screen; opened then checks and builds the activity from
	 * that started intent.
	 */
	static TargetSetActivity openTarget(MainActivity main) {
		main.findViewById(R.id.layout_card).performClick();
		return opened(main, TargetSetActivity.class);
	}

	@Test
	public void targetStepsFollowAndAreSaved() throws Exception {
		MainActivity main = startMain();
		TargetSetActivity target = openTarget(main);
		// The text shows the target as an offset from the current weight, so a user with no target
		// starts at 0.0.
		assertEquals("0.0", text(target, R.id.target_text));
		for (int i = 0; i < 25; i++) {
			target.findViewById(R.id.target_down).performClick();
		}
		// Each step is 0.1: 25 clicks give -2.5, a weight of 70 − 2.5 = 67.5 and a BMI of 67.5 /
		// 1.7² ≈ 23.36, shown as 23.4.
		assertEquals("-2.5", text(target, R.id.target_text));
		assertEquals("67.5", text(target, R.id.tr_weight_text));
		assertEquals("23.4", text(target, R.id.tr_bmi_text));

		// A long press repeats every 100 ms until released.
		View up = target.findViewById(R.id.target_up);
		up.performLongClick();
		// Within 350 ms the held button adds two steps, taking -2.5 to -2.3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals("-2.3", text(target, R.id.target_text));
		up.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		// A further second of idling would add more steps if ACTION_UP had not stopped the repeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("-2.3", text(target, R.id.target_text));
		// One whose touch is cancelled stops too.
		View down = target.findViewById(R.id.target_down);
		down.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		down.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The held down button first takes -2.3 back to -2.5, and the cancel stops it there.
		assertEquals("-2.5", text(target, R.id.target_text));

		// This route asks for confirmation first; only the positive button saves and finishes.
		target.findViewById(R.id.target_layout).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(target.isFinishing());
		// The saved value is the absolute weight, 70 − 2.5 = 67.5, not the offset.
		assertEquals(67.5, storedTarget(), 1e-9);

		target = openTarget(main);
		// On reopening, the offset is worked back from the stored 67.5 and the weight of 70.
		assertEquals("-2.5", text(target, R.id.target_text));
		assertEquals("67.5", text(target, R.id.tr_weight_text));
		target.findViewById(R.id.target_up).performClick();
		// The up step (to -2.4) is dropped: the back button finishes without saving.
		target.findViewById(R.id.back_btn).performClick();
		assertTrue(target.isFinishing());
		assertEquals(67.5, storedTarget(), 1e-9);

		target = openTarget(main);
		target.findViewById(R.id.target_up).performClick();
		// Clicking the target text saves without a dialog: 67.5 + 0.1 = 67.6.
		target.findViewById(R.id.target_text).performClick();
		assertTrue(target.isFinishing());
		assertEquals(67.6, storedTarget(), 1e-9);
	}

	@After
	public void tearDown() {
		// Stops the service that startMain started, so no test leaves it running into the next.
		StartApp.stopService();
	}

	@Test
	public void backKeyDropsTheUnsavedTargetBeforeTheNextSavedReading() throws Exception {
		// Ann's target is first saved as 69.9 through the target text, then two further steps
		// (69.7) are left by the back key.
		MainActivity main = ScaleTest.linkedMain();
		TargetSetActivity target = openTarget(main);
		target.findViewById(R.id.target_down).performClick();
		target.findViewById(R.id.target_text).performClick();
		target = openTarget(main);
		target.findViewById(R.id.target_down).performClick();
		target.findViewById(R.id.target_down).performClick();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(target.isFinishing());
		// The fed frame makes the main screen show 65.3, and saving it must write the weight but
		// not the dropped 69.7 target.
		ScaleTest.feed(ScaleTest.linkedSocket(), ScaleTest.frame(1, "0653"), main, "65.3");
		main.findViewById(R.id.sc_save).performClick();
		assertEquals(65.3, UsersTest.stored().get(0).lastWeight, 1e-9);
		assertEquals(69.9, storedTarget(), 1e-9);
	}

	@Test
	public void leavingWithNoTargetKeepsItUnset() throws Exception {
		MainActivity main = ScaleTest.linkedMain();
		TargetSetActivity target = openTarget(main);
		// With no target, the weight line shows the current weight, 70.0.
		assertEquals("70.0", text(target, R.id.tr_weight_text));
		target.findViewById(R.id.back_btn).performClick();
		ScaleTest.feed(ScaleTest.linkedSocket(), ScaleTest.frame(1, "0653"), main, "65.3");
		main.findViewById(R.id.sc_save).performClick();
		// Saving a new reading after leaving by the back button leaves the target at -1.
		assertEquals(-1, storedTarget(), 1e-9);
	}

	static ListView list(RecordActivity records) {
		// The list is the first child the activity adds to recordListLayout.
		return (ListView) ((ViewGroup) records.findViewById(R.id.recordListLayout)).getChildAt(0);
	}

	static TimeSeries chart(RecordActivity records) {
		// In the chart stub, GraphicalView exposes its dataset; series 0 is the weight series.
		return ((GraphicalView) ((ViewGroup) records.findViewById(R.id.recordChartLayout)).getChildAt(0)).dataset.getSeriesAt(0);
	}

	@Test
	public void recordsAreListedNewestFirstChartedAndDeleted() throws Exception {
		MainActivity main = startMain();
		TargetSetActivity target = openTarget(main);
		target.findViewById(R.id.graph_btn).performClick();
		RecordActivity records = opened(target, RecordActivity.class);
		ListView list = list(records);
		// All three of Ann's readings are listed.
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// The expected date comes from the adapter's own formatDate, so only the row's date, the
		// newest (T0 + 2 days), is tested and not the format.
		assertEquals(RecordListAdapter.formatDate(new Date(T0 + 2 * DAY)), text(newest, R.id.re_time_text));
		assertEquals("69.0KG", text(newest, R.id.re_weight_text));
		assertEquals("23.9", text(newest, R.id.re_bmi_text));
		// Row 1 keeps its stored unit and value unconverted.
		assertEquals("154.4LB", text(list.getAdapter().getView(1, null, list), R.id.re_weight_text));
		// The chart runs oldest first, in the user's unit.
		TimeSeries weights = chart(records);
		assertEquals(3, weights.getItemCount());
		assertEquals(70.0, weights.getY(0), 1e-9);
		// The LB reading is plotted converted into Ann's kg, asserted as 70.045 to within 0.001.
		assertEquals(70.045, weights.getY(1), 0.001);
		assertEquals(69.0, weights.getY(2), 1e-9);

		records.findViewById(R.id.re_edit_btn).performClick();
		// The list is fetched again after edit mode is toggled, in case the activity has replaced
		// it.
		list = list(records);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.re_del_btn).getVisibility());
		row.findViewById(R.id.re_del_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Deleting the newest row (69.0 kg) updates both the list and the chart.
		assertEquals(2, list(records).getAdapter().getCount());
		assertEquals(2, chart(records).getItemCount());
		RecordDB_Adapter stored = new RecordDB_Adapter(records).open();
		List<RecordData> left = stored.getUserRecord(1);
		stored.close();
		assertEquals(2, left.size());
		// The first row returned is the 154.4 LB one, inserted first, although the 70.0 reading is
		// older, so the stored order is not date order.
		assertEquals(154.4, left.get(0).weight, 1e-9);
	}
}
