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
