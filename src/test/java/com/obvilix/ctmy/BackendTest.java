package com.obvilix.ctmy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obvilix.ctmy.activity.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obvilix.ctmy.dao.BusinessDataBase;
import com.obvilix.ctmy.dao.DZContentProvider;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/**
 * Base of the tests that talk to the backend stand-in: it runs once per test JVM on a free
 * loopback port, the app is pointed at it through the ctmy.apihead setting before any request
 * class loads, and each test starts from the seed data. As the platform does at a process start,
 * the manifest's provider is created before the app runs, on an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static Backend backend;
	private final List<Activity> alive = new ArrayList<Activity>();
	private final ActivityLifecycleCallbacks tracker = new ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle state) {
			alive.add(activity);
		}

		public void onActivityDestroyed(Activity activity) {
			alive.remove(activity);
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
	};

	@Before
	public void seedBackend() throws Exception {
		if (backend == null) {
			backend = new Backend(new File("stubs/server/data"));
			System.setProperty("ctmy.apihead", backend.start(0));
		}
		backend.reset();
		ReflectionHelpers.setStaticField(BusinessDataBase.class, "mBusinessDataBase", null);
		Robolectric.setupContentProvider(DZContentProvider.class, "com.obvilix.ctmy.dao");
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
	}

	/**
	 * The screens a test opened are destroyed when it ends, as the system would, so that none of
	 * their timers or loaders reaches into the next test.
	 */
	@After
	public void destroyScreens() throws Exception {
		// Requests still on their way are answered within this test, not the next one.
		settle();
		for (Activity activity : new ArrayList<Activity>(alive)) {
			ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until no other thread runs the app's code (at most five seconds). */
	protected static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (appThreadsRunning() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a thread other than this one is running the app's code (a request, an image load). */
	private static boolean appThreadsRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.obvilix.ctmy.") || frame.getClassName().startsWith("com.calbedor.")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The arguments of the javascript: call url of the page function fn as the page's script gets
	 * them: the URL percent-decoded, then its literals read.
	 */
	protected static List<Object> arguments(String url, String fn) throws JSONException {
		String script = Uri.decode(url).substring(fn.length() + 12);
		JSONTokener tokens = new JSONTokener(script.replaceAll("\\\\x([0-9a-fA-F]{2})", "\\\\u00$1"));
		List<Object> args = new ArrayList<Object>();
		do {
			args.add(tokens.nextValue());
		} while (tokens.nextClean() == ',');
		return args;
	}

	/** Taps a row of the list as the user would. */
	protected static void tap(android.widget.AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Logs in through LoginActivity as the user would, with a phone and password the stand-in holds. */
	protected static void logIn(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getBoolean("isLogin", false));
	}

	/**
	 * Runs the main looper until the condition holds, giving the app's request threads time to
	 * answer; fails after ten seconds.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
