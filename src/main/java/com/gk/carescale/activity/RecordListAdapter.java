/*
 * Feeds a list view with the default user's weight records, loaded from the record database when
 * the adapter is built and again after each delete. getView fills a reused row holder with the
 * date, the weight with its unit, the BMI and a BMI band icon. An adapter built with admin true
 * shows a delete button on each row. Confirming the dialog deletes that record, reloads the list
 * and posts NEED_REFRESH to the shared handler so the owning screen can redraw.
 */
package com.gk.carescale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.carescale.R;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.RecordDB_Adapter;
import com.gk.carescale.data.RecordData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordListAdapter extends BaseAdapter{
	
	/**
	 * The message code sent to refreshHandler after a delete; the receiving handler tests for this
	 * value.
	 */
	public static final int NEED_REFRESH = 999;
	/**
	 * Static, so every instance shares the handler last passed to the three-argument constructor;
	 * the two-argument constructor leaves it unchanged.
	 */
	private static Handler refreshHandler;
	/**
	 * Snapshot of ScaleApp.defaultUser's records, replaced as a whole after each delete rather
	 * than edited in place.
	 */
	List<RecordData> datas = new ArrayList<RecordData>();
    private LayoutInflater mInflater;
    private Context context;
    private RecordDB_Adapter mAdapter;
    public boolean iSadmin;
    
    /**
     * The database is opened only for the query and closed right after. ScaleApp.defaultUser must
     * already be set, since its _id is read here.
     */
    public RecordListAdapter(Context context,Boolean admin) {
        this.context = context;
        this.iSadmin = admin;
        mAdapter = new RecordDB_Adapter(context);
		mAdapter.open();
		datas = mAdapter.getUserRecord(ScaleApp.defaultUser._id);
		mAdapter.close();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
 /**
  * admin user, need edit delete etc btn.
  */   
    public RecordListAdapter(Context context,Boolean admin,Handler refreshHandler) {
        this.context = context;
        this.iSadmin = admin;
        RecordListAdapter.refreshHandler = refreshHandler;
        mAdapter = new RecordDB_Adapter(context);
		mAdapter.open();
		datas = mAdapter.getUserRecord(ScaleApp.defaultUser._id);
		mAdapter.close();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
      
    @Override
    public int getCount() {
        return  datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record; a caller that needs the record must index
        // datas.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }   
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
        GridHolder holder;
        
        // Rows are inflated once and their child views cached in a GridHolder tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.record_item, null);
            holder = new GridHolder();
            
            holder.re_time_text = (TextView) convertView
                    .findViewById(R.id.re_time_text);
            holder.re_weight_text = (TextView) convertView
                    .findViewById(R.id.re_weight_text);
            holder.re_bmi_text = (TextView) convertView
                    .findViewById(R.id.re_bmi_text);
            holder.bmi_type_img = (ImageView) convertView
                    .findViewById(R.id.bmi_type_img);
            holder.del_btn = (ImageButton) convertView
                    .findViewById(R.id.re_del_btn);
            
            convertView.setTag(holder);   
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        
        // Every field is rewritten on each call because a recycled row still shows the previous
        // record's values.
        holder.bmi = datas.get(position).bmi;
        Date date = new Date(datas.get(position).time);
        holder.re_time_text.setText(formatDate(date));
        // "##0.0" always keeps one decimal: 72 formats as "72.0" and 0.4 as "0.4". The unit is
        // appended with no space.
        holder.re_weight_text.setText(new DecimalFormat("##0.0").format(datas.get(position).weight)+datas.get(position).unit);
        holder.re_bmi_text.setText(new DecimalFormat("##0.0").format(datas.get(position).bmi));
        if (iSadmin) {
        	holder.del_btn.setVisibility(View.VISIBLE);
			// A new listener replaces the one from the row's earlier use, so the captured position
			// matches the record now shown.
			holder.del_btn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(context);
		            builder.setMessage(R.string.sure_del)
		                   .setCancelable(false)
		                   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                    	   // position was captured when the row was bound, but datas is
		                    	   // read only when the user confirms.
		                    	   int target_id = datas.get(position)._id;
		                	       mAdapter = new RecordDB_Adapter(context);
		                	       mAdapter.open();
		                	       mAdapter.delete(target_id);
		                	       // datas now holds the fresh list, but the adapter is not
		                	       // notified here; the redraw relies on the handler message
		                	       // below.
		                	       datas = mAdapter.getUserRecord(ScaleApp.defaultUser._id);
		                	       mAdapter.close();
		                	       Message message = Message.obtain(refreshHandler, NEED_REFRESH);
		                	       refreshHandler.sendMessage(message); 
		                	              
		                       }
		                   })
		                   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                           // Resets the shared pending-delete id; the confirm path does
		                           // not read it.
		                           ScaleApp.to_del_id = -1;
		                           dialog.cancel();
		                       }
		                   });
		            AlertDialog alert = builder.create();
		            alert.show();
		        }
			});
        }else{
        	holder.del_btn.setVisibility(View.GONE);
        }
        // Bands: zero or below and anything under 18.5 show bmi_down, 18.5 up to under 24 show
        // bmi_ok, 24 up to under 27 show bmi_up, and 27 or more show bmi_fat. For example, 23.9
        // gives bmi_ok and 24.0 gives bmi_up.
        if(holder.bmi <= 0.0){
        	holder.bmi_type_img.setImageResource(R.drawable.bmi_down);
        }else if(holder.bmi < 18.5){
        	holder.bmi_type_img.setImageResource(R.drawable.bmi_down);
        }else if(holder.bmi < 24.0){
        	holder.bmi_type_img.setImageResource(R.drawable.bmi_ok);
        }else if(holder.bmi < 27){
        	holder.bmi_type_img.setImageResource(R.drawable.bmi_up);
        }else{
        	holder.bmi_type_img.setImageResource(R.drawable.bmi_fat);
        }        
        
        return convertView;
    }
    /**
     * Caches one row's child views; bmi holds the value last bound, which picks the icon.
     */
    private class GridHolder {
        ImageView bmi_type_img;
        TextView re_time_text;
        TextView re_weight_text;
        TextView re_bmi_text;
        ImageButton del_btn;        
		double bmi = 0.0;
    }   
    
	/**
	 * Keeps only the day, so two records from the same day show the same text. A new formatter is
	 * built on each call.
	 */
	public static String formatDate(Date date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	} 
}
