/*
 * Exercises the start of the app. On the splash it covers the ad, the skip button, the timed
 * hand-off and the push tag. On the home screen it covers the login-gated user tab, the version
 * prompt, the stored pick lists, banner paging and refresh, and the tiles with their usage logs.
 * Every home screen is opened through open(), which records its controller in started so that
 * closeHomeScreens() can tear each one down after the test. home() also waits until the banner
 * counter shows a page out of three, meaning the banner articles have loaded. Timers run on looper
 * time, advanced by idleFor(), not on real time.
 */
package com.obvilix.ctmy.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.Splash;
import com.obvilix.ctmy.activity.BsinessActivity;
import com.obvilix.ctmy.activity.DutySpecialistActivity;
import com.obvilix.ctmy.activity.FamilyDoctorListActivity;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.HealtyToolActivity;
import com.obvilix.ctmy.activity.ListShowActivity;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.activity.RegisterActivity;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.fragment.Mainfragment;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start's jobs, from the launcher's Splash to the home screen's banner and tiles. */
public class StartJobsTest extends BackendTest {
	/**
	 * Controllers of the home screens this test opened, in opening order, so entry 0 is the one
	 * home() returned first.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	/** Each home screen goes when its test ends, and its banner timer with it. */
	@After
	public void closeHomeScreens() {
		for (ActivityController<MainActivity> home : started) {
			home.pause().stop().destroy();
		}
	}

	private MainActivity open() {
		started.add(Robolectric.buildActivity(MainActivity.class).setup());
		return started.get(started.size() - 1).get();
	}

	private static void idleFor(int seconds) {
		// Moves the main looper's clock forward and runs everything posted within that span, so
		// timers and delayed hand-offs fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private MainActivity home() throws Exception {
		final MainActivity main = open();
		waitUntil(() -> page(main).getText().toString().endsWith("/3"));
		return main;
	}

	private static TextView page(Activity main) {
		return (TextView) main.findViewById(R.id.gallery_tv_page);
	}

