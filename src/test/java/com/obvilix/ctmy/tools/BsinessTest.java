/*
 * Drives the business screens under Robolectric with the device placed by a simulated GPS fix,
 * waiting until the list reaches the row counts the fixture gives. Each screen a click starts is
 * built by hand from the recorded intent, so the tests chain the screens themselves. The chains
 * run from the list to its category filter and distance sort, to the keyword search and back
 * through a result, to the map page over the JavaScript bridge, and to the detail page. Blocks
 * synchronized on backend destroy a screen while holding that lock, right after it sends a
 * request.
 */
package com.obvilix.ctmy.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.BsinessActivity;
import com.obvilix.ctmy.activity.BsinessDetailActivity;
import com.obvilix.ctmy.activity.BsinessMapActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.RegisterHospitalSearchActivity;
import com.obvilix.ctmy.dao.DZContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Health businesses near the device: listed by distance and category, searched, around me, in detail. */
public class BsinessTest extends PageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device stands at 康泰保健中心. */
	@Before
	public void here() {
		// The fine-location grant comes first, so the app's runtime permission check passes; then
		// the GPS provider is enabled and a fix is pushed to its listeners.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The fix is the point the class comment places at 康泰保健中心, which is why that business
		// later shows a distance of 0.0km.
		here.setLatitude(30.276);
		here.setLongitude(120.163);
		// A current time is set so the fix does not carry a zero timestamp.
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
	}

	/**
	 * Opens the list screen fresh and returns only once all 11 businesses of the fixture are
	 * listed, so callers can read rows without waiting again.
	 */
	private static BsinessActivity shops() throws Exception {
		final BsinessActivity shops = Robolectric.buildActivity(BsinessActivity.class).setup().get();
		waitUntil(() -> rows(shops).getAdapter().getCount() == 11);
		return shops;
	}

	private static ListView rows(BsinessActivity shops) {
		return (ListView) shops.findViewById(R.id.lv_list);
	}

	/**
	 * Asks the adapter for the row directly rather than reading the ListView's children; a
	 * non-null recycled view is passed to getView as its convertView.
	 */
	private static View row(ListView list, int position, View recycled) {
		return list.getAdapter().getView(position, recycled, list);
	}

	/**
	 * Reads a TextView of a freshly built row, never a recycled one, so text from another row
	 * cannot show through.
	 */
	private static String shown(ListView list, int position, int id) {
		return ((TextView) row(list, position, null).findViewById(id)).getText().toString();
	}

	@Test
	public void theHomeTileListsTheBusinessesNearestFirstAndThoseOfACategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls until the five Business categories are in the content provider, so the category
		// menu opened later has them; the cursor is closed on every poll.
		waitUntil(() -> {
			Cursor categories = app.getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?",
					new String[] { "Business" }, null);
			int count = categories.getCount();
			categories.close();
			return count == 5;
		});
		GridView tiles = (GridView) main.findViewById(R.id.layout_gridview);
		// The banner takes the first row, so tile 7 sits one row of columns further on; with 4
		// columns, for example, the click goes to position 11.
		tiles.performItemClick(null, 7 + tiles.getNumColumns(), 0); // after the banner's row
		final BsinessActivity shops = Robolectric.buildActivity(BsinessActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = rows(shops);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("康泰保健中心", shown(list, 0, R.id.item_title));
		// The first row is the business at the fix itself, so its distance is zero; the next one
		// is 1.03km away.
		assertEquals("0.0km", shown(list, 0, R.id.tv_jl));
		assertEquals("1.03km", shown(list, 1, R.id.tv_jl));

		shops.findViewById(R.id.ly_num).performClick();
		ListView categories = (ListView) shops.findViewById(R.id.lv_itemlist);
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals("药店", ((TextView) row(categories, 0, null).findViewById(R.id.tv_date)).getText().toString());
		categories.performItemClick(null, 0, 0);
		// Picking 药店, the first category, narrows the 11 rows to its 2 businesses, in this order.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("百姓平价药房", shown(list, 0, R.id.item_title));
		assertEquals("康宁大药房", shown(list, 1, R.id.item_title));

		// 距离 sorts all of them, nearest first, and on the next tap farthest first
		shops.findViewById(R.id.ly_km).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("康泰保健中心", shown(list, 0, R.id.item_title));
		shops.findViewById(R.id.ly_km).performClick();
		// The second tap leaves all 11 rows, so the wait is on the first title turning into the
		// farthest business.
		waitUntil(() -> shown(list, 0, R.id.item_title).equals("悦动健身工作室"));
	}

	@Test
	public void aRowOfAnUnknownTypeShowsNoTypeIcon() throws Exception {
		ListView list = rows(shops());
		// Row 0 has a type icon, and its view is then reused for row 9, so row 0's drawable would
		// stay unless the adapter clears it for a type that has no icon.
		View recycled = row(list, 0, null);
		assertTrue(((ImageView) recycled.findViewById(R.id.iv_type)).getDrawable() != null);
		assertNull(((ImageView) row(list, 9, recycled).findViewById(R.id.iv_type)).getDrawable()); // 医疗器械
	}

	@Test
	public void aSearchFindsByKeywordAndIsKeptInTheHistory() throws Exception {
		BsinessActivity shops = shops();
		shops.findViewById(R.id.l_search).performClick();
		// The search screen is started for a result and is told which Type of records to search.
		ShadowActivity.IntentForResult asked = shadowOf(shops).getNextStartedActivityForResult();
		assertEquals("Business", asked.intent.getStringExtra("Type"));
		RegisterHospitalSearchActivity search = Robolectric.buildActivity(RegisterHospitalSearchActivity.class,
				asked.intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("口腔");
		search.findViewById(R.id.iv_search).performClick();
		assertTrue(search.isFinishing());
		// Robolectric does not route the result back, so receiveResult hands the finished search's
		// code and intent to the list, which then shows the one match for 口腔.
		shadowOf(shops).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		final ListView list = rows(shops);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("安康口腔诊所", shown(list, 0, R.id.item_title));

		// the next search shows the word kept; 清除历史记录 clears it
		RegisterHospitalSearchActivity again = Robolectric.buildActivity(RegisterHospitalSearchActivity.class,
				asked.intent).setup().get();
		// Built again from the same intent, the search lists 2 rows: the kept word first and, at
		// position 1, the entry that clears the history; tapping it leaves no rows.
		ListView history = (ListView) again.findViewById(R.id.lv_list);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("口腔", ((TextView) row(history, 0, null).findViewById(R.id.tv_date)).getText().toString());
		history.performItemClick(null, 1, 1);
		assertEquals(0, ((ListView) again.findViewById(R.id.lv_list)).getAdapter().getCount());
	}

	@Test
	public void theBusinessesAroundMeAreHandedToThePageAndOneOpens() throws Exception {
		BsinessActivity shops = shops();
		// The name holds a double quote, a backslash, a newline and a percent sign, and each must
		// survive being written into a javascript: URL and parsed back as JSON.
		String name = "悦动\"健身\\工作室\n5折%";
		backend.find("shop", "ShopName", "悦动健身工作室").put("ShopName", name);
		shops.findViewById(R.id.article_img).performClick();
		ActivityController<BsinessMapActivity> screen = Robolectric.buildActivity(BsinessMapActivity.class,
				shadowOf(shops).getNextStartedActivity()).setup();
		BsinessMapActivity map = screen.get();
		assertEquals("file:///android_asset/Bsiness/around_position.html", url(map));
		loaded(map);
		String around = called(map, "BindData");
		// Nearer businesses come first, so the one at the fix comes before 益寿保健品专营店.
		assertTrue(around.indexOf("康泰保健中心") < around.indexOf("益寿保健品专营店"));
		// The page's string literal, as the WebView reads it, is the JSON that the page parses.
		JSONArray listed = new JSONArray((String) arguments(around, "BindData").get(0));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listed.length(); i++) {
			names.add(listed.getJSONObject(i).getString("ShopName"));
		}
		assertTrue(names.contains(name));

		// A cmd 2 message searches by its text: the rebound list holds the 口腔 match and not the
		// business at the fix.
		post(map, "{cmd:2,extra:{text:'口腔'}}");
		String found = called(map, "BindData");
		assertTrue(found.contains("安康口腔诊所") && !found.contains("康泰保健中心"));
		// cmd 1 opens the detail of the id in extra, which is passed on as the Id extra.
		post(map, "{cmd:1,extra:{id:'10'}}");
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(BsinessDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("Id"));
		// The lock on backend is held across both the search post and the teardown, so the screen
		// is destroyed before that search can be answered; settle() runs after the lock is
		// released.
		synchronized (backend) { // a search left before it is answered
			post(map, "{cmd:2,extra:{text:'口腔'}}");
			screen.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void aBusinessOfTheListShowsItsDetail() throws Exception {
		BsinessActivity shops = shops();
		// Row 0 is the business at the fix, so its address, name and phone are BindDataDetail's
		// first three arguments.
		rows(shops).performItemClick(null, 0, 0);
		BsinessDetailActivity detail = Robolectric.buildActivity(BsinessDetailActivity.class,
				shadowOf(shops).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/Bsiness/shop_detail.html", url(detail));
		loaded(detail);
		assertTrue(called(detail, "BindDataDetail").startsWith(
				"javascript:BindDataDetail(\"杭州市拱墅区武林路300号\",\"康泰保健中心\",\"0571-85334455\","));
		post(detail, "{cmd:1,extra:{}}");
		assertTrue(detail.isFinishing());

		ActivityController<BsinessDetailActivity> left = Robolectric.buildActivity(BsinessDetailActivity.class,
				new Intent().putExtra("Id", "10")).setup();
		synchronized (backend) { // one closed before its business comes
			loaded(left.get());
			left.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void aBusinessWithoutPicturesOrNoLongerThereStillOpens() throws Exception {
		BsinessDetailActivity bare = Robolectric.buildActivity(BsinessDetailActivity.class,
				new Intent().putExtra("Id", "11")).setup().get();
		loaded(bare);
		// Id 11 has no pictures, so BindDataDetail's last argument is an empty string.
		assertTrue(called(bare, "BindDataDetail").endsWith(",\"\")"));

		BsinessDetailActivity gone = Robolectric.buildActivity(BsinessDetailActivity.class,
				new Intent().putExtra("Id", "99")).setup().get();
		loaded(gone);
		// Id 99 matches no business; once the latest dialog stops showing, the screen keeps its
		// page and stays open.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // answered
		assertEquals("file:///android_asset/Bsiness/shop_detail.html", url(gone));
		assertFalse(gone.isFinishing());
	}
}
