/*
 * Builds each shared widget in a bare Robolectric activity, without the app's screens. It drives
 * each one through public methods and touch events and checks what screens rely on: HandyView's
 * back word and right text, and HeaderGridView's header rows. It also covers the tab indicator
 * paired with a ViewPager, CountdownView's finish action and the pull-to-refresh footer. The main
 * looper is idled wherever layout or timers must run before an assert.
 */
package com.obvilix.ctmy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.widget.gridview.HeaderGridView;
import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.adapter.TabPageIndicatorAdapter;
import com.obvilix.ctmy.countdownview.Action;
import com.obvilix.ctmy.countdownview.CountdownView;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshBase;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the shared views keep for the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

	@Test
	public void backWordFinishesTheActivityAndRightTextShowsTheHiddenRightView() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		HandyView bar = new HandyView(activity, null);
		activity.setContentView(bar);
		// Hiding the right view first shows that setting its text makes it visible again.
		bar.setRightVisibility(View.GONE);
		bar.setRightViewText("发布");
		assertEquals(View.VISIBLE, bar.getRightView().getVisibility());
		// The left word finishes the activity that holds the bar.
		bar.findViewById(R.id.tv_head_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headerGridViewItemsStartAfterAFullRowPerHeader() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		HeaderGridView grid = new HeaderGridView(activity, null);
		// With 3 columns, one header takes a full row: position 0 holds it, positions 1 and 2 are
		// invisible fillers and the items start at 3. That gives a count of 1*3+4 = 7, with the
		// last item at 3+3 = 6.
		grid.setNumColumns(3);
		grid.addHeaderView(new TextView(activity));
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("挂号问诊", "家庭医生", "名医在线", "健康资讯")));
		activity.setContentView(grid);
		// Idling runs layout so the grid has child views to check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 * 3 + 4, grid.getCount());
		assertEquals(View.INVISIBLE, grid.getChildAt(1).getVisibility());
		assertEquals("挂号问诊", ((TextView) grid.getChildAt(3)).getText().toString());
		assertEquals("健康资讯", grid.getItemAtPosition(6));
	}

	@Test
	public void tabsShowThePageTitlesAndATapTurnsThePage() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ViewPager pager = new ViewPager(activity);
		// The pager needs an id because the fragment manager attaches its pages to that container.
		pager.setId(View.generateViewId());
		TabPageIndicator indicator = new TabPageIndicator(activity, null);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(indicator);
		root.addView(pager);
		activity.setContentView(root);
		List<Fragment> pages = new ArrayList<Fragment>(Arrays.asList(new Fragment(), new Fragment()));
		pager.setAdapter(new TabPageIndicatorAdapter(activity.getSupportFragmentManager(),
				new String[] { "家庭医生", "社区动态" }, pages));
		indicator.setViewPager(pager);
		// The indicator's first child is the row of tab views, one per page title.
		LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
		assertEquals("社区动态", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
	}

	@Test
	public void countdownRunsItsFinishActionOnceTheTimeIsUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CountdownView countdown = new CountdownView(activity, null);
		activity.setContentView(countdown);
		// An array lets the anonymous action increment a count the test can read.
		final int[] finished = new int[1];
		countdown.setOnFinishAction(new Action() {
			@Override
			public void onAction() {
				finished[0]++;
			}
		});
		countdown.setTime(5000);
		countdown.start();
		// 4800 ms is short of the 5000 set, so nothing has run yet. Another 1000 ms passes 5000,
		// and the action must run exactly once, not on every tick after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
		assertEquals(0, finished[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, finished[0]);
	}

	@Test
	public void pullUpShowsTheFooterToTheListenerAndPullDownDoesNot() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));
		// BOTH allows refreshing from either end, so the two drags can be told apart.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		activity.setContentView(list);
		// Idling lays the list out so it has a size before it is dragged.
		shadowOf(Looper.getMainLooper()).idle();
		final List<Boolean> footerShown = new ArrayList<Boolean>();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Records, at each refresh, whether the footer was on screen.
				footerShown.add(refreshView.getFooterLayout().isShown());
			}
		});
		// 300 to 100 moves the finger up, a pull from the end; 100 to 300 is a pull from the
		// start.
		drag(list, 300, 100);
		// Completing the first refresh resets the view so the second drag can start a new one.
		list.onRefreshComplete();
		drag(list, 100, 300);
		assertEquals(Arrays.asList(true, false), footerShown);
	}

	/**
	 * Sends a down, a move halfway, a move to the end and an up, 10 ms apart, all at x 50.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
