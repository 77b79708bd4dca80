/*
 * Drives the circle's web pages by posting bridge messages as the page script would and reading
 * the arguments of the javascript: calls the app loads back. Message cmd 1 switches to another
 * page or native screen, and cmd 2 asks the current page for data or an action. page checks which
 * page the shown fragment loaded and reports it finished, and call waits for the next call of a
 * named page function after the last message. acted checks the backend's circleaction table, and
 * the expected IDs and counts come from the seed data reset before each test.
 */
package com.obvilix.ctmy.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calbedor.widget.gridview.HeaderGridView;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.fragment.HealthyCircleFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The circle's pages: the feed, a post, a circle, my circles and another user's page. */
public class CirclePagesTest extends CircleBase {

	@Test
	public void theHomeTileOpensCirclesAndBothFeedTabsPaged() throws Exception {
		logIn("13800000001", "123456");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		HeaderGridView tiles = (HeaderGridView) home.get().findViewById(R.id.layout_gridview);
		// The grid position counts each header as a full row of cells: header count times columns,
		// plus 6, is the seventh tile.
		tiles.performItemClick(null, tiles.getHeaderViewCount() * tiles.getNumColumns() + 6, 6);
		Intent tile = shadowOf(home.get()).getNextStartedActivity();
		// The home screen may start other activities first, so intents are skipped until the
		// circle screen's.
		while (!tile.getComponent().getClassName().equals(HealthyCircleActivity.class.getName())) {
			tile = shadowOf(home.get()).getNextStartedActivity();
		}
		// the home screen's banner timer stops with it
		home.pause().stop().destroy();
		HealthyCircleActivity circle = Robolectric.buildActivity(HealthyCircleActivity.class, tile).setup().get();
		assertEquals("健康朋友圈", title(circle));
		WebView web = page(circle, "health_circle.html");

		send(web, 2, "{action:0}");
		assertEquals("高血压之家,糖友圈,跑步健身,母婴育儿,养生食疗", column(array(call(web, "BindData"), 0), "CircleName"));
		// action 2 is the feed of every post, newest first, five per page. The second argument of
		// the call is 6.
		send(web, 2, "{action:2,page:1,pageSize:5}");
		List<Object> found = call(web, "BindDataList");
		assertEquals("6,5,4,3,2", column(array(found, 0), "ID"));
		assertEquals("6", found.get(1));
		send(web, 2, "{action:2,page:2,pageSize:5}");
		// With five per page, page 2 holds only the sixth post, ID 1.
		assertEquals("1", column(array(call(web, "BindDataList"), 0), "ID"));
		// 我的关注: the posts of users 2 and 3, whom user 1 follows
		send(web, 2, "{action:1,page:1,pageSize:5}");
		assertEquals("5,3,2,1", column(array(call(web, "BindDataList"), 0), "ID"));
	}

	@Test
	public void followingAPostsAuthorFromTheFeedBringsTheirPostsToTheFollowedTab() throws Exception {
		logIn("13800000003", "123456");
		WebView web = page(open(), "health_circle.html");
		// Before the follow, user 3's followed tab holds only posts 2 and 1.
		send(web, 2, "{action:1,page:1,pageSize:10}");
		assertEquals("2,1", column(array(call(web, "BindDataList"), 0), "ID"));

		// action 3 with Type 1 follows user 1. The action is stored as type 1 from user 3 to user
		// 1, and the test waits for it before asking again.
		send(web, 2, "{action:3,Type:'1',UserID:'1'}");
		waitUntil(() -> acted(1, 3, 1));
		send(web, 2, "{action:1,page:1,pageSize:10}");
		// User 1's posts 6 and 4 now join the tab.
		assertEquals("6,4,2,1", column(array(call(web, "BindDataList"), 0), "ID"));
	}

