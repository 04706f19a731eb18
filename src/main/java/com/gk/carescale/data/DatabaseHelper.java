/*
 * Creates and versions the SQLite database carescale with two tables, USERINFO for user profiles
 * and RECORD for weight measurements, taking column names from the two adapter classes so the
 * schema and their queries use the same keys. Each adapter builds its own instance and gets the
 * database through it, while the two static helpers insert one row into either table on a handle
 * the caller already holds.
 */
package com.gk.carescale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "carescale";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables with all
	 * their rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement 数据表建表sql
	private static final String DATABASE_CREATE_TABLE_USERINFO = "create table " + "USERINFO" + " ("
			+ UserInfoDB_Adapter.KEY_ID + " integer primary key autoincrement, " + UserInfoDB_Adapter.KEY_NAME + " text not null, "
			+ UserInfoDB_Adapter.KEY_PIC + " BLOB , " + UserInfoDB_Adapter.KEY_SEX + " text not null, "
			+ UserInfoDB_Adapter.KEY_BIRTHYEAR + " integer not null," + UserInfoDB_Adapter.KEY_BIRTHMONTH + " integer not null, "
			+ UserInfoDB_Adapter.KEY_HEIGHT + " integer not null, " + UserInfoDB_Adapter.KEY_HEIGHTUNIT
			+ " text not null, " + UserInfoDB_Adapter.KEY_LASTWEIGHT + " real not null," + UserInfoDB_Adapter.KEY_WEIGHTUNIT
			+ " text not null, " + UserInfoDB_Adapter.KEY_TARGET + " real not null, " + UserInfoDB_Adapter.KEY_OTHER + " text);";
	
	/**
	 * RECORD.user holds a USERINFO _id but has no foreign-key clause, so removing a user leaves
	 * their records in place. The time column defaults to CURRENT_TIMESTAMP, but both insert paths
	 * here always put an explicit time.
	 */
	private static final String DATABASE_CREATE_TABLE_RECORD = "create table " + "RECORD" + " ("
			+ RecordDB_Adapter.KEY_ID + " integer primary key autoincrement, " + RecordDB_Adapter.KEY_USER + " integer not null, "
			+ RecordDB_Adapter.KEY_TIME + " long DEFAULT CURRENT_TIMESTAMP not null, " + RecordDB_Adapter.KEY_WEIGHT + " real not null, "
			+ RecordDB_Adapter.KEY_UNIT + " text not null, "+ RecordDB_Adapter.KEY_BMI + " real not null, " + RecordDB_Adapter.KEY_STATUS + " text not null);";
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, and onUpgrade
	 * calls it again after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DATABASE_CREATE_TABLE_USERINFO);
		db.execSQL(DATABASE_CREATE_TABLE_RECORD);

	}

	/**
	 * Unlike UserInfoDB_Adapter.insert, every value is stored as given with no defaults, so a null
	 * name, sex or unit breaks a not-null column and SQLiteDatabase.insert returns -1 instead of
	 * throwing.
	 */
	public static void newpeople(SQLiteDatabase db, String name, byte[] pic, String sex, int birthyear, int birthmonth, int height,
			String heightUnit, double lastWeight, String weightUnit, double target, String other) {
		ContentValues cv = new ContentValues();
		cv.put(UserInfoDB_Adapter.KEY_NAME, name);
		cv.put(UserInfoDB_Adapter.KEY_PIC, pic);
		cv.put(UserInfoDB_Adapter.KEY_SEX, sex);
		cv.put(UserInfoDB_Adapter.KEY_BIRTHYEAR, birthyear);
		cv.put(UserInfoDB_Adapter.KEY_BIRTHMONTH, birthmonth);
		cv.put(UserInfoDB_Adapter.KEY_HEIGHT, height);
		cv.put(UserInfoDB_Adapter.KEY_HEIGHTUNIT, heightUnit);
		cv.put(UserInfoDB_Adapter.KEY_LASTWEIGHT, lastWeight);
		cv.put(UserInfoDB_Adapter.KEY_WEIGHTUNIT, weightUnit);
		cv.put(UserInfoDB_Adapter.KEY_TARGET, target);
		cv.put(UserInfoDB_Adapter.KEY_OTHER, other);
		db.insert("USERINFO", null, cv);
	}
	/**
	 * Writes one measurement row; the new row id returned by insert is discarded.
	 */
	public static void newrecord(SQLiteDatabase db, int user, long time, double weight, String unit, double bmi, String status) {
		ContentValues cv = new ContentValues();
		cv.put(RecordDB_Adapter.KEY_USER, user);
		cv.put(RecordDB_Adapter.KEY_TIME, time);
		cv.put(RecordDB_Adapter.KEY_WEIGHT, weight);
		cv.put(RecordDB_Adapter.KEY_UNIT, unit);
		cv.put(RecordDB_Adapter.KEY_BMI, bmi);
		cv.put(RecordDB_Adapter.KEY_STATUS, status);
		db.insert("RECORD", null, cv);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + "USERINFO"); // 如有更新则删除数据表
		db.execSQL("DROP TABLE IF EXISTS " + "RECORD"); // 如有更新则删除数据表
		// The tables are then built again, empty, under the current schema.
		onCreate(db);

	}
}
