package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Logging in from the "我的" tab. */
public class LoginTest extends AccountTest {

	private static void enter(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneOpensTheTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = tap(main.get(), main.get().findViewById(R.id.ly_set), LoginActivity.class);
		enter(login, "13800000002", "654321");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing());

		enter(login, "13800000002", "123456");
		waitUntil(() -> login.isFinishing());
		assertEquals("2", JPushInterface.getAlias());
		assertEquals("李娟", text(tapMyTab(), R.id.tv_name));
	}
}
