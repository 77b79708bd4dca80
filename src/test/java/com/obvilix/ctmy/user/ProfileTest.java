package com.obvilix.ctmy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "我的" tab's profile card, and editing one's own profile and avatar. */
public class ProfileTest extends AccountTest {

	@Test
	public void theCardShowsAShortIdNumberMasked() throws Exception {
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
		assertEquals("4201021*****011234", text(tab, R.id.tv_cardid));
		AddUserListActivity edit = tap(main.get(), tab.findViewById(R.id.ly_update), AddUserListActivity.class);
		((EditText) edit.findViewById(R.id.et_name)).setText("王晓明");
		((EditText) edit.findViewById(R.id.et_old)).setText("37");
		edit.findViewById(R.id.iv_img).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_alert_dialog_take_photo).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/data/files/img/avatar.png").toPath(), photo.toPath());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));

		edit.findViewById(R.id.tv_head_right_expand).performClick();
		waitUntil(() -> edit.isFinishing());
		Map<String, Object> user = backend.table("user").get(0);
		assertEquals("王晓明", user.get("UserName"));
		assertEquals("420102199001011234", user.get("UserNo"));
		assertEquals(photo.getPath(), userinfo().getString("Logo", ""));
		assertTrue(String.valueOf(backend.find("circleuser", "UserID", "1").get("Logo")).contains("upload/"));
		assertEquals("13800000001", userinfo().getString("UserPhone", ""));
		assertEquals("420102199001011234", userinfo().getString("UserNo", ""));
		assertEquals("true", userinfo().getString("IsDefault", ""));
		main.pause().resume();
		assertEquals("王晓明", text(tab, R.id.tv_name));
		assertEquals("37岁", text(tab, R.id.tv_old));
	}
}