	private static int count(String type) {
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
				.query(DZContentProvider.ITEM_URI, null, "Type=?", new String[] { type }, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	@Test
	public void splashShowsTheAdAndSkipOpensMainActivityOnce() throws Exception {
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		final ImageView ad = (ImageView) splash.findViewById(R.id.Ib_splash);
		// The ad image arrives asynchronously; skipping only once it has a drawable makes sure the
		// ad was actually shown.
		waitUntil(() -> ad.getDrawable() != null);
		splash.findViewById(R.id.countdown).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		idleFor(6);
		// No second start six seconds later shows the skip replaced the timed hand-off instead of
		// adding to it.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void splashOpensMainActivityByItselfAfterTheAd() throws Exception {
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitUntil(() -> {
			// Advances one second per poll until the splash finishes on its own.
			idleFor(1);
			return splash.isFinishing();
		});
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashSetsTheDeviceAsPushTag() throws Exception {
		// A different ANDROID_ID on each run, so a tag left from an earlier run cannot satisfy the
		// check.
		String device = "dev" + System.nanoTime();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, device);
		Robolectric.buildActivity(Splash.class).setup();
		// Runs the posted work, so the tag is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.getTags().contains(device));
	}

	@Test
	public void myTabAsksForLoginThenOpensAndBackReturnsHome() throws Exception {
		MainActivity main = home();
		Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
		main.findViewById(R.id.ly_set).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Back without a login, twice: the home tab that shows stays, with no copy behind it.
		for (int i = 0; i < 2; i++) {
			// Brings the first home screen back through pause, stop, restart, start and resume, as
			// happens when the login screen is left with back.
			started.get(0).pause().stop().restart().start().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// An empty back stack shows the two returns did not push another home fragment.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

		logIn("13800000001", "123456");
		main.findViewById(R.id.ly_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		// The home fragment behind the user tab does not step the banner.
		int index = ReflectionHelpers.getStaticField(Mainfragment.class, "index");
		ReflectionHelpers.<TimerTask>getField(first, "task").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(index, (int) ReflectionHelpers.<Integer>getStaticField(Mainfragment.class, "index"));
		// Back to the home fragment, whose banner timer was already running.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the home fragment has the tile grid, so finding it shows back returned there.
		assertNotNull(main.findViewById(R.id.layout_gridview));
	}

	@Test
	public void aNewerVersionIsOffered() throws Exception {
		// Copies the existing version row with Version raised to 2, so the version check sees a
		// newer release.
		Map<String, Object> newer = new HashMap<String, Object>(backend.table("version").get(0));
		newer.put("Version", 2L);
		newer.put("Description", "新增夜间门诊预约");
		backend.table("version").add(newer);
		open();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增夜间门诊预约", shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void pickListsAreStored() throws Exception {
		open();
		// Polls until both pick lists fetched at start, four HospitalGrade items and five Business
		// items, are stored.
		waitUntil(() -> count("HospitalGrade") == 4 && count("Business") == 5);
	}

	@Test
	public void bannerAdvancesRefreshesAndOpensTheTappedArticle() throws Exception {
		MainActivity main = home();
		TextView title = (TextView) main.findViewById(R.id.tv_gallery_title);
		// The pages follow the stored rows: 103, then the top articles 101 and 102.
		waitUntil(() -> page(main).getText().toString().equals("2/3"));
		assertEquals("冬季流感高发，专家提醒及时接种疫苗", title.getText().toString());

		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Clicks only the child whose left edge equals the pager's scroll offset, which is the
			// page on screen; the other children are off-screen neighbours.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsRedActivity.class.getName(), article.getComponent().getClassName());
		// Page 2 of 3 is article 101, so its ArtID and column are handed to the article screen.
		assertEquals("101", article.getStringExtra("ArtID"));
		assertEquals("18", article.getStringExtra("columnid"));

		// A copy of an existing article with a new ArtID and a later date becomes a fourth banner
		// after the refresh.
		Map<String, Object> added = new HashMap<String, Object>(backend.table("article").get(0));
		added.put("ArtID", 104L);
		added.put("PublishDate", "2026-12-16 08:00:00");
		backend.table("article").add(added);
		pullToRefresh(main);
		waitUntil(() -> {
			// The banner keeps stepping after the refresh, and it reads 3/4 once the new article
			// is among the four pages.
			idleFor(1);
			return page(main).getText().toString().equals("3/4");
		});

		// Fewer banners after a refresh: the index, already past their count, wraps to the first.
		backend.table("article").removeIf(row -> row.get("ArtID").toString().matches("10[34]"));
		pullToRefresh(main);
		// With two articles left, the index past their count wraps to 1/2, then steps to 2/2 and
		// wraps again to 1/2.
		for (String shown : new String[] { "1/2", "2/2", "1/2" }) {
			waitUntil(() -> {
				idleFor(1);
				return page(main).getText().toString().equals(shown);
			});
		}
	}

	private static void pullToRefresh(MainActivity main) {
		View swipe = main.findViewById(R.id.swipeRefreshLayout);
		// One down, ten moves of 60 px down to y = 600, and an up 700 ms after the start make a
		// single downward drag long enough to start a refresh.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 60) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// The pull is taken; the spinner's end, which hands it to the listener, needs a drawn screen.
		assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
	}

	@Test
	public void eachTileOpensItsScreenAndIsLogged() throws Exception {
		MainActivity main = home();
		GridView grid = (GridView) main.findViewById(R.id.layout_gridview);
		// A tap on the banner row beside the pager is no tile.
		grid.performItemClick(null, 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());

		Class<?>[] screens = { RegisterActivity.class, FamilyDoctorListActivity.class, DutySpecialistActivity.class,
				ListShowActivity.class, ListShowActivity.class, HealtyToolActivity.class, HealthyCircleActivity.class,
				BsinessActivity.class, FamilyNewsListShowActivity.class };
		// Tiles start after the first row, so tile i sits at position columns + i.
		int first = grid.getNumColumns();
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, first + i, first + i);
			final Intent[] next = new Intent[1];
			// getNextStartedActivity removes the intent from the queue, so the one-element array
			// keeps the intent the lambda fetched for the assertion below.
			waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
			assertEquals(screens[i].getName(), next[0].getComponent().getClassName());
		}
		// The news channel again, now from its stored columns, then the video channel still opens.
		grid.performItemClick(null, first + 3, first + 3);
		grid.performItemClick(null, first + 4, first + 4);
		List<String> opened = new ArrayList<String>();
		waitUntil(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				opened.add(next.getStringExtra("mId") + next.getStringExtra("mName"));
			}
			return opened.size() == 2;
		});
		idleFor(1);
		// No third start a second later shows each of the two taps started exactly one screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		java.util.Collections.sort(opened);
		assertEquals("[4健康资讯, 5视频频道]", opened.toString());
		// Eleven log rows: one for each of the nine tiles and one more for each of the two
		// repeated taps; the banner-row tap logs nothing.
		waitUntil(() -> backend.table("modularlog").size() == 11);
		List<String> logged = new ArrayList<String>();
		for (Map<String, Object> row : backend.table("modularlog")) {
			logged.add((String) row.get("Modular"));
		}
		java.util.Collections.sort(logged);
		assertEquals("[健康圈, 健康工具, 健康资讯, 健康资讯, 名医在线, 家庭医生, 康嘻来了, 挂号问诊, 视频频道, 视频频道, 身边健康]",
				logged.toString());
	}
}
