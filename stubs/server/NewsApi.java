package server;

import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.ok;
import static server.Backend.str;
import static server.Backend.where;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's endpoints of news, video, articles and comments (see Backend). */
class NewsApi {
	static void register(final Backend backend) {
		// A channel's columns, in their order.
		backend.on("Healthy/GetMenuList", request -> {
			List<Map<String, Object>> menus = where(backend.table("menu"), "ParentID", request.require("MenuID"));
			menus.sort(Comparator.comparingLong(row -> num(row.get("Onsort"))));
			return Backend.rows(menus);
		});
		// One page of a column's articles (MenuID "0": the articles whose title or summary holds
		// KeyWord), with the column's top articles beside the first page.
		backend.on("Healthy/GetArticleList", request -> {
			String menuId = request.require("MenuID");
			List<Map<String, Object>> found;
			if ("0".equals(menuId)) {
				String keyWord = request.param("KeyWord").trim();
				found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : backend.table("article")) {
					if (keyWord.length() > 0 && (str(row.get("ArtName")).contains(keyWord)
							|| str(row.get("Description")).contains(keyWord))) {
						found.add(row);
					}
				}
			} else {
				found = where(backend.table("article"), "MenuID", menuId);
			}
			return articles(found, request, null);
		});
		// A community's news: its articles, its top articles and its menu blocks.
		backend.on("Healthy/GetCommunityList", request -> {
			String fId = request.require("F_Id");
			return articles(where(backend.table("article"), "F_Id", fId), request,
					where(backend.table("communitymenu"), "F_Id", fId));
		});
		// A comment on an article, kept under the poster's name (anonymous without a UserID).
		backend.on("Healthy/AddComment", request -> {
			Map<String, Object> article = article(backend, request.require("ArtID"));
			if (request.param("Contents").trim().isEmpty()) {
				throw new Backend.Failure("评论不能为空");
			}
			Map<String, Object> user = backend.find("user", "UserID", request.param("UserID"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ID", backend.nextId("comment", "ID"));
			row.put("ArtID", article.get("ArtID"));
			row.put("UserID", user == null ? 0 : user.get("UserID"));
			row.put("UserName", user == null ? "" : user.get("UserName"));
			row.put("Contents", request.param("Contents").trim());
			row.put("CreateTime", Backend.now());
			backend.table("comment").add(row);
			article.put("Counts", num(article.get("Counts")) + 1);
			return Backend.done("评论成功");
		});
		// One page of an article's comments, newest first, with their count.
		backend.on("Healthy/GetCommentList", request -> {
			List<Map<String, Object>> found = where(backend.table("comment"), "ArtID", request.require("ArtID"));
			if (found.isEmpty()) {
				return none();
			}
			found.sort(Comparator.comparingLong((Map<String, Object> row) -> num(row.get("ID"))).reversed());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Backend.page(found, request)) {
				list.add(Backend.pick(row, "ArtID", "UserName", "CreateTime", "Contents"));
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("AllCount", found.size());
			data.put("list", list);
			return ok(data);
		});
		// A user's like of an article, counted once per user: the article's likes (as text) and
		// mstatus "1" (this user has liked it), as the one row of data.
		backend.on("Healthy/AddGood", request -> {
			String artId = str(article(backend, request.require("ArtID")).get("ArtID"));
			Map<String, Object> user = backend.find("user", "UserID", request.param("UserID"));
			if (user == null) {
				throw new Backend.Failure("请先登录");
			}
			List<Map<String, Object>> likes = where(backend.table("good"), "ArtID", artId);
			if (where(likes, "UserID", str(user.get("UserID"))).isEmpty()) {
				Map<String, Object> like = new LinkedHashMap<String, Object>();
				like.put("ArtID", num(artId));
				like.put("UserID", user.get("UserID"));
				backend.table("good").add(like);
				likes.add(like);
			}
			Map<String, Object> count = new LinkedHashMap<String, Object>();
			count.put("count", String.valueOf(likes.size()));
			count.put("mstatus", "1");
			return ok(java.util.Collections.singletonList(count));
		});
		// The article page (each article's ShortUrl): title, source, date and text.
		backend.page("Healthy/Article", request -> {
			Map<String, Object> article = backend.find("article", "ArtID", request.param("ArtID"));
			if (article == null) {
				return Backend.html("文章不存在");
			}
			String video = str(article.get("Lunurl"));
			return Backend.html(str(article.get("ArtName")),
					Backend.esc(str(article.get("Source")) + "　" + str(article.get("PublishDate"))),
					Backend.esc(str(article.get("Body"))),
					video.isEmpty() ? "" : "<a href=\"" + Backend.esc(video) + "\">播放视频</a>");
		});
	}

	private static Map<String, Object> article(Backend backend, String artId) {
		Map<String, Object> article = backend.find("article", "ArtID", artId);
		if (article == null) {
			throw new Backend.Failure("文章不存在");
		}
		return article;
	}

	private static Map<String, Object> articles(List<Map<String, Object>> found, Backend.Request request,
			List<Map<String, Object>> menus) {
		found.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("PublishDate"))).reversed());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : found) {
			(Boolean.TRUE.equals(row.get("Istop")) ? top : list).add(row);
		}
		if (list.isEmpty() && top.isEmpty() && (menus == null || menus.isEmpty())) {
			return none();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("AllCount", list.size());
		data.put("list", Backend.page(list, request));
		data.put("toplist", request.intParam("PageIndex", 1) > 1 ? new ArrayList<Object>() : top);
		if (menus != null) {
			data.put("menulist", menus);
		}
		return ok(data);
	}
}
