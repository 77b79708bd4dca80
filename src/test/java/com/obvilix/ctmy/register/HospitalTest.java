/*
 * Covers the hospital side of registration. That means the hospital list with its booking and
 * distance sorts, its grade filter and located city, the keyword search with its history, the city
 * picker, a group's branches, and a hospital page's tabs and two-level departments. Screens are
 * built directly or from the intent the previous screen started. Results of the search and city
 * screens are delivered by hand: receiveResult is called on the list screen's shadow with the
 * child's result code and intent. The location test seeds three things before the list screen is
 * built: the GPS fix, the application's geocoder field, and the grade pick-list, which comes from
 * starting the home screen once.
 */
package com.obvilix.ctmy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.CityActivity;
import com.obvilix.ctmy.activity.DoctorActivity;
import com.obvilix.ctmy.activity.ListShowActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.RegisterHospitalActivity;
import com.obvilix.ctmy.activity.RegisterHospitalOtherActivity;
import com.obvilix.ctmy.activity.RegisterHospitalSearchActivity;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.view.HandyView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** The hospital list, its search, city and grade picks, a group's branches and a hospital's page. */
public class HospitalTest extends RegisterBase {
	private static RegisterHospitalActivity hospitals(int rows) throws Exception {
		RegisterHospitalActivity screen = Robolectric.buildActivity(RegisterHospitalActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Returns once the given number of rows is bound; six with the table as given.
		waitUntil(() -> column(list, R.id.item_title).size() == rows);
		return screen;
	}

	@Test
	public void theListSortsByBookingsAndDistanceFiltersByGradeAndShowsTheLocatedCity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A fixed GPS fix gives the list the distances it sorts by.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5541);
		here.setLongitude(114.2652);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address place = new Address(Locale.CHINA);
		place.setLocality("武汉市");
		// The application's geocoder is read by reflection and set to answer any location with a
		// place whose locality is 武汉市.
		shadowOf((Geocoder) ReflectionHelpers.getField(app, "geocoder")).setFromLocation(Arrays.asList(place));
		// The home screen keeps the server's grade pick-list.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The list screen reads the four HospitalGrade items from the local provider, so they must
		// be stored first.
		waitUntil(() -> app.getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?",
				new String[] { "HospitalGrade" }, null).getCount() == 4);

		RegisterHospitalActivity screen = hospitals(6);
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The title bar shows the located locality with its trailing 市 dropped: 武汉市 becomes 武汉.
		assertEquals("武汉", ((HandyView) screen.findViewById(R.id.hv_handyview)).getRightView().getText().toString());
		// ly_num sorts by bookings, and the top hospital shows 256 in item_yy.
		screen.findViewById(R.id.ly_num).performClick();
		waitUntil(() -> column(list, R.id.item_title).get(0).equals("湖北省人民医院"));
		assertEquals("256", column(list, R.id.item_yy).get(0));
		// ly_km sorts by distance. The second click reverses the order, putting the nearest first
		// at 0.0 km.
		screen.findViewById(R.id.ly_km).performClick();
		waitUntil(() -> column(list, R.id.item_title).get(0).equals("东城社区卫生服务中心"));
		screen.findViewById(R.id.ly_km).performClick();
		waitUntil(() -> column(list, R.id.item_title).get(0).equals("武汉市汉阳医院"));
		assertEquals("0.0", column(list, R.id.item_num).get(0));

		// ly_grade shows the grade list over the hospitals.
		screen.findViewById(R.id.ly_grade).performClick();
		ListView grades = (ListView) screen.findViewById(R.id.lv_itemlist);
		assertTrue(shown(grades));
		// The grade row is found by its text, so the test does not rely on the order of the
		// grades.
		tap(grades, column(grades, R.id.tv_date).indexOf("二级甲等"));
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("武昌区中医医院")));
		// Picking a grade hides the grade list and shows the filtered hospitals again.
		assertTrue(shown(list));
		assertFalse(shown(grades));
	}

	@Test
	public void aSearchFindsByKeywordAndKeepsItsHistoryUntilCleared() throws Exception {
		RegisterHospitalActivity screen = hospitals(6);
		screen.findViewById(R.id.l_search).performClick();
		Intent searching = next();
		RegisterHospitalSearchActivity search = open(searching);
		((EditText) search.findViewById(R.id.et_search)).setText("同济");
		search.findViewById(R.id.iv_search).performClick();
		// The search screen's result is handed to the list screen as if the search screen had
		// finished.
		ShadowActivity result = shadowOf(search);
		shadowOf(screen).receiveResult(searching, result.getResultCode(), result.getResultIntent());
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("同济医院（多院区）")));

		// Reopening the search screen from the same intent shows the saved keyword, followed by a
		// clear-history row.
		ListView history = (ListView) ((RegisterHospitalSearchActivity) open(searching)).findViewById(R.id.lv_list);
		assertEquals(Arrays.asList("同济", "清除历史记录"), column(history, R.id.tv_date));
		// Tapping the clear row empties the whole list, that row included.
		tap(history, 1);
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void aPickedCityShowsInTheTitleBar() throws Exception {
		RegisterHospitalActivity screen = Robolectric.buildActivity(RegisterHospitalActivity.class).setup().get();
		HandyView bar = (HandyView) screen.findViewById(R.id.hv_handyview);
		// tv_head_right_expand opens the city picker.
		bar.findViewById(R.id.tv_head_right_expand).performClick();
		Intent picking = next();
		CityActivity cities = open(picking);
		ListView provinces = (ListView) cities.findViewById(R.id.lv_left);
		assertEquals(Arrays.asList("湖北"), column(provinces, R.id.tv_date));
		// The one province stays marked however often its row is bound.
		assertEquals(cities.getResources().getColor(R.color.green),
				((TextView) provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.tv_date)).getCurrentTextColor());
		// Row 3 of the right list is the picked city, and its name comes back in the result.
		tap((ListView) cities.findViewById(R.id.lv_right), 3);
		shadowOf(screen).receiveResult(picking, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("宜昌", bar.getRightView().getText().toString());
	}

	@Test
	public void aGroupListsItsBranchesAndABranchOpensItsDepartmentsAndPages() throws Exception {
		RegisterHospitalActivity screen = hospitals(6);
		// Row 5 is the multi-campus group, which opens a branch list instead of a hospital page.
		tap((ListView) screen.findViewById(R.id.lv_list), 5);
		RegisterHospitalOtherActivity group = open(next());
		ListView branches = (ListView) group.findViewById(R.id.lv_list);
		waitUntil(() -> column(branches, R.id.item_title).equals(Arrays.asList("同济医院主院区", "同济医院光谷院区")));
		tap(branches, 0);
		Intent opening = next();
		// Branch row 0 opens the hospital page for Id 7.
		assertEquals("7", opening.getStringExtra("Id"));

		ListShowActivity page = open(opening);
		assertEquals("同济医院主院区", text(page, R.id.tv_head_middle));
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager_main);
		// Moving to tab 2 lets the pager create the pages of tabs 1 and 2 before their WebViews
		// are read.
		pager.setCurrentItem(2);
		waitUntil(() -> true);
		String base = backend.base();
		// Tab 1 loads hospital 7's Detail page and tab 2 its Notice page, both under the backend's
		// base URL.
		assertEquals(base + "Hospital/Detail?ID=7", page(pager, 1).getUrl());
		assertEquals(base + "Hospital/Notice?ID=7", page(pager, 2).getUrl());
		assertEquals("挂号需知", pager.getAdapter().getPageTitle(2));
	}

	@Test
	public void aDepartmentShowsItsSubDepartmentsAndOneOpensItsDoctors() throws Exception {
		View tab = departments("1", "武汉市中心医院").getView();
		ListView left = (ListView) tab.findViewById(R.id.lv_left), right = (ListView) tab.findViewById(R.id.lv_right);
		// The left list holds the top departments, and the right list starts with the first one's
		// sub-departments.
		waitUntil(() -> column(left, R.id.tv_date).equals(Arrays.asList("内科", "外科")));
		assertEquals(Arrays.asList("心血管内科", "消化内科"), column(right, R.id.tv_date));
		// Tapping the second top department swaps the right list to its one sub-department.
		tap(left, 1);
		assertEquals(Arrays.asList("骨科"), column(right, R.id.tv_date));
		// The tapped department is the one marked, however often the rows are drawn.
		assertEquals(Arrays.asList("内科", "外科"), column(left, R.id.tv_date));
		// Rows are bound afresh with no convertView, and only the tapped row's iv_img is visible.
		assertEquals(View.GONE, left.getAdapter().getView(0, null, left).findViewById(R.id.iv_img).getVisibility());
		assertEquals(View.VISIBLE, left.getAdapter().getView(1, null, left).findViewById(R.id.iv_img).getVisibility());
		tap(right, 0);
		Intent doctors = next();
		assertEquals(DoctorActivity.class.getName(), doctors.getComponent().getClassName());
		// The sub-department's Id and name go to the doctor list as its extras.
		assertEquals("105", doctors.getStringExtra("Id"));
		assertEquals("骨科", doctors.getStringExtra("name"));
	}

	@Test
	public void aHospitalWithNoBranchesOrDepartmentsShowsEmptyLists() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterHospitalOtherActivity.class);
		RegisterHospitalOtherActivity group = Robolectric.buildActivity(RegisterHospitalOtherActivity.class,
				intent.putExtra("Id", "420001")).setup().get();
		Fragment tab = departments("6", "同济医院（多院区）");
		// Both screens are built before the wait, so their requests run side by side.
		waitUntil(() -> answered(group) && answered(tab));
		// Each adapter exists but holds nothing after its answer.
		assertEquals(0, ((ListView) group.findViewById(R.id.lv_list)).getAdapter().getCount());
		assertEquals(0, ((ListView) tab.getView().findViewById(R.id.lv_left)).getAdapter().getCount());
	}

	/** The departments tab of a hospital's page, opened as the hospital list opens it. */
	private static Fragment departments(String id, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListShowActivity.class).putExtra("Id", id)
				.putExtra("HospitalName", name).putExtra("dateUrl", backend.base() + "Hospital/Detail?ID=" + id)
				.putExtra("Information", backend.base() + "Hospital/Notice?ID=" + id);
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ListShowActivity.class, intent).setup().get()
				.findViewById(R.id.pager_main);
		// instantiateItem hands back tab 0's fragment, creating it if the pager has not yet done
		// so.
		return (Fragment) pager.getAdapter().instantiateItem(pager, 0);
	}

	private static WebView page(ViewPager pager, int tab) {
		// Uses the same lookup as departments; the tab's WebView is then found in the fragment's
		// view.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
		return (WebView) fragment.getView().findViewById(R.id.webView);
	}
}
