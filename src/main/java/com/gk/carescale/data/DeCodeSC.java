/*
 * Parses one eight-byte scale frame into a BtData: byte 0 holds the length 8, byte 1 the type 1,
 * byte 2 flag bits, bytes 3 to 6 four ASCII digits and byte 7 a checksum. Any other length or type
 * comes back with gooddata false and weight -1.
 */
package com.gk.carescale.data;

import android.util.Log;

import com.gk.own.bluetooth.spp.BlueToothEncode;

public class DeCodeSC {
	private static final String TAG = "DeCodeSC";

	public static BtData decode(byte[] data) {
		BtData resault = new BtData();

		 resault.bmi = -1D;
		 resault.weight = -1;
		 resault.weightunit = "KG";
		 resault.diff = 0D;

		Log.v(TAG, "ReadHEX：" + BlueToothEncode.byte2hex(data));
		// data[0] is read first, so the array must hold at least one byte; passing here with
		// data[0] == 8 means indices 0 to 7 all exist.
		if (data.length < data[0]) {
			Log.e(TAG, "实际长度错误，实际长度为" + data.length);
			resault.gooddata = false;
		} else if (data[0] == 8) {// 如果为体秤数据格式
			if (data[1] == 1) {// 人体秤数据格式
				// getBit halves the signed byte, so a negative flag byte yields entries of 0 or
				// -1: bit[0] == 1 needs a non-negative odd byte, and bit[4] == -1 occurs only for
				// a negative one.
				int bit[] = getBit(data[2]);
				if (bit[0] == 1) {// 数据稳定
						resault.confirmed = true;
						Log.v(TAG, "数据稳定");
				} else {
					resault.confirmed = false;
					Log.v(TAG, "数据不稳定");
				}

				for (int i = 0; i < 8; i++) {
					Log.v(TAG, "bit[ " + i + "] =  " + bit[i]);
				}

				// With bits 1 and 2 both set, the KG default stays.
				if (bit[1] == 0 && bit[2] == 0) {
					resault.weightunit = "KG";
				} else if (bit[1] == 1 && bit[2] == 0) {
					resault.weightunit = "LB";
				} else if (bit[1] == 0 && bit[2] == 1) {
					resault.weightunit = "ST";
				}
				if (bit[4] == -1) {
					resault.lowpower = true;
				}
				Log.v(TAG, "单位为 " + resault.weightunit);
				int line1 = data[3] - 48;
				int line2 = data[4] - 48;
				int line3 = data[5] - 48;
				int line4 = data[6] - 48;

				// 任一位不是数字则数据无效
				if (!zero2nine(line1) || !zero2nine(line2) || !zero2nine(line3) || !zero2nine(line4)) {
					resault.gooddata = false;
				}

				// In ST, digits 1,1,0,5 give 11*14 + 5 = 159 while weightunit stays ST; in KG or
				// LB, digits 0,7,2,5 give 72.5.
				if (resault.weightunit.equals("ST")) {
					resault.weight = (data[3] - 48) * 10 + (data[4] - 48);
					resault.weight = resault.weight * 14 + (data[5] - 48) * 10 + (data[6] - 48);
				} else {
					resault.weight = (data[3] - 48) * 100 + (data[4] - 48) * 10 + (data[5] - 48)
							+ (data[6] - 48) / 10.0;
				}
				 Log.v(TAG, "数据为 " + resault.weight);
				if (bit[3] == 1) {
					resault.weight = -2;
				}
				byte sum = 0x00;

				for (int i = 0; i < 7; i++) {
					sum = (byte) (data[i] + sum);
				}
				// The checksum is the low byte of the sum of bytes 0 to 6; a mismatch is only
				// logged.
				if (data[7] != sum) {
					Log.e(TAG, "数据校验错误，实际和为" + sum + "而data[7]为" + data[7]);
				}
				return resault;
			} else {
				Log.e(TAG, "非人体秤，现类型为：" + data[0]);
			}
		} else {
			Log.e(TAG, "数据长度错误，现长度为" + data[0]);
		}
		resault.gooddata = false;
		return resault;
	}

	public static boolean zero2nine(int more) {
		if (0 <= more && more <= 9) {
			return true;
		}
		return false;
	}

	public static int[] getBit(byte data) {
		int[] ans = new int[8];
		for (int i = 0; i < 8; i++) {
			ans[i] = data % 2;
			data = (byte) (data / 2);
		}
		return ans;
	}

	public static boolean bitIsTrue(byte b, int bit) {
		int nb = b & 0xff;
		return ((nb >> bit) & 1) == 1;
	}

}
