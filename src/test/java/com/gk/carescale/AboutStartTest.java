/*
 * Drives the start flow and the about screens under Robolectric, following each started activity
 * with StartApp.follow and destroying the Bluetooth service after each test. One test covers a
 * first start with Bluetooth off through the guide to a new user on the main screen, and a second
 * start that skips the guide. One covers an adapter that refuses to turn on, and one clicks
 * through every about row and the guide opened from the about list.
 */
package com.gk.carescale;

import static com.gk.carescale.ScaleTest.text;
import static com.gk.carescale.StartApp.follow;
import static com.gk.carescale.StartApp.startMain;
import static com.gk.carescale.UsersTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.gk.carescale.activity.AboutInfoActivity;
import com.gk.carescale.activity.AboutRootActivity;
import com.gk.carescale.activity.GuideActivity;
import com.gk.carescale.activity.MainActivity;
import com.gk.carescale.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutStartTest {

	@After
	public void tearDown() {
		// Destroys the service so that its threads do not carry into the next test.
		StartApp.stopService();
	}

	@Test
	public void firstStartTurnsBluetoothOnThenGuideThenMainAndNextStartGoesStraightToMain() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The phone's address is set before the welcome screen is built.
		shadowOf(adapter).setAddress(StartApp.PHONE_MAC);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(welcome.getText(R.string.wait_for_bt), shadowOf(welcome.mDialog).getMessage());
		// Creates the service that the welcome screen asked for, before following it to the next
		// screen.
		StartApp.startedService(welcome);
		Activity guide = follow(welcome);
		assertTrue(adapter.isEnabled());
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.skip_btn).performClick();
		Activity main = follow(guide);
		assertTrue(main instanceof MainActivity);
		// With no stored user, the main screen shows the default new-user name and a weight of
		// "0".
		assertEquals(main.getString(R.string.newuser_name), text(main, R.id.name_text));
		assertEquals("0", text(main, R.id.weight_text));

		// A second welcome in the same run goes straight to MainActivity, so the guide shows only
		// on the first start.
		Activity next = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(next instanceof MainActivity);
	}

	@Test
	@Config(shadows = StartApp.RefusingAdapter.class)
	public void bluetoothThatIsRefusedStillLeadsToTheGuide() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity guide = follow(welcome);
		// Even when enabling is refused, the adapter stays off, the waiting dialog is dismissed
		// and the guide still opens.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(welcome.mDialog.isShowing());
		assertTrue(guide instanceof GuideActivity);
	}

	@Test
	public void aboutPagesShowTheirOwnTitleHeadingAndBody() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.info_btn).performClick();
		AboutRootActivity about = opened(main, AboutRootActivity.class);
		// Each row holds the clicked row id, the expected heading string, the body string and the
		// header drawable; several rows share topbg_support.
		int[][] rows = { { R.id.About_Carescale, R.string.About_Carescale, R.string.About_Carescale_body, R.drawable.topbg_about_care },
				{ R.id.About_BMI, R.string.About_BMI, R.string.About_BMI_body, R.drawable.topbg_aboutbmi },
				{ R.id.FAQ, R.string.FAQ, R.string.FAQ_body, R.drawable.topbg_support },
				{ R.id.Technical_support, R.string.Technical_support, R.string.Technical_support_body, R.drawable.topbg_support },
				{ R.id.Where_to_buy, R.string.Where_to_buy, R.string.Where_to_buy_body, R.drawable.topbg_support },
				{ R.id.Trouble_Shooting, R.string.Trouble_Shooting, R.string.Trouble_Shooting_body, R.drawable.topbg_support } };
		for (int[] row : rows) {
			about.findViewById(row[0]).performClick();
			AboutInfoActivity page = opened(about, AboutInfoActivity.class);
			// The title and body are compared with the statics that AboutRootActivity set on the
			// click, and the heading with the row's own string.
			assertEquals(AboutRootActivity.tittle, text(page, R.id.tittle_text));
			assertEquals(page.getString(row[1]), text(page, R.id.info_text));
			assertEquals(AboutRootActivity.body, text(page, R.id.body_text));
			// which records the header drawable chosen for the page.
			assertEquals(row[3], AboutInfoActivity.which);
			page.findViewById(R.id.ab_back_btn).performClick();
			assertTrue(page.isFinishing());
		}

		// Opened from the about list, the guide's "from" extra is not "welcome".
		about.findViewById(R.id.App_guide).performClick();
		GuideActivity guide = opened(about, GuideActivity.class);
		guide.findViewById(R.id.skip_btn).performClick();
		assertTrue(guide.isFinishing());
		// So Skip only finishes the guide, starts no activity and leaves the about list open.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(about.isFinishing());
		about.findViewById(R.id.ab_back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
