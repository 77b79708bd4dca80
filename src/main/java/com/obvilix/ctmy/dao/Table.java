/*
 * Contract for objects that create and upgrade their own schema on a supplied database.
 */
package com.obvilix.ctmy.dao;

import android.database.sqlite.SQLiteDatabase;

public interface Table {
	
	public void onCreate(SQLiteDatabase db);
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
