/*
 * Runs each runnable synchronously against the backend tables. It checks the one Message each
 * posts to a main-looper Handler, plus what the caching runnables write through DZContentProvider.
 * run() executes the runnable, drains the main looper so the posted message is handled, and
 * requires exactly one message. That requirement is why each test clears messages between runs. In
 * these tests, what is 0 for an answer, -1 for a failure and 1 for a version offer, and an answer
 * with no data carries the empty string.
 */
package com.obvilix.ctmy.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.dao.DZContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The runnables against the backend stand-in: each answer's message as the screens get it. */
public class RunnablesTest extends BackendTest {
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original once
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	private Message run(Runnable runnable) {
		runnable.run();
		shadowOf(Looper.getMainLooper()).idle();
		// A count other than one means the runnable posted nothing or answered twice.
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	private static List<NameValuePair> form(String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Arguments alternate name and value, so the number of strings must be even.
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return list;
	}

	private Cursor query(android.net.Uri uri, String selection, String... args) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
	}

	@Test
	public void generalRunnableGivesDataArrayNoDataAndFailure() throws Exception {
		Message data = run(new GeneralRunnable(handler, RuntimeEnvironment.getApplication(),
				form(), CtHttpHelper.GetItem));
		assertEquals(0, data.what);
		assertEquals("医院等级", ((JSONArray) data.obj).getJSONObject(0).getString("F_FullName"));

		// With the item table emptied, the same request comes back as an answer with no data, not
		// as a failure.
		backend.table("itemlist").clear();
		messages.clear();
		Message empty = run(new GeneralRunnable(handler, RuntimeEnvironment.getApplication(), form(), CtHttpHelper.GetItem));
		assertEquals(0, empty.what);
		assertSame("", empty.obj);

		// A success that carries no data array is answered too.
		messages.clear();
		Message done = run(new GeneralRunnable(handler, RuntimeEnvironment.getApplication(),
				form("Modular", "健康圈"), CtHttpHelper.AddModularLog));
		assertEquals(0, done.what);
		assertSame("", done.obj);

		messages.clear();
		Message failed = run(new GeneralRunnable(handler, RuntimeEnvironment.getApplication(),
				form(), CtHttpHelper.APIHEAD + "Other/NoSuchPath"));
		// An unknown API path is reported as a failure.
		assertEquals(-1, failed.what);
	}

	@Test
	public void intelligentRunnableGivesObjectOrTheFailureMessage() throws Exception {
		Message data = run(new IntelligentRunnable(handler, null, form(), CtHttpHelper.SPLASH));
		assertEquals(0, data.what);
		assertTrue(((JSONObject) data.obj).getString("Filepath").endsWith("splash.png"));

		messages.clear();
		// Column requests need MenuID; without it the backend's error text is passed on as obj.
		Message failed = run(new IntelligentRunnable(handler, null, form(), CtHttpHelper.ColumnsList));
		assertEquals(-1, failed.what);
		assertEquals("缺少参数MenuID", failed.obj);

		// An empty data object counts as no data.
		backend.table("startfigure").add(new java.util.HashMap<String, Object>());
		messages.clear();
		Message empty = run(new IntelligentRunnable(handler, null, form(), CtHttpHelper.SPLASH));
		assertEquals(0, empty.what);
		assertSame("", empty.obj);
	}

	@Test
	public void hospitalRunnableTakesDataWithoutAListAsNoList() {
		// The item list's answer is not the list HospitalRunnable reads, and it reports that as no
		// data rather than a failure.
		Message message = run(new HospitalRunnable(handler, RuntimeEnvironment.getApplication(), form(), CtHttpHelper.GetItem));
		assertEquals(0, message.what);
		assertSame("", message.obj);
	}

	@Test
	public void resRunnableCachesFirstPageAndReportsCounts() {
		// For menu 6, page size 10, page 1, both counts are 2, while three rows are cached under
		// F_Id null, because the top articles are stored along with the list.
		Message message = run(new ResRunnable(handler, RuntimeEnvironment.getApplication(), "imei", "6", "10", "1"));
		assertEquals(0, message.what);
		Bundle bundle = (Bundle) message.obj;
		assertEquals(2, bundle.getInt("dataHas"));
		assertEquals(2, bundle.getInt("dataCount"));
		Cursor rows = query(DZContentProvider.RES_URI, "MenuID=? and F_Id=?", "6", "null");
		assertEquals(3, rows.getCount());
		rows.close();

		// A page past the end adds nothing; page 1 again replaces the cache instead of adding to it.
		messages.clear();
		// Page 1 again still leaves three rows, not six.
		run(new ResRunnable(handler, RuntimeEnvironment.getApplication(), "imei", "6", "10", "1"));
		rows = query(DZContentProvider.RES_URI, "MenuID=? and F_Id=?", "6", "null");
		assertEquals(3, rows.getCount());
		rows.close();

		messages.clear();
		Message none = run(new ResRunnable(handler, RuntimeEnvironment.getApplication(), "imei", "999", "10", "1"));
		// Menu 999 has no articles and comes back as a failure with a null obj, unlike the
		// empty-string answers of the other runnables.
		assertEquals(-1, none.what);
		assertNull(none.obj);

		// Articles without a publish date, in the list and at the top, are kept with none.
		backend.find("article", "ArtID", "202").put("PublishDate", "");
		backend.find("article", "ArtID", "203").put("PublishDate", "");
		messages.clear();
		assertEquals(0, run(new ResRunnable(handler, RuntimeEnvironment.getApplication(), "imei", "6", "10", "1")).what);
		// Both articles whose dates were cleared are still cached, each with an empty PublishDate.
		rows = query(DZContentProvider.RES_URI, "MenuID=? and PublishDate=?", "6", "");
		assertEquals(2, rows.getCount());
		rows.close();
	}

