/*
 * Checks the profile card on the "我's" tab and the screen for editing one's own profile. The card
 * must show a masked id number and the age. The avatar is taken once from a gallery picker and
 * once from the camera, and then the profile is saved. Picked answers the gallery result's content
 * URI with one row whose data column points at a file on disk. choose opens the avatar popup and
 * returns the intent it started, which the test answers through receiveResult. After saving, both
 * the backend tables and the "userinfo" preferences are checked.
 */
package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.AddUserListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab's profile card, and editing one's own profile and avatar. */
public class ProfileTest extends AccountTest {
	/**
	 * A picture file on disk, resolved against the directory the tests run from.
	 */
	static final File AVATAR = new File("stubs/server/data/files/img/avatar.png");

	/** A picker app's own provider: its row gives the picture's path after other columns. */
	public static class Picked extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its URI or projection, returns the same single row. The path sits
		 * in the third column, so a reader has to look it up by name.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { 1, AVATAR.getName(), AVATAR.getAbsolutePath() });
			return row;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the avatar and the popup's button; the picker or camera intent it starts. */
	private static Intent choose(Activity edit, int button) {
		edit.findViewById(R.id.iv_img).performClick();
		// The avatar tap shows a popup window, not a dialog, so the pick and take buttons are
		// found in the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// The buttons start screens for a result; returning the intent lets receiveResult be
		// matched to that request.
		return shadowOf(edit).getNextStartedActivityForResult().intent;
	}

	@Test
	public void theCardShowsAShortIdNumberMasked() throws Exception {
		// Row 2 of the user table is 13800000003's. A 15-digit number shows its first 7 and last 3
		// digits with 5 stars between: 4201118, *****, 331.
		backend.table("user").get(2).put("UserNo", "420111800315331");
		View tab = openMyTab("13800000003");
		assertEquals("陈刚", text(tab, R.id.tv_name));
		assertEquals("13800000003", text(tab, R.id.tv_tel));
		assertEquals("4201118*****331", text(tab, R.id.tv_cardid));
		assertEquals("46岁", text(tab, R.id.tv_old));
	}

	@Test
	public void ownProfileAndAvatarAreSavedWithTheRealIdNumber() throws Exception {
		View tab = openMyTab("13800000001");
		// An 18-digit number keeps its first 7 and last 6 digits with 5 stars between: 4201021,
		// *****, 011234.
		assertEquals("4201021*****011234", text(tab, R.id.tv_cardid));
		tab.findViewById(R.id.ly_update).performClick();
		ActivityController<AddUserListActivity> editing = start(main.get(), AddUserListActivity.class);
		// From the gallery, through a picker app's own provider.
		Robolectric.setupContentProvider(Picked.class, "picked");
		Intent gallery = choose(editing.get(), R.id.btn_alert_dialog_pick_photo);
		shadowOf(editing.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
		waitUntil(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logo takes the path from the provider's data column.
		assertEquals(AVATAR.getAbsolutePath(), userinfo().getString("Logo", ""));
		// Clears the toasts so the camera's wait can't be met by the gallery's toast.
		ShadowToast.reset();

		Intent camera = choose(editing.get(), R.id.btn_alert_dialog_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent names the file the camera should write, and the test writes the
		// avatar there itself. Files.copy throws if that file already exists.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(AVATAR.toPath(), photo.toPath());
		// The system re-creates the screen while the camera app is in front.
		AddUserListActivity edit = editing.recreate().get();
		// The result carries no data, so the recreated screen must still know which photo file it
		// asked for.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) edit.findViewById(R.id.et_name)).setText("王晓明");
		((EditText) edit.findViewById(R.id.et_old)).setText("37");

		edit.findViewById(R.id.tv_head_right_expand).performClick();
		waitUntil(() -> edit.isFinishing());
		Map<String, Object> user = backend.table("user").get(0);
		assertEquals("王晓明", user.get("UserName"));
		// The saved UserNo is the full number, not the masked form the card shows.
		assertEquals("420102199001011234", user.get("UserNo"));
		assertEquals(photo.getPath(), userinfo().getString("Logo", ""));
		// The circle user's Logo now holds a path containing upload/, so the photo reached the
		// server.
		assertTrue(String.valueOf(backend.find("circleuser", "UserID", "1").get("Logo")).contains("upload/"));
		assertEquals("13800000001", userinfo().getString("UserPhone", ""));
		assertEquals("420102199001011234", userinfo().getString("UserNo", ""));
		assertEquals("true", userinfo().getString("IsDefault", ""));
		// Resuming the main screen redraws the tab from the saved profile.
		main.pause().resume();
		assertEquals("王晓明", text(tab, R.id.tv_name));
		assertEquals("37岁", text(tab, R.id.tv_old));
	}
}
