package com.gk.carescale.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置管理设置或取得一些常用的参数
 * （默认有些些大而占内存的还得用其它方法来做） 但也要主要使用好频率和读写次数 防无谓浪费系统资源
 */
public class SharedPreferencesHelper {

	SharedPreferences sp;
	SharedPreferences.Editor spe;

	public SharedPreferencesHelper(Context c) {

		// Uses the app's default preferences file, not the "bt" file, so keys here never clash
		// with PreferencesAction's.
		sp = PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * 
	 * @param key 键值
	 * @return 默认值是空字符串
	 */
	public String getStr(String key) {
		return sp.getString(key, "");
	}

	/**
	 * 
	 * @param key 键值
	 * @param val 值
	 */
	public void setStr(String key, String val) {
		// commit blocks until written, so avoid calling this in a tight loop.
		spe = sp.edit();
		spe.putString(key, val);
		spe.commit();
	}
}
