/*
 * Mirrors three ScaleApp static fields (target_mac, target_name, nowUserID) into the private
 * preferences file "bt": initSharedData loads them, falling back to an empty string and -1 when a
 * key is absent, and commitSharedData writes the current values back synchronously.
 */
package com.gk.carescale.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesAction {

	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	/**
	 * 从配置文件中读出
	 * @param context
	 */
	public static void initSharedData(Context context) {
		sharedPreferences = context.getSharedPreferences("bt", Context.MODE_PRIVATE);
		ScaleApp.target_mac = sharedPreferences.getString("target_mac", "");//第二个参数为配置项不存在时的默认值
		ScaleApp.target_name = sharedPreferences.getString("target_name", "");
		ScaleApp.nowUserID = sharedPreferences.getInt("nowUserID", -1);
	}
	/**
	 * 保存到配置文件中
	 * @param context
	 */
	public static  void commitSharedData(Context context){
		// The preferences are fetched again here rather than reusing the static field, so saving
		// works even if initSharedData never ran.
		sharedPreferences = context.getSharedPreferences("bt", Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		    editor.putString("target_mac", ScaleApp.target_mac);
		    editor.putString("target_name", ScaleApp.target_name);
		    editor.putInt("nowUserID", ScaleApp.nowUserID);
	
		    editor.commit();
	}
}
