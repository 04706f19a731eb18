/*
 * Wraps the USERINFO table the same way RecordDB_Adapter wraps RECORD: open must run before any
 * call, each method maps UserInfoData fields to columns through the KEY_ names, and close releases
 * the helper. insert substitutes defaults for missing fields while update writes fields as they
 * are, and the two readers build the full user list, one returning it and the other storing it in
 * ScaleApp.datas.
 */
package com.gk.carescale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gk.carescale.app.ScaleApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理数据库数据,以内部数据表为单位
 * 
 */
public class UserInfoDB_Adapter {

	private final Context context;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PIC = "pic";
	public static final String KEY_SEX = "sex";
	public static final String KEY_BIRTHYEAR = "birthyear";
	public static final String KEY_BIRTHMONTH = "birthmonth";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_HEIGHTUNIT = "heightUnit";
	public static final String KEY_LASTWEIGHT = "lastWeight";
	public static final String KEY_WEIGHTUNIT = "weightUnit";
	public static final String KEY_TARGET = "target";
	public static final String KEY_OTHER = "other";

	private static final String DATABASE_TABLE = "USERINFO";

	public UserInfoDB_Adapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * 必须调用此方法才能操作数据库
	 * 
	 * @return
	 * @throws SQLException
	 */
	public UserInfoDB_Adapter open() throws SQLException {
		// Opening may create the file and run DatabaseHelper.onCreate or onUpgrade before db is
		// set.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Closes the helper's database, so open must be called again before further use.
		DBHelper.close();
	}

	/**
	 * 插入，返回序号
	 * @param data
	 * @return _id编号
	 */
	public long insert(UserInfoData data) {
		// Each field is checked so the not-null columns always get a value: null strings become
		// "", "MALE", "CM" or "KG", and missing numbers become -1. For example a user with only a
		// name and height 170 is stored with sex MALE, birthyear -1, heightUnit CM and lastWeight
		// -1.
		ContentValues initialValues = new ContentValues();
		if(data.name != null){
			initialValues.put(KEY_NAME, data.name);
		}else {
			initialValues.put(KEY_NAME, "");
		}
	// A null picture is left out of the values, so the nullable pic column stays NULL.
	if(data.pic != null){
		initialValues.put(KEY_PIC, data.pic);
	}
	if(data.sex!= null ){
		initialValues.put(KEY_SEX, data.sex);
	}else {
		initialValues.put(KEY_SEX, "MALE");
	}
		// Birth year and month treat only 0 as missing, so a negative value is stored as given,
		// while height, weight and target need to be above 0.
		if(data.birthyear != 0){
			initialValues.put(KEY_BIRTHYEAR, data.birthyear);
		}else {
			initialValues.put(KEY_BIRTHYEAR, -1);
		}
		if(data.birthmonth != 0){
			initialValues.put(KEY_BIRTHMONTH, data.birthmonth);
		}else {
			initialValues.put(KEY_BIRTHMONTH, -1);
		}
		if(data.height>0){
			initialValues.put(KEY_HEIGHT, data.height);
		}else {
			initialValues.put(KEY_HEIGHT, -1);
		}
		if(data.heightUnit != null){
			initialValues.put(KEY_HEIGHTUNIT, data.heightUnit);
		}else {
			initialValues.put(KEY_HEIGHTUNIT, "CM");
		}
		if(data.lastWeight>0){
			initialValues.put(KEY_LASTWEIGHT, data.lastWeight);
		}else {
			initialValues.put(KEY_LASTWEIGHT, -1);
		}
		if(data.weightUnit != null){
			initialValues.put(KEY_WEIGHTUNIT, data.weightUnit);
		}else {
			initialValues.put(KEY_WEIGHTUNIT, "KG");
		}
		if(data.target>0){
			initialValues.put(KEY_TARGET, data.target);
		}else {
			initialValues.put(KEY_TARGET, -1);
		}
		// other is nullable and is put as is, even when null.
		initialValues.put(KEY_OTHER, data.other);
		// SQLiteDatabase.insert gives -1 if the row is rejected; data._id is left unchanged.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * 删除
	 * @param id
	 * @return 删除的项数，id为负时返回-1
	 */
	public int delete(int id) {
		// Only the non-negative branch reaches the database, and an id with no row there gives 0.
		if (id>=0){
			return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[] { id + "" });
		}else{
			return -1;
		}
	}

