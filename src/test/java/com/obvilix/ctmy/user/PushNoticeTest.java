/*
 * Sends JPush broadcasts to the application, then walks from the 系统公告 row to the notice list and
 * the notice page. A received notification is listed under a fixed title with its alert as text.
 * An opened one starts PushMessageActivity from the application, with the url taken from the extra
 * and the notification's own title. The page's WebView client is checked to hand mp4 links to an
 * installed player. The closed list is checked to leave no observer on the push URI.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.PushListActivity;
import com.obvilix.ctmy.activity.PushMessageActivity;
import com.obvilix.ctmy.dao.DZContentProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import cn.jpush.android.api.JPushInterface;

/** A pushed notice is kept for the 系统公告 list, and opening it shows its page with its title. */
public class PushNoticeTest extends AccountTest {

	private static Intent push(String action, String extra) {
		// The extra is a JSON string that carries the notice's type and url.
		return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	@Test
	public void aReceivedNoticeIsListedAndOpeningItShowsItsPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String extra = "{\"type\":\"0\",\"url\":\"http://example.org/notice\"}";
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra)
				.putExtra(JPushInterface.EXTRA_ALERT, "明日门诊停诊"));
		// Idling the main looper delivers the broadcast before the list is opened.
		shadowOf(Looper.getMainLooper()).idle();

		View tab = openMyTab("13800000001");
		tab.findViewById(R.id.ly_xtgg).performClick();
		ActivityController<PushListActivity> listing = start(main.get(), PushListActivity.class);
		PushListActivity list = listing.get();
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		// Exactly one row: the notice received above.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row's title is always 系统通知; the alert becomes its text.
		assertEquals("系统通知", text(row, R.id.item_title));
		assertEquals("明日门诊停诊", text(row, R.id.item_contents));
		shadowOf(rows).performItemClick(0);
		PushMessageActivity page = open(list, PushMessageActivity.class);
		assertEquals("系统通知", text(page, R.id.tv_head_middle));
		WebView web = (WebView) page.findViewById(R.id.wv_push_news);
		assertEquals("http://example.org/notice", shadowOf(web).getLastLoadedUrl());
		// A video link on the page opens an installed player of mp4 files.
		ShadowPackageManager apps = shadowOf(app.getPackageManager());
		// Registers a player activity with an http video/mp4 filter. checkActivities makes a start
		// fail unless some activity resolves the intent, so the start below succeeds only through
		// this filter.
		ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
		apps.addActivityIfNotPresent(player);
		IntentFilter mp4 = new IntentFilter(Intent.ACTION_VIEW);
		mp4.addCategory(Intent.CATEGORY_DEFAULT);
		mp4.addDataScheme("http");
		mp4.addDataType("video/mp4");
		apps.addIntentFilterForActivity(player, mp4);
		shadowOf(app).checkActivities(true);
		// Calls the client directly, as the WebView would when a link is tapped.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/talk.mp4");
		assertEquals("http://example.org/talk.mp4", shadowOf(page).getNextStartedActivity().getDataString());
		// The list, closed, keeps no watch on the notices.
		listing.pause().stop().destroy();
		// After destroy, nothing is still observing PUSH_URI.
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DZContentProvider.PUSH_URI).isEmpty());

		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "停诊通知"));
		shadowOf(Looper.getMainLooper()).idle();
		// The opened notice starts its page from the application, not from an activity.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PushMessageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://example.org/notice", opened.getStringExtra("url"));
		// Here the title comes from the notification, unlike the list's fixed 系统通知.
		assertEquals("停诊通知", opened.getStringExtra("title"));
	}
}
