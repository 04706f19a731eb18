/*
 * Builds outgoing command frames for the Bluetooth link. Four command bytes, plus data for writes,
 * are masked with two random bytes. The frame is then prefixed with those bytes and a header
 * carrying this phone's MAC, and closed with a CRC over the whole frame. The static byte tables
 * map small indexes to wire bytes, and arraycat does all the joining.
 */
package com.gk.own.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import java.util.Random;

public class BlueToothEncode {
	private static final String TAG="OrderUtil";
	private static final boolean D=true;
	/**
	 * Read once when the class loads, so the Bluetooth adapter must exist by the first use of this
	 * class.
	 */
	public final static byte[] BLUETOOTH_MAC = getMacWithByte();
	public final static byte[] SEND_FEATURE_CODE = new byte[] { 90, 90 };
	public final static byte[] RECEIVE_FEATURE_CODE = new byte[] { -91, -91 };
	public final static byte[] VERSION_CODE = new byte[] { (byte) 0x01 };
	
	public final static byte[] READ = new byte[] { (byte) 0x03 };
	public final static byte[] WRITE = new byte[] { (byte) 0x10 };

	public final static byte[] RW_TYPE = new byte[] { (byte) 0x03, (byte) 0x10 };
	public final static byte[] TYPE = new byte[] { (byte) 00, (byte) 01,
			(byte) 02, (byte) 03, (byte) 04, (byte) 05, (byte) 06, (byte) 07,
			(byte) 8, (byte) 9, (byte) 16,(byte)17,(byte)18,(byte)19,(byte)20,(byte)21 };
	public final static byte[] LENGTH = new byte[] { (byte) 00, (byte) 01,
			(byte) 02, (byte) 03, (byte) 04, (byte) 05, (byte) 06, (byte) 07,
			(byte) 8, (byte) 9, (byte) 16 ,(byte)17,(byte)18,(byte)19,(byte)20,(byte)21};
	public final static byte[] LIGHT = new byte[] { (byte) 00, (byte) 01,
			(byte) 02, (byte) 03, (byte) 04, (byte) 05, (byte) 06, (byte) 07,
			(byte) 8, (byte) 9, (byte) 16 ,(byte)17,(byte)18,(byte)19,(byte)20,(byte)21};
	
	
	/**
	 * Body bytes in order are RW_TYPE[rw_type], TYPE[type], a from byte and LENGTH[length]. Data
	 * follows only when rw_type is 1, which selects WRITE. from values 88 and 99 skip LIGHT and
	 * send fixed bytes; other values index LIGHT, which has 16 entries. A frame without data is 9
	 * header + 2 mask + 4 body + 2 CRC = 17 bytes.
	 */
	public static byte[] make_order(int rw_type, int type, int from, int length,
			byte[] data) {
		Random r = new Random();
		byte[] tmpR = new byte[] { (byte) r.nextInt(), (byte) r.nextInt() };
		byte[] result = new byte[0];
		result = arraycat(result, new byte[] { RW_TYPE[rw_type] });
		result = arraycat(result, new byte[] { TYPE[type] });
		if (from == 88) {
			result = arraycat(result, new byte[] { (byte) 136 });
		} else if (from == 99) {
				result=arraycat(result, new byte[] { (byte) 153 });
		} else {
			result = arraycat(result, new byte[] { LIGHT[from] });
		}
		result = arraycat(result, new byte[] { LENGTH[length] });
		if (rw_type == 1) {
			result = arraycat(result, data);
		}
		Log.i(TAG, "orderbefore: " + byte2hex(result));
		// Each body byte gets tmpR[0] added and is then XORed with tmpR[1], keeping the low 8
		// bits; for example, 0x03 plus 0xFE gives 0x01 before the XOR. The two mask bytes are sent
		// unmasked just before the body.
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((result[i] + tmpR[0]) % 256);
			result[i] = (byte) (result[i] ^ tmpR[1]);
		}
		result = arraycat(tmpR, result);

		// The CRC covers the header, the mask bytes and the masked body, and is appended last.
		result = arraycat(getOrderHead((byte) 90), result);
		result = arraycat(result, getCRC(result));
		
