/*
 * Unit checks of the rules beneath the scale page. They cover decoding scale frames built by
 * ScaleTest.frame, weight and height conversion, BMI, the CRC, and the order frames the phone
 * sends. The phone's adapter address is set before each test because order frames carry it.
 */
package com.gk.carescale;

import static com.gk.carescale.ScaleTest.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.gk.carescale.data.BtData;
import com.gk.carescale.data.DeCodeSC;
import com.gk.carescale.data.UserInfoData;
import com.gk.own.bluetooth.spp.BlueToothEncode;
import com.gk.own.media.util.UnitConversion;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the scale page, save and the link rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void phoneAdapter() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(StartApp.PHONE_MAC);
	}

	@Test
	public void decodeReadsUnitDigitsAndFlags() {
		// Flags 1 give KG and a confirmed reading, and the digits "0653" read with one decimal, so
		// 65.3.
		BtData kg = DeCodeSC.decode(frame(1, "0653"));
		assertEquals(65.3, kg.weight, 1e-9);
		assertEquals("KG", kg.weightunit);
		assertTrue(kg.confirmed && kg.gooddata && !kg.lowpower);
		// Flags 2 give LB, not confirmed.
		BtData lb = DeCodeSC.decode(frame(2, "1440"));
		assertEquals("LB", lb.weightunit);
		assertFalse(lb.confirmed);
		// ST digits are stone and pounds, so "1005" is 10 × 14 + 5 = 145 pounds.
		BtData st = DeCodeSC.decode(frame(4, "1005"));
		assertEquals("ST", st.weightunit);
		assertEquals(10 * 14 + 5, st.weight, 1e-9);
		// Flags 6, with both the 2 and 4 bits set, fall back to KG.
		assertEquals("KG", DeCodeSC.decode(frame(6, "0653")).weightunit);
		// Flags 9 give weight -2, which the scale page shows as "Err".
		assertEquals(-2, DeCodeSC.decode(frame(9, "0653")).weight, 1e-9);
		assertTrue(DeCodeSC.decode(frame(0x90, "0653")).lowpower);
		// A non-digit byte in the digits makes the reading bad.
		assertFalse(DeCodeSC.decode(frame(1, "06a3")).gooddata);
	}

	@Test
	public void decodeRefusesWrongLengthOrType() {
		byte[] wrongLength = frame(1, "0653");
		// The length byte becomes 7 instead of 8, the type becomes 2 instead of 1, and the last
		// case cuts the frame to five bytes; each must decode as not good.
		wrongLength[0] = 7;
		byte[] wrongType = frame(1, "0653");
		wrongType[1] = 2;
		assertFalse(DeCodeSC.decode(wrongLength).gooddata);
		assertFalse(DeCodeSC.decode(wrongType).gooddata);
		assertFalse(DeCodeSC.decode(Arrays.copyOf(frame(1, "0653"), 5)).gooddata);
	}

	@Test
	public void unitConversion() {
		assertEquals(154.4, UnitConversion.weight(70, "KG", "LB"), 1e-9);
		// The round trip is not exact: 154.4 LB comes back as about 70.04 KG, not 70.
		assertEquals(70.04, UnitConversion.weight(154.4, "LB", "KG"), 0.01);
		// A stone weight is held in pounds (145 for 10:5), so ST converts exactly as LB.
		assertEquals(145 * UnitConversion.LB_2_KG, UnitConversion.weight(145, "ST", "KG"), 1e-9);
		assertEquals(145, UnitConversion.weight(145 * UnitConversion.LB_2_KG, "KG", "ST"), 1e-9);
		assertEquals(65.3, UnitConversion.weight(65.3, "KG", "KG"), 0);
		assertEquals(175, UnitConversion.height(1.75, "M", "CM"), 1e-9);
		assertEquals(1.8288, UnitConversion.height(6, "FOOT", "M"), 1e-9);
		assertEquals(170 / 30.48, UnitConversion.height(170, "CM", "FOOT"), 1e-9);
	}

	@Test
	public void bmiNeedsAHeight() {
		UserInfoData user = new UserInfoData();
		user.lastWeight = 65;
		// Without a height, BMI is -2.
		assertEquals(-2, user.get_bmi(), 0);
		user.height = 170;
		// The default height unit is CM: 170 becomes 1.7 m, and 65 / 2.89 ≈ 22.49.
		assertEquals(65 / (1.7 * 1.7), user.get_bmi(), 1e-9);
		user.height = 6;
		user.heightUnit = "FOOT";
		user.weightUnit = "LB";
		user.lastWeight = 154.4;
		// get_bmi converts the weight to KG and the height to metres, so 6 FOOT is 1.8288 m.
		assertEquals(UnitConversion.weight(154.4, "LB", "KG") / (1.8288 * 1.8288), user.get_bmi(), 1e-9);
		// The two-argument form uses the weight it is given instead of lastWeight.
		assertEquals(70 / (1.8288 * 1.8288), user.get_bmi(70, "KG"), 1e-9);
	}

	@Test
	public void crcIsModbusLowByteFirst() {
		// "123456789" is the standard check input; its Modbus CRC is 0x4B37, sent low byte first.
		assertArrayEquals(new byte[] { 0x37, 0x4B }, BlueToothEncode.getCRC("123456789".getBytes()));
	}

	@Test
	public void orderFramesCarryHeaderScrambledBodyAndCrc() {
		byte[] read = BlueToothEncode.make_order(0, 1, 88, 3);
		byte[] write = BlueToothEncode.make_order(1, 10, 88, 1, new byte[] { 1 });
		// A read order is 9 header bytes, 2 random bytes, a 4-byte body and 2 CRC bytes, so 17;
		// the one data byte of the write makes 18.
		assertEquals(17, read.length);
		assertEquals(18, write.length);
		assertArrayEquals(new byte[] { 3, 1, (byte) 136, 3 }, body(read));
		assertArrayEquals(new byte[] { 0x10, 16, (byte) 136, 1, 1 }, body(write));
		for (byte[] order : new byte[][] { read, write }) {
			// Bytes 0 to 2 are 90, 90, 1, followed by the six bytes of PHONE_MAC.
			assertArrayEquals(new byte[] { 90, 90, 1, 0x00, 0x11, 0x22, 0x33, (byte) 0xAA, (byte) 0xBB }, Arrays.copyOf(order, 9));
			// The last two bytes are the CRC of everything before them.
			assertArrayEquals(BlueToothEncode.getCRC(Arrays.copyOf(order, order.length - 2)),
					Arrays.copyOfRange(order, order.length - 2, order.length));
		}
	}

	/** The body unscrambled with the frame's two random bytes. */
	static byte[] body(byte[] order) {
		// The body lies between the two random bytes at 9 and 10 and the CRC.
		byte[] body = Arrays.copyOfRange(order, 11, order.length - 2);
		for (int i = 0; i < body.length; i++) {
			// Undoes the scrambling by XOR with byte 10 and then subtracting byte 9, wrapping
			// through the byte cast.
			body[i] = (byte) ((body[i] ^ order[10]) - order[9]);
		}
		return body;
	}
}
