/*
 * Opens base.db for lookups only: onCreate and onUpgrade do nothing, so the geo and citylist
 * tables must already be in the file when query or getCity runs.
 */
package com.obvilix.ctmy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基础数据数据库
 * 
 */
public class BaseDbDataBase extends SQLiteOpenHelper {

	// 数据库名
	private static final String DATABASE_NAME = "base.db";
	private static final int DATABASE_VERSION = 2;
	private Context mCt;
	// 线程锁　
	private final static byte[] writeLock = new byte[0];

	public BaseDbDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCt = context;
	}
	public static String GEOTableName = "geo";
	public static String CITYLISTTableName = "citylist";

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 查询 geo 表
	 * @param selectionArgs
	 * @param columns
	 * @param selection
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String[] columns, String selection, String[] selectionArgs,String groupBy, String having,String orderBy) {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.query(GEOTableName, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * 根据经纬度获取城市信息
	 * @param lon
	 * @param lat
	 * @return
	 */
	public Cursor getCity(String lon, String lat) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Matches cities within 0.1 of the longitude but only 0.01 of the latitude, both
		// exclusive; e.g. lon "116.40" and lat "39.90" match longitude between 116.30 and 116.50
		// and latitude between 39.89 and 39.91. Results are unordered, and the caller closes the
		// cursor.
		return db.query(CITYLISTTableName,
				new String[]{"citycode", "cityname"},
				"abs(longitude-?)<0.1 and abs(latitude-?)<0.01", new String[]{lon, lat}, null, null, null);
	}

}
