/*
 * Keeps one SPP link over an insecure RFCOMM socket to the device whose MAC BlueToothConfig
 * stores, and runs commands that arrive as GET_FILTER broadcasts. State and data go back out as
 * SET_FILTER broadcasts. A connect starts a ConnectThread, and on success connected() hands the
 * socket to a ConnectedThread, which broadcasts what it reads. now_link_id holds the thread id of
 * the current worker, and a worker whose id no longer matches exits without reporting. A
 * keep-alive thread started in onCreate relinks whenever AUTO_LINK is 1 and the link is neither
 * connected nor connecting. linkState and btState are static and change under the service lock.
 */
package com.gk.own.bluetooth.spp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BlueToothService extends Service {
	private static final String TAG="BluetoothService";
	private static final boolean D=true;
	private static final UUID SPP_UUID = UUID.fromString(BlueToothConfig.DEFAULT_UUID);

	private BluetoothAdapter mAdapter;
	private BlueToothConfig btConfig;
	/**
	 * Written through setLinkState, which also broadcasts the new value; read through the
	 * synchronized getter.
	 */
	public static int linkState;
	public static int btState;
	private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    public static final int BT_NONE=0;      
	public static final int BT_OFF=1;     
    public static final int BT_OPENING=2;    
    public static final int BT_ON=3;
    public static final int STATE_NONE=0;      
	public static final int STATE_FAILED=1;     
    public static final int STATE_LOST=2;    
    public static final int STATE_CONNECTING=3;
    public static final int STATE_CONNECTED=4;
    public static final int MSG_LINK_STATE=1;
	public static final int MSG_BT_STATE=2;
	public static final int MSG_READ=3;
	public static final int MSG_WRITE=4;
	public static final int MSG_DEVICE_NAME=5;
	public static final int MSG_TOAST=6;
	public static final String GET_FILTER="bt.get";
	public static final String SET_FILTER="bt.set";
	public static final int CMD_FINISH_SERVICE=1;
	public static final int CMD_BEGIN_LINK=2;
	public static final int CMD_CHANGE_MAC=3;
	public static final int CMD_WRITE_DATA=4;
	public static final int CMD_STOP_LINK=5;
	public static final int CMD_OPEN_BT=6;
	public static final int CMD_CLOSE_BT=7;
	/**
	 * what codes for mybtHandler, separate from the CMD_ values.
	 */
	public static final int NEED_RE_LINK=1;
	public static final int CHANGE_MAC=2;
	
	
	/**
	 * Thread id of the worker that owns the link. It is -1 after stop() or reset(), which matches
	 * no thread, since Java thread ids are positive.
	 */
	private long now_link_id;
	
    private keepliveThread kpt;
    
	
	/**
	 * Built when the service is instantiated, so it runs autoLink or changeLink on that thread's
	 * looper.
	 */
	public Handler mybtHandler= new Handler() {  
        public void handleMessage(Message msg) {   
        switch (msg.what) {  
            case NEED_RE_LINK:  
              autoLink();
              break;
            case CHANGE_MAC:
              changeLink();
        }  
        super.handleMessage(msg);  
        }  
   };  
		
	/**
	 * Returns null, so binding gives no interface; clients start the service and talk to it by
	 * broadcast.
	 */
	public IBinder onBind(Intent intent) {
		btConfig.reload(getApplicationContext());
		return null;
	}
	
	/**
	 * The adapter and config are set before the receiver and keep-alive thread start, because both
	 * read btConfig at once. Setting linkState directly sends no broadcast.
	 */
	public void onCreate(){
		super.onCreate();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	    btConfig= new BlueToothConfig(getApplicationContext());
		btConfig.reload(getApplicationContext());
		setReceiver();
		linkState=STATE_NONE;
		kpt=new keepliveThread();
		kpt.start();
	}
	
	/**
	 * Refreshes btState from the adapter on each start without broadcasting it.
	 */
	public int onStartCommand(Intent intent,int flags,int startId){
		initBtState();
		return super.onStartCommand(intent,flags,startId);
	}
	
	/**
	 * close() only raises a flag, so the keep-alive thread ends after its current sleep. stop()
	 * still broadcasts STATE_NONE before the receiver is removed.
	 */
	public void onDestroy(){
		super.onDestroy();
		kpt.close();
		stop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cmdReceiver);
	}
	
	
	private CommandReceiver cmdReceiver;
	
	public void setReceiver(){
		cmdReceiver=new CommandReceiver();
		IntentFilter intentFilter= new IntentFilter();
		intentFilter.addAction(GET_FILTER);
		LocalBroadcastManager.getInstance(this).registerReceiver(cmdReceiver, intentFilter);
	}
	
	
	/**
	 * A missing or unknown "cmd" (default -1) matches no case and is ignored.
	 */
	private class CommandReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
		    if(intent.getAction().equals(GET_FILTER)){
		    	int cmd=intent.getIntExtra("cmd", -1);
		    	log("got order"+cmd);
		    	switch(cmd){
		    	case CMD_BEGIN_LINK:
		    		log("CMD_BEGIN_LINK");
		    		btConfig.reload(getApplicationContext());
		    		autoLink();
		    		break;
		    	case CMD_FINISH_SERVICE:
		    		// AUTO_LINK is cleared first so the keep-alive thread does not relink while
		    		// the link is being torn down.
		    		btConfig.AUTO_LINK=0;
		    		log("CMD_FINISH_SERVICE");
		    		closeBT();
		    		stop();
		    		stopSelf();
		    		break;
		    	case CMD_CHANGE_MAC:
		    		changeLink();
		    		log("CMD_CHANGE_MAC");
		    		break;
		    	case CMD_WRITE_DATA:
		    		log("CMD_WRITE_DATA");
		    		byte[] msg=intent.getByteArrayExtra("msg");
		    		write(msg);
		    		break;
		    	case CMD_CLOSE_BT:
		    		log("CMD_CLOSE_BT");
		    		closeBT();
		    		break;
		    	case CMD_OPEN_BT:
		    		log("CMD_OPEN_BT");
		    		openBT();
		    		break;
		    	case CMD_STOP_LINK:
		    		btConfig.AUTO_LINK=0;
		    		log("CMD_STOP_LINK");
		    		stop();
		    		break;
		    	}
		    }
		}
	}
	
	
	/**
	 * No adapter on the device gives BT_NONE.
	 */
	private synchronized void initBtState(){
		if(mAdapter==null){
			btState=BT_NONE;
		}else if(mAdapter.isEnabled()){
			btState=BT_ON;
		}else{
			btState=BT_OFF;
		}
	}
	
	private synchronized void setBtState(int state){
		btState=state;
		stateCall(MSG_BT_STATE,state);
		log("BT_now:"+btState);
		return;
	}
	
	private synchronized void setLinkState(int state){
		linkState=state;
		stateCall(MSG_LINK_STATE,state);
		log("state_now:"+linkState);
		return ;
	}
    
    public synchronized int getBtState(){
    	return btState;
    }
    
    public synchronized int getLinkState(){
    	return linkState;
    }
    
    
    /**
     * Cancels both workers, broadcasts STATE_NONE and sets now_link_id to -1, so a worker still
     * running sees a mismatch and stays quiet.
     */
    public synchronized void reset() {
        Log.d(TAG, "reset");
        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;} 
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        setLinkState(STATE_NONE);
        now_link_id=-1;
    }
    
    /**
     * Cancelling closes the old socket, which makes a blocked connect() or read() throw. The 250
     * ms sleep runs while the service lock is held.
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        if (linkState == STATE_CONNECTING){
            if (mConnectThread != null) {mConnectThread.cancel();SystemClock.sleep(250);  mConnectThread = null;}
        }
        if (mConnectedThread != null) {mConnectedThread.cancel();SystemClock.sleep(250);mConnectedThread = null;}
   
        mConnectThread = new ConnectThread(device);
        // The id is set before start(), so the new thread's check in run() sees its own id.
        now_link_id=mConnectThread.getId();
        mConnectThread.start();
        setLinkState(STATE_CONNECTING);//开始链接
    }
    
    /**
     * Called from ConnectThread.run() after the socket connects. It holds the service lock through
     * the sleep and both writes.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice
            device) {
        Log.d(TAG, "connected ");
        
        // ConnectThread clears mConnectThread before calling here, so this cancel does not close
        // the socket being handed over.
        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        
        mConnectedThread = new ConnectedThread(socket);
        // From here the ConnectThread's id no longer matches.
        now_link_id=mConnectedThread.getId();
        mConnectedThread.start();
        
        strCall(MSG_DEVICE_NAME,device.getName());
        // Must come before the writes below: write() returns early unless linkState is
        // STATE_CONNECTED.
        setLinkState(STATE_CONNECTED);//已经链接上
        
        SystemClock.sleep(300);
        
        // With AUTO_SEND 1, an extra frame goes out first. The second frame is always sent and
        // carries AUTO_SEND as its single payload byte.
        if(btConfig.AUTO_SEND==1){
        	write(BlueToothEncode.make_order(1, 11, 1, (byte)0x0));
        }
        
        write(BlueToothEncode.make_order(1, 10, 88,1,new byte[] {(byte)btConfig.AUTO_SEND}));
    }
    
    public synchronized void stop() {
        Log.d(TAG, "stop");
        if (mConnectThread != null) {mConnectThread.cancel();mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel();mConnectedThread = null;}
        setLinkState(STATE_NONE);//停止
        now_link_id=-1;
     }
    
    /**
     * Takes the worker under the lock but writes outside it, so a slow socket write does not block
     * other calls. When not connected, data is dropped and write errors are only logged.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (linkState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }
    
    /**
     * FAILED and LOST are neither CONNECTED nor CONNECTING, so the keep-alive thread retries them
     * while AUTO_LINK is 1.
     */
    private void connectionFailed() {
        setLinkState(STATE_FAILED);
    }

    private void connectionLost() {
        setLinkState(STATE_LOST);
    }
    

    
    /**
     * Keeps the service lock through the 300 ms sleep, so worker callbacks wait meanwhile. An
     * empty target_mac leaves the link idle.
     */
    public synchronized void autoLink(){
    	stop();
    	SystemClock.sleep(300);
    	if(btConfig.target_mac.equals("")){
    		setLinkState(STATE_NONE);
    	}else{
    		connect(mAdapter.getRemoteDevice(btConfig.target_mac));
    		setLinkState(STATE_CONNECTING);//开始链接
    	}
    }
    
    /**
     * Same as autoLink, but the config is reloaded first so a newly stored MAC is used.
     */
    public synchronized void changeLink(){
    	stop();
    	btConfig.reload(getApplicationContext());
    	SystemClock.sleep(300);
    	if(btConfig.target_mac.equals("")){
    		setLinkState(STATE_NONE);
    	}else{
        	connect(mAdapter.getRemoteDevice(btConfig.target_mac));
        	setLinkState(STATE_CONNECTING);//开始链接
    	}
    	
    }
    
    /**
     * Run on its own thread by openBT, since it sleeps between polls.
     */
    Runnable open_bt= new Runnable(){

		@Override
		public void run() {
			// Asks again every 500 ms until the adapter is on, then broadcasts BT_ON. A refused
			// enable() ends the wait with BT_OFF.
			while(!mAdapter.isEnabled() && mAdapter.enable()){
				SystemClock.sleep(500);
			}
			setBtState(mAdapter.isEnabled()?BT_ON:BT_OFF);
		}
	};
    
    
    /**
     * AUTO_LINK is set so the keep-alive thread links to the target once the adapter is on.
     */
    public void openBT(){
    	btConfig.AUTO_LINK=1;
    	setBtState(BT_OPENING);
    	new Thread(open_bt).start();
    }
    
    /**
     * Broadcasts BT_OFF before disabling and leaves the link to the callers, such as
     * CMD_FINISH_SERVICE, which calls stop() next.
     */
    public  void closeBT(){
    	btConfig.AUTO_LINK=0;
    	setBtState(BT_OFF);
    	mAdapter.disable();
    }
    
    
    
	private class keepliveThread extends Thread{
		double time=0.0f;
		/**
		 * volatile so close(), called from onDestroy on another thread, is seen by the loop.
		 */
		volatile boolean closeme=false;
		keepliveThread(){
			super();
			time=0.0f;
		}
		public void run(){
			while(!closeme){
				// Every 500 ms, if the link is neither connected nor connecting, it resets and
				// relinks to target_mac, unless a stop has cleared AUTO_LINK meanwhile. Otherwise
				// it reloads the config about once a second.
				if(btConfig.AUTO_LINK==1 && !btConfig.target_mac.equals("")){
					SystemClock.sleep(500);
					if(getLinkState()!=STATE_CONNECTED && getLinkState()!=STATE_CONNECTING && btConfig.AUTO_LINK==1){
						reset();
						SystemClock.sleep(500);
						autoLink();
						time++;
						log("retry time:"+time);
					}
					time=0;
				}else{
					if(btState!=BT_OFF){
						SystemClock.sleep(1000);
						btConfig.reload(getApplicationContext());
					}
				}	
			}
		
		}
		public void close(){
			closeme=true;
		}
	}

	
	
	/**
	 * The socket is made in the constructor, on the caller's thread inside connect(). Only the
	 * blocking connect() runs on this thread.
	 */
	private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        
        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            // older systems need an explicit bond before an insecure RFCOMM socket
            if (Build.VERSION.SDK_INT < 14 && mmDevice.getBondState() == BluetoothDevice.BOND_NONE){
          	   Method createBondMethod;
				try {
					createBondMethod = BluetoothDevice.class.getMethod("createBond");
	          	   createBondMethod.invoke(mmDevice);
				} catch (Exception e) {
					e.printStackTrace();
				} 
             }
            try {
                tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Socket create() failed", e);
            }
            mmSocket = tmp;
            
        }
        
        public void run() {
            Log.i(TAG, "BEGIN mConnectThread Socket");
            setName("ConnectThread");
            // No socket could be made (Bluetooth is not on yet): that is a failed connection,
            // which the keep-alive thread retries.
            if (mmSocket == null) {
                connectionFailed();
                return;
            }
            // If a newer connect() or a stop() has changed now_link_id before this thread runs, it
            // exits without connecting.
            if(getId()==now_link_id){
                try{
                	// Blocks until the link is up or fails; cancel() closing the socket makes it
                	// throw.
                	mmSocket.connect();
                } catch (IOException e) {
                    try {
                        mmSocket.close();
                        SystemClock.sleep(200);
                    } catch (IOException e2) {
                        Log.e(TAG, "unable to close() socket during connection failure", e2);
                    }
                    // A thread that a newer link or stop() cancelled reports nothing.
                    synchronized (BlueToothService.this) {
                        if (getId() == now_link_id) connectionFailed();
                    }
                    return;
                }
            }else{
            	log(getId()+"号进程已滚蛋");
            	return;
            }
            // Cleared under the lock before connected() so that method does not cancel this thread
            // and close the socket it receives.
            synchronized (BlueToothService.this) {
                mConnectThread = null;
            }
            connected(mmSocket, mmDevice);
        }

        /**
         * A thread whose socket could not be made has nothing to close.
         */
        public void cancel() {
            if (mmSocket == null) {
                return;
            }
            try {
                mmSocket.close();
                SystemClock.sleep(200);
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
	
	/**
	 * Owns a connected socket. run() reads from it on this thread, while write() is called from
	 * other threads through the service's write().
	 */
	private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        
        public ConnectedThread(BluetoothSocket socket) {
            Log.d(TAG, "create ConnectedThread");
            setName("ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }
        
        public void run() {
            Log.i(TAG, "BEGIN mConnectedThread");
            byte[] buffer = new byte[1024];
            
            boolean no_err=true;
            
            // A new link or stop() changes now_link_id, but a read that is already blocked only
            // ends when cancel() closes the socket.
            while (getId()==now_link_id && no_err) {
                try {
                    int bytes = mmInStream.read(buffer);
             
                    // Decodes with the default charset. Each read is broadcast as one MSG_READ,
                    // and a device message may arrive split across reads.
                    String str=new String(buffer, 0, bytes);
                    dataCall(MSG_READ,str);
                    
                    log("read by"+getId());
                    
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                    // Only the live link reports a loss; a read ended by stop() or a newer link
                    // reports nothing.
                    synchronized (BlueToothService.this) {
                        if (getId() == now_link_id) connectionLost();
                    }
                    break;
                }
            }
        }
        
        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                // Echoes what was sent as MSG_WRITE, only after the stream write succeeds.
                dataCall(MSG_WRITE,new String(buffer));
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Closing the socket ends a blocked read in run(), which then reports nothing once
         * now_link_id has moved on.
         */
        public void cancel() {
            try {
                mmSocket.close();
                SystemClock.sleep(200);
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
	
	
	
	 public void log(String str){
	    	if(D){
	    		Log.v(TAG,str);
	    	}
	    }
	 
	 /**
	  * Broadcasts which code in "msg" and the state in the "state" extra.
	  */
	 public void stateCall(int which,int state){
	    	Intent intent= new Intent();
	    	intent.putExtra("msg", which);
	    	intent.putExtra("state", state);
	    	intent.setAction(SET_FILTER);
	    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	    }
	    
	    /**
	     * Same as stateCall, but the payload goes in the "data" extra.
	     */
	    public void dataCall(int which,String data){
	    	Intent intent= new Intent();
	    	intent.putExtra("msg", which);
	    	intent.putExtra("data", data);
	    	intent.setAction(SET_FILTER);
	    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	    }
	    
	   /**
	    * Payload goes in the "str" extra; connected() uses it for the device name.
	    */
	   public void strCall(int which, String data){
		    Intent intent= new Intent();
	    	intent.putExtra("msg", which);
	    	intent.putExtra("str", data);
	    	intent.setAction(SET_FILTER);
	    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	    }
	
}
