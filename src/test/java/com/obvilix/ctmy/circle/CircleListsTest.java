/*
 * Logs in as a seeded user, drives the post form, the circle chooser and the circle's native
 * profile and list screens through their views, and checks what they show and what the backend
 * tables hold afterwards. Rows arrive from request threads, so list waits for an adapter to reach
 * an expected count before a test reads or taps it. write fills and submits a post form. The
 * assertions depend on the seed data that is reset before each test.
 */
package com.obvilix.ctmy.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.CircleFollowActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.HealthyCirclePostActivity;
import com.obvilix.ctmy.activity.HealthyCircleTypeActivity;
import com.obvilix.ctmy.activity.UpdateUserActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a post, and the circle's native screens: my profile, my lists, following and followers. */
public class CircleListsTest extends CircleBase {

	/**
	 * Each call builds a fresh post screen from the intent, so a rejected form can be retried with
	 * the same intent. The head-right button submits, and click idles the looper once before the
	 * caller checks the toast, finishing or started chooser.
	 */
	static HealthyCirclePostActivity write(Intent intent, String title, String contents) throws Exception {
		HealthyCirclePostActivity post = Robolectric.buildActivity(HealthyCirclePostActivity.class, intent).setup().get();
		((EditText) post.findViewById(R.id.et_title)).setText(title);
		((EditText) post.findViewById(R.id.et_conent)).setText(contents);
		click(post, R.id.tv_head_right);
		return post;
	}

