package com.obvilix.ctmy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A pushed notice is kept for the 系统公告 list, and opening it shows its page. */
public class PushNoticeTest extends BackendTest {

	private static Intent push(String action, String extra) {
		return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	@Test
	public void aReceivedNoticeIsListedAndOpeningItShowsItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		String extra = "{\"type\":\"0\",\"url\":\"http://example.org/notice\"}";
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra)
				.putExtra(JPushInterface.EXTRA_ALERT, "明日门诊停诊"));
		shadowOf(Looper.getMainLooper()).idle();

		PushListActivity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("系统通知", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("明日门诊停诊", ((TextView) row.findViewById(R.id.item_contents)).getText().toString());

		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "停诊通知"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PushMessageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://example.org/notice", opened.getStringExtra("url"));
		assertEquals("停诊通知", opened.getStringExtra("title"));
	}
}
