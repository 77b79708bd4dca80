/*
 * Adds query, insert, update, delete and raw-SQL helpers to SQLiteOpenHelper; each opens the
 * database and first calls waitLock, which polls every 10 ms until the connection reports no lock
 * held by any thread. Only the two doSql methods are also synchronized on the helper object.
 * onCreate and onUpgrade are empty, so subclasses supply the schema.
 */
package com.obvilix.ctmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.tools.android.MyLog;

public class BaseSqlHelper extends SQLiteOpenHelper {

	public BaseSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Loops with no time limit, and an interrupt is only printed, so the wait resumes. Because the
	 * current thread's own lock also keeps the loop going, callers must not hold the database
	 * lock, as inside their own transaction, when calling any helper here.
	 */
	public void waitLock(SQLiteDatabase db) {
		while(db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
			MyLog.d("BaseSqlHelper", "insert === db is locked by other or current threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    public synchronized void doSql(String sql) {
    	SQLiteDatabase database = getWritableDatabase();
    	waitLock(database);
    	database.execSQL(sql);
    }
    
    public synchronized void doSql(String sql, Object[] args) {
    	SQLiteDatabase database = getWritableDatabase();
    	waitLock(database);
    	database.execSQL(sql, args);
    }

    /**
     * Cursor-returning methods leave closing the cursor to the caller; this overload passes no
     * grouping, having or limit.
     */
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = getReadableDatabase();
        waitLock(database);
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }
    
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteDatabase database = getReadableDatabase();
        waitLock(database);
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /**
     * Runs the raw SQL with no bind arguments.
     */
    public Cursor query(String sql) {
        SQLiteDatabase database = getReadableDatabase();
        waitLock(database);
        return database.rawQuery(sql, null);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getWritableDatabase();
        waitLock(database);
        return database.delete(table, selection, selectionArgs);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getWritableDatabase();
        waitLock(database);
        return database.update(table, values, selection, selectionArgs);
    }


    /**
     * Copies initialValues into a new ContentValues before inserting, so the caller's object is
     * not passed to the database, and null becomes an empty set.
     */
    public long insert(String table, ContentValues initialValues) {
        SQLiteDatabase database = getWritableDatabase();
        waitLock(database);

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        return database.insert(table, null, values);
    }
}
