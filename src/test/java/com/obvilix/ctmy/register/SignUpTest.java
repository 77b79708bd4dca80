/*
 * Covers sign-up and password reset, which open the same code screen from two links on the login
 * screen. codeFor() asks for a texted code. submit() copies the code the backend stored for that
 * phone into the form, sets the password twice and sends it. Each test then logs in with the new
 * password to show it was saved.
 */
package com.obvilix.ctmy.register;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.RegisterUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Signing up and resetting a password with the code the stand-in texts. */
public class SignUpTest extends RegisterBase {
	/** Opens the screen from the login screen's link and asks for a code for the phone. */
	private static RegisterUserActivity codeFor(int link, String phone) throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(link).performClick();
		RegisterUserActivity screen = open(next());
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.bt_getyanzhengma).performClick();
		// Both a sent code and a refused request end in a toast, so waiting for any toast covers
		// each case.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return screen;
	}

	private static void submit(RegisterUserActivity screen, String password) throws Exception {
		// The code is read from the smscode row for the phone typed on the screen, so a code must
		// have been requested first.
		String code = Backend.str(backend.find("smscode", "Phone", text(screen, R.id.et_phone)).get("Code"));
		((EditText) screen.findViewById(R.id.et_setyanzhengma)).setText(code);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		((EditText) screen.findViewById(R.id.et_passwords)).setText(password);
		screen.findViewById(R.id.tv_login).performClick();
		// An accepted form closes the screen; waiting for that keeps the login that follows from
		// running before the account is saved.
		waitUntil(() -> screen.isFinishing());
	}

	@Test
	public void aNewUserSignsUpWithTheTextedCodeAndLogsIn() throws Exception {
		RegisterUserActivity screen = codeFor(R.id.tv_newuser, "13800000009");
		assertEquals("用户注册", text(screen, R.id.tv_head_middle));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		submit(screen, "abc123");
		logIn("13800000009", "abc123");
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
		RegisterUserActivity screen = codeFor(R.id.tv_forgetpassword, "13800000002");
		assertEquals("忘记密码", text(screen, R.id.tv_head_middle));
		submit(screen, "654321");
		logIn("13800000002", "654321");
	}

	@Test
	public void aFailedCodeSendSaysWhy() throws Exception {
		// A five-digit number fails the phone format check, so no code is sent.
		codeFor(R.id.tv_newuser, "12345");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