		return result;
	}	

	
	/**
	 * Builds the same frame without data; here only 88 gets a fixed byte, and 99 goes to LIGHT
	 * like any other index.
	 */
	public static byte[] make_order(int rw_type, int type, int from, int length) {
		Random r = new Random();
		byte[] tmpR = new byte[] { (byte) r.nextInt(), (byte) r.nextInt() };
		byte[] result = new byte[0];
		result = arraycat(result, new byte[] { RW_TYPE[rw_type] });
		result = arraycat(result, new byte[] { TYPE[type] });
		// 88 bypasses LIGHT and sends 0x88 (136), as in the full form.
		if (from == 88) {
			result = arraycat(result, new byte[] { (byte) 136 });
		} else {
			result = arraycat(result, new byte[] { LIGHT[from] });
		}
		result = arraycat(result, new byte[] { LENGTH[length] });
		Log.i(TAG, "orderbefore: " + byte2hex(result));
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((result[i] + tmpR[0]) % 256);
			result[i] = (byte) (result[i] ^ tmpR[1]);
		}
		result = arraycat(tmpR, result);
		result = arraycat(getOrderHead((byte) 90), result);
		result = arraycat(result, getCRC(result));		

		return result;
	}

	/**
	 * Type 90 gives the 9-byte send header (feature code, version, local MAC); any other value
	 * gives a 3-byte receive header without the MAC.
	 */
	public static byte[] getOrderHead(byte type) {
		byte[] result = new byte[0];
		if (type == (byte) 90) {
			result = arraycat(result, SEND_FEATURE_CODE);
			result = arraycat(result, VERSION_CODE);
			result = arraycat(result, BLUETOOTH_MAC);
		} else {
			result = arraycat(result, RECEIVE_FEATURE_CODE);
			result = arraycat(result, VERSION_CODE);
		}

		return result;
	}

	/**
	 * Reflected CRC-16 with polynomial 0xA001 and start value 0xFFFF, returned low byte first.
	 */
	public static byte[] getCRC(byte[] buf) {
		byte[] result = new byte[2];

		int crc = 0xffff;
		for (int i = 0; i < buf.length; i++) {
			int c = buf[i] & 0x000000ff;
			crc = crc ^ c;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x1) != 0) {
					crc = (crc >> 1) ^ 0xa001;
				} else
					crc = crc >> 1;
			}
		}

		result[0] = (byte) (crc & 0x000000ff);
		result[1] = (byte) ((crc >> 8) & 0x000000ff);

		return result;

	}

	/**
	 * Null counts as empty. When both inputs are empty, the result is null rather than an empty
	 * array.
	 */
	public static byte[] arraycat(byte[] buf1, byte[] buf2) {
		byte[] bufret = null;
		int len_1 = 0;
		int len_2 = 0;
		if (buf1 != null)
			len_1 = buf1.length;
		if (buf2 != null)
			len_2 = buf2.length;
		if (len_1 + len_2 > 0)
			bufret = new byte[len_1 + len_2];
		if (len_1 > 0)
			System.arraycopy(buf1, 0, bufret, 0, len_1);
		if (len_2 > 0)
			System.arraycopy(buf2, 0, bufret, len_1, len_2);
		return bufret;
	}

	/**
	 * Returns an empty array when to comes before from, or when either bound is past the end of
	 * original.
	 */
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int newLength = to - from;
		if (newLength < 0 || to > original.length || from > original.length) {
			return new byte[0];
		}
		byte[] result = new byte[newLength];
		System.arraycopy(original, from, result, 0,
				Math.min(original.length - from, newLength));
		return result;
	}
	
	
	/**
	 * Parses each colon-separated hex pair of the adapter's address into one byte, in order.
	 */
	public static byte[] getMacWithByte(){
		String mac=BluetoothAdapter.getDefaultAdapter().getAddress();
		byte[] result=new byte[6];
		String[] tmpMac=mac.split(":");
		for(int i=0;i<tmpMac.length;i++){
			int value=Integer.parseInt(tmpMac[i], 16);
			result[i]=(byte)value;
		}
		return result;
	}
	
	
	/**
	 * Writes each byte as two lowercase hex digits preceded by a space, and stops at the first
	 * zero byte, so nothing after it is shown.
	 */
	public static String byte2hex(byte[] buffer) {
		String h = "";

		for (int i = 0; i < buffer.length; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			if(temp.equals("00")){
				break;
			}
			h = h + " " + temp;
		}

		return h;

	}
}
