/*
 * Logs in through the screens the "我的" tab leads to when nobody is logged in. It checks the push
 * alias and the tab's fields afterwards, all against the test backend. enter fills two fields and
 * taps the submit button, and SettingsTest reuses it as well. The failure test points three static
 * endpoint fields of CtHttpHelper at an address that gives no answer. It restores them in a
 * finally block because they are shared by every later test in the same process.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.RegisterUserActivity;
import com.obvilix.ctmy.activity.UpdatePasswordActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Logging in from the "我的" tab. */
public class LoginTest extends AccountTest {

	/** Fills the screen's two fields and taps its tv_login button. */
	static void enter(Activity screen, int first, int second, String one, String two) {
		((EditText) screen.findViewById(first)).setText(one);
		((EditText) screen.findViewById(second)).setText(two);
		// The login, sign-up and change-password screens all keep their submit button under this
		// one id, so a single helper serves all three.
		screen.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneOpensTheTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// With nobody logged in, the tab's button starts LoginActivity instead of showing the tab.
		LoginActivity login = tap(main.get(), myTab(), LoginActivity.class);
		enter(login, R.id.et_phone, R.id.et_password, "13800000002", "654321");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password leaves the login screen open for another try.
		assertTrue(!login.isFinishing());

		enter(login, R.id.et_phone, R.id.et_password, "13800000002", "123456");
		waitUntil(() -> login.isFinishing());
		// The alias set on login is the user's id, 2 for this phone.
		assertEquals("2", JPushInterface.getAlias());
		assertEquals("李娟", text(tapMyTab(), R.id.tv_name));
	}

	@Test
	public void aSignedUpUserLogsIn() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = tap(main.get(), myTab(), LoginActivity.class);
		RegisterUserActivity signUp = tap(login, login.findViewById(R.id.tv_newuser), RegisterUserActivity.class);
		((EditText) signUp.findViewById(R.id.et_phone)).setText("13900000099");
		signUp.findViewById(R.id.bt_getyanzhengma).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) signUp.findViewById(R.id.et_setyanzhengma)).setText((String) backend.table("smscode").get(0).get("Code"));
		enter(signUp, R.id.et_password, R.id.et_passwords, "pass99", "pass99");
		waitUntil(() -> signUp.isFinishing());

		enter(login, R.id.et_phone, R.id.et_password, "13900000099", "pass99");
		waitUntil(() -> login.isFinishing());
		// The new user's alias is its new id, 4.
		assertEquals("4", JPushInterface.getAlias());
		View tab = tapMyTab();
		assertEquals("13900000099", text(tab, R.id.tv_tel));
		// A user who signed up gave no id number, so the card's id field is empty.
		assertEquals("", text(tab, R.id.tv_cardid));
	}

	@Test
	public void withoutAnAnswerTheScreensSayWhatFailed() throws Exception {
		String login = CtHttpHelper.Login, password = CtHttpHelper.EditPassword, code = CtHttpHelper.SendMessage;
		// Nothing answers on port 1 of the local host, so each call fails at once instead of
		// waiting for a timeout.
		CtHttpHelper.Login = CtHttpHelper.EditPassword = CtHttpHelper.SendMessage = "http://127.0.0.1:1/";
		try {
			LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
			enter(screen, R.id.et_phone, R.id.et_password, "13800000001", "123456");
			waitUntil(() -> "登录错误".equals(ShadowToast.getTextOfLatestToast()));
			UpdatePasswordActivity change = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
			enter(change, R.id.et_pw, R.id.et_pws, "123456", "abc123");
			waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
			// The sign-up screen is reached from the login screen already built, the way a user
			// gets there.
			RegisterUserActivity signUp = tap(screen, screen.findViewById(R.id.tv_newuser), RegisterUserActivity.class);
			((EditText) signUp.findViewById(R.id.et_phone)).setText("13900000099");
			signUp.findViewById(R.id.bt_getyanzhengma).performClick();
			waitUntil(() -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			CtHttpHelper.Login = login;
			CtHttpHelper.EditPassword = password;
			CtHttpHelper.SendMessage = code;
		}
	}
}