	/**
	 * Polls until the adapter count equals rows, for at most ten seconds. Passing 0 waits for a
	 * list whose last row was removed.
	 */
	static ListView list(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		waitUntil(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void aPostWrittenInACircleOrAfterChoosingOneShowsInTheCircleAndTheFeed() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		// Message cmd 1 switches the shown page, here to circle 5's detail page.
		send(page(circle, "health_circle.html"), 1, "{page:'circle_detail.html',id:'5'}");
		WebView inCircle = page(circle, "circle_detail.html");
		// Inside a circle the target circle is known, so submitting publishes at once and the post
		// screen finishes without a chooser.
		send(inCircle, 1, "{page:'post',id:''}");
		HealthyCirclePostActivity post = write(shadowOf(circle).getNextStartedActivity(), "姜枣茶的做法", "红枣五颗，生姜三片。");
		waitUntil(post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// conId 1 asks for the latest posts, so the new post is the first row.
		send(inCircle, 2, "{page:'1',conId:'1'}");
		assertEquals("姜枣茶的做法", array(call(inCircle, "BindDataDetail"), 0).getJSONObject(0).getString("Title"));

		click(circle, R.id.tv_head_left);
		WebView feed = page(circle, "health_circle.html");
		send(feed, 1, "{page:'post',id:''}");
		post = write(shadowOf(circle).getNextStartedActivity(), "餐后散步半小时", "血糖平稳多了。");
		// From the feed no circle is known, so submitting starts the chooser for a result instead
		// of publishing.
		Intent choose = shadowOf(post).getNextStartedActivityForResult().intent;
		HealthyCircleTypeActivity types = Robolectric.buildActivity(HealthyCircleTypeActivity.class, choose).setup().get();
		assertEquals("选择一个发布的圈子", title(types));
		list(types, 5).performItemClick(null, 1, 1);
		click(types, R.id.tv_head_right_expand);
		waitUntil(types::isFinishing);
		// The chooser's result is handed to the post screen by hand, because the two screens are
		// built separately. On receiving it, the post screen publishes and finishes.
		shadowOf(post).receiveResult(choose, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertTrue(post.isFinishing());
		send(feed, 2, "{action:2,page:1,pageSize:5}");
		JSONArray rows = array(call(feed, "BindDataList"), 0);
		String newest = "";
		// The two newest rows are checked as a set, without fixing which of the two posts comes
		// first.
		for (int i = 0; i < 2; i++) {
			newest += rows.getJSONObject(i).getString("Title") + "/" + rows.getJSONObject(i).getString("CircleName") + ",";
		}
		assertTrue(newest, newest.contains("餐后散步半小时/糖友圈") && newest.contains("姜枣茶的做法/养生食疗"));
	}

	@Test
	public void aPostNeedsATitleContentsAndACircle() throws Exception {
		logIn("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthyCirclePostActivity.class);
		write(intent, "", "内容");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// A content of one space is rejected like an empty one, so the contents are trimmed before
		// the check.
		HealthyCirclePostActivity post = write(intent, "标题", " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(post).getNextStartedActivity());
		// The chooser is opened directly with the form's extras. Confirming with no row tapped
		// gives a toast and keeps the chooser open.
		HealthyCircleTypeActivity types = Robolectric.buildActivity(HealthyCircleTypeActivity.class,
				intent.putExtra("title", "标题").putExtra("conent", "内容")).setup().get();
		list(types, 5);
		click(types, R.id.tv_head_right_expand);
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		assertFalse(types.isFinishing());
		// The count is still the seed's 11, so none of the rejected attempts reached the backend.
		assertEquals(11, backend.table("circlepost").size());
	}

	@Test
	public void aUsersFollowersListShowsWhomIFollowAndTogglesThatOnARow() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'post_detail.html',id:'1'}");
		send(page(circle, "post_detail.html"), 1, "{page:'other_homePage.html',id:'2'}");
		// The chain goes from post 1 to user 2's page to that user's followers, which opens a
		// native screen rather than a page.
		send(page(circle, "other_homePage.html"), 1, "{page:'focusList',id:'1'}");
		CircleFollowActivity follow = Robolectric.buildActivity(CircleFollowActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		assertEquals("被关注", title(follow));
		ListView list = list(follow, 2);
		// The first of the two followers is the logged-in user.
		assertEquals("小明爱跑步,糖友小李", column(list, R.id.item_name));
		assertEquals("暂无个人简介", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_content)).getText());
		// The row the viewer's own row held, reused, shows the button again.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.tv_follow);
		// A row view recycled from the viewer's row must not keep that row's hidden state.
		assertEquals(View.VISIBLE, reused.getVisibility());
		assertEquals("已关注", ((TextView) reused).getText());
		// Tapping the row toggles the follow. The button turns to +关注, and the type-1 action from
		// user 1 to user 3 leaves the circleaction table.
		list.performItemClick(null, 1, 1);
		waitUntil(() -> "+关注".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_follow)).getText()));
		assertFalse(acted(1, 1, 3));
	}

	@Test
	public void myCircleProfileShowsItsCountersAndTakesANewNicknameAndSignature() throws Exception {
		logIn("13800000001", "123456");
		// The controller is kept so the screen can later be paused and resumed.
		ActivityController<HealthyCircleActivity> controller = Robolectric.buildActivity(HealthyCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthyCircleActivity.class)).setup();
		HealthyCircleActivity circle = controller.get();
		click(circle, R.id.tv_head_right);
		assertEquals("我", title(circle));
		TextView name = (TextView) circle.findViewById(R.id.tv_name);
		// The account's nickname shows first, and the circle profile's is the same.
		assertEquals("小明爱跑步", name.getText().toString());
		// The counters arrive after a request, so tv_good reading 1 marks the profile as loaded.
		// The expected string is ordered as signature, likes, collects, following and followers.
		waitUntil(() -> text(circle, R.id.tv_good).equals("1"));
		assertEquals("小明爱跑步", name.getText().toString());
		assertEquals("每天一万步 1 1 2 1", text(circle, R.id.tv_department) + " " + text(circle, R.id.tv_good) + " "
				+ text(circle, R.id.tv_collect) + " " + text(circle, R.id.tv_myfocus) + " " + text(circle, R.id.tv_focus));

		click(circle, R.id.ly_update);
		UpdateUserActivity update = Robolectric.buildActivity(UpdateUserActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		((EditText) update.findViewById(R.id.et_name)).setText("爱跑步的小明");
		((EditText) update.findViewById(R.id.et_description)).setText("膝盖养好再跑");
		click(update, R.id.tv_head_right_expand);
		waitUntil(update::isFinishing);
		// Returning to the screen is simulated with pause and resume, which makes the profile show
		// the edited nickname and signature.
		controller.pause().resume();
		waitUntil(() -> name.getText().toString().equals("爱跑步的小明"));
		assertEquals("膝盖养好再跑", text(circle, R.id.tv_department));
	}

	@Test
	public void myFiveListsShowTheirPostsAndADeletedOrUncollectedRowGoesForGood() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		click(circle, R.id.tv_head_right);
		// Each entry is paired by index with a string made of the screen title, the item titles
		// and the item types.
		int[] opens = { R.id.ly_mycollect, R.id.ly_collect, R.id.ly_post, R.id.ly_good, R.id.ly_reply };
		String[] shows = { "我的收藏 控糖食谱：杂粮饭配清蒸鱼 收藏了该帖子", "被收藏 第一次用动态血糖仪 收藏了我的帖子",
				"我的帖子 膝盖不好适合什么运动？,第一次用动态血糖仪 ,", "被点赞 第一次用动态血糖仪 点赞了我的帖子",
				"我的回复 膝盖不好适合什么运动？ 回复了我的帖子" };
		for (int i = 0; i < opens.length; i++) {
			click(circle, opens[i]);
			// The row count comes from the second space-separated field, split on commas. For the
			// posts entry that field holds two titles, so 2 rows are expected, and their type
			// column reads "," because both type texts are empty.
			ListView list = list(circle, shows[i].split(" ")[1].split(",").length);
			assertEquals(shows[i], title(circle) + " " + column(list, R.id.item_title) + " " + column(list, R.id.item_type));
			click(circle, R.id.tv_head_left);
		}
		click(circle, R.id.ly_reply);
		assertEquals("游泳和骑车对膝盖比较友好。", column(list(circle, 1), R.id.item_replycontent));
		click(circle, R.id.tv_head_left);

		click(circle, R.id.ly_post);
		// Deleting the first of my two posts leaves one row and removes post 6 from the table.
		delete(list(circle, 2), 0);
		assertEquals("第一次用动态血糖仪", column(list(circle, 1), R.id.item_title));
		assertNull(backend.find("circlepost", "ID", "6"));
		click(circle, R.id.tv_head_left);
		click(circle, R.id.ly_mycollect);
		// Un-collecting the only row empties the list and removes user 1's type-3 action on post
		// 3.
		delete(list(circle, 1), 0);
		list(circle, 0);
		assertFalse(acted(3, 1, 3));
		click(circle, R.id.tv_head_left);
		// acted reads the table under the same lock while the backend answers, so holding it here
		// keeps the reply waiting until back has been pressed. settle then lets the late reply
		// reach the closed list.
		synchronized (backend) { // left before the list comes
			click(circle, R.id.ly_post);
			click(circle, R.id.tv_head_left);
		}
		settle();
	}

	@Test
	public void aFollowListWhoseLastRowGoesShowsNoRows() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		click(circle, R.id.tv_head_right);
		click(circle, R.id.ly_myfocus);
		assertEquals("关注", title(circle));
		ListView list = list(circle, 2);
		assertEquals("晨跑的老王,糖友小李", column(list, R.id.item_name));
		// Each tap unfollows that row's user and removes the row, so the second tap hits the user
		// who moved up to row 0.
		list.performItemClick(null, 0, 0);
		list(circle, 1).performItemClick(null, 0, 0);
		list(circle, 0);
		assertFalse(acted(1, 1, 2) || acted(1, 1, 3));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the row's delete icon, then the confirm button of the latest dialog. The request
	 * answers later, so callers wait through list.
	 */
	static void delete(ListView list, int row) throws Exception {
		list.getAdapter().getView(row, null, list).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.submitBtn).performClick();
	}
}
