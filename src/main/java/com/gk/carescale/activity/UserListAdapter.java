/*
 * Supplies the rows of the user list: one card per user, read from the database when the adapter
 * is built. getView fills each card with the avatar, weight, BMI value, BMI band icon and name,
 * and reuses views through a holder stored in the card's tag. In edit mode each card's delete
 * button asks for confirmation, deletes that user and adjusts ScaleApp.nowUserID. It then posts
 * NEED_REFRESH to a handler kept in a static field, so the owning screen rebuilds the list with a
 * fresh adapter.
 */
package com.gk.carescale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.data.UserInfoData;
import com.gk.own.media.util.BitmapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Snapshot of all users taken in the constructor. It is never reloaded, so any change needs a
     * new adapter.
     */
    List<UserInfoData> datas = new ArrayList<UserInfoData>();
    public boolean iSadmin;
    private UserInfoDB_Adapter mAdapter;
    public static final int NEED_REFRESH = 999;
    /**
     * Static, so it outlives each adapter. The two-argument constructor leaves in place the
     * handler set by an earlier three-argument call.
     */
    private static Handler rfh = null;
    private Context context;

    /**
     * Reads all users once, opening the database before getAll and closing it after.
     */
    public UserListAdapter(Context context, Boolean admin) {
        this.context = context;
        iSadmin = admin;
        mAdapter = new UserInfoDB_Adapter(context);
        mAdapter.open();
        datas = mAdapter.getAll();
        mAdapter.close();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public UserListAdapter(Context context, Boolean admin, Handler rfh) {
        this.context = context;
        iSadmin = admin;
        UserListAdapter.rfh = rfh;
        mAdapter = new UserInfoDB_Adapter(context);
        mAdapter.open();
        datas = mAdapter.getAll();
        mAdapter.close();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return datas.size();
    }

    /**
     * Both the item and the id are the position itself, so click listeners also receive the row
     * index as their id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridHolder holder;
        // Only a fresh card is inflated and has its child views looked up. A recycled card reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_card, null);

            holder = new GridHolder();
            holder.gravater_img = (ImageView) convertView.findViewById(R.id.gravater_img);
            holder.bmi_type_img = (ImageView) convertView.findViewById(R.id.bmi_type_img);
            holder.weight_unit = (TextView) convertView.findViewById(R.id.weight_unit);
            holder.weight_text = (TextView) convertView.findViewById(R.id.weight_text);
            holder.bmi_text = (TextView) convertView.findViewById(R.id.bmi_text);
            holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            holder.del_btn = (ImageButton) convertView.findViewById(R.id.del_btn);
            convertView.setTag(holder);

        } else {
            holder = (GridHolder) convertView.getTag();
        }

        //set Bitmap
        if (datas.get(position).pic != null) {
            holder.gravater_img.setImageBitmap(BitmapUtil.getBitmapFromByte(datas.get(position).pic));
        } else {
            holder.gravater_img.setImageResource(R.drawable.gravatar);
        }
        //set View
        holder.weight_unit.setText(datas.get(position).weightUnit);
        // A lastWeight of -1.0 means no weighing yet and is shown as 0. Other values get one
        // decimal place, so 72.46 shows as 72.5.
        if (datas.get(position).lastWeight != -1.0f) {
            holder.weight_text.setText(new DecimalFormat("##0.0").format(datas.get(position).lastWeight));
        } else {
            holder.weight_text.setText("0");
        }
        //set bmi view
        holder.bmi = datas.get(position).get_bmi();
        // A negative BMI shows as 0, while exactly zero passes this test and shows as 0.0.
        if (holder.bmi >= 0.0f) {
            holder.bmi_text.setText(new DecimalFormat("##0.0").format(holder.bmi));
        } else {
            holder.bmi_text.setText("0");
        }
        // An empty name falls back to the default new-user label.
        if (datas.get(position).name.equals("")) {
            holder.name_text.setText(R.string.newuser_name);
        } else {
            holder.name_text.setText(datas.get(position).name);
        }

        if (this.iSadmin) {
            holder.del_btn.setVisibility(View.VISIBLE);

            // A new listener is set on every bind, so a recycled card's button always deletes the
            // position that card now shows.
            holder.del_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.sure_del)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            ScaleApp.to_del_id = position;
                                            if (position != -1) {
                                                // The list index is mapped to the database _id
                                                // through ScaleApp.datas, not through this adapter's
                                                // own datas.
                                                int target_id = ScaleApp.datas.get(position)._id;
                                                mAdapter = new UserInfoDB_Adapter(context);
                                                mAdapter.open();
                                                mAdapter.delete(target_id);
                                                mAdapter.getAlldatas();
                                                mAdapter.close();

                                                // The selected user index is pulled back when it
                                                // falls past the end of the reduced list, or when a
                                                // row before it was deleted.
                                                if (ScaleApp.nowUserID >= ScaleApp.datas.size() || position < ScaleApp.nowUserID) {
                                                    --ScaleApp.nowUserID;

                                                }
                                                ScaleApp.to_del_id = -1;

                                                // This adapter cannot rebuild itself from its old
                                                // snapshot, so it asks the owner's handler for a
                                                // refresh.
                                                Message RF_msg = Message.obtain(rfh,NEED_REFRESH);
                                                rfh.sendMessage(RF_msg);
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ScaleApp.to_del_id = -1;
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            });
        } else {
            holder.del_btn.setVisibility(View.GONE);
        }

        // A BMI at or below zero gets the low icon, the same as a value under 18.5. For example,
        // 25.3 falls in the 24 to 27 band and gets bmi_up.
        if(holder.bmi <= 0.0f)
            holder.bmi_type_img.setImageResource(R.drawable.bmi_down);
        else if(holder.bmi < 18.5)
            //0 < bmi < 18.5
            holder.bmi_type_img.setImageResource(R.drawable.bmi_down);
        else if(holder.bmi  < 24)
            //18.5 <= bmi < 24
            holder.bmi_type_img.setImageResource(R.drawable.bmi_ok);
        else if(holder.bmi < 27)
            //24 <= bmi < 27
            holder.bmi_type_img.setImageResource(R.drawable.bmi_up);
        else
            //27 and up
            holder.bmi_type_img.setImageResource(R.drawable.bmi_fat);


        return convertView;
    }




    private class GridHolder {

        ImageView gravater_img;
        ImageView bmi_type_img;
        TextView weight_unit;
        TextView weight_text;
        TextView bmi_text;
        TextView name_text;
        ImageButton del_btn;
        /**
         * The BMI last bound to this card. It is kept so the icon chosen after the delete-button
         * setup uses the same value as the text.
         */
        double bmi = 0.0f;

    }


}
