/*
 * Drives the article screen the way a user would, using the shared screen helpers. Each test
 * builds the home screen and reaches an article in one of two ways: from the banner slideshow, or
 * from a row of the first news column. It then clicks the article's buttons and checks the loaded
 * page's ArtID, the latest toast, the local content provider or the backend's tables. Tests that
 * act as a user call logIn before opening the article they act on. Every wait goes through until,
 * because answers and toasts arrive only after queued main-looper work runs.
 */
package com.obvilix.ctmy.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.RListActivity;
import com.obvilix.ctmy.dao.DZContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Reading an article: opening it, its font size, sharing, collecting, liking and comments. */
public class ArticleTest extends NewsScreens {

	/** Opens the banner's first clickable slide (article 101). */
	private static Activity bannerArticle(MainActivity home) throws Exception {
		View banner = home.findViewById(R.id.gallery);
		final ViewPager slides = (ViewPager) banner.findViewById(R.id.view_pager);
		// The slides come from a request, so the tap waits until all three pages are in the
		// adapter. Tapping earlier would find no page child at the slide's offset.
		until(() -> slides.getAdapter().getCount() == 3);
		return tapSlide(banner, 1);
	}

	/** Opens a row of the 健康要闻 column (201, 202) from the news tile. */
	private static Activity newsArticle(int row) throws Exception {
		// Tile 3 of the home grid opens the news channel, and tab 0 is its first column. tab
		// returns that page's inner ListView, not the pull-to-refresh wrapper.
		final ListView news = tab(tile(home(), 3), 0);
		// Both rows must be bound before tap can build the view at row 0 or 1.
		until(() -> titles(news).size() == 2);
		return tap(news, row);
	}

	private static String toast() {
		// Runs the main looper's pending work for 100 ms first. A toast posted from a request
		// callback has then been shown before the latest one is read.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theBannerAndANewsRowOpenTheTappedArticleAndTheArrowsTurnThroughTheColumn() throws Exception {
		assertEquals("101", shown(bannerArticle(home())));
		// Row 1 of the column, counted after headers, is article 202.
		Activity article = newsArticle(1);
		assertEquals("202", shown(article));
		// slide_to_right moves back one article in the column, from 202 to 201.
		article.findViewById(R.id.slide_to_right).performClick();
		idle();
		assertEquals("201", shown(article));
		// From 201, the first slide_to_left reaches 202. The page still shows 202 after the
		// second, so the turn stops at the column's end rather than wrapping.
		article.findViewById(R.id.slide_to_left).performClick();
		article.findViewById(R.id.slide_to_left).performClick();
		idle();
		assertEquals("202", shown(article));
	}

	@Test
	public void theChosenFontSizeAppliesToTheNextArticleOpened() throws Exception {
		MainActivity home = home();
		Activity article = bannerArticle(home);
		WebView page = (WebView) article.findViewById(R.id.detail_page_webview);
		assertEquals(75, page.getSettings().getTextZoom()); // the default, SMALLER
		// Two clicks take the zoom from 75 to 150.
		article.findViewById(R.id.article_img_ziti).performClick();
		article.findViewById(R.id.article_img_ziti).performClick();
		assertEquals(150, page.getSettings().getTextZoom());
		// A second banner article from the same home screen also starts at 150. The chosen size
		// outlives the screen it was set on.
		WebView next = (WebView) bannerArticle(home).findViewById(R.id.detail_page_webview);
		assertEquals(150, next.getSettings().getTextZoom());
	}

