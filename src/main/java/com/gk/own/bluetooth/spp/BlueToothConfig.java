/*
 * Keeps the chosen Bluetooth target's name, MAC address and auto-send flag in a private
 * SharedPreferences file. The values are loaded on construction and written back through save
 * followed by reload. Missing keys read as empty strings and 0. AUTO_LINK lives only in memory;
 * save never writes it.
 */
package com.gk.own.bluetooth.spp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

// 保存蓝牙配置信息的类
public class BlueToothConfig {
    public static final String TAG = "BlueToothConfig";
    public static final boolean D = true;
    
    //SPP UUID
    static final String DEFAULT_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    
    public SharedPreferences preferences; 
    public static final String PREFERENCES_NAME="BlueToothConfig"; 
    
    public String target_name;
    public String target_mac;
    public int AUTO_SEND;
    public int AUTO_LINK=1;
    
    
    public BlueToothConfig(Context mContext){
    	preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	target_name = preferences.getString("target_name", "");
    	target_mac = preferences.getString("target_mac", "");
    	AUTO_SEND = preferences.getInt("AUTO_SEND", 0);
    }
    
    /**
     * Persists the given values at once, then reads them back so the fields match what was
     * committed.
     */
    public BlueToothConfig(Context mContext,String target_name,String target_mac,int auto_send){
    	this.target_name=target_name;
    	this.target_mac=target_mac;
    	this.AUTO_SEND=auto_send;
    	save(mContext);
    	reload(mContext);
    }
    
    /**
     * Replaces only the name and MAC; AUTO_SEND keeps its current in-memory value and is written
     * back with them.
     */
    public void setnewTarget(Context mContext,String target_name,String target_mac){
    	this.target_name=target_name;
    	this.target_mac=target_mac;
    	save(mContext);
    	reload(mContext);
    }
    
    
    public void reload(Context context) { 
    	if (D) Log.v(TAG, "reload");
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	target_name = preferences.getString("target_name", "");
    	target_mac = preferences.getString("target_mac", "");
    	AUTO_SEND = preferences.getInt("AUTO_SEND", 0);
     }
    
    /**
     * Rewrites all three keys. commit is synchronous, so a reload that follows sees the new
     * values.
     */
    public void save(Context context) {
    	if (D) Log.v(TAG, "onSave");
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("target_name", target_name);
        editor.putString("target_mac", target_mac);
        editor.putInt("AUTO_SEND", AUTO_SEND);
        editor.commit();
     }
}