	/**
	 * 改变数据，用data更新_id对应的旧数据
	 * @param data
	 * @return 改变的项数
	 */
	public int update(UserInfoData data) {
		// Unlike insert, no defaults apply: a null pic clears the stored picture, and a null name,
		// sex or unit breaks a not-null column, which makes SQLiteDatabase.update throw
		// SQLiteConstraintException instead of returning a count.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, data.name);
		initialValues.put(KEY_PIC, data.pic);
		initialValues.put(KEY_SEX, data.sex);
		initialValues.put(KEY_BIRTHYEAR, data.birthyear);
		initialValues.put(KEY_BIRTHMONTH, data.birthmonth);
		initialValues.put(KEY_HEIGHT, data.height);
		initialValues.put(KEY_HEIGHTUNIT, data.heightUnit);
		initialValues.put(KEY_LASTWEIGHT, data.lastWeight);
		initialValues.put(KEY_WEIGHTUNIT, data.weightUnit);
		initialValues.put(KEY_TARGET, data.target);
		initialValues.put(KEY_OTHER, data.other);
		return db.update(DATABASE_TABLE, initialValues, KEY_ID + "=?", new String[] { data._id + "" });
	}


	/**
	 * 读出全部用户数据，置入ScaleApp.datas
	 */
	public void getAlldatas() {
		// Passing null as the column list selects every column; each is then read back by name.
		Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ID + " ASC");
		List<UserInfoData> datas = new ArrayList<UserInfoData>();
		if (cursor.moveToFirst()) {
			do {
				UserInfoData data = new UserInfoData();
				data._id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				data.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				data.pic = cursor.getBlob(cursor.getColumnIndex(KEY_PIC));
				data.sex = cursor.getString(cursor.getColumnIndex(KEY_SEX));
				data.birthyear = cursor.getInt(cursor.getColumnIndex(KEY_BIRTHYEAR));
				data.birthmonth = cursor.getInt(cursor.getColumnIndex(KEY_BIRTHMONTH));
				data.height = cursor.getInt(cursor.getColumnIndex(KEY_HEIGHT));
				data.heightUnit = cursor.getString(cursor.getColumnIndex(KEY_HEIGHTUNIT));
				data.lastWeight = cursor.getDouble(cursor.getColumnIndex(KEY_LASTWEIGHT));
				data.weightUnit = cursor.getString(cursor.getColumnIndex(KEY_WEIGHTUNIT));
				data.target = cursor.getDouble(cursor.getColumnIndex(KEY_TARGET));
				data.other = cursor.getString(cursor.getColumnIndex(KEY_OTHER));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		// Replaces the ScaleApp.datas reference with a new list rather than filling the old one,
		// so a list obtained earlier from ScaleApp.datas keeps the previous users.
		ScaleApp.datas = datas;
		cursor.close();
	}
	
	/**
	 * 此方法直接返回数据库内的全部数据，按ID排序
	 * @return
	 */
	public List<UserInfoData> getAll() {
		// Same query and mapping as getAlldatas, but ScaleApp.datas is left untouched.
		Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ID + " ASC");
		List<UserInfoData> datas = new ArrayList<UserInfoData>();
		if (cursor.moveToFirst()) {
			do {
				UserInfoData data = new UserInfoData();
				data._id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				data.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				data.pic = cursor.getBlob(cursor.getColumnIndex(KEY_PIC));
				data.sex = cursor.getString(cursor.getColumnIndex(KEY_SEX));
				data.birthyear = cursor.getInt(cursor.getColumnIndex(KEY_BIRTHYEAR));
				data.birthmonth = cursor.getInt(cursor.getColumnIndex(KEY_BIRTHMONTH));
				data.height = cursor.getInt(cursor.getColumnIndex(KEY_HEIGHT));
				data.heightUnit = cursor.getString(cursor.getColumnIndex(KEY_HEIGHTUNIT));
				data.lastWeight = cursor.getDouble(cursor.getColumnIndex(KEY_LASTWEIGHT));
				data.weightUnit = cursor.getString(cursor.getColumnIndex(KEY_WEIGHTUNIT));
				data.target = cursor.getDouble(cursor.getColumnIndex(KEY_TARGET));
				data.other = cursor.getString(cursor.getColumnIndex(KEY_OTHER));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}

	/**
	 * 清空数据库
	 * @return
	 */
	public long deleteAll() {
		// Removes all users but not their RECORD rows, and returns the number of user rows
		// removed.
		return db.delete(DATABASE_TABLE, null, null);
	}
}
