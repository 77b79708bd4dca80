package com.obvilix.ctmy.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshListView;
import com.calbedor.widget.gridview.HeaderGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the news tests do on the screens as a user would: tap, pull, and read what is shown. */
abstract class NewsScreens extends BackendTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the condition, letting the app's requests answer and its delayed work run. */
	static void until(final Callable<Boolean> condition) throws Exception {
		waitUntil(() -> {
			idle();
			return condition.call();
		});
	}

	static Intent nextIntent() throws Exception {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The screen the app starts next, as the system would start it. */
	@SuppressWarnings("unchecked")
	static Activity next() throws Exception {
		Intent intent = nextIntent();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Taps a tile of the home screen and returns the screen it opens. */
	static Activity tile(MainActivity main, int index) throws Exception {
		HeaderGridView grid = (HeaderGridView) main.findViewById(R.id.layout_gridview);
		grid.performItemClick(null, grid.getHeaderViewCount() * grid.getNumColumns() + index, 0);
		return next();
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_head_middle)).getText().toString();
	}

	/** The titles of a tab row (TabPageIndicator). */
	static String tabs(Activity screen) {
		ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator_main)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			titles.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return titles.toString();
	}

	/** Taps a tab and returns the list its page shows. */
	static ListView tab(Activity screen, int index) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator_main)).getChildAt(0)).getChildAt(index).performClick();
		idle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager_main);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		View list = page.getView().findViewById(R.id.pull_refresh_list);
		return list == null ? null : ((PullToRefreshListView) list).getRefreshableView();
	}

	static ListView list(Activity screen) {
		idle();
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The texts the list's rows show in the view of the given id, headers and footers left out. */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return texts;
		}
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static List<String> titles(ListView list) {
		return rows(list, R.id.item_title);
	}

	/** Taps the list's row (counted after its headers) and returns the screen it opens. */
	static Activity tap(ListView list, int row) throws Exception {
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return next();
	}

	/** Turns a slideshow (SlideshowViewPager) to a slide, taps it and returns the screen it opens. */
	static Activity tapSlide(View slideshow, int slide) throws Exception {
		ViewPager pager = (ViewPager) slideshow.findViewById(R.id.view_pager);
		pager.setCurrentItem(slide);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == slide * pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		return next();
	}

	/** The ArtID of the article page an article screen shows. */
	static String shown(Activity article) {
		String url = shadowOf((WebView) article.findViewById(R.id.detail_page_webview)).getLastLoadedUrl();
		assertNotNull(url);
		return url.substring(url.indexOf("ArtID=") + 6);
	}

	/** Drags a pull-to-refresh list by dy pixels (down when positive) and lets go. */
	static void pull(View list, int dy) {
		View ptr = (View) list.getParent();
		int y = ptr.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		int[][] steps = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 3 },
				{ MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } };
		for (int[] step : steps) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, y + step[1], 0));
		}
	}
}
