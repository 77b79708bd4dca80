package com.obvilix.ctmy.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;
import com.obvilix.ctmy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the doctor-area tests do as the user and the device would. */
abstract class Steps extends BackendTest {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent the screen last started. */
	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands what the screen started for a result back to it, as the platform does when that screen closes. */
	static void back(Activity to, Intent started, Activity closed) {
		shadowOf(to).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Taps the search bar, searches the words on the screen it opens, and hands the answer back. */
	static void search(Activity from, View bar, Class<? extends Activity> screen, String words) {
		bar.performClick();
		Intent searching = next(from);
		Activity search = open(screen, searching);
		((EditText) search.findViewById(R.id.et_search)).setText(words);
		search.findViewById(R.id.iv_search).performClick();
		back(from, searching, search);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	/** Waits for the rows, and for any other request of the screen, so that no late answer replaces them. */
	static void waitRows(final AdapterView<?> list, final int count) throws Exception {
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		settle();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}


	/** Holds a finger on a cell of the laid-out grid for a long press, then lifts it. */
	static void longPress(AdapterView<?> grid, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps a choice of the open picture popup; gives what it started. */
	static Intent choose(Activity screen, int choice) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return next(screen);
	}

	/** Taps the attachment grid's add cell, then a choice of the popup. */
	static Intent attach(Activity post, int choice) {
		AdapterView<?> grid = (AdapterView<?>) post.findViewById(R.id.gv_file);
		tap(grid, grid.getAdapter().getCount() - 1);
		return choose(post, choice);
	}

	static void takePhoto(Activity post) throws Exception {
		shoot(post, attach(post, R.id.btn_alert_dialog_take_photo));
	}

	/** The camera: takes a picture into the file the app names. */
	static void shoot(Activity screen, Intent camera) throws Exception {
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The device's gallery: a picture it holds, by its content Uri. */
	static Uri galleryPhoto(String name) throws Exception {
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		Uri item = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = media.query(item, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		write(file);
		return item;
	}

	static File write(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(("picture " + file.getName()).getBytes("UTF-8"));
		out.close();
		return file;
	}
}
