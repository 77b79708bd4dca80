/*
 * Tests the list screens: the news and video tiles' columns, the column behind tile 8, a community
 * page's two news blocks and the article search. Most tests first reshape the backend's article
 * table. They copy an existing row under a new ArtID, with a changed date or flag, or they remove
 * or clear rows. The screens are then driven through the shared helpers, waiting with until for
 * each request to land. Paging is checked with pull gestures and footer clicks. An opened article
 * is identified by the ArtID at the end of its WebView's last loaded URL.
 */
package com.obvilix.ctmy.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.ListShowActivity;
import com.obvilix.ctmy.dao.DZContentProvider;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** The news and video channels, the 康嘻来了 column, community news and article search. */
public class NewsListsTest extends NewsScreens {

	@Test
	public void theNewsTileShowsItsColumnsWhoseArticlesRefreshAndPage() throws Exception {
		for (int i = 0; i < 11; i++) { // 养生保健 gets 12 articles: two pages
			// Article 211's row is the template, so each copy lands in the same column; only its
			// ArtID and PublishDate change.
			Map<String, Object> row = Backend.copy(backend.find("article", "ArtID", "211"));
			row.put("ArtID", 700 + i);
			// Each copy's PublishDate is built from i, so no two copies tie when ordered by date.
			row.put("PublishDate", "2026-11-" + (10 + i) + " 08:00:00");
			backend.table("article").add(row);
		}
		Activity channel = tile(home(), 3);
		assertEquals("健康资讯", title(channel));
		assertEquals("[健康要闻, 养生保健, 疾病预防]", tabs(channel));
		final ListView news = tab(channel, 0);
		until(() -> titles(news).size() == 2);
		assertEquals("[每天走多少步最健康, 高血压患者的冬季饮食]", titles(news).toString());
		assertEquals("[健康时报, 健康时报]", rows(news, R.id.item_source).toString());
		// item_date shows only the day part of the publish time.
		assertEquals("[2026-12-12, 2026-12-11]", rows(news, R.id.item_date).toString());
		// Visiting tab 2 and leaving it means the next visit rebuilds that page's view.
		tab(channel, 2);
		tab(channel, 0);
		Map<String, Object> top = Backend.copy(backend.find("article", "ArtID", "221"));
		top.put("ArtID", 222);
		// Istop makes the copy a slide rather than a list row.
		top.put("Istop", true);
		backend.table("article").add(top); // a slide, fetched when 疾病预防 comes back with a new view
		final ListView prevention = tab(channel, 2);
		// The slideshow is found through the ListView, and the rebuilt view holds the one new
		// slide.
		until(() -> ((ViewPager) prevention.findViewById(R.id.view_pager)).getAdapter().getCount() == 1);

		final ListView health = tab(channel, 1);
		// The first page shows ten of the column's twelve articles.
		until(() -> titles(health).size() == 10);
		// Scrolling to the last row and dragging upward (negative dy) loads the next page, giving
		// all twelve.
		health.setSelection(health.getCount() - 1);
		idle();
		pull(health, -300);
		until(() -> titles(health).size() == 12);
		// Dragging down from the top refreshes. The list returns to its first page of ten and
		// gains a load-more footer.
		health.setSelection(0);
		idle();
		pull(health, 300);
		until(() -> titles(health).size() == 10 && health.getFooterViewsCount() == 1);
		// The footer is the adapter's last position, so it is bound and clicked directly.
		health.getAdapter().getView(health.getCount() - 1, null, health).performClick(); // 点击加载更多
		until(() -> titles(health).size() == 12);
	}