	@Test
	public void aPostShowsItsRepliesPagedTakesAReplyAndCountsLikesAndCollects() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'post_detail.html',id:'1'}");
		assertEquals("帖子详情", title(circle));
		WebView web = page(circle, "post_detail.html");
		// The first argument holds post 1's replies, 7 and 8. The second holds the post itself.
		List<Object> bound = call(web, "BindDataDetail");
		assertEquals("7,8", column(array(bound, 0), "ID"));
		assertEquals("早晚测血压，坚持一个月的记录", object(bound, 1).getString("Title"));
		send(web, 2, "{page:'2'}");
		assertEquals(0, array(call(web, "BindDataDetail"), 0).length());

		// A reply with a percent sign. The app answers through backmsg.
		send(web, 2, "{page:'',Contents:'我也在记录，50%的日子达标'}");
		call(web, "backmsg");
		// Type 2 is a like and Type 3 a collect. An empty ID targets the post and ID 8 targets
		// reply 8, each stored as a (type, user 1, target) action.
		send(web, 2, "{page:'',Contents:'',Type:'2',IsOnclick:'1',ID:''}");
		send(web, 2, "{page:'',Contents:'',Type:'3',IsOnclick:'1',ID:''}");
		send(web, 2, "{page:'',Contents:'',Type:'2',IsOnclick:'1',ID:'8'}");
		waitUntil(() -> acted(2, 1, 1) && acted(3, 1, 1) && acted(2, 1, 8));
		send(web, 2, "{page:'1'}");
		bound = call(web, "BindDataDetail");
		JSONArray replies = array(bound, 0);
		assertEquals("我也在记录，50%的日子达标", replies.getJSONObject(2).getString("Contents"));
		assertEquals(1, replies.getJSONObject(1).getInt("DZCount"));
		JSONObject post = object(bound, 1);
		// SCCount is 2 after this one collect, so the post already had one.
		assertEquals("1 1 2 1 3", post.getInt("DZCount") + " " + post.getInt("IsDZ") + " " + post.getInt("SCCount") + " "
				+ post.getInt("IsSC") + " " + post.getInt("HFCount"));
		// The lock holds the backend's reply until back has been pressed. settle then lets the
		// late reply land.
		synchronized (backend) { // left before the page comes
			send(web, 2, "{page:'1'}");
			click(circle, R.id.tv_head_left);
		}
		settle();
	}

	@Test
	public void aCircleAsksForItsPostsHotOrLatestPagedAndIsJoinedAndLeft() throws Exception {
		logIn("13800000003", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'circle_detail.html',id:'3'}");
		assertEquals("圈子详情", title(circle));
		WebView web = page(circle, "circle_detail.html");
		// Empty page and type ask for circle 3's posts hot first, giving 2,6. conId 1 gives the
		// latest first, 6,2.
		send(web, 2, "{page:'',type:''}");
		List<Object> bound = call(web, "BindDataDetail");
		assertEquals("2,6", column(array(bound, 0), "ID"));
		assertEquals("跑步健身 0 2", object(bound, 1).getString("CircleName") + " " + object(bound, 1).getInt("IsJoin") + " "
				+ object(bound, 1).getInt("MemberCount"));
		send(web, 2, "{page:'1',conId:'1'}");
		assertEquals("6,2", column(array(call(web, "BindDataDetail"), 0), "ID"));
		send(web, 2, "{page:'2',conId:'1'}");
		assertEquals(0, array(call(web, "BindDataDetail"), 0).length());

		// type 4 with conId 1 joins, stored as type 4 from user 3 to circle 3, and the member
		// count goes from 2 to 3. conId 0 leaves again.
		send(web, 2, "{page:'',type:'4',conId:'1'}");
		waitUntil(() -> acted(4, 3, 3));
		send(web, 2, "{page:'1',conId:'2'}");
		bound = call(web, "BindDataDetail");
		assertEquals("1 3", object(bound, 1).getInt("IsJoin") + " " + object(bound, 1).getInt("MemberCount"));
		send(web, 2, "{page:'',type:'4',conId:'0'}");
		waitUntil(() -> !acted(4, 3, 3));
	}

	@Test
	public void myCirclesListTheOnesIJoinedAndOpenOne() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'my_circle.html',id:''}");
		assertEquals("我的圈子", title(circle));
		WebView web = page(circle, "my_circle.html");
		assertEquals("高血压之家,糖友圈,跑步健身", column(array(call(web, "BindData"), 0), "CircleName"));
		send(web, 1, "{page:'circle_detail.html',id:'2'}");
		// Opening a circle from this page passes its id to the new fragment as an argument.
		assertEquals("2", shown(circle).getArguments().getString("id"));
		page(circle, "circle_detail.html");
	}

	@Test
	public void anotherUsersPageShowsTheirPostsAndCirclesAndIsFollowedAndUnfollowed() throws Exception {
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'post_detail.html',id:'1'}");
		send(page(circle, "post_detail.html"), 1, "{page:'other_homePage.html',id:'3'}");
		assertEquals("TA的资料", title(circle));
		WebView web = page(circle, "other_homePage.html");
		List<Object> bound = call(web, "BindDataDetail");
		assertEquals("5,3", column(array(bound, 0), "ID"));
		// User 3 has posts 5 and 3, user 1 follows them, and they have one follower.
		assertEquals("糖友小李 1 1", object(bound, 1).getString("NickName") + " " + object(bound, 1).getInt("IsGZ") + " "
				+ object(bound, 1).getInt("BGZCount"));
		send(web, 2, "{conId:'1'}");
		assertEquals("糖友圈,养生食疗", column(array(call(web, "BindData"), 0), "CircleName"));

		// conId 0 with type 0 unfollows and type 1 follows again. conId 2 with page 1 fetches the
		// page data again, which shows IsGZ and BGZCount both at 0.
		send(web, 2, "{conId:'0',type:'0'}");
		waitUntil(() -> !acted(1, 1, 3));
		send(web, 2, "{conId:'2',page:'1'}");
		bound = call(web, "BindDataDetail");
		assertEquals("0 0", object(bound, 1).getInt("IsGZ") + " " + object(bound, 1).getInt("BGZCount"));
		send(web, 2, "{conId:'0',type:'1'}");
		waitUntil(() -> acted(1, 1, 3));
		synchronized (backend) { // left before the page comes
			send(web, 2, "{conId:'2',page:'1'}");
			click(circle, R.id.tv_head_left);
		}
		settle();
	}

	@Test
	public void anotherUsersPostsComeTenAPageAndAskingPastTheLastChangesNothing() throws Exception {
		// Adds eleven copies of table row 4 with IDs 100 to 110. User 3's page grows from 2 posts
		// to 13, split as 10 and 3.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> post = new LinkedHashMap<String, Object>(backend.table("circlepost").get(4));
			post.put("ID", 100 + i);
			backend.table("circlepost").add(post);
		}
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		send(page(circle, "health_circle.html"), 1, "{page:'post_detail.html',id:'3'}");
		send(page(circle, "post_detail.html"), 1, "{page:'other_homePage.html',id:'3'}");
		WebView web = page(circle, "other_homePage.html");
		assertEquals(10, array(call(web, "BindDataDetail"), 0).length());
		send(web, 2, "{conId:'2',page:'2'}");
		assertEquals(3, array(call(web, "BindDataDetail"), 0).length());
		String last = shadowOf(web).getLastLoadedUrl();
		// Page 3 is past the last page, so no page function should be called. The test waits 1.5
		// seconds and checks that the last loaded URL is unchanged.
		send(web, 2, "{conId:'2',page:'3'}");
		long end = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(last, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theFeedAndACircleHandTextWithPercentAndQuotesOnUnaltered() throws Exception {
		// The title mixes a percent sign, single and double quotes and a backslash. These must
		// survive percent-encoding in the URL and the script's literal parsing in arguments.
		String text = "血糖达标率100%41天 'a\\b\"";
		// Row 5 is changed in place before the login. It shows as the first feed row and as post
		// 6.
		Map<String, Object> post = backend.table("circlepost").get(5);
		post.put("Title", text);
		logIn("13800000001", "123456");
		HealthyCircleActivity circle = open();
		WebView web = page(circle, "health_circle.html");
		send(web, 2, "{action:2,page:1,pageSize:5}");
		assertEquals(text, array(call(web, "BindDataList"), 0).getJSONObject(0).getString("Title"));
		send(web, 1, "{page:'circle_detail.html',id:'3'}");
		web = page(circle, "circle_detail.html");
		send(web, 2, "{page:'1',conId:'1'}");
		assertEquals(text, array(call(web, "BindDataDetail"), 0).getJSONObject(0).getString("Title"));
		// and the author's own page
		send(web, 1, "{page:'post_detail.html',id:'6'}");
		send(page(circle, "post_detail.html"), 1, "{page:'other_homePage.html',id:'1'}");
		web = page(circle, "other_homePage.html");
		assertTrue(column(array(call(web, "BindDataDetail"), 0), "Title").contains(text));
	}

	@Test
	public void withNobodyLoggedInTheFeedShowsButCircleActionsAskForALogin() throws Exception {
		HealthyCircleActivity circle = open();
		WebView web = page(circle, "health_circle.html");
		send(web, 2, "{action:2,page:1,pageSize:5}");
		assertEquals(5, array(call(web, "BindDataList"), 0).length());
		// Without a login the feed loads, but the followed tab and a follow both give the login
		// toast.
		String[] needUser = { "{action:1,page:1,pageSize:5}", "{action:3,Type:'1',UserID:'2'}" };
		for (String extra : needUser) {
			ShadowToast.reset();
			send(web, 2, extra);
			assertEquals("请先登录注册", ShadowToast.getTextOfLatestToast());
		}
		// Every navigation target, including the native post form, is refused with the same toast.
		for (String go : new String[] { "post_detail.html", "circle_detail.html", "my_circle.html", "post" }) {
			ShadowToast.reset();
			send(web, 1, "{page:'" + go + "',id:'1'}");
			assertEquals("请先登录注册", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		click(circle, R.id.tv_head_right);
		assertEquals("请先登录注册", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(circle) instanceof HealthyCircleFragment);
		assertEquals(null, shadowOf(circle).getNextStartedActivity());
		// No follow was stored for the missing user, ID 0.
		assertFalse(acted(1, 0, 2));
		// A login made elsewhere while this screen lives: the button opens that user's profile.
		logIn("13800000001", "123456");
		click(circle, R.id.tv_head_right);
		// This time the profile opens and loads its counters.
		waitUntil(() -> CircleListsTest.text(circle, R.id.tv_good).equals("1"));
	}
}
