package server;

import static server.Backend.copy;
import static server.Backend.done;
import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.ok;
import static server.Backend.str;
import static server.Backend.where;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints of the health circle (see Backend). Tables: circletype (the
 * circles), circleuser (circle profiles by UserID: NickName, Description, Logo), circlepost (posts,
 * ParentID 0, and their replies, ParentID = the post's ID) and circleaction (Type 1 follow a user,
 * 2 like a post or reply, 3 collect a post, 4 join a circle; ActionID is what is acted on).
 */
class CircleApi {
	static final String[] ACTIONS = { "", "关注", "点赞", "收藏", "加入圈子" };

	static void register(final Backend backend) {
		// The circles; with a UserID, the ones that user joined.
		backend.on("Circle/GetCircleType", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> type : backend.table("circletype")) {
				if (!request.params.containsKey("UserID") || acted(backend, 4, request.param("UserID"), type.get("ID"))) {
					rows.add(circle(backend, type, request.param("UserID")));
				}
			}
			return Backend.rows(rows);
		});
		// All posts, newest first (TypeCount: how many there are).
		backend.on("Circle/GetFindList", request -> feed(backend, request, posts(backend, null)));
		// The posts of the users the viewer follows, newest first.
		backend.on("Circle/GetMyGZList", request -> {
			String viewer = request.require("UserID");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> post : posts(backend, null)) {
				if (acted(backend, 1, viewer, post.get("UserID"))) {
					found.add(post);
				}
			}
			return feed(backend, request, found);
		});
		// One post (info) with a page of its replies (list), oldest first.
		backend.on("Circle/GetCircleDetail", request -> {
			Map<String, Object> post = post(backend, request.require("CircleID"));
			if (post == null || num(post.get("ParentID")) != 0) {
				return none();
			}
			String viewer = request.param("UserID");
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> reply : where(backend.table("circlepost"), "ParentID", str(post.get("ID")))) {
				replies.add(show(backend, reply, viewer));
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("info", show(backend, post, viewer));
			data.put("list", Backend.page(replies, request));
			return ok(data);
		});
		// A new post in a circle (CircleID "0"), or a reply to the post CircleID.
		backend.on("Circle/AddCircle", request -> {
			String userId = request.require("UserID");
			if (profile(backend, userId) == null) {
				throw new Backend.Failure("请先登录注册");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ID", backend.nextId("circlepost", "ID"));
			String circleId = request.require("CircleID");
			if ("0".equals(circleId)) {
				Map<String, Object> type = backend.find("circletype", "ID", request.require("CircleTypeID"));
				if (type == null) {
					throw new Backend.Failure("请选择类别");
				}
				row.put("ParentID", 0L);
				row.put("CircleTypeID", type.get("ID"));
				row.put("Title", request.require("Title"));
			} else {
				Map<String, Object> post = post(backend, circleId);
				if (post == null || num(post.get("ParentID")) != 0) {
					throw new Backend.Failure("该帖子已删除");
				}
				row.put("ParentID", post.get("ID"));
				row.put("CircleTypeID", post.get("CircleTypeID"));
				row.put("Title", "");
			}
			row.put("UserID", num(userId));
			row.put("Contents", request.require("Contents"));
			row.put("CreateTime", now());
			backend.table("circlepost").add(row);
			return done("0".equals(circleId) ? "发布成功" : "回复成功");
		});
		// Follows a user, likes a post or reply, collects a post or joins a circle (IsOnclick 1), or undoes it (0).
		backend.on("Circle/Action", request -> {
			String userId = request.require("UserID");
			int type = request.intParam("Type", 0);
			String target = request.require("ActionID");
			if (profile(backend, userId) == null) {
				throw new Backend.Failure("请先登录注册");
			}
			boolean found = type == 1 ? profile(backend, target) != null && !target.equals(userId)
					: type == 2 ? post(backend, target) != null
					: type == 3 ? post(backend, target) != null && num(post(backend, target).get("ParentID")) == 0
					: type == 4 && backend.find("circletype", "ID", target) != null;
			if (!found) {
				throw new Backend.Failure("操作对象有误");
			}
			backend.table("circleaction").removeIf(row -> num(row.get("Type")) == type
					&& str(row.get("UserID")).equals(userId) && str(row.get("ActionID")).equals(target));
			if ("1".equals(request.param("IsOnclick"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("Type", type);
				row.put("UserID", num(userId));
				row.put("ActionID", num(target));
				row.put("CreateTime", now());
				backend.table("circleaction").add(row);
				return done(ACTIONS[type] + "成功");
			}
			return done("已取消" + ACTIONS[type]);
		});
		// A user's page: the profile (list) and a page of the user's posts (info); a later page
		// with no posts left is "暂无数据".
		backend.on("Circle/GetPersonal", request -> {
			String userId = request.require("TUserID");
			Map<String, Object> profile = profile(backend, userId);
			if (profile == null) {
				throw new Backend.Failure("该用户不存在");
			}
			List<Map<String, Object>> page = Backend.page(posts(backend, userId), request);
			if (page.isEmpty() && request.intParam("PageIndex", 1) > 1) {
				return none();
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("list", person(backend, profile, request.param("UserID")));
			data.put("info", shown(backend, page, request.param("UserID")));
			return ok(data);
		});
		// A circle (tinfo) with a page of its posts (info): hottest first (most liked and replied).
		backend.on("Circle/GetRMCircleByID", request -> {
			List<Map<String, Object>> found = where(posts(backend, null), "CircleTypeID", request.require("Type"));
			found.sort(Comparator.comparingLong((Map<String, Object> post) -> count(backend, 2, post.get("ID"))
					+ where(backend.table("circlepost"), "ParentID", str(post.get("ID"))).size()).reversed());
			return circlePosts(backend, request, found);
		});
		// A circle (tinfo) with a page of its posts (info), newest first.
		backend.on("Circle/GetCircleByID", request -> circlePosts(backend, request,
				where(posts(backend, null), "CircleTypeID", request.require("Type"))));
		// Deletes a post with its replies, or a reply.
		backend.on("Circle/DeleteCircle", request -> {
			Map<String, Object> row = post(backend, request.require("ID"));
			if (row == null) {
				throw new Backend.Failure("该帖子已删除");
			}
			String id = str(row.get("ID"));
			backend.table("circlepost").removeIf(post -> str(post.get("ID")).equals(id) || str(post.get("ParentID")).equals(id));
			backend.table("circleaction").removeIf(action -> num(action.get("Type")) != 1 && num(action.get("Type")) != 4
					&& post(backend, str(action.get("ActionID"))) == null);
			return done("删除成功");
		});
		// The user's lists: 0 posts collected, 1 collects of the user's posts, 2 the user's posts,
		// 3 likes of the user's posts, 4 replies to the user's posts; newest first.
		backend.on("Circle/GetCircleList", request -> {
			String userId = request.require("UserID");
			int type = request.intParam("Type", -1);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (type == 0 || type == 1 || type == 3) {
				for (Map<String, Object> action : where(backend.table("circleaction"), "Type", type == 3 ? "2" : "3")) {
					Map<String, Object> post = post(backend, str(action.get("ActionID")));
					if (post != null && num(post.get("ParentID")) == 0 && (type == 0 ? str(action.get("UserID")).equals(userId)
							: str(post.get("UserID")).equals(userId) && !str(action.get("UserID")).equals(userId))) {
						rows.add(listed(backend, post, type == 0 ? post : action, str(post.get("ID")), ""));
					}
				}
			} else if (type == 2 || type == 4) {
				for (Map<String, Object> post : posts(backend, userId)) {
					if (type == 2) {
						rows.add(listed(backend, post, post, str(post.get("ID")), ""));
					}
					for (Map<String, Object> reply : where(backend.table("circlepost"), "ParentID", str(post.get("ID")))) {
						if (type == 4 && !str(reply.get("UserID")).equals(userId)) {
							rows.add(listed(backend, post, reply, str(reply.get("ID")), str(reply.get("Contents"))));
						}
					}
				}
			} else {
				throw new Backend.Failure("类型有误");
			}
			rows.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("CreateTime"))).reversed());
			return info(Backend.page(rows, request));
		});
		// Whom a user (TUserID, else the viewer) follows (Type 0) or is followed by (Type 1); IsGZ: the viewer follows them.
		backend.on("Circle/GetGZList", request -> {
			String viewer = request.require("UserID");
			String userId = request.params.containsKey("TUserID") ? request.param("TUserID") : viewer;
			boolean following = "0".equals(request.require("Type"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> action : where(backend.table("circleaction"), "Type", "1")) {
				String other = following ? str(action.get("ActionID")) : str(action.get("UserID"));
				if (str(following ? action.get("UserID") : action.get("ActionID")).equals(userId) && profile(backend, other) != null) {
					Map<String, Object> row = copy(profile(backend, other));
					row.put("IsGZ", other.equals(viewer) ? -1 : acted(backend, 1, viewer, other) ? 1 : 0);
					rows.add(row);
				}
			}
			return info(Backend.page(rows, request));
		});
		// The viewer's own circle profile with the counts on the "me" page.
		backend.on("Circle/GetPersonalCenter", request -> {
			Map<String, Object> profile = profile(backend, request.require("UserID"));
			return profile == null ? none() : ok(person(backend, profile, ""));
		});
		// Saves the circle nickname and signature, or (with a file img1) the avatar; an empty
		// NickName or Description beside a file keeps the stored one.
		backend.on("Circle/EditUser", request -> {
			Map<String, Object> profile = profile(backend, request.require("UserID"));
			if (profile == null) {
				throw new Backend.Failure("请先登录注册");
			}
			Backend.Upload logo = request.files.get("img1");
			if (logo == null && request.param("NickName").trim().isEmpty()) {
				throw new Backend.Failure("昵称不能为空");
			}
			if (logo != null) {
				profile.put("Logo", backend.keep(logo));
			}
			for (String key : new String[] { "NickName", "Description" }) {
				if (logo == null || !request.param(key).trim().isEmpty()) {
					profile.put(key, request.param(key).trim());
				}
			}
			return done("修改成功");
		});
	}

	/** A user's circle profile (made from the user table the first time), or null for no such user. */
	static Map<String, Object> profile(Backend backend, String userId) {
		Map<String, Object> profile = backend.find("circleuser", "UserID", userId);
		Map<String, Object> user = DoctorApi.user(backend, userId.trim());
		if (profile == null && user != null) {
			profile = new LinkedHashMap<String, Object>();
			profile.put("UserID", user.get("UserID"));
			String name = str(user.get("NickName")).isEmpty() ? str(user.get("UserName")) : str(user.get("NickName"));
			profile.put("NickName", name.isEmpty() ? "用户" + userId.trim() : name);
			profile.put("Description", "");
			profile.put("Logo", "");
			backend.table("circleuser").add(profile);
		}
		return profile;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static Map<String, Object> post(Backend backend, String id) {
		return backend.find("circlepost", "ID", id);
	}

	/** The posts (not replies), of one user or of all, newest first. */
	private static List<Map<String, Object>> posts(Backend backend, String userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : where(backend.table("circlepost"), "ParentID", "0")) {
			if (userId == null || str(post.get("UserID")).equals(userId)) {
				found.add(post);
			}
		}
		found.sort(Comparator.comparing((Map<String, Object> post) -> str(post.get("CreateTime"))).reversed());
		return found;
	}

	private static boolean acted(Backend backend, int type, String userId, Object target) {
		for (Map<String, Object> action : where(backend.table("circleaction"), "UserID", userId.trim())) {
			if (num(action.get("Type")) == type && str(action.get("ActionID")).equals(str(target))) {
				return true;
			}
		}
		return false;
	}

	private static long count(Backend backend, int type, Object target) {
		return where(where(backend.table("circleaction"), "Type", String.valueOf(type)), "ActionID", str(target)).size();
	}

	private static int flag(boolean value) {
		return value ? 1 : 0;
	}

	/** A circle with its counts, and IsJoin for the viewer. */
	private static Map<String, Object> circle(Backend backend, Map<String, Object> type, String viewer) {
		Map<String, Object> row = copy(type);
		row.put("PostCount", where(posts(backend, null), "CircleTypeID", str(type.get("ID"))).size());
		row.put("MemberCount", count(backend, 4, type.get("ID")));
		row.put("IsJoin", flag(acted(backend, 4, viewer, type.get("ID"))));
		return row;
	}

	/** A post or reply as the pages show it: author, counts, and the viewer's likes, collects and follows (IsGZ -1: own). */
	private static Map<String, Object> show(Backend backend, Map<String, Object> post, String viewer) {
		Map<String, Object> row = copy(post);
		Map<String, Object> author = profile(backend, str(post.get("UserID")));
		Map<String, Object> type = backend.find("circletype", "ID", str(post.get("CircleTypeID")));
		row.put("NickName", author == null ? "" : author.get("NickName"));
		row.put("Logo", author == null ? "" : author.get("Logo"));
		row.put("CircleName", type == null ? "" : type.get("CircleName"));
		row.put("DZCount", count(backend, 2, post.get("ID")));
		row.put("SCCount", count(backend, 3, post.get("ID")));
		row.put("HFCount", where(backend.table("circlepost"), "ParentID", str(post.get("ID"))).size());
		row.put("IsDZ", flag(acted(backend, 2, viewer, post.get("ID"))));
		row.put("IsSC", flag(acted(backend, 3, viewer, post.get("ID"))));
		row.put("IsGZ", str(post.get("UserID")).equals(viewer) ? -1 : flag(acted(backend, 1, viewer, post.get("UserID"))));
		return row;
	}

	private static List<Map<String, Object>> shown(Backend backend, List<Map<String, Object>> posts, String viewer) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : posts) {
			rows.add(show(backend, post, viewer));
		}
		return rows;
	}

	/** A page of the feed with the count of all its posts. */
	private static Map<String, Object> feed(Backend backend, Backend.Request request, List<Map<String, Object>> posts) {
		List<Map<String, Object>> page = Backend.page(posts, request);
		if (page.isEmpty()) {
			return none();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("TypeCount", posts.size());
		data.put("info", shown(backend, page, request.param("UserID")));
		return ok(data);
	}

	private static Map<String, Object> circlePosts(Backend backend, Backend.Request request, List<Map<String, Object>> posts) {
		Map<String, Object> type = backend.find("circletype", "ID", request.require("Type"));
		if (type == null) {
			return none();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("tinfo", circle(backend, type, request.param("UserID")));
		data.put("info", shown(backend, Backend.page(posts, request), request.param("UserID")));
		return ok(data);
	}

	/** A profile with its counts (others' likes and collects of the user's posts, follows) and IsGZ for the viewer (-1: the user). */
	private static Map<String, Object> person(Backend backend, Map<String, Object> profile, String viewer) {
		Map<String, Object> row = copy(profile);
		String userId = str(profile.get("UserID"));
		long likes = 0, collects = 0;
		for (Map<String, Object> action : backend.table("circleaction")) {
			Map<String, Object> post = post(backend, str(action.get("ActionID")));
			if (num(action.get("Type")) > 1 && num(action.get("Type")) < 4 && post != null && num(post.get("ParentID")) == 0
					&& str(post.get("UserID")).equals(userId) && !str(action.get("UserID")).equals(userId)) {
				likes += num(action.get("Type")) == 2 ? 1 : 0;
				collects += num(action.get("Type")) == 3 ? 1 : 0;
			}
		}
		row.put("DZCount", likes);
		row.put("SCCount", collects);
		row.put("GZCount", where(where(backend.table("circleaction"), "Type", "1"), "UserID", userId).size());
		row.put("BGZCount", count(backend, 1, userId));
		row.put("PostCount", posts(backend, userId).size());
		row.put("IsGZ", userId.equals(viewer) ? -1 : flag(acted(backend, 1, viewer, userId)));
		return row;
	}

	/** A row of the user's lists: the post, and who did what when (by). */
	private static Map<String, Object> listed(Backend backend, Map<String, Object> post, Map<String, Object> by,
			String circleId, String reply) {
		Map<String, Object> who = profile(backend, str(by.get("UserID")));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("CircleID", circleId);
		row.put("UserID", by.get("UserID"));
		row.put("NickName", who == null ? "" : who.get("NickName"));
		row.put("Logo", who == null ? "" : who.get("Logo"));
		row.put("CreateTime", by.get("CreateTime"));
		row.put("Title", post.get("Title"));
		row.put("Contents", post.get("Contents"));
		row.put("AContents", reply);
		return row;
	}

	private static Map<String, Object> info(List<Map<String, Object>> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("info", rows);
		return rows.isEmpty() ? none() : ok(data);
	}
}
