/*
 * Exposes the tables of the shared BusinessDataBase through Android's content-provider interface,
 * routing each call by matching the request URI to a table. onCreate must run first: it opens the
 * database, builds each public table URI from manifest meta-data, replaces AUTHORITY and only then
 * registers the URI patterns, so the static URIs and the matcher are null before it runs. Each
 * write method picks a table and a URI to notify, runs the write, then calls notifyChange so
 * cursors returned by query, which watch their request URI, can reload. Row-id URIs carry the id
 * in the second path segment.
 */
package com.obvilix.ctmy.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calbedor.tools.android.ManifestMetaData;

public class DZContentProvider extends ContentProvider {
    /**
     * Built in onCreate and shared statically by all instances; every CRUD method consults it
     * first to pick a table.
     */
    static UriMatcher sUriMatcher;
    /**
     * Shared helper obtained in onCreate; all reads and writes in this provider go through it.
     */
    private static BusinessDataBase database;
    /**
     * These table URIs stay null until onCreate builds them from the manifest prefix, so code
     * reading them earlier gets null.
     */
    public static Uri COLUMN_URI = null;
    public static Uri RES_URI = null;
    public static Uri RES_Accessory_URI = null;
    public static Uri RES_Search_URI = null;
    public static Uri RES_Collect_URI = null;
    public static Uri RES_LIST_URI = null;
    public static Uri COLUMN_LIST_URI = null;
    public static Uri ITEM_URI = null;
    public static Uri PUSH_URI = null;

    /**
     * Codes returned by the matcher; each is registered in onCreate and picked up by the switch in
     * the CRUD methods.
     */
    private static final int COLUMN = 1;
    private static final int COLUMN_ID = 2;
    private static final int RES = 3;
    private static final int RES_ID = 4;
    private static final int RES_Accessory = 5;
    private static final int RES_Accessory_ID = 6;
    /**
     * These two codes are registered on the bare SearchTableName and CollectTableName paths, with
     * no trailing id segment.
     */
    private static final int RES_Search_ID = 7;
    private static final int RES_Collect_ID = 8;
    private static final int RES_LIST_COLUMNID=9;
    private static final int COLUMN_LIST_PARENTID =10;
    private static final int ITEM=11;
    private static final int ITEM_ID=12;
    private static final int PUSH=13;
    private static final int PUSH_ID=14;

    /**
     * Fixed middle segments for the list URIs, giving paths such as <res table>/res_list/<number>.
     */
    private static final String RES_LIST = "res_list";
    private static final String COLUMN_LIST = "column_list";
    /**
     * Default value, overwritten in onCreate by the business_provider_author meta-data before any
     * pattern is registered.
     */
    public static String AUTHORITY = "com.obvilix.ctmy.dao";