	@Test
	public void sharingAnArticleOffersThePlatformsAndToastsTheOutcome() throws Exception {
		// Clicking article_img_font_set opens the platform list dialog read back next.
		bannerArticle(home()).findViewById(R.id.article_img_font_set).performClick();
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, panel.getListView().getAdapter().getCount());
		// Picking the first platform fails in the test environment. The failure's code and message
		// reach the user as a toast.
		shadowOf(panel).clickOnItem(0);
		assertEquals("分享失败[-101] 没有授权", toast());
	}

	@Test
	public void aCollectedArticleIsInMyCollectionsToOpenShareUncollectAndDelete() throws Exception {
		Activity article = newsArticle(0);
		// Collecting with no user logged in is refused, and nothing is stored.
		article.findViewById(R.id.article_tv_collect).performClick();
		assertEquals("您还未登录，请前往个人中心登录。", toast());
		logIn("13800000001", "123456");
		// After logIn, the article is reopened from a fresh home screen before collecting again.
		article = newsArticle(0);
		article.findViewById(R.id.article_tv_collect).performClick();
		assertEquals("收藏成功！", toast());
		// The collection is also written to the local collect table. Its row carries the article's
		// replycount, 3 here.
		Cursor kept = RuntimeEnvironment.getApplication().getContentResolver().query(DZContentProvider.RES_Collect_URI, null, null, null, null);
		assertTrue(kept.moveToFirst());
		assertEquals(3, kept.getInt(kept.getColumnIndex("replycount")));
		kept.close();

		MainActivity main = home();
		// ly_set switches home to the personal page, and idle lets that switch finish before
		// ly_mysc opens the collections list.
		main.findViewById(R.id.ly_set).performClick();
		idle();
		main.findViewById(R.id.ly_mysc).performClick();
		Activity mine = next();
		final ListView rows = (ListView) mine.findViewById(R.id.lv_listview);
		// The list fills from a request, so the test waits for exactly one title.
		until(() -> rows(rows, R.id.item0225_tv_title).size() == 1);
		assertEquals("每天走多少步最健康", rows(rows, R.id.item0225_tv_title).get(0));
		// The collected row reopens article 201, the one row 0 of the column opened.
		Activity collected = tap(rows, 0);
		assertEquals("201", shown(collected));
		collected.findViewById(R.id.article_img_font_set).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("分享失败[-101] 没有授权", toast());
		// Collect toggles: on a collected article the first click removes it, and the next click
		// adds it back.
		collected.findViewById(R.id.article_tv_collect).performClick();
		assertEquals("取消收藏成功！", toast());
		collected.findViewById(R.id.article_tv_collect).performClick();
		assertEquals("收藏成功！", toast());

		// After the toggles, the list is back to one row before edit mode is entered.
		until(() -> rows(rows, R.id.item0225_tv_title).size() == 1);
		// tv_head_right switches the list into delete mode. The row is then bound afresh so the
		// icon's visibility reflects that mode.
		mine.findViewById(R.id.tv_head_right).performClick();
		View delete = rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The delete lands through a request, so the wait ends when the adapter is empty.
		until(() -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void aLikeIsCountedOncePerUser() throws Exception {
		logIn("13800000001", "123456");
		Activity article = newsArticle(0);
		// The shown count for article 201 becomes 3, matching the three rows the good table then
		// holds for it.
		article.findViewById(R.id.article_tv_good).performClick();
		final TextView likes = (TextView) article.findViewById(R.id.article_tv_goodnum);
		until(() -> "3".equals(likes.getText().toString()));
		assertEquals(3, Backend.where(backend.table("good"), "ArtID", "201").size());
		// A second like by the same user is refused with a toast.
		article.findViewById(R.id.article_tv_good).performClick();
		assertEquals("您已点过赞了！", toast());
		// The next article starts from "not liked", and its like is its own.
		article.findViewById(R.id.slide_to_left).performClick();
		idle();
		// The count text is cleared as soon as the next article, 202, is shown.
		assertEquals("", likes.getText().toString());
		article.findViewById(R.id.article_tv_good).performClick();
		until(() -> "1".equals(likes.getText().toString()));
		// 202's like is stored under its own ArtID, separate from 201's.
		assertEquals(1, Backend.where(backend.table("good"), "ArtID", "202").size());
	}

	@Test
	public void aCommentIsPostedAsTheUserAndTheCommentsPageThroughLoadMore() throws Exception {
		for (int i = 0; i < 10; i++) { // 201 then has 14 comments: two pages
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// nextId gives each inserted comment an ID unused by the rows already in the table.
			row.put("ID", backend.nextId("comment", "ID"));
			row.put("ArtID", 201L);
			row.put("UserName", "李娟");
			row.put("Contents", "第" + i + "条");
			row.put("CreateTime", "2026-12-13 08:00:00");
			backend.table("comment").add(row);
		}
		logIn("13800000001", "123456");
		Activity article = newsArticle(0);
		// write_comment reveals the reply box holding et_content and iv_ok.
		article.findViewById(R.id.article_tv_write_comment).performClick();
		assertEquals(View.VISIBLE, article.findViewById(R.id.reply_write).getVisibility());
		((EditText) article.findViewById(R.id.et_content)).setText("走路要穿合适的鞋");
		article.findViewById(R.id.iv_ok).performClick();
		// The toast appears only after the post's request returns, so until polls for it instead
		// of reading it once.
		until(() -> "您提交的评论信息正在排队中，请稍后".equals(ShadowToast.getTextOfLatestToast()));

		article.findViewById(R.id.article_linear_commitlist).performClick();
		// The comments screen's listview and footView fields are read directly.
		RListActivity comments = (RListActivity) next();
		final ListView list = comments.listview;
		// The first page shows ten comments. The newest, the user's own post, is first under the
		// logged-in name.
		until(() -> rows(list, R.id.tv_content).size() == 10);
		assertEquals("王小明", rows(list, R.id.tv_name).get(0));
		assertEquals("走路要穿合适的鞋", rows(list, R.id.tv_content).get(0));
		// The footer is the load-more trigger, and the second page brings the list to 14 rows.
		comments.footView.performClick();
		until(() -> rows(list, R.id.tv_content).size() == 14);
		// Row 11 comes from the second page and shows the anonymous label in place of a user name.
		assertEquals("匿名", rows(list, R.id.tv_name).get(11));
	}
}
