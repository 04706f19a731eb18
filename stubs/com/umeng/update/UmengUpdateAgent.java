/*
 * Stand-in for the app-update service of com.umeng.update, which can't be had here.
 * It never finds an update, so nothing is offered or downloaded.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
