package com.obvilix.ctmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvilix.ctmy.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app in its host, Robolectric, as the launcher would —
 * Splash, then MainActivity — against the backend stand-in on this machine, and shows what the
 * screen holds: its visible texts on standard output and a picture in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final Activity splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		System.out.println("== Splash: " + texts(splash.getWindow().getDecorView()));
		final Intent[] next = new Intent[1];
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next[0] = shadowOf(splash).getNextStartedActivity();
			return next[0] != null;
		});
		Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		final View screen = main.getWindow().getDecorView();
		// The screen is ready when what it shows has stayed the same for a second.
		final String[] shown = { "" };
		final long[] since = { System.currentTimeMillis() };
		waitUntil(() -> {
			String now = texts(screen);
			if (!now.equals(shown[0])) {
				shown[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 1000;
		});
		System.out.println("== MainActivity: " + texts(screen));
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Picture: " + png.getAbsolutePath());
	}

	/** The texts of the visible TextViews under view, in layout order. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() == 0 ? "" : "[" + text + "] ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
