/*
 * Wraps the RECORD table: the constructor only builds a DatabaseHelper, open must run before any
 * other method to obtain the writable database, and close releases it. Each method maps one
 * RecordData to or from a row through the KEY_ columns, and the list readers copy every cursor row
 * into new objects before closing the cursor.
 */
package com.gk.carescale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理数据库数据,以内部数据表为单位
 *
 */
public class RecordDB_Adapter {
	
	private final Context context;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;
	
	
	public static final String KEY_ID = "_id";
	public static final String KEY_USER ="user";
	public static final String KEY_TIME ="time";
	public static final String KEY_WEIGHT= "weight";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_BMI = "bmi";
	public static final String KEY_STATUS = "status";
	
	private static final String DATABASE_TABLE = "RECORD";
	
	
	public RecordDB_Adapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	/**
	 * Until this runs db is null and every query or write throws NullPointerException; opening may
	 * also create or upgrade the database file.
	 */
	public RecordDB_Adapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}
	public void close() {
		DBHelper.close();
	}
	/**
	 * Returns the new row _id, or -1 if SQLite rejects the row, for instance a null unit or status
	 * in the not-null columns; data._id is neither read nor set.
	 */
	public long insert(RecordData data) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER, data.user);
		initialValues.put(KEY_TIME, data.time);
		initialValues.put(KEY_WEIGHT, data.weight);
		initialValues.put(KEY_UNIT, data.unit);
		initialValues.put(KEY_BMI, data.bmi);
		initialValues.put(KEY_STATUS, data.status);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	/**
	 * Returns the number of rows removed, 0 when no record has that id.
	 */
	public int delete(int id) {
		return db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[] { id + "" });
	}
	/**
	 * Removes every record whose user column matches; deleting a USERINFO row does not do this on
	 * its own.
	 */
	public int deleteUserRecord(int user) {
		return db.delete(DATABASE_TABLE, KEY_USER + "=?", new String[] { user + "" });
	}
	/**
	 * Matches on data._id and overwrites all six columns, so a RecordData built with the
	 * six-argument constructor (_id 0) matches no autoincrement row and returns 0.
	 */
	public int update(RecordData data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER, data.user);
		initialValues.put(KEY_TIME, data.time);
		initialValues.put(KEY_WEIGHT, data.weight);
		initialValues.put(KEY_UNIT, data.unit);
		initialValues.put(KEY_BMI, data.bmi);
		initialValues.put(KEY_STATUS, data.status);
		return db.update(DATABASE_TABLE, initialValues, KEY_ID + "=?", new String[] { data._id + "" });
	}
	/**
	 * Returns the records of all users in insertion order (_id ascending), or an empty list when
	 * the table is empty.
	 */
	public List<RecordData> getAll() {
		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ID,KEY_USER,KEY_TIME,KEY_WEIGHT,KEY_UNIT,KEY_BMI,KEY_STATUS}, null, null, null, null, KEY_ID + " asc");
		List<RecordData> datas = new ArrayList<RecordData>();
		if (cursor.moveToFirst()) {
			do {
				RecordData data = new RecordData();
				data._id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				data.user = cursor.getInt(cursor.getColumnIndex(KEY_USER));
				data.time = cursor.getLong(cursor.getColumnIndex(KEY_TIME));
				data.weight = cursor.getDouble(cursor.getColumnIndex(KEY_WEIGHT));
				data.unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
				data.bmi = cursor.getDouble(cursor.getColumnIndex(KEY_BMI));
				data.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return datas;
	}
	public List<RecordData> getUserRecord(int userno) {
		// The user filter is inlined into the SQL text as an int, and rows come back oldest first
		// by time.
		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ID,KEY_USER,KEY_TIME,KEY_WEIGHT,KEY_UNIT,KEY_BMI,KEY_STATUS}, KEY_USER+"="+userno, null, null, null, KEY_TIME + " asc");
		List<RecordData> datas = new ArrayList<RecordData>();
		if (cursor.moveToFirst()) {
			do {
				RecordData data = new RecordData();
				data._id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				data.user = cursor.getInt(cursor.getColumnIndex(KEY_USER));
				data.time = cursor.getLong(cursor.getColumnIndex(KEY_TIME));
				data.weight = cursor.getDouble(cursor.getColumnIndex(KEY_WEIGHT));
				data.unit = cursor.getString(cursor.getColumnIndex(KEY_UNIT));
				data.bmi = cursor.getDouble(cursor.getColumnIndex(KEY_BMI));
				data.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
				datas.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Reversed so the caller gets the newest record first: times 100, 200, 300 come out as
		// 300, 200, 100.
		Collections.reverse(datas);
		return datas;
	}
	
	/**
	 * Returns the number of rows removed across all users.
	 */
	public long deleteAll() {
		return db.delete(DATABASE_TABLE, null, null);
	}
}
