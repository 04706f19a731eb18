/*
 * End-to-end checks of the scale link under Robolectric. MainActivity is reached through StartApp,
 * the BlueToothService is started by hand, and the shadow Bluetooth socket plays the scale: frames
 * go into its input feeder, and the phone's orders are read back from its output sink. Private
 * service fields are read by reflection to reach the live socket and threads. Because the service
 * reads on its own threads, waitFor polls the main looper. The tests cover choosing the scale,
 * showing, saving and sharing readings, the service's commands, and stops during connect or read.
 */
package com.gk.carescale;

import static com.gk.carescale.StartApp.startMain;
import static com.gk.carescale.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gk.carescale.activity.MainActivity;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.RecordData;
import com.gk.own.bluetooth.spp.BlueToothConfig;
import com.gk.own.bluetooth.spp.BlueToothDeviceListActivity;
import com.gk.own.bluetooth.spp.BlueToothEncode;
import com.gk.own.bluetooth.spp.BlueToothHelper;
import com.gk.own.bluetooth.spp.BlueToothService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
	/**
	 * Address of the scale that the tests pair with and link to.
	 */
	static final String SCALE_MAC = "AA:BB:CC:DD:EE:01";

	@After
	public void tearDown() {
		// Destroys the service after each test so its threads and link end with that test.
		StartApp.stopService();
	}

	static BluetoothDevice device(String mac, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		return device;
	}

	/** The socket of the service's current link, once it is connected. */
	static BluetoothSocket linkedSocket() throws Exception {
		// Connecting runs on a service thread, so this waits until the state is connected before
		// reading the socket.
		waitFor(() -> BlueToothService.linkState == BlueToothService.STATE_CONNECTED);
		// The names must match the service's private fields, and a rename fails here at run time.
		Object thread = field(StartApp.service.get(), "mConnectedThread");
		return (BluetoothSocket) field(thread, "mmSocket");
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class, not on its
		// superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static byte[] readFrame(BluetoothSocket socket, int length) throws Exception {
		// The sink holds what the app wrote to the socket.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] frame = new byte[length];
		// read may return fewer bytes than asked, so the loop runs until the whole frame is in.
		for (int n = 0; n < length; ) {
			n += sink.read(frame, n, length - n);
		}
		return frame;
	}

	@Test
	public void settingsPageChoosesTheScaleAndTheServiceLinksToIt() throws Exception {
		// One bonded device gives the paired list exactly one row.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
				Collections.singleton(device(SCALE_MAC, "Scale A")));
		MainActivity main = startMain();
		StartApp.startedService(main);
		main.findViewById(R.id.right_btn).performClick();
		assertEquals(main.getString(R.string.none_target), ((TextView) main.findViewById(R.id.st_target_name)).getText().toString());
		main.findViewById(R.id.set_bt_target).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		// Builds the device list with the very intent main started, as Android would.
		Activity list = Robolectric.buildActivity(BlueToothDeviceListActivity.class, request).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		ListView found = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(1, paired.getAdapter().getCount());

		Button scan = (Button) list.findViewById(R.id.button_scan);
		scan.performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		Intent foundIntent = new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:BB:CC:DD:EE:02", "Scale B"))
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
		list.sendBroadcast(foundIntent);
		// The same device found twice still yields one row.
		list.sendBroadcast(foundIntent);
		// A device that is already paired and shows up in the scan is not added to the new-devices
		// list, so the count stays at 1.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device(SCALE_MAC, "Scale A")).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// When discovery finishes, the scan button shows again with the rescan text.
		waitFor(() -> scan.getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.button_rescan), scan.getText().toString());
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		// The row shows the RSSI carried by the found intent.
		assertEquals("-60", ((TextView) row.findViewById(R.id.btd_rssi_text)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.none_found_text).getVisibility());

		View pairedRow = paired.getAdapter().getView(0, null, paired);
		paired.performItemClick(pairedRow, 0, 0);
		assertEquals(BlueToothDeviceListActivity.BT_RESULT_OK, shadowOf(list).getResultCode());
		// Hands the list's result back to main, as Android would on return.
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		assertEquals("Scale A", ((TextView) main.findViewById(R.id.st_target_name)).getText().toString());
		assertEquals(SCALE_MAC, ScaleApp.target_mac);
		// A fresh BlueToothConfig reads the same address back, so the choice outlives the static
		// in ScaleApp.
		assertEquals(SCALE_MAC, new BlueToothConfig(main).target_mac);
		// Choosing the scale is enough for the service to link to it.
		BluetoothSocket socket = linkedSocket();
		assertEquals(SCALE_MAC, socket.getRemoteDevice().getAddress());
		// On connect the service asks the scale for its data: header, the phone's MAC, random
		// bytes, a body of rw, type, from, length and one data byte, then the CRC.
		byte[] frame = readFrame(socket, 18);
		assertArrayEquals(new byte[] { 90, 90, 1 }, Arrays.copyOfRange(frame, 0, 3));
		assertArrayEquals(BlueToothEncode.getMacWithByte(), Arrays.copyOfRange(frame, 3, 9));
		// The CRC covers the first 16 bytes.
		assertArrayEquals(BlueToothEncode.getCRC(Arrays.copyOfRange(frame, 0, 16)), Arrays.copyOfRange(frame, 16, 18));
	}

	/** A user of 170 CM whose last weight is 70 KG, made current, then the main screen linked to the scale. */
	static MainActivity mainWithUserAndScale() throws Exception {
		UsersTest.addStored("Ann", 70);
		// Makes the stored user current, and the commit lets the new main screen load it.
		ScaleApp.nowUserID = 0;
		PreferencesAction.commitSharedData(RuntimeEnvironment.getApplication());
		return linkedMain();
	}

	/** The main screen linked to the scale, on its scale page. */
	static MainActivity linkedMain() throws Exception {
		MainActivity main = startMain();
		StartApp.startedService(main);
		// Opens the settings page and returns a chosen device directly, without building the list
		// activity, then goes back to the scale page.
		main.findViewById(R.id.right_btn).performClick();
		main.findViewById(R.id.set_bt_target).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), MainActivity.BT_RESULT_OK,
				new Intent().putExtra(MainActivity.EXTRA_DEVICE_NAME, "Scale A").putExtra(MainActivity.EXTRA_DEVICE_ADDRESS, SCALE_MAC));
		main.findViewById(R.id.center_btn).performClick();
		return main;
	}

	/** A frame as the scale sends it: length 8, type 1, flags, four ASCII digits, checksum. */
	static byte[] frame(int flags, String digits) {
		// Length 8 and type 1 are the only values decode accepts, as RulesTest shows.
		byte[] f = new byte[] { 8, 1, (byte) flags, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			f[3 + i] = (byte) digits.charAt(i);
		}
		// The checksum byte sums the first seven bytes with byte wrap-around: for frame(1, "0653")
		// that is 8 + 1 + 1 + 48 + 54 + 53 + 51 = 216, stored as (byte) -40.
		for (int i = 0; i < 7; i++) {
			f[7] += f[i];
		}
		return f;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for views that are not in an activity, such as list rows.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Sends a frame from the scale and waits until the service has read it. */
	static void send(BluetoothSocket socket, byte[] frame) throws Exception {
		// The service reads these bytes from the socket's input stream.
		shadowOf(socket).getInputStreamFeeder().write(frame);
		InputStream read = socket.getInputStream();
		// An empty stream only means the bytes were consumed; callers that need the screen updated
		// use feed.
		waitFor(() -> {
			try {
				return read.available() == 0;
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Sends a frame and waits until the scale page shows the expected weight. */
	static void feed(BluetoothSocket socket, byte[] frame, MainActivity main, String weight) throws Exception {
		send(socket, frame);
		waitFor(() -> text(main, R.id.sc_weight).equals(weight));
	}

	@Test
	public void scalePageShowsEachReading() throws Exception {
		MainActivity main = mainWithUserAndScale();
		BluetoothSocket socket = linkedSocket();
		// 65.3 KG gives a BMI of 65.3 / 2.89 ≈ 22.6 and a difference of -4.7 from the last weight
		// of 70.
		feed(socket, frame(1, "0653"), main, "65.3");
		assertEquals("KG", text(main, R.id.sc_weightunit));
		assertEquals("BMI: 22.6", text(main, R.id.sc_bmi));
		assertEquals("-4.7", text(main, R.id.sc_diff));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_status_img).getVisibility());
		// The dial angle puts 150 at a full turn, so 65.3 becomes about 156.7 degrees.
		assertEquals(360 * 65.3 / 150, MainActivity.last_rota, 0.01);
		assertTrue(MainActivity.cansave);

		// Flags 3 give a confirmed LB reading, and flags 5 give ST shown as stone and pounds,
		// padded, as "10:  5".
		feed(socket, frame(3, "1440"), main, "144.0");
		assertEquals("LB", text(main, R.id.sc_weightunit));
		feed(socket, frame(5, "1005"), main, "10:  5");
		assertEquals("ST", text(main, R.id.sc_weightunit));

		// An unconfirmed reading (flags 0) can't be saved and hides share.
		feed(socket, frame(0, "0700"), main, "70.0");
		assertFalse(MainActivity.cansave);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.share_btn).getVisibility());
		feed(socket, frame(9, "0700"), main, "Err");

		// Low power: one dialog, however many such readings come.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The first low-power frame raises the dialog.
		send(socket, frame(0x90, "0700"));
		waitFor(() -> main.lowpower_dialog != null);
		send(socket, frame(0x90, "0700"));
		// A normal reading after the second low-power frame proves that frame was handled before
		// the dialogs are counted.
		feed(socket, frame(0, "0650"), main, "65.0");
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

		// A lost link clears the reading, and the service links again.
		Thread lastWriter = new Thread(() -> {
			try {
				shadowOf(socket).getInputStreamFeeder().write(frame(1, "0700"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		lastWriter.start();
		lastWriter.join();
		// A weight of -1 marks the cleared reading, shown as "0.0".
		waitFor(() -> ScaleApp.msc.weight == -1);
		assertEquals("0.0", text(main, R.id.sc_weight));
		// A different socket shows the service linked again.
		assertNotSame(socket, linkedSocket());
	}

	@Test
	public void saveKeepsTheReadingOnceAndShareSendsIt() throws Exception {
		MainActivity main = mainWithUserAndScale();
		BluetoothSocket socket = linkedSocket();
		feed(socket, frame(3, "1440"), main, "144.0");
		main.findViewById(R.id.sc_save).performClick();
		// The second save must not add a second record.
		main.findViewById(R.id.sc_save).performClick();
		// 144.0 LB is kept in the user's KG, as the last weight and as one record.
		assertEquals("65.3", text(main, R.id.weight_text));
		RecordDB_Adapter records = new RecordDB_Adapter(main).open();
		List<RecordData> saved = records.getUserRecord(ScaleApp.defaultUser._id);
		records.close();
		assertEquals(1, saved.size());
		// 144.0 LB is kept as about 65.33 KG, with a BMI of about 22.6 at 1.7 m.
		assertEquals(65.33, saved.get(0).weight, 0.01);
		assertEquals("KG", saved.get(0).unit);
		assertEquals(65.33 / (1.7 * 1.7), saved.get(0).bmi, 0.01);

		main.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share sends the reading in its own unit, "144.0LB", not the saved KG value.
		assertEquals(main.getString(R.string.share_text) + "144.0LB,BMI: 22.6", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void serviceCommandsStopTheLinkAndSwitchBluetooth() throws Exception {
		MainActivity main = mainWithUserAndScale();
		linkedSocket();
		// The helper sends commands to the running service.
		BlueToothHelper helper = new BlueToothHelper(main);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		helper.stopLink();
		waitFor(() -> BlueToothService.linkState == BlueToothService.STATE_NONE);
		// Sleeping and idling again checks that the service does not relink after the stop.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BlueToothService.STATE_NONE, BlueToothService.linkState);

		helper.closeBT();
		// closeBT turns the adapter off and sets btState to BT_OFF; openBT reverses both.
		waitFor(() -> !adapter.isEnabled());
		assertEquals(BlueToothService.BT_OFF, BlueToothService.btState);
		helper.openBT();
		waitFor(() -> adapter.isEnabled() && BlueToothService.btState == BlueToothService.BT_ON);
		// Opening Bluetooth allows relinking again.
		linkedSocket();

		helper.finishService();
		// finishService drops the link and turns Bluetooth off.
		waitFor(() -> BlueToothService.linkState == BlueToothService.STATE_NONE && !adapter.isEnabled());
	}

	@Test
	public void aScalePageThatIsGoneTakesNoReadings() throws Exception {
		MainActivity main = startMain();
		// A second main screen is built and destroyed, so its receiver must no longer act.
		ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
		gone.destroy();
		// A low-power reading, as the service broadcasts it.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BlueToothService.SET_FILTER)
				.putExtra("msg", BlueToothService.MSG_READ).putExtra("data", new String(frame(0x90, "0700"))));
		// Delivers the broadcast to whichever receivers are still registered.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.lowpower_dialog);
		// Only the live screen raises the low-power dialog.
		assertNull(gone.get().lowpower_dialog);
	}

	@Test
	public void aReadEndedByAStopLeavesTheLinkStopped() throws Exception {
		MainActivity main = mainWithUserAndScale();
		BluetoothSocket socket = linkedSocket();
		// The connected thread that reads from the socket.
		Thread reader = (Thread) field(StartApp.service.get(), "mConnectedThread");
		// The latch keeps the writing thread alive until after the stop, so the read fails only
		// then.
		CountDownLatch scaleOff = new CountDownLatch(1);
		Thread scale = new Thread(() -> {
			try {
				shadowOf(socket).getInputStreamFeeder().write(frame(1, "0653"));
				scaleOff.await();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		scale.start();
		waitFor(() -> text(main, R.id.sc_weight).equals("65.3"));
		new BlueToothHelper(main).stopLink();
		waitFor(() -> BlueToothService.linkState == BlueToothService.STATE_NONE);
		// The scale then goes away, so the stopped link's read fails.
		scaleOff.countDown();
		// The bounded join turns a hang into a test failure instead of a stuck run.
		reader.join(10000);
		assertFalse(reader.isAlive());
		// A read that fails after the stop must not move the link out of STATE_NONE or relink.
		assertEquals(BlueToothService.STATE_NONE, BlueToothService.linkState);
	}

	/** A scale that is in range but never answers: each connect waits until its socket is closed. */
	@Implements(BluetoothSocket.class)
	public static class SilentScale extends ShadowBluetoothSocket {
		public SilentScale() {
			// Each connect blocks until its socket is closed.
			blockConnect();
		}
	}

	@Test
	@Config(shadows = SilentScale.class)
	public void aStoppedAttemptToLinkReportsNoFailure() throws Exception {
		MainActivity main = mainWithUserAndScale();
		waitFor(() -> BlueToothService.linkState == BlueToothService.STATE_CONNECTING);
		// Taken while still connecting, before the stop closes its socket.
		Thread connecting = (Thread) field(StartApp.service.get(), "mConnectThread");
		new BlueToothHelper(main).stopLink();
		shadowOf(Looper.getMainLooper()).idle();
		connecting.join(10000);
		assertFalse(connecting.isAlive());
		// The failed connect after the stop must leave the state at STATE_NONE, not report a
		// failure or retry.
		assertEquals(BlueToothService.STATE_NONE, BlueToothService.linkState);
	}

	@Test
	@Config(shadows = StartApp.RefusingAdapter.class)
	public void openCommandThatIsRefusedReportsBluetoothOff() throws Exception {
		MainActivity main = startMain();
		StartApp.startedService(main);
		BlueToothHelper helper = new BlueToothHelper(main);
		// Bluetooth is turned off first so that openBT has to ask the adapter to enable.
		helper.closeBT();
		waitFor(() -> BlueToothService.btState == BlueToothService.BT_OFF);
		helper.openBT();
		// Waits until the open attempt has finished.
		waitFor(() -> BlueToothService.btState != BlueToothService.BT_OPENING);
		// With enable refused, btState falls back to BT_OFF.
		assertEquals(BlueToothService.BT_OFF, BlueToothService.btState);
	}
}
