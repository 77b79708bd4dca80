/*
 * Drives three consultation flows through Robolectric screens against the shared backend: posting
 * a question to an online doctor, opening one of my consultations as a chat page and sending
 * follow-ups through its JavaScript bridge, and changing the avatar from a camera shot. Each test
 * logs in, then moves between screens by opening the intent the previous screen last started. It
 * waits on the screen's requests before reading the backend tables it expects to change. The
 * helper `last` reads the newest row of a table, which the tests treat as the row their own
 * submission added.
 */
package com.obvilix.ctmy.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.AskDetailActivity;
import com.obvilix.ctmy.activity.LineChoiceDoctorActivity;
import com.obvilix.ctmy.activity.LineDoctorDetailActivity;
import com.obvilix.ctmy.activity.LineDoctorPostActivity;
import com.obvilix.ctmy.activity.MyInterrogationActivity;
import com.obvilix.ctmy.activity.RegisterActivity;
import com.obvilix.ctmy.activity.RegisterHospitalSearchActivity;
import com.obvilix.ctmy.activity.UpdateUserActivity;
import com.obvilix.ctmy.fragment.JavaScriptAgent;
import com.obvilix.ctmy.view.HandyView;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Online doctors, my consultations with their chat, and the avatar. */
public class ConsultTest extends Steps {

	/**
	 * Returns the final row of the named table; on an empty table get(-1) throws, so it is called
	 * only after a submission has been waited for.
	 */
	static Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = backend.table(table);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void anOnlineDoctorIsChosenAndAsked() throws Exception {
		logIn("13800000001", "123456");
		RegisterActivity hub = open(RegisterActivity.class, new Intent().putExtra("mName", "挂号问诊"));
		hub.findViewById(R.id.fl_zx).performClick();
		// Built through a controller rather than open so the test can recreate the screen and
		// later step its lifecycle by hand.
		ActivityController<LineDoctorPostActivity> screen = Robolectric.buildActivity(LineDoctorPostActivity.class, next(hub)).setup();
		// The screen is made anew while the camera is in front; the picture still comes to it.
		Intent camera = attach(screen.get(), R.id.btn_alert_dialog_take_photo);
		// Every later step uses this recreated instance, so the picture and the chosen doctor must
		// reach it rather than the one built first.
		LineDoctorPostActivity post = screen.recreate().get();
		shoot(post, camera);
		// Long-pressing the photo cell starts no screen and shows a dialog; choosing item 1 leaves
		// the picture in place, as the single file sent at the end shows.
		longPress((GridView) post.findViewById(R.id.gv_file), 0);
		assertNull(next(post));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		post.findViewById(R.id.ly_doctor).performClick();
		LineChoiceDoctorActivity choice = open(LineChoiceDoctorActivity.class, next(post));
		// The post screen is paused and stopped while the choice screen covers it, so the later
		// restart follows the platform's order of calls.
		screen.pause().stop();
		ListView doctors = (ListView) choice.findViewById(R.id.lv_list);
		// The list first shows four doctors; the search narrows it to the one row tapped next.
		waitRows(doctors, 4);
		search(choice, choice.findViewById(R.id.l_search), RegisterHospitalSearchActivity.class, "内分泌");
		waitRows(doctors, 1);
		tap(doctors, 0);
		LineDoctorDetailActivity detail = open(LineDoctorDetailActivity.class, next(choice));
		waitUntil(() -> "赵丽".equals(text(detail, R.id.item_name)));
		detail.findViewById(R.id.tv_true).performClick();
		// The chosen doctor brings back the post screen underneath, as the platform does for these flags.
		Intent chosen = next(detail);
		assertEquals(LineDoctorPostActivity.class.getName(), chosen.getComponent().getClassName());
		int back = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Masking with the two flags checks just those bits, so any other flag on the intent does
		// not fail the assertion.
		assertEquals(back, chosen.getFlags() & back);
		// Restart, start, newIntent and resume replay how a clear-top single-top intent reaches
		// the existing post screen instead of a new one.
		screen.restart().start().newIntent(chosen).resume();
		assertEquals("赵丽", text(post, R.id.tv_dname));
		((EditText) post.findViewById(R.id.et_wen)).setText("空腹血糖偏高要复查吗？");
		((HandyView) post.findViewById(R.id.hv_handyview)).getRightView().performClick();
		// The question row is read only after the screen has finished, which follows the reply to
		// the submission.
		waitUntil(post::isFinishing);
		Map<String, Object> asked = last("question");
		assertEquals("空腹血糖偏高要复查吗？", asked.get("Contents"));
		// This flow stores Type 0; the duty and family flows in the sibling tests store 1 and 2.
		assertEquals(0L, asked.get("Type"));
		assertEquals(302L, asked.get("DoctorID"));
		assertEquals(true, asked.get("IsOpen"));
		assertEquals(1, ((List<?>) asked.get("Files")).size());
	}

