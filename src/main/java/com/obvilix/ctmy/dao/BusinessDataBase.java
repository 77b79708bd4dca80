/*
 * Keeps one shared helper for business.db: getInstance creates it on first use and counts callers,
 * and close only closes the connection and clears the instance once every caller has closed.
 * onCreate builds eight tables for columns, resources, read status, attachments, collections,
 * search results, items and push messages, and onUpgrade drops and rebuilds all of them. On top of
 * the inherited lock-waiting helpers, it adds read-status bookkeeping and an insertOrUpdate upsert
 * guarded by a private lock.
 */
package com.obvilix.ctmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.tools.CommonUtility;

/**
 * 业务数据库
 * 
 */
public class BusinessDataBase extends BaseSqlHelper {

	// 数据库名
	private static final String DATABASE_NAME = "business.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade, which drops and recreates every table, so
	 * stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Public table names, used as the table argument of the inherited helper methods and in the
	 * SQL here.
	 */
	public static String ColumnTableName = "t_columns";
	public static String ResTableName = "t_res";
	public static String NewsReadStatusTableName = "news_read_status";
	public static String NewsAccessoryTableName = "news_res_Accessory";

	public static String CollectTableName = "table_collect";
	public static String SearchTableName = "table_search";
	public static String ItemTable = "t_item";
	public static String PushTable = "t_push";

	/**
	 * Serializes insertOrUpdate's check-then-write, so two callers on the shared instance cannot
	 * both find no row and both insert.
	 */
	private byte[] lock = new byte[0];
	Context ct;

	private static BusinessDataBase mBusinessDataBase = null;

	/**
	 * Number of getInstance calls not yet balanced by close; the database stays open while it is
	 * above zero.
	 */
	private static int objectCount = 0;

	/**
	 * Counts every call, including those that return the existing instance, so each caller must
	 * call close once; only the first call's context is kept. E.g. two getInstance calls and one
	 * close leave the count at 1 and the database open.
	 */
	public static synchronized BusinessDataBase getInstance(Context context) {
		objectCount++;
		if (mBusinessDataBase == null) {
			synchronized(BusinessDataBase.class) {
				if (mBusinessDataBase == null) {
					mBusinessDataBase = new BusinessDataBase(context);
				}
			}
		}
		return mBusinessDataBase;
	}
	
