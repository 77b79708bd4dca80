package server;

import static server.Backend.done;
import static server.Backend.ok;
import static server.Backend.pick;
import static server.Backend.str;
import static server.Backend.where;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.Backend.Failure;
import server.Backend.Request;

/**
 * The backend stand-in's endpoints of the account: login, sign-up and password reset with SMS
 * codes (no SMS leaves: the code is printed in the log), the profile, family contacts, and the
 * account's web pages (see Backend).
 */
class UserApi {
	private static final Random RANDOM = new Random();

	static void register(final Backend backend) {
		// Login by phone and password: the user's profile.
		backend.on("User/CheckLogin", request -> {
			Map<String, Object> user = backend.find("user", "UserPhone", request.require("Phone"));
			if (user == null) {
				throw new Failure("该手机号未注册");
			}
			if (!request.param("Password").equals(user.get("Password"))) {
				throw new Failure("密码错误");
			}
			user.put("Imei", request.param("Imei"));
			// An avatar uploaded from the profile screens (Circle/EditUser) is the account's too.
			Map<String, Object> circle = backend.find("circleuser", "UserID", str(user.get("UserID")));
			if (circle != null && !str(circle.get("Logo")).isEmpty()) {
				user.put("Logo", circle.get("Logo"));
			}
			return ok(pick(user, "UserID", "UserName", "UserPhone", "UserNo", "Logo", "NickName", "Sex",
					"IsDefault", "Address", "Age", "Description"));
		});
		// A new SMS code for the phone, kept for Register (and shown in the log instead of sent).
		backend.on("User/SendMessage", request -> {
			String phone = request.require("Phone");
			if (!phone.matches("1\\d{10}")) {
				throw new Failure("手机号格式不正确");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			backend.table("smscode").removeAll(where(backend.table("smscode"), "Phone", phone));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("Phone", phone);
			row.put("Code", code);
			row.put("CreateTime", Backend.now());
			backend.table("smscode").add(row);
			System.out.println("[backend] SMS code for " + phone + ": " + code);
			return done("验证码已发送");
		});
		// Sign-up, or with Forget "true" a new password for a known phone; both need the SMS code.
		backend.on("User/Register", request -> {
			String phone = request.require("Phone");
			String password = request.require("Password");
			Map<String, Object> user = backend.find("user", "UserPhone", phone);
			boolean forget = "true".equals(request.param("Forget"));
			if (forget && user == null) {
				throw new Failure("该手机号未注册");
			}
			if (!forget && user != null) {
				throw new Failure("该手机号已注册");
			}
			List<Map<String, Object>> codes = where(where(backend.table("smscode"), "Phone", phone), "Code", request.param("RandID"));
			if (codes.isEmpty()) {
				throw new Failure("验证码错误");
			}
			backend.table("smscode").removeAll(codes);
			if (forget) {
				user.put("Password", password);
				return done("密码已重置");
			}
			user = new LinkedHashMap<String, Object>();
			user.put("UserID", backend.nextId("user", "UserID"));
			user.put("UserName", "用户" + phone.substring(phone.length() - 4));
			user.put("UserPhone", phone);
			user.put("Password", password);
			user.put("UserNo", null);
			user.put("Logo", "");
			user.put("NickName", user.get("UserName"));
			user.put("Sex", 0);
			user.put("IsDefault", "true");
			user.put("Address", "");
			user.put("Age", "");
			user.put("Description", "");
			user.put("Imei", request.param("Imei"));
			backend.table("user").add(user);
			return done("注册成功");
		});
		// A new password, given the old one.
		backend.on("User/EditPassword", request -> {
			Map<String, Object> user = user(backend, request);
			if (!request.param("Old").equals(user.get("Password"))) {
				throw new Failure("原密码错误");
			}
			user.put("Password", request.require("New"));
			return done("修改成功");
		});
		// The user's family contacts.
		backend.on("User/GetContactsByID", request -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("contact"), "UserID", request.require("UserID"))) {
				found.add(pick(row, "FamilyID", "FamilyName", "FamilyPhone", "FamilyNo", "Sex", "Age", "IsDefault", "IsGz"));
			}
			return Backend.rows(found);
		});
		// A new contact, at most six per user.
		backend.on("User/AddFamily", request -> {
			Map<String, Object> user = user(backend, request);
			if (where(backend.table("contact"), "UserID", str(user.get("UserID"))).size() >= 6) {
				throw new Failure("联系人数量已满");
			}
			Map<String, Object> contact = new LinkedHashMap<String, Object>();
			contact.put("FamilyID", backend.nextId("contact", "FamilyID"));
			contact.put("UserID", user.get("UserID"));
			fill(backend, contact, request);
			backend.table("contact").add(contact);
			return done("添加成功");
		});
		// A contact's new details; without FamilyID, the user's own profile.
		backend.on("User/EditFamily", request -> {
			Map<String, Object> user = user(backend, request);
			if (request.param("FamilyID").isEmpty()) {
				user.put("UserName", request.require("Name"));
				user.put("UserNo", request.require("No"));
				user.put("Age", request.param("Age"));
				user.put("Sex", request.intParam("Sex", 0));
				return done("修改成功");
			}
			Map<String, Object> contact = backend.find("contact", "FamilyID", request.param("FamilyID"));
			if (contact == null || !str(contact.get("UserID")).equals(str(user.get("UserID")))) {
				throw new Failure("联系人不存在");
			}
			fill(backend, contact, request);
			return done("修改成功");
		});
		// Removes a contact.
		backend.on("User/DeleteFamily", request -> {
			Map<String, Object> contact = backend.find("contact", "FamilyID", request.require("FamilyID"));
			if (contact == null) {
				throw new Failure("联系人不存在");
			}
			backend.table("contact").remove(contact);
			return done("删除成功");
		});
		// The account's pages (关于我们, 问题反馈); a feedback posted to its page is kept.
		for (final String path : new String[] { "userManage/about_us", "PersonalCenter/help_feedback" }) {
			backend.page(path, request -> {
				Map<String, Object> page = backend.find("sitepage", "Path", path);
				if (!request.param("Contents").trim().isEmpty()) {
					Map<String, Object> feedback = new LinkedHashMap<String, Object>();
					feedback.put("UserID", request.param("ID"));
					feedback.put("Contents", request.param("Contents").trim());
					feedback.put("CreateTime", Backend.now());
					backend.table("feedback").add(feedback);
					return Backend.html(str(page.get("Title")), "感谢您的反馈，我们会尽快处理。");
				}
				String form = "<form method=\"post\"><input type=\"hidden\" name=\"ID\" value=\""
						+ Backend.esc(request.param("ID")) + "\"><textarea name=\"Contents\"></textarea>"
						+ "<button type=\"submit\">提交</button></form>";
				return Backend.html(str(page.get("Title")), Backend.esc(str(page.get("Body"))),
						path.startsWith("PersonalCenter") ? form : "");
			});
		}
	}

	private static Map<String, Object> user(Backend backend, Request request) {
		Map<String, Object> user = backend.find("user", "UserID", request.require("UserID"));
		if (user == null) {
			throw new Failure("用户不存在");
		}
		return user;
	}

	/** A contact's fields from the form; a new default contact takes the mark from the others. */
	private static void fill(Backend backend, Map<String, Object> contact, Request request) {
		contact.put("FamilyName", request.require("Name"));
		contact.put("FamilyPhone", request.require("Phone"));
		contact.put("FamilyNo", request.require("No"));
		contact.put("Sex", request.intParam("Sex", 0));
		contact.put("Age", request.intParam("Age", 0));
		contact.put("IsDefault", "true".equals(request.param("IsDefault")));
		contact.put("IsGz", "true".equals(request.param("IsGz")));
		if (Boolean.TRUE.equals(contact.get("IsDefault"))) {
			for (Map<String, Object> other : where(backend.table("contact"), "UserID", str(contact.get("UserID")))) {
				other.put("IsDefault", other == contact);
			}
		}
	}
}
