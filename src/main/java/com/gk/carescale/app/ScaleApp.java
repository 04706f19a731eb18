/*
 * Holds process-wide mutable state as public static fields shared across the app: cached user and
 * record lists, the selected user id, the paired device's address and name, and the latest decoded
 * scale reading in msc.
 */
package com.gk.carescale.app;

import android.app.Application;

import com.gk.carescale.data.BtData;
import com.gk.carescale.data.RecordData;
import com.gk.carescale.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class ScaleApp extends Application {

	public static final boolean D = true;

	public static List<UserInfoData> datas = new ArrayList<UserInfoData>();

	public static UserInfoData defaultUser = new UserInfoData();

	/**
	 * -1 means no user is selected; PreferencesAction loads and saves this value.
	 */
	public static int nowUserID = -1;

	public static List<RecordData> rdatas = new ArrayList<RecordData>();

	public static RecordData defaultRecord = new RecordData();

	public static String target_mac;

	public static String target_name;

	public static boolean BT_OPEN = true;
	
	public static int to_del_id;
	
	public static BtData msc = new BtData();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