	@Test
	public void myConsultationsOpenAChatThatTakesFollowUps() throws Exception {
		logIn("13800000001", "123456");
		MyInterrogationActivity mine = open(MyInterrogationActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.lv_list);
		waitRows(list, 3);
		assertEquals("家庭医生", text(row(list, 0), R.id.item_ks));
		assertEquals("未回复", text(row(list, 0), R.id.item_flag));
		assertEquals("已回复", text(row(list, 1), R.id.item_flag));
		assertEquals("已结束", text(row(list, 2), R.id.item_flag));
		tap(list, 1);
		// Built through a controller so the chat can be paused, stopped and destroyed further
		// down.
		ActivityController<AskDetailActivity> screen = Robolectric.buildActivity(AskDetailActivity.class, next(mine)).setup();
		AskDetailActivity chat = screen.get();
		final WebView page = (WebView) chat.findViewById(R.id.webView);
		assertEquals("file:///android_asset/ask/chat.html", shadowOf(page).getLastLoadedUrl());
		InputStream html = chat.getAssets().open("ask/chat.html");
		// The \A delimiter makes Scanner return the whole asset as one token, confirming the page
		// itself sends the askDetail action the test imitates below.
		assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("action: 'askDetail'"));
		JavaScriptAgent bridge = (JavaScriptAgent) shadowOf(page).getJavascriptInterface("AppBridge");
		// Command 2 with action askDetail asks the app to fetch the chat; the reply is pushed into
		// the page as a javascript: URL calling BindData.
		bridge.postMessage("{\"cmd\":2,\"extra\":{\"action\":\"askDetail\"}}");
		waitUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:BindData("));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("每天快走六千到八千步"));
		bridge.postMessage("{\"cmd\":2,\"extra\":{\"action\":\"ask\",\"context\":\"晚饭后走也可以吗？\"}}");
		waitUntil(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		// The follow-up is stored against the identity of the consultation opened from row 1.
		assertEquals("q-online-1", last("answer").get("QuestionIdentity"));
		bridge.postMessage("{\"cmd\":2,\"extra\":{\"action\":\"askDetail\"}}");
		waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("晚饭后走也可以吗？"));

		// The delete key is handled without closing the chat.
		chat.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertFalse(chat.isFinishing());

		synchronized (backend) { // the chat closed before its answers come
			bridge.postMessage("{\"cmd\":2,\"extra\":{\"action\":\"askDetail\"}}");
			bridge.postMessage("{\"cmd\":2,\"extra\":{\"action\":\"ask\",\"context\":\"要空腹吗？\"}}");
			waitUntil(() -> true);
			screen.pause().stop().destroy();
		}
		// Once pending work has run, the follow-up sent just before the chat was destroyed is
		// still stored.
		settle();
		assertEquals("要空腹吗？", last("answer").get("Contents"));
	}

	@Test
	public void anAvatarIsUploadedKeepingTheNicknameAndDescription() throws Exception {
		logIn("13800000001", "123456");
		// A controller is kept so the screen can be recreated while the camera is in front.
		ActivityController<UpdateUserActivity> avatar = Robolectric.buildActivity(UpdateUserActivity.class, new Intent()).setup();
		avatar.get().findViewById(R.id.iv_updateuserinfo_head).performClick();
		Intent camera = choose(avatar.get(), R.id.btn_alert_dialog_take_photo);
		// The screen is made anew while the camera is in front; the picture still comes to it.
		shoot(avatar.recreate().get(), camera);
		waitUntil(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the logo is expected to change; nickname and description must keep the values
		// already held for user 1.
		Map<String, Object> profile = backend.find("circleuser", "UserID", "1");
		assertTrue(profile.get("Logo").toString().contains("/upload/"));
		assertEquals("小明爱跑步", profile.get("NickName"));
		assertEquals("每天一万步", profile.get("Description"));
	}
}
