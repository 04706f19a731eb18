package com.gk.own.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * PNG bytes of the bitmap, as kept in the users table's pic BLOB.
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByte(byte[] temp) {
		return BitmapFactory.decodeByteArray(temp, 0, temp.length);
	}
}