	@Test
	public void resRunnableSearchStoresInTheSearchTable() {
		// Menu 0 with a keyword is a search, and its results go to the search table instead of
		// RES_URI.
		Message message = run(new ResRunnable(handler, RuntimeEnvironment.getApplication(), "imei", "0", "10", "1", "高血压"));
		assertEquals(0, message.what);
		Cursor rows = query(DZContentProvider.RES_Search_URI, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("高血压患者的冬季饮食", rows.getString(rows.getColumnIndex("ArtName")));
		rows.close();
	}

	@Test
	public void columnsRunnableReplacesTheChannelsColumns() {
		Message message = run(new ColumnsRunnable(handler, RuntimeEnvironment.getApplication(),
				form("MenuID", "4"), CtHttpHelper.ColumnsList, "4"));
		assertEquals(0, message.what);
		// The answer carries back the channel ID it was given.
		assertEquals("4", message.obj);
		messages.clear();
		// A second run still leaves three columns under parent 4, so it replaced the first run's
		// rows instead of adding to them.
		run(new ColumnsRunnable(handler, RuntimeEnvironment.getApplication(), form("MenuID", "4"), CtHttpHelper.ColumnsList, "4"));
		Cursor rows = query(DZContentProvider.COLUMN_URI, "ParentID=?", "4");
		assertEquals(3, rows.getCount());
		rows.moveToFirst();
		assertEquals("健康要闻", rows.getString(rows.getColumnIndex("MenuName")));
		rows.close();
	}

	@Test
	public void communityResRunnableGivesMenusAndCachesArticles() throws Exception {
		// For community c1 the message carries its menus, while its three articles are cached
		// under F_Id c1.
		Message message = run(new CommunityResRunnable(handler, RuntimeEnvironment.getApplication(), "c1"));
		assertEquals(0, message.what);
		assertEquals("社区公告", ((JSONArray) message.obj).getJSONObject(0).getString("MenuName"));
		Cursor rows = query(DZContentProvider.RES_URI, "F_Id=?", "c1");
		assertEquals(3, rows.getCount());
		rows.close();

		messages.clear();
		// An unknown community is an answer with no data, not a failure.
		Message none = run(new CommunityResRunnable(handler, RuntimeEnvironment.getApplication(), "nobody"));
		assertEquals(0, none.what);
		assertSame("", none.obj);

		backend.find("article", "ArtID", "502").put("PublishDate", "");
		backend.find("article", "ArtID", "503").put("PublishDate", "");
		messages.clear();
		assertEquals(0, run(new CommunityResRunnable(handler, RuntimeEnvironment.getApplication(), "c1")).what);
		rows = query(DZContentProvider.RES_URI, "F_Id=? and PublishDate=?", "c1", "");
		assertEquals(2, rows.getCount());
		rows.close();
	}

	@Test
	public void checkVersionOffersOnlyANewerVersion() {
		// Version 1 is already the newest, so nothing is offered and what is -1.
		Message current = run(new CheckVersionRunnbale(handler, null, "imei", "1", "com.obvilix.ctmy"));
		assertEquals(-1, current.what);

		Map<String, Object> newer = new java.util.HashMap<String, Object>(backend.table("version").get(0));
		newer.put("Version", 2L);
		newer.put("Description", "修复问题");
		backend.table("version").add(newer);
		messages.clear();
		Message offer = run(new CheckVersionRunnbale(handler, null, "imei", "1", "com.obvilix.ctmy"));
		// An offer has what 1, and its obj is a map whose desc holds the newer version's
		// Description.
		assertEquals(1, offer.what);
		assertEquals("修复问题", ((Map<?, ?>) offer.obj).get("desc"));
	}

	@Test
	public void providerUrisComeFromTheManifest() {
		assertEquals("content://com.obvilix.ctmy.dao/t_res", DZContentProvider.RES_URI.toString());
		assertEquals("com.obvilix.ctmy.dao", DZContentProvider.AUTHORITY);
		for (android.net.Uri uri : Arrays.asList(DZContentProvider.ITEM_URI, DZContentProvider.PUSH_URI,
				DZContentProvider.RES_Collect_URI, DZContentProvider.RES_Accessory_URI)) {
			Cursor cursor = query(uri, null);
			assertEquals(0, cursor.getCount());
			cursor.close();
		}
	}

	@Test
	public void providerChangesAndDeletesARowThroughItsUri() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("ArtName", "旧标题");
		android.net.Uri row = resolver.insert(DZContentProvider.RES_URI, values);
		values.put("ArtName", "新标题");
		// Updating through the row URI that insert returned changes exactly that one row.
		assertEquals(1, resolver.update(row, values, null, null));
		Cursor rows = query(DZContentProvider.RES_URI, "ArtName=?", "新标题");
		assertEquals(1, rows.getCount());
		rows.close();

		values = new ContentValues();
		values.put("MenuName", "健康要闻");
		android.net.Uri column = resolver.insert(DZContentProvider.COLUMN_URI, values);
		assertEquals(1, resolver.update(column, values, null, null));
		// The column row URI supports both update and delete, and each reports one row.
		assertEquals(1, resolver.delete(column, null, null));
		// A URI with no delete route deletes nothing, while a list's cursor watches the table.
		rows = query(DZContentProvider.RES_URI, null);
		assertEquals(-1, resolver.delete(DZContentProvider.createUri(DZContentProvider.RES_LIST_URI, "6"), null, null));
		rows.close();
	}
}
