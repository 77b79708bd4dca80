/*
 * Reaches 设置 through the logged-in "我的" tab and works its rows. The password change is checked by
 * logging in again. The update check runs against a newer version row in the backend. Two pages
 * must load from the backend's base URL, and the test ends with logging out. settings logs in and
 * opens the screen; page opens a row's page and checks its title and the URL it loaded.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.PushMessageActivity;
import com.obvilix.ctmy.activity.SetActivity;
import com.obvilix.ctmy.activity.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置 from the "我的" tab: the password, the update check, the help and about pages, logging out. */
public class SettingsTest extends AccountTest {

	private SetActivity settings(String phone) throws Exception {
		View tab = openMyTab(phone);
		return tap(main.get(), tab.findViewById(R.id.ly_set), SetActivity.class);
	}

	private static PushMessageActivity page(SetActivity set, int row, String title, String url) {
		PushMessageActivity page = tap(set, set.findViewById(row), PushMessageActivity.class);
		assertEquals(title, text(page, R.id.tv_head_middle));
		// The pages load from the test backend's base plus the row's path.
		assertEquals(backend.base() + url, shadowOf((WebView) page.findViewById(R.id.wv_push_news)).getLastLoadedUrl());
		return page;
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		SetActivity set = settings("13800000002");
		UpdatePasswordActivity change = tap(set, set.findViewById(R.id.ly_updatepw), UpdatePasswordActivity.class);
		LoginTest.enter(change, R.id.et_pw, R.id.et_pws, "111111", "abc123");
		// A wrong old password is refused with a toast, and the screen stays open.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginTest.enter(change, R.id.et_pw, R.id.et_pws, "123456", "abc123");
		waitUntil(() -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh login screen, so nothing carries over from the session before the change.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginTest.enter(login, R.id.et_phone, R.id.et_password, "13800000002", "123456");
		// Once the password is changed, the old one no longer logs in.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginTest.enter(login, R.id.et_phone, R.id.et_password, "13800000002", "abc123");
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void updateCheckPagesAndLogout() throws Exception {
		SetActivity set = settings("13800000001");
		// Raising the version row to 2 makes the check find an update, and its description is
		// shown in an alert.
		backend.table("version").get(0).put("Version", 2);
		backend.table("version").get(0).put("Description", "修复了预约的问题");
		set.findViewById(R.id.ly_update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && "修复了预约的问题"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		page(set, R.id.ly_help, "问题反馈", "PersonalCenter/help_feedback?ID=1");
		PushMessageActivity about = page(set, R.id.ly_aboutwe, "关于我们", "userManage/about_us");
		// A volume key leaves the page open; Back closes it.
		about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(about.isFinishing());
		about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());

		// tv_tui asks for confirmation; submitBtn finishes settings and clears isLogin.
		set.findViewById(R.id.tv_tui).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.submitBtn).performClick();
		assertTrue(set.isFinishing());
		assertFalse(userinfo().getBoolean("isLogin", false));
		// Taking the main screen through stop and restart makes it read the login state again. The
		// tab then has no card, so tapMyTab gives null and the tap opens the login screen.
		main.pause().stop().restart().start().resume();
		assertNull(tapMyTab());
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
