package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the account's tests share: the "我的" tab as the user opens it, and the screens it leads to. */
abstract class AccountTest extends BackendTest {
	ActivityController<MainActivity> main;

	/** Starts the app's main screen, logs in with the phone given and opens the "我的" tab. */
	View openMyTab(String phone) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		logIn(phone, "123456");
		return tapMyTab();
	}

	/** Taps the "我的" tab; the tab's view, or null when the tab is not shown. */
	View tapMyTab() throws Exception {
		myTab().performClick();
		waitUntil(() -> true);
		View shown = main.get().findViewById(R.id.simple_fragment);
		return shown.findViewById(R.id.tv_cardid) == null ? null : shown;
	}

	/** The tab's button in the bottom bar (the tab itself has a 设置 row of the same id). */
	View myTab() {
		return (View) main.get().findViewById(R.id.tv_set).getParent();
	}

	/** Taps the view and starts the screen the tap opened, as the platform would. */
	static <T extends Activity> T tap(Activity from, View view, Class<T> expected) {
		while (shadowOf(from).getNextStartedActivity() != null) {
		}
		view.performClick();
		return open(from, expected);
	}

	static <T extends Activity> T open(Activity from, Class<T> expected) {
		return start(from, expected).get();
	}

	/** Starts the screen the last tap opened; its controller, to bring it back after another. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static SharedPreferences userinfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}
}
