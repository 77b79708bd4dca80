/*
 * Taps each row of the "我的" tab in turn and checks the title of the screen it opens. The three
 * arrays are parallel: the n-th row goes with the n-th screen class and the n-th title.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.MyHealtyActivity;
import com.obvilix.ctmy.activity.MyInterrogationActivity;
import com.obvilix.ctmy.activity.MyOrderActivity;
import com.obvilix.ctmy.activity.PushListActivity;
import com.obvilix.ctmy.activity.SetActivity;
import com.obvilix.ctmy.activity.UserListActivity;

import org.junit.Test;

/** The rows of the "我的" tab open their screens. */
public class MyTabTest extends AccountTest {

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		View tab = openMyTab("13800000001");
		int[] rows = { R.id.ly_myzx, R.id.ly_myyy, R.id.ly_myda, R.id.ly_mysc, R.id.ly_cygl, R.id.ly_xtgg, R.id.ly_set };
		Class<?>[] screens = { MyInterrogationActivity.class, MyOrderActivity.class, MyHealtyActivity.class,
				FamilyNewsListShowActivity.class, UserListActivity.class, PushListActivity.class, SetActivity.class };
		String[] titles = { "我的咨询", "我的预约", "健康档案", "我的收藏", "成员管理", "系统公告", "设置" };
		for (int n = 0; n < rows.length; n++) {
			// asSubclass narrows the Class<?> for tap. The same tab view serves every row because
			// tap first drains any screen already started.
			Activity screen = tap(main.get(), tab.findViewById(rows[n]), screens[n].asSubclass(Activity.class));
			assertEquals(titles[n], text(screen, R.id.tv_head_middle));
		}
	}
}
