/*
 * Lists the stored users on an edit screen and lets each one be opened for editing or deleted.
 * onCreate builds a BounceListView backed by UserListAdapter and wires the tap, long-press and
 * delete paths. Each confirmed deletion removes the database row, adjusts the shared
 * ScaleApp.nowUserID and ScaleApp.to_del_id, then calls updateView to rebuild the list. The
 * adapter posts NEED_REFRESH to RFHandler after its own row deletions, and returning from
 * NewUserActivity also rebuilds the list. Shared preference data is committed in finish.
 */
package com.gk.carescale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gk.carescale.R;
import com.gk.carescale.app.PreferencesAction;
import com.gk.carescale.app.ScaleApp;
import com.gk.carescale.data.UserInfoDB_Adapter;
import com.gk.carescale.template.BaseActivity;
import com.gk.own.template.BounceListView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserAdminActivity extends BaseActivity {

    public BounceListView mlist;
    /**
     * Edit mode flag. It starts false in onCreate and is flipped by the edit button, and it
     * decides whether rows show a delete button.
     */
    public Boolean iSadmin;
    public LinearLayout adminlayout;
    public UserListAdapter myAdapter;
    /**
     * Holds the same value as UserListAdapter.NEED_REFRESH, because the adapter posts its own
     * constant to RFHandler.
     */
    public static final int NEED_REFRESH = 999;
    /**
     * Static database helper. Each confirmed delete replaces it with a fresh instance that is
     * opened and closed around the delete.
     */
    public static UserInfoDB_Adapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets arial.ttf as the default font, which the Calligraphy wrapper installed in
        // attachBaseContext applies to inflated text.
        CalligraphyConfig.initDefault("arial.ttf");
        setContentView(R.layout.activity_useradmin);
        // The volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        iSadmin = false;
        adminlayout = (LinearLayout) findViewById(R.id.u_admin_layout);
        mlist = new BounceListView(this);
        // RFHandler is a field initializer, so it already exists at this point. The adapter keeps
        // it in a static field and uses it to ask for a refresh after deleting from a row.
        myAdapter = new UserListAdapter(this, iSadmin, RFHandler);
        mlist.setAdapter(myAdapter);
        adminlayout.addView(mlist);
        mlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The result is set before any user action, so the caller gets RESULT_OK however the
        // screen is closed.
        setResult(RESULT_OK);

        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i("log:position", String.valueOf(position));
                Log.i("log:id", String.valueOf(id));

                // The tapped row index serves both as the pending delete target and as edit_id.
                // Both are list positions, not database ids.
                ScaleApp.to_del_id = position;
                Bundle newUserBundle = new Bundle();
                newUserBundle.putInt("edit_id", position);

                // Uses request code 0. onActivityResult ignores the code and the result and simply
                // rebuilds the list.
                startActivityForResult(new Intent().setClass(UserAdminActivity.this, NewUserActivity.class).putExtras(newUserBundle), 0);
                overridePendingTransition(R.anim.slide_in_up, R.anim.no_slide);

                // parent.findViewById returns the first view with this id among the list rows, so
                // this hooks that one row's delete button. Its confirmation deletes whatever index
                // to_del_id holds at that moment.
                ImageButton del_btn = (ImageButton) parent.findViewById(R.id.del_btn);
                del_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(UserAdminActivity.this);
                        builder.setMessage(R.string.sure_del)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                // Both dialog buttons reset to_del_id to -1, so a
                                                // confirmation with no pending target does nothing.
                                                if (ScaleApp.to_del_id != -1) {
                                                    // The row index is mapped to the database _id
                                                    // through ScaleApp.datas, which relies on that list
                                                    // having the same order as the rows.
                                                    int target_id = ScaleApp.datas.get(ScaleApp.to_del_id)._id;
                                                    mAdapter = new UserInfoDB_Adapter(UserAdminActivity.this);
                                                    mAdapter.open();
                                                    mAdapter.delete(target_id);
                                                    // getAlldatas runs before the size check below,
                                                    // which reads ScaleApp.datas.
                                                    mAdapter.getAlldatas();
                                                    mAdapter.close();

                                                    // The selected user index is kept inside the
                                                    // shrunken list, and on its user when a row before
                                                    // it goes. For example, with 3 users and
                                                    // nowUserID 2, one deletion leaves size 2, so
                                                    // nowUserID drops to 1. Deleting the only user with
                                                    // nowUserID 0 leaves it at -1.
                                                    if (ScaleApp.nowUserID >= ScaleApp.datas.size() || ScaleApp.to_del_id < ScaleApp.nowUserID) {
                                                        --ScaleApp.nowUserID;

                                                    }
                                                    ScaleApp.to_del_id = -1;
                                                    updateView();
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

            }
        });

        // Long-press is a delete path that also works outside edit mode. It confirms with
        // hard-coded English text instead of string resources.
        mlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Log.i("LongClick:position", String.valueOf(position));
                Log.i("LongClick:id", String.valueOf(id));

                ScaleApp.to_del_id = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(UserAdminActivity.this);
                builder.setMessage("Are you sure del this?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        if (ScaleApp.to_del_id != -1) {
                                            int target_id = ScaleApp.datas.get(ScaleApp.to_del_id)._id;
                                            mAdapter = new UserInfoDB_Adapter(UserAdminActivity.this);
                                            mAdapter.open();
                                            mAdapter.delete(target_id);
                                            mAdapter.getAlldatas();
                                            mAdapter.close();

                                            // Same index adjustment as in the tap path. For
                                            // example, with 4 users and nowUserID 2, deleting row
                                            // 0 leaves size 3, and nowUserID moves to 1 so it
                                            // stays on the same user.
                                            if (ScaleApp.nowUserID >= ScaleApp.datas.size() || ScaleApp.to_del_id < ScaleApp.nowUserID) {
                                                --ScaleApp.nowUserID;

                                            }
                                            ScaleApp.to_del_id = -1;
                                            updateView();
                                        }

                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ScaleApp.to_del_id = -1;
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long-press, so onItemClick does not also open the
                // edit screen.
                return true;
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fonts to the views inflated for this
        // activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public void init_basedata() {
        PreferencesAction.initSharedData(this);
    }

    public void updateView() {
        // The list view is detached and added back with a new adapter, which reads all users from
        // the database again. The two-argument constructor keeps the handler that an earlier
        // adapter stored statically.
        adminlayout.removeAllViews();
        myAdapter = new UserListAdapter(this, iSadmin);
        mlist.setAdapter(myAdapter);
        adminlayout.addView(mlist);
    }

    @Override
    public void finish() {
        // Shared data is committed before the activity is torn down. The slide-out animation is
        // set after super.finish so it replaces the default exit transition.
        PreferencesAction.commitSharedData(this);
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_down);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateView();
    }


    /**
     * Dispatches by view id to the back and edit buttons. Any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.admin_back_btn:
                finish();
                break;
            case R.id.admin_edit_btn:
                // Toggling edit mode swaps the icon between save and edit, then rebuilds the list
                // so rows show or hide their delete buttons.
                iSadmin = !iSadmin;
                ImageButton admin_edit_btn = (ImageButton) findViewById(R.id.admin_edit_btn);
                if (iSadmin) {
                    admin_edit_btn
                            .setImageResource(R.drawable.save_bg);

                } else {
                    admin_edit_btn
                            .setImageResource(R.drawable.edit_btn_bg);
                }
                updateView();
                break;

            default:
                break;


        }
    }

    /**
     * Created during construction on the activity's thread, so updateView runs there even when the
     * message is posted by the adapter.
     */
    Handler RFHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEED_REFRESH:
                    updateView();
                    break;
            }
        }
    };

}
