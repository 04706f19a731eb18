package com.gk.carescale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gk.carescale.activity.GuideActivity;
import com.gk.carescale.activity.MainActivity;
import com.gk.carescale.activity.WelcomeActivity;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.BtData;
import com.gk.own.bluetooth.spp.BlueToothService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would from its launcher, twice: a first start and the next one. Each
 * activity that is started is created in turn and its screen's texts are printed. Run with
 * mvn test -Dtest=StartApp (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** The phone's own adapter address; a phone has one. */
	public static final String PHONE_MAC = "00:11:22:33:AA:BB";

	@Test
	public void start() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(PHONE_MAC);
		System.out.println("### First start (Bluetooth off)");
		launch();
		System.out.println("### Next start");
		launch();
	}

	static void launch() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		System.out.println("Bluetooth on: " + adapter.isEnabled());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(welcome);
		if (welcome.mDialog != null) {
			System.out.println("  [dialog while Bluetooth is turned on]");
			printTexts(welcome.mDialog.getWindow().getDecorView(), "    ");
		}
		ServiceController<BlueToothService> service = startedService(welcome);
		Activity next = follow(welcome);
		System.out.println("Bluetooth on: " + adapter.isEnabled());
		print(next);
		if (next.findViewById(R.id.skip_btn) != null) {
			System.out.println("[tap Skip]");
			next.findViewById(R.id.skip_btn).performClick();
			next = follow(next);
			print(next);
		}
		next.finish();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
	}

	/**
	 * Starts the app with Bluetooth on and goes through the guide to the main screen. The app's
	 * statics are cleared first, as a new process would have them. The service that it asks for is
	 * left to the tests that use it (startedService).
	 */
	public static MainActivity startMain() throws Exception {
		ScaleApp.msc = new BtData();
		MainActivity.last_gooddata = false;
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setAddress(PHONE_MAC);
		shadowOf(adapter).setEnabled(true);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity next = follow(welcome);
		if (next instanceof GuideActivity) {
			next.findViewById(R.id.skip_btn).performClick();
			next = follow(next);
		}
		return (MainActivity) next;
	}

	public static ServiceController<BlueToothService> service;

	/** A phone whose Bluetooth can't be switched on: each request to enable it is refused. */
	@Implements(BluetoothAdapter.class)
	public static class RefusingAdapter extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			return false;
		}
	}

	/** Ends the started service, with its keep-alive thread. */
	public static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Idles the main looper until the condition holds, for up to ten seconds of real time. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met");
	}

	/** Android creates and starts the service that an activity asked for. */
	public static ServiceController<BlueToothService> startedService(Activity from) {
		Intent intent = shadowOf(from.getApplication()).getNextStartedService();
		service = Robolectric.buildService(BlueToothService.class, intent).create().startCommand(0, 1);
		return service;
	}

	/** Waits, in real time, for the activity that "from" starts, then creates and shows it. */
	public static Activity follow(Activity from) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(cls, intent).setup().get();
			}
			Thread.sleep(25);
		}
		throw new AssertionError(from.getLocalClassName() + " started nothing");
	}

	public static void print(Activity activity) {
		System.out.println("== " + activity.getLocalClassName() + " ==");
		printTexts(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			printTexts(dialog.getWindow().getDecorView(), "    ");
		}
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
