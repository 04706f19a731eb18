/*
 * Shows bonded Bluetooth devices and, after the user taps scan, the devices found by discovery,
 * each in its own list backed by MyAdapter. Broadcasts for a found device and for the end of
 * discovery both reach mReceiver. It appends addresses not seen before and restores the screen
 * when the scan ends. allDevList tracks every address shown, so a device appears only once across
 * both lists. Tapping any row cancels discovery and finishes with BT_RESULT_OK, carrying the
 * device's address and name as extras; leaving any other way returns RESULT_CANCELED.
 */
package com.gk.own.bluetooth.spp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gk.carescale.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists any paired devices and devices detected in the area after discovery.
 * When a device is chosen by the user, the MAC address of the device is sent
 * back to the parent Activity in the result Intent.
 */
public class BlueToothDeviceListActivity extends Activity {
    // Debugging
    private static final String TAG = "BluetoothDeviceListActivity";
    private static final boolean D = true;

    // 返回信息
    public static final int HAVE_DEVICE_RESULT = -1;	//查找到有设备返回值
    public static final int NONE_DEVICE_RESULT = 0;		//没有找到设备返回值
    /**
     * Result code set by the row click listener together with the two EXTRA_DEVICE_ extras;
     * callers must check for this value, not RESULT_OK.
     */
    public static final int BT_RESULT_OK = 24;	//选定了某个设备的返回值
    
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    
    //Intent返回参数
    public static final String EXTRA_DEVICE_ADDRESS = "bt_device_address";
    public static final String EXTRA_DEVICE_NAME = "bt_device_name";
    
    //Intent传入参数
    public static final String EXTRA_FILTER_START = "filter_name_start";
    public static final String EXTRA_FILTER_HAVE = "filter_name_have";
    
    

    // Member fields
    private BluetoothAdapter mBtdAdapter;
    private MyAdapter mPairedDevicesArrayAdapter;
    private MyAdapter mNewDevicesArrayAdapter;


    /**
     * Addresses currently shown in either list. mReceiver uses it to skip repeats, and the scan
     * button removes discovered entries from it.
     */
    public List<String> allDevList = new ArrayList<String>();
    public List<BtDeviceInfo> mPairedDevicesArray=new ArrayList<BtDeviceInfo>();
    public List<BtDeviceInfo> mNewDevicesArray=new ArrayList<BtDeviceInfo>();
    
    /**
     * One list row. rssi is null for bonded devices and holds the signal strength reported with
     * ACTION_FOUND for discovered ones.
     */
    public class BtDeviceInfo{
    	public String name;
    	public String address;
    	public Short rssi;
    	
    	public BtDeviceInfo(String name,String address,Short rssi){
    		this.name=name;
    		this.address=address;
    		this.rssi=rssi;
    	}
    }

    /**
     * Adapter over a caller-owned list. It keeps the list reference, so the activity adds to that
     * list and then calls notifyDataSetChanged. getItem and getItemId return placeholders, and
     * clicks read the row views instead.
     */
    public class MyAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
     	public List<BtDeviceInfo> datas = new ArrayList<BtDeviceInfo>();   
     