	private BusinessDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ct = context;
	}
	
	/**
	 * IF NOT EXISTS leaves any table already present, and its rows, as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/*------------------------------模块 栏目表---------------------------
		 *
		 */
		String consult = "CREATE TABLE IF NOT EXISTS " +
				ColumnTableName +
				"(id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",Createtime TEXT " +
				",DataUrl TEXT " +
				",Description TEXT " +
				",IsShow TEXT " +
				",MenuCss TEXT " +
				",isZixun TEXT " +
				",MenuName TEXT " +
				",Onsort TEXT " +
				",ParentID INTEGER " +
				",MenuID INTEGER " +
				")";
		db.execSQL(consult);

		/*------------------------------模块 资源表---------------------------
		 *
		 */
		String res = "CREATE TABLE IF NOT EXISTS " +
				ResTableName +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",Source TEXT " +
				",ShortUrl TEXT " +
				",ArtName TEXT " +
				",ArtType TEXT " +
				",Author TEXT " +
				",Description TEXT " +
				",Imgurl TEXT " +
				",PublishDate TEXT " +
				",Lunurl TEXT " +
				",Istop TEXT " +
				",IsOnclick INTEGER " +
				",MenuID INTEGER " +
				",IsCheck INTEGER " +
				",ArtID INTEGER " +
				",ArtCss INTEGER " +
				",type INTEGER," +
				"F_Id ntext," +
				"Counts INTEGER" +
				")";
		db.execSQL(res);
		/*------------------------------模块 新闻载体阅读状态---------------------------
		 *
		 */
		String news_read_status = "CREATE TABLE IF NOT EXISTS " +
				NewsReadStatusTableName +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"[news_doc_uuid] NTEXT," +
				"news_col_id ntext,"+
				"[news_is_read] NTEXT," +
				"[news_doc_createtime] NTEXT);";
		db.execSQL(news_read_status);


		/*------------------------------模块 新闻载体附件 ----------------------------
		 *
		 */
		String news_res_Accessory = "CREATE TABLE IF NOT EXISTS " +
				NewsAccessoryTableName +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"[accessoryId] NTEXT," +
				"resId ntext," +
				"resName ntext," +
				"[table] NTEXT," +
				"[attachment] NTEXT," +
				"[filePath] ntext," +
				"[fileType] NTEXT," +
				"[fileSize] NTEXT," +
				"[fileTime] ntext," +
				"[insertDate] NTEXT," +
				"[UpdateDate] NTEXT," +
                "[description] NTEXT," +
                "ZType integer);";
		db.execSQL(news_res_Accessory);

		/*-------------------------------------------- 收藏内容数据库表*/
		String collectRes = "CREATE TABLE IF NOT EXISTS "
				+ CollectTableName
				+ " ([_id] integer PRIMARY KEY AUTOINCREMENT, "
				+ "[ArtID] NTEXT,"
				+ "[resName] NTEXT,"
				+ "[description] NTEXT,"
				+ "[areacode] ntext,"
				+ "[contents] ntext,"
				+ "[menuId] ntext,"
				+ "[author] ntext,"
				+ "[publishDate] NTEXT,"
				+ "[isCheck] INTEGER,"
                + "[ShortUrl] NTEXT,"
                + "[imgUrl] TEXT,"
                + "[type] INTEGER,"
                + "[types] INTEGER,"
                + "[keys] TEXT,"
                + "[remoteid] ntext,"
                + "[replycount] INTERGER,"
                + "[Source] ntext,"
                +"ZType integer )";
		db.execSQL(collectRes);

		/*-------------------------------------------- 搜索内容数据库表*/
		String searchRes = "CREATE TABLE IF NOT EXISTS " +
				SearchTableName +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",Source TEXT " +
				",ShortUrl TEXT " +
				",ArtName TEXT " +
				",ArtType TEXT " +
				",Author TEXT " +
				",Description TEXT " +
				",Imgurl TEXT " +
				",PublishDate TEXT " +
				",Lunurl TEXT " +
				",Istop TEXT " +
				",IsOnclick INTEGER " +
				",MenuID INTEGER " +
				",IsCheck INTEGER " +
				",ArtID INTEGER " +
				",ArtCss INTEGER " +
				",type INTEGER," +
				"F_Id ntext," +
				"Counts INTEGER" +
				")";
		db.execSQL(searchRes);

		/*-------------------------------------------- 条目数据库表*/
		String item = "CREATE TABLE IF NOT EXISTS " +
				ItemTable +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",Type TEXT " +
				",ItemName TEXT" +
				")";
		db.execSQL(item);

		/*-------------------------------------------- 推送消息内容数据库表*/
		String push = "CREATE TABLE IF NOT EXISTS " +
				PushTable +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
				",contents TEXT " +
				",type TEXT " +
				",url TEXT" +
				")";
		db.execSQL(push);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated: all eight tables are dropped and onCreate rebuilds them empty,
		// whatever oldVersion is.
		String sql = "drop table " + ColumnTableName;
		db.execSQL(sql);
		String sql1 = "drop table " + ResTableName;
		db.execSQL(sql1);
		String sql2 = "drop table " + NewsReadStatusTableName;
		db.execSQL(sql2);
		String sql3 = "drop table " + NewsAccessoryTableName;
		db.execSQL(sql3);
		String sql4 = "drop table " + CollectTableName;
		db.execSQL(sql4);
		String sql5 = "drop table " + SearchTableName;
		db.execSQL(sql5);
		String sql6 = "drop table " + ItemTable;
		db.execSQL(sql6);
		String sql7 = "drop table " + PushTable;
		db.execSQL(sql7);
		onCreate(db);
	}

	@Override

	public void close() {
		// The connection is closed and the singleton cleared only when the count returns to zero.
		// The next getInstance then builds a new instance. The count shares getInstance's lock.
		synchronized (BusinessDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mBusinessDataBase = null;
			}
		}
	}
	
	/**
	 * Adds a read flag "Y" with the current time for the newsid and classguid pair only when no
	 * row for that pair exists, so repeated calls keep one row. Any exception is swallowed, and
	 * the item then still reads as unread.
	 */
	public void addNewsReadState(String newsid,String classguid) {
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			waitLock(db);
			Cursor cursor = db.query(NewsReadStatusTableName,null,
						"news_doc_uuid=? and news_col_id=?", new String[]{newsid,classguid},
						null, null, null);
			if (cursor!=null&&cursor.getCount()>0) {
				cursor.close();
			}else{
				if (cursor != null) {
					cursor.close();
				}
				ContentValues cv = new ContentValues();
				cv.put("news_is_read", "Y");
				cv.put("news_doc_uuid", newsid);
				cv.put("news_col_id", classguid);
				cv.put("news_doc_createtime", CommonUtility.getDTCurrentTimeFullString());
				db.insert(NewsReadStatusTableName, null, cv);
			}
		}catch(Exception e) {}
	}

	/**
	 * Returns the flag of the first row for the pair, or "N" when there is none; e.g. after
	 * addNewsReadState("a", "b"), this call with the same pair returns "Y".
	 */
	public String getNewsReadState(String newsid, String classguid) {
		SQLiteDatabase db = this.getReadableDatabase();
		waitLock(db);
		Cursor cursor = db.query(NewsReadStatusTableName,new String[]{"news_is_read"},
				"news_doc_uuid=? and news_col_id = ?", new String[]{newsid, classguid},
				null, null, null);
		String result = "N";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Under lock, updates every row matching selection when at least one exists, and otherwise
	 * inserts. On update, the isShow key is first removed from the caller's values; e.g.
	 * {MenuName, isShow} updates only MenuName, but a new row gets both.
	 */
	public void insertOrUpdate(String table, ContentValues values, String selection, String[] selectionArgs) {
		synchronized (lock) {
			Cursor cursor = query(table, null, selection, selectionArgs, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					if (values.containsKey("isShow")) {
						values.remove("isShow");
					}
					update(table, values, selection, selectionArgs);
				}
			} else {
				insert(table, values);
			}
			cursor.close();
		}
	}
}
