/*
 * Sends commands to the Bluetooth service in BlueToothService as in-process LocalBroadcastManager
 * broadcasts. Each command method builds a fresh intent with action GET_FILTER and an int "cmd"
 * extra, which the service's CommandReceiver switches on. The service answers with SET_FILTER
 * broadcasts that carry the STATE_, BT_ and MSG_ codes declared here. The codes only work while
 * they keep the same values as the service's own copies.
 */
package com.gk.own.bluetooth.spp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class BlueToothHelper {
	public static final String EXTRA_DEVICE_NAME="bt_device_name";
	public static final String EXTRA_DEVICE_ADDRESS="bt_device_address";
	public static final int REQUEST_CONNECT_DEVICE=1;
	public static final int REQUEST_ENABLE_BT=2;
	/**
	 * Must equal the action the service's receiver registers for ("bt.get"), or every command goes
	 * unheard.
	 */
	public String GET_FILTER="bt.get";
	/**
	 * Action of the service's outgoing state and data broadcasts.
	 */
	public String SET_FILTER="bt.set";
	Context context;
	private static final String TAG="BlueToothHelper";
	private static final boolean D=true;
	
	public BlueToothHelper(Context me){
		this.context=me;
	}
	
	/**
	 * Link states, sent in the "state" extra of broadcasts whose "msg" is MSG_LINK_STATE.
	 */
	public static final int STATE_NONE=0;      
	public static final int STATE_FAILED=1;     
    public static final int STATE_LOST=2;    
    public static final int STATE_CONNECTING=3;
    public static final int STATE_CONNECTED=4; 
    /**
     * Adapter states, sent in the "state" extra of broadcasts whose "msg" is MSG_BT_STATE.
     */
    public static final int BT_NONE=0;      
	public static final int BT_OFF=1;     
    public static final int BT_OPENING=2;    
    public static final int BT_ON=3;
    /**
     * Values of the "msg" extra that tell which kind of SET_FILTER broadcast arrived.
     */
    public static final int MSG_LINK_STATE=1;
	public static final int MSG_BT_STATE=2;
	public static final int MSG_READ=3;
	public static final int MSG_WRITE=4;
	public static final int MSG_DEVICE_NAME=5;
	public static final int MSG_TOAST=6;
	/**
	 * Values of the "cmd" extra, matched by the cases in the service's CommandReceiver.
	 */
	public static final int CMD_FINISH_SERVICE=1;
	public static final int CMD_BEGIN_LINK=2;
	public static final int CMD_CHANGE_MAC=3;
	public static final int CMD_WRITE_DATA=4;
	public static final int CMD_STOP_LINK=5;
	public static final int CMD_OPEN_BT=6;
	public static final int CMD_CLOSE_BT=7;
	public static final int BT_RESULT_OK=24;
	
	/**
	 * The service clears AUTO_LINK, disables the adapter, drops the link and stops itself.
	 */
	public void finishService(){
		log("finishService()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_FINISH_SERVICE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	/**
	 * The service reloads its config and connects to the stored target MAC, if there is one.
	 */
	public void link(){
		log("link()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_BEGIN_LINK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	public void changeMac(){
		log("changeMacs()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_CHANGE_MAC);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	/**
	 * The service drops the bytes unless its link is in STATE_CONNECTED.
	 */
	public void send(byte[] data){
		log("send()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_WRITE_DATA);
        intent.putExtra("msg", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	/**
	 * Also clears AUTO_LINK in the service, so the keep-alive thread stops relinking.
	 */
	public void stopLink(){
		log("stopLink()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_STOP_LINK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	/**
	 * Also sets AUTO_LINK, so the service relinks once the adapter is on.
	 */
	public void openBT(){
		log("openBT()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_OPEN_BT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	public void closeBT(){
		log("closeBT()");
		Intent intent = new Intent();  
        intent.setAction(GET_FILTER);
        intent.putExtra("cmd",CMD_CLOSE_BT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent); 
	}
	
	public Handler guestHandler;
	
    /**
     * Verbose logging, gated by D.
     */
    void log(String str){
    	if(D){
    		Log.v(TAG,str);
    	}
    }
   
}
