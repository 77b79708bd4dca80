/*
 * Provides one shared SQLite helper for the collect.db file, whose schema is a single table of
 * keywords. getInstance and close keep a usage count, so the helper is closed and the singleton
 * cleared only when calls to close balance calls to getInstance.
 */
package com.obvilix.ctmy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBase extends BaseSqlHelper {

    private static final String DATABASE_NAME = "collect.db";
    private static final int DATABASE_VERSION = 1;
    public static String ResTableName = "table_collect";
    public static String HistoryTableName = "tb_history";
    public static String NewsAccessoryTableName = "news_res_Accessory";

    private static DataBase mDataBase = null;
    /**
     * Incremented by every getInstance call, even when the instance already exists.
     */
    private static int objectCount = 0;

    /**
     * The Context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static synchronized DataBase getInstance(Context context) {
        objectCount++;
        if (mDataBase == null) {
            synchronized (DataBase.class) {
                if (mDataBase == null) {
                    mDataBase = new DataBase(context);
                }
            }
        }
        return mDataBase;
    }

    private DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ct = context;
    }

    Context ct;

    @Override
    public void onCreate(SQLiteDatabase db) {

        String historyres = "CREATE TABLE IF NOT EXISTS " + HistoryTableName + " ([_id] integer PRIMARY KEY AUTOINCREMENT, [keyword] ntext )";

        db.execSQL(historyres);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading discards all stored keywords: the table is dropped and rebuilt empty.
        String sql2 = "drop table " + HistoryTableName;
        db.execSQL(sql2);
        onCreate(db);
}

    // Reference-counted: the shared instance is closed only when the last user releases it
    @Override
    public void close() {
        // The count shares getInstance's lock. After the last close the singleton is cleared, so
        // the next getInstance builds a new helper.
        synchronized (DataBase.class) {
            objectCount--;
            if (objectCount == 0) {
                super.close();
                mDataBase = null;
            }
        }
    }

}