        public MyAdapter(Context context,List<BtDeviceInfo> mdatas){
        	mInflater=LayoutInflater.from(context);
        	datas=mdatas;
        }
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(
						R.layout.bt_device_item, null);
				holder.name_text=(TextView) convertView
						.findViewById(R.id.btd_name_text);
				holder.rssi_text=(TextView) convertView
						.findViewById(R.id.btd_rssi_text);
				holder.mac_text=(TextView) convertView
						.findViewById(R.id.btd_mac_text);
				holder.rssi_hint=(TextView) convertView
						.findViewById(R.id.btd_rssi_hint);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name_text.setText(datas.get(position).name);
			holder.mac_text.setText(datas.get(position).address);
			holder.myInfo=datas.get(position);
			if(datas.get(position).rssi!=null){
				holder.rssi_text.setText(datas.get(position).rssi+"");	
			}else{
				holder.rssi_hint.setVisibility(View.GONE);
			}
			return convertView;
		}
		
       
    }
    /**
     * Cached child views of one bt_device_item row, plus the entry it last showed.
     */
    public final class ViewHolder{  
        public TextView name_text;  
        public TextView rssi_text;
        public TextView mac_text;
        public TextView rssi_hint;
        public BtDeviceInfo myInfo;
    }  

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (D)Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature must run before setContentView, so the title bar can show the
        // scanning spinner.
        setContentView(R.layout.bt_device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        mBtdAdapter = BluetoothAdapter.getDefaultAdapter();
        // 已配对设备的列表数据
        mPairedDevicesArrayAdapter = new MyAdapter(this,mPairedDevicesArray);
        // 蓝牙扫描到的列表数据
        mNewDevicesArrayAdapter = new MyAdapter(this,mNewDevicesArray); 

        // 扫描按钮
        Button scanButton = (Button) findViewById(R.id.button_scan);
        // Clearing removes only the discovered addresses from allDevList, so those devices can be
        // listed again. Bonded addresses stay, so bonded devices will not reappear under new
        // devices. The button stays hidden until discovery finishes.
        scanButton.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View v) {
                doDiscovery();

                // Forget the previous results so they can be found again
                for (BtDeviceInfo info : mNewDevicesArray) {
                	allDevList.remove(info.address);
                }
                mNewDevicesArray.clear();              
                mNewDevicesArrayAdapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
            }
        });        
        
        // 已配对设备的列表视图
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // 搜索的列表视图
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Both registrations use the same receiver, which tells the two actions apart by their
        // action strings. The single unregisterReceiver in onDestroy removes both.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtdAdapter.getBondedDevices();


        // If there are paired devices, add each one to the list
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            findViewById(R.id.none_paired_text).setVisibility(View.GONE);
            
            // Bonded entries get a null rssi, and their addresses go into allDevList so discovery
            // does not list them again.
            for (BluetoothDevice device : pairedDevices) {
            	
            	mPairedDevicesArray.add(new BtDeviceInfo(device.getName(),device.getAddress(),null));
            	allDevList.add(device.getAddress());
            }
        } else {
            findViewById(R.id.none_paired_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtdAdapter != null) {
            mBtdAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // Shows the spinner, the scanning title and the new-devices heading. mReceiver resets
        // these on ACTION_DISCOVERY_FINISHED.
        if (D)Log.d(TAG, "doDiscovery()");

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        // Turn on sub-title for new devices
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // 搜索结果为空的提示
        findViewById(R.id.none_found_text).setVisibility(View.GONE);

        // If we're already discovering, stop it
        if (mBtdAdapter.isDiscovering()) {
        	mBtdAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtdAdapter.startDiscovery();
    }

    // 当列表中设备项目点击事件的监听器类 ----
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // Cancels discovery before returning, so no scan keeps running after the pick. Name and
        // address are read back from the tapped row's TextViews, so they are whatever the adapter
        // last bound there.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {       	
        	mBtdAdapter.cancelDiscovery();
            
            // Get the device name and MAC address from the item's views
        	String name =  ((TextView)v.findViewById( R.id.btd_name_text )).getText().toString();
        	String address =  ((TextView)v.findViewById( R.id.btd_mac_text)).getText().toString();
            
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(EXTRA_DEVICE_NAME, name);
            setResult(BT_RESULT_OK, intent);
            finish();
        }
    };

    // 广播接收器(当发现新设备)
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 发现设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	findViewById(R.id.none_paired_text).setVisibility(View.GONE);
            	
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI extra reads as 0. The address check below keeps each device to a
                // single row even when ACTION_FOUND fires more than once for it.
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                
                if(!allDevList.contains(device.getAddress())){
                	mNewDevicesArray.add(new BtDeviceInfo(device.getName(),device.getAddress(),Short.valueOf(rssi)));
                	allDevList.add(device.getAddress());
                	mNewDevicesArrayAdapter.notifyDataSetChanged();  
                }
             } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 全部完成
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                
                // Brings back the scan button, which its click handler hid, and relabels it as
                // rescan.
                findViewById(R.id.button_scan).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.button_scan)).setText(R.string.button_rescan);
                
                // The no-devices text appears only when this scan added nothing to the new list.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    findViewById(R.id.none_found_text).setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
