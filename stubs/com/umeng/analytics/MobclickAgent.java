/*
 * Stand-in for the usage-analytics service of com.umeng.analytics, which can't be had here.
 * It records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