	@Test
	public void theVideoTileListsVideosAndATappedOnePlaysInTheSystemsVideoViewer() throws Exception {
		// Tile 4 opens the video channel, and its tab 1 holds one video.
		Activity channel = tile(home(), 4);
		assertEquals("[健康讲堂, 运动视频]", tabs(channel));
		final ListView videos = tab(channel, 1);
		until(() -> titles(videos).size() == 1);
		Activity article = tap(videos, 0);
		assertEquals("311", shown(article));

		WebView page = (WebView) article.findViewById(R.id.detail_page_webview);
		// Lunurl holds the video address the article page links to.
		String video = (String) backend.find("article", "ArtID", "311").get("Lunurl");
		// Calls the page's WebView client as a tapped link would. The client starts an activity
		// rather than loading the link in the page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, video); // the page's link
		Intent play = nextIntent();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(video, play.getDataString());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void theKangxiColumnAndACommunitysNewsOpenTheTappedArticles() throws Exception {
		// Tile 8 opens a single list without tabs, read through list().
		Activity kangxi = tile(home(), 8);
		assertEquals("康嘻来了", title(kangxi));
		final ListView column = list(kangxi);
		until(() -> titles(column).size() == 1);
		assertEquals("401", shown(tap(column, 0)));

		// The copy of 503 keeps its slide flag, and its later date puts it ahead of 503.
		Map<String, Object> top = Backend.copy(backend.find("article", "ArtID", "503"));
		top.put("ArtID", 505);
		top.put("PublishDate", "2026-12-02 09:00:00");
		backend.table("article").add(top); // a second slide, before 503
		Activity community = community();
		final TextView one = (TextView) community.findViewById(R.id.tv_one);
		// tv_one and tv_two take the names of the community's two menus, which arrive by request.
		until(() -> "社区公告".equals(one.getText().toString()));
		assertEquals("健康活动", ((TextView) community.findViewById(R.id.tv_two)).getText().toString());
		final ListView two = (ListView) community.findViewById(R.id.lv_two);
		until(() -> titles(two).size() == 1);
		// A community row's source is the community's name, passed as SName.
		assertEquals("[东城社区卫生服务中心]", rows(two, R.id.item_source).toString());
		assertEquals("502", shown(tap(two, 0)));
		// With 505 first, slide index 1 is 503. The tapped slide's title also shows in
		// tv_gallery_title.
		Activity slide = tapSlide(community.findViewById(R.id.gallery), 1);
		assertEquals("东城社区卫生服务中心简介", ((TextView) community.findViewById(R.id.tv_gallery_title)).getText().toString());
		assertEquals("503", shown(slide));

		// ly_one opens the first block on its own screen, titled with the menu's name.
		community.findViewById(R.id.ly_one).performClick();
		Activity block = next();
		assertEquals("社区公告", title(block));
		final ListView notices = list(block);
		until(() -> titles(notices).size() == 2);
		assertEquals("504", shown(tap(notices, 0)));
	}

	@Test
	public void aCommunityWithOneMenuShowsOneBlock() throws Exception {
		// Removing the communitymenu row at index 1 leaves one menu, so the second block is hidden
		// entirely.
		backend.table("communitymenu").remove(1);
		Activity community = community();
		final TextView one = (TextView) community.findViewById(R.id.tv_one);
		until(() -> "社区公告".equals(one.getText().toString()));
		assertEquals(View.GONE, community.findViewById(R.id.ly_two).getVisibility());
	}

	@Test
	public void aCommunityLeftBeforeItsNewsArriveTakesTheirAnswerQuietly() throws Exception {
		// The screen is set up and destroyed inside one block on backend, so its request is still
		// pending when the screen is gone.
		synchronized (backend) { // the stand-in answers once the screen is gone
			Robolectric.buildActivity(ListShowActivity.class, communityIntent()).setup().pause().stop().destroy();
		}
		// There is no assertion: the test fails only if taking the late answer throws.
		settle();
	}

	private static Intent communityIntent() {
		// SId, F_Id and SName are the extras the community screen reads, and SName is reused as
		// each row's source.
		return new Intent(RuntimeEnvironment.getApplication(), ListShowActivity.class)
				.putExtra("SId", "1").putExtra("F_Id", "c1").putExtra("SName", "东城社区卫生服务中心");
	}

	/** The community screen as the family-doctor list opens it, on its 社区动态 tab. */
	private static Activity community() {
		Activity screen = Robolectric.buildActivity(ListShowActivity.class, communityIntent()).setup().get();
		// Tab 1 is the 社区动态 tab. Its list is not used, since callers look views up on the screen
		// itself.
		tab(screen, 1);
		return screen;
	}

	@Test
	public void aSearchListsTheArticlesWithTheKeywordAndItsRefreshesAddNoDuplicatesAndEnd() throws Exception {
		// Video 311's row is copied now because the table is cleared below; the copy is added back
		// later.
		Map<String, Object> video = Backend.copy(backend.find("article", "ArtID", "311"));
		// l_search on the news channel opens the search screen.
		tile(home(), 3).findViewById(R.id.l_search).performClick();
		Activity search = next();
		((EditText) search.findViewById(R.id.edit_SearchKey)).setText("冬季");
		search.findViewById(R.id.iv_search).performClick();
		final ListView results = list(search);
		// The keyword matches five articles, listed in the order asserted next.
		until(() -> rows(results, R.id.item0225_tv_title).size() == 5);
		assertEquals("[冬季用电用气安全提示, 康嘻来了：冬季护肤小贴士, 高血压患者的冬季饮食, 冬季养生从睡眠开始, 冬季流感高发，专家提醒及时接种疫苗]",
				rows(results, R.id.item0225_tv_title).toString());

		// The strip is the loading layout of the PullToRefreshListView that wraps the results.
		final View strip = ((com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshListView) results.getParent()).getLoadingLayoutProxy();
		// A downward pull shows the strip, and it hides again when the refresh ends.
		pull(results, 300);
		assertEquals(View.VISIBLE, strip.getVisibility());
		until(() -> strip.getVisibility() == View.GONE);
		// The local search table holds exactly five rows after the refresh, so refreshing added no
		// duplicates.
		Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(DZContentProvider.RES_Search_URI, null, null, null, null);
		assertEquals(5, stored.getCount());
		stored.close();
		until(() -> rows(results, R.id.item0225_tv_title).size() == 5);
		backend.table("article").clear(); // a refresh that fails ends too
		pull(results, 300);
		until(() -> strip.getVisibility() == View.GONE);
		// After the failed refresh, the earlier results stay, and row 2 still opens article 202.
		assertEquals("202", shown(tap(results, 2)));

		backend.table("article").add(video); // ArtCss 0
		Map<String, Object> marked = Backend.copy(video);
		marked.put("ArtID", 312);
		marked.put("ArtCss", 4); // a video row with its mark
		// The later date puts 312 above 311, at the first row position.
		marked.put("PublishDate", "2026-12-15 08:00:00");
		backend.table("article").add(marked);
		((EditText) search.findViewById(R.id.edit_SearchKey)).setText("拉伸");
		search.findViewById(R.id.iv_search).performClick();
		final ListView found = list(search);
		until(() -> rows(found, R.id.item0225_tv_title).size() == 2);
		// One row view bound to 311, then reused for 312 as a scrolled list does: the mark shows again.
		int first = found.getHeaderViewsCount();
		// The view built for 312 is passed as convertView for 311. The adapter must then hide the
		// mark it had shown.
		View row = found.getAdapter().getView(first + 1, found.getAdapter().getView(first, null, found), found);
		assertEquals(View.GONE, row.findViewById(R.id.item0225_img).getVisibility());
		// Rebinding the same view to 312 brings its mark back.
		row = found.getAdapter().getView(first, row, found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item0225_img).getVisibility());
	}
}