    /**
     * Appends the id as the last path segment; a table URI plus 5 gives .../<table>/5.
     */
    public static Uri createUri(Uri uri, long id) {
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric id such as "abc"; "42" appends
     * /42.
     */
    public static Uri createUri(Uri uri, String id) {
        return ContentUris.withAppendedId(uri, Long.parseLong(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = sUriMatcher.match(uri);
        Uri notifyUrl = null;
        // An unmatched URI returns -1 with nothing deleted.
        int ret = -1;
        // Stays true for the row tables; the column cases and an unmatched URI clear it, so no
        // change is broadcast for them.
        boolean needNotify = true;
        switch (result) {
            case COLUMN: {
                notifyUrl = COLUMN_URI;
                needNotify = false;
                ret = database.delete(BusinessDataBase.ColumnTableName, selection, selectionArgs);
                break;
            }
            case COLUMN_ID: {
                notifyUrl = COLUMN_URI;
                needNotify = false;
                // Matches "<table>/#": segment 0 is the table name and segment 1 is the row id.
                // For example, ".../<table>/7" gives "7". The column table's key is id, not _id.
                String rowId = uri.getPathSegments().get(1);
                ret = database.delete(BusinessDataBase.ColumnTableName, "id=?", new String[]{rowId});
                break;
            }
            case RES: {
                notifyUrl = RES_URI;
                ret = database.delete(BusinessDataBase.ResTableName, selection, selectionArgs);
                break;
            }
            case RES_ID: {
                notifyUrl = RES_URI;
                // The other tables key their rows on _id; segment 1 is the row id, as in the
                // column case.
                String rowId = uri.getPathSegments().get(1);
                ret = database.delete(BusinessDataBase.ResTableName, "_id=?", new String[]{rowId});
                break;
            }
            case RES_Accessory: {
                notifyUrl = RES_Accessory_URI;
                ret = database.delete(BusinessDataBase.NewsAccessoryTableName, selection, selectionArgs);
                break;
            }
            case RES_Accessory_ID: {
                notifyUrl = RES_Accessory_URI;
                String rowId = uri.getPathSegments().get(1);
                ret = database.delete(BusinessDataBase.NewsAccessoryTableName, "_id=?", new String[]{rowId});
                break;
            }
            case RES_Search_ID: {
                notifyUrl = RES_Search_URI;
                ret = database.delete(BusinessDataBase.SearchTableName, selection, selectionArgs);
                break;
            }
            case RES_Collect_ID:{
                notifyUrl=RES_Collect_URI;
                ret = database.delete(BusinessDataBase.CollectTableName, selection, selectionArgs);
                break;
            }
            case ITEM: {
                notifyUrl = ITEM_URI;
                ret = database.delete(BusinessDataBase.ItemTable, selection, selectionArgs);
                break;
            }
            case ITEM_ID: {
                notifyUrl = ITEM_URI;
                String rowId = uri.getPathSegments().get(1);
                ret = database.delete(BusinessDataBase.ItemTable, "_id=?", new String[]{rowId});
                break;
            }
            case PUSH: {
                notifyUrl = PUSH_URI;
                ret = database.delete(BusinessDataBase.PushTable, selection, selectionArgs);
                break;
            }
            case PUSH_ID: {
                notifyUrl = PUSH_URI;
                String rowId = uri.getPathSegments().get(1);
                ret = database.delete(BusinessDataBase.PushTable, "_id=?", new String[]{rowId});
                break;
            }
            default:
                needNotify = false;
                break;
        }
        // The notification goes to the table URI even for a single-row delete, so observers of the
        // whole table are told.
        if (needNotify) {
            getContext().getContentResolver().notifyChange(notifyUrl, null);
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int result = sUriMatcher.match(uri);
        Uri notifyUrl = null;
        String tableName = null;
        ContentValues values;
        // Copied so the caller's ContentValues is not altered by the provider; null input becomes
        // an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        switch (result) {   //插入不允许插入具体的ID
            // Only the bare table patterns choose a table here; the row-id and list patterns have
            // no case.
            case COLUMN:
                notifyUrl = COLUMN_URI;
                tableName = BusinessDataBase.ColumnTableName;
                break;
            case RES:
                notifyUrl = RES_URI;
                tableName = BusinessDataBase.ResTableName;
                break;
            case RES_Accessory:
                notifyUrl = RES_Accessory_URI;
                tableName = BusinessDataBase.NewsAccessoryTableName;
                break;
            case RES_Search_ID:
                notifyUrl = RES_Search_URI;
                tableName = BusinessDataBase.SearchTableName;
                break;
            case RES_Collect_ID:
                notifyUrl = RES_Collect_URI;
                tableName = BusinessDataBase.CollectTableName;
                break;
            case ITEM:
                notifyUrl = ITEM_URI;
                tableName = BusinessDataBase.ItemTable;
                break;
            case PUSH:
                notifyUrl = PUSH_URI;
                tableName = BusinessDataBase.PushTable;
                break;
            default:
                break;
        }
        long rowId = database.insert(tableName, values);
        // A positive id yields the row URI, so row 8 gives .../<table>/8; any other result ends in
        // SQLException.
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(notifyUrl, rowId);
            getContext().getContentResolver().notifyChange(notifyUrl, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        boolean isReady = true;
        database = BusinessDataBase.getInstance(getContext());
        // Each table URI is the business_provider_uri_head meta-data string with the table name
        // appended directly, so the prefix itself must supply any separating slash.
        RES_Collect_URI= Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.CollectTableName);
        RES_Search_URI= Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.SearchTableName);
        COLUMN_URI = Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.ColumnTableName);
        // List URIs add the fixed list segment; callers append a number to hit the list patterns.
        COLUMN_LIST_URI = Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.ColumnTableName + "/" + COLUMN_LIST);
        RES_URI = Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.ResTableName);
        RES_LIST_URI = Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.ResTableName + "/" + RES_LIST);
        RES_Accessory_URI = Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.NewsAccessoryTableName);
        ITEM_URI=Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.ItemTable);
        PUSH_URI=Uri.parse(ManifestMetaData.getString(getContext(),"business_provider_uri_head") + BusinessDataBase.PushTable);
        // Must come before the addURI calls, which read AUTHORITY; registering earlier would tie
        // the patterns to the default authority.
        AUTHORITY=ManifestMetaData.getString(getContext(),"business_provider_author");
        // NO_MATCH is returned for any URI not registered below, which each switch handles as its
        // default case.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.CollectTableName, RES_Collect_ID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.SearchTableName, RES_Search_ID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ColumnTableName, COLUMN);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ColumnTableName + "/#", COLUMN_ID);
        // The literal list segment never matches '#', which accepts only digits, so
        // .../column_list/3 does not collide with the COLUMN_ID pattern.
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ColumnTableName + "/" + COLUMN_LIST + "/#", COLUMN_LIST_PARENTID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ResTableName, RES);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ResTableName + "/#", RES_ID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ResTableName + "/" +RES_LIST + "/#",RES_LIST_COLUMNID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.NewsAccessoryTableName, RES_Accessory);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.NewsAccessoryTableName + "/#", RES_Accessory_ID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ItemTable, ITEM);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.ItemTable + "/#", ITEM_ID);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.PushTable, PUSH);
        sUriMatcher.addURI(AUTHORITY, BusinessDataBase.PushTable+"/#", PUSH_ID);

        // Returning false marks the provider as failed to start when no database helper was
        // obtained.
        if (database == null) {
            isReady = false;
        }
        return isReady;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Row-id URIs have no case here; list URIs read the same table as the plain ones, and
        // their trailing number is not added to the selection, so the caller's selection decides
        // the rows.
        int result = sUriMatcher.match(uri);
        String tableName = null;
        switch (result) {
            case COLUMN:
                tableName = BusinessDataBase.ColumnTableName;
                break;
            case RES:
                tableName = BusinessDataBase.ResTableName;
                break;
            case RES_Accessory:
                tableName = BusinessDataBase.NewsAccessoryTableName;
                break;
            case RES_Search_ID:
                tableName = BusinessDataBase.SearchTableName;
                break;
            case RES_Collect_ID:
                tableName = BusinessDataBase.CollectTableName;
                break;
            case RES_LIST_COLUMNID:
                tableName = BusinessDataBase.ResTableName;
                break;
            case COLUMN_LIST_PARENTID:
                tableName = BusinessDataBase.ColumnTableName;
                break;
            case ITEM:
                tableName = BusinessDataBase.ItemTable;
                break;
            case PUSH:
                tableName = BusinessDataBase.PushTable;
                break;
            default:
                break;
        }
        // 使用数据库工具查询这个SQL,并将结果放在Cursor里
        Cursor cursor = database.query(tableName, projection, selection, selectionArgs, sortOrder);
        // 设置感应URI
        // 当任何一个对这个URI进行数据改变的操作，这个cursor都应该感应到
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // 将Cursor返回回去
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Unlike insert, the list patterns are accepted here, and for them the request URI itself
        // is the one notified.
        int result = sUriMatcher.match(uri);
        Uri notifyUrl = null;
        String tableName = null;
        BaseSqlHelper db = null;
        switch (result) {
            case COLUMN:
                notifyUrl = COLUMN_URI;
                tableName = BusinessDataBase.ColumnTableName;
                db = database;
                break;
            case RES:
                notifyUrl = RES_URI;
                tableName = BusinessDataBase.ResTableName;
                db = database;
                break;
            case RES_Accessory:
                notifyUrl = RES_Accessory_URI;
                tableName = BusinessDataBase.NewsAccessoryTableName;
                db = database;
                break;
            case RES_Search_ID:
                notifyUrl = RES_Search_URI;
                tableName = BusinessDataBase.SearchTableName;
                db = database;
                break;
            case RES_Collect_ID:
                notifyUrl = RES_Collect_URI;
                tableName = BusinessDataBase.CollectTableName;
                db = database;
                break;
            case RES_LIST_COLUMNID:
                notifyUrl = uri;
                tableName = BusinessDataBase.ResTableName;
                db = database;
                break;
            case COLUMN_LIST_PARENTID:
                notifyUrl = uri;
                tableName = BusinessDataBase.ColumnTableName;
                db = database;
                break;
            case ITEM:
                notifyUrl = ITEM_URI;
                tableName = BusinessDataBase.ItemTable;
                db = database;
                break;
            case PUSH:
                notifyUrl = PUSH_URI;
                tableName = BusinessDataBase.PushTable;
                db = database;
                break;
            default:
                break;
        }
        // All inserts run inside one transaction, so the rows are committed together at
        // endTransaction, and an exception thrown mid-loop rolls all of them back because
        // setTransactionSuccessful is skipped.
        SQLiteDatabase tmpdb = db.getWritableDatabase();
        int numValues=0;
        tmpdb.beginTransaction();
        try {
            // The return is the number of values given, not rows written: SQLiteDatabase.insert
            // reports a failed row as -1 without throwing, so three values with one rejected still
            // return 3.
            numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                tmpdb.insert(tableName, null, values[i]);
            }
            tmpdb.setTransactionSuccessful();
        } finally { // 千万不要忘记贴上finally
            tmpdb.endTransaction();
        }
        //批量添加一下通知
        getContext().getContentResolver().notifyChange(notifyUrl, null);
        return numValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = sUriMatcher.match(uri);
        Uri notifyUrl = null;
        String tableName = null;
        switch (result) {
            // Row-id and bare table patterns share a case, so both notify the table URI.
            case RES:
            case RES_ID:
                notifyUrl = RES_URI;
                tableName = BusinessDataBase.ResTableName;
                break;
            case RES_Accessory:
            case RES_Accessory_ID:
                notifyUrl = RES_Accessory_URI;
                tableName = BusinessDataBase.NewsAccessoryTableName;
                break;
            case RES_Search_ID:
                notifyUrl = RES_Search_URI;
                tableName = BusinessDataBase.SearchTableName;
                break;
            case RES_Collect_ID:
                notifyUrl = RES_Collect_URI;
                tableName = BusinessDataBase.CollectTableName;
                break;
            case COLUMN:
            case COLUMN_ID:
                notifyUrl = COLUMN_URI;
                tableName = BusinessDataBase.ColumnTableName;
                break;
            case ITEM:
            case ITEM_ID:
                notifyUrl = ITEM_URI;
                tableName = BusinessDataBase.ItemTable;
                break;
            case PUSH:
            case PUSH_ID:
                notifyUrl = PUSH_URI;
                tableName = BusinessDataBase.PushTable;
                break;
            default:
                break;
        }
        int ret=-1;
        // With two or more path segments, segment 1 is used as the _id (the column table's id) and
        // the caller's selection is ignored.
        if(uri.getPathSegments().size()>=2) {
            String rowId = uri.getPathSegments().get(1);
            // For .../<column table>/4 the clause becomes id=? with "4"; for .../<res table>/12 it
            // becomes _id=? with "12".
            ret = database.update(tableName, values, result == COLUMN_ID ? "id=?" : "_id=?", new String[]{rowId});
        }else{
            ret = database.update(tableName, values, selection, selectionArgs);
        }
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(notifyUrl, null);
        return ret;
    }
}
