package server;

import static server.Backend.copy;
import static server.Backend.done;
import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.pick;
import static server.Backend.ok;
import static server.Backend.str;
import static server.Backend.where;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints of the health records (blood pressure, blood sugar), the guided
 * diagnosis and the nearby health businesses (see Backend). Record Type "1" is blood pressure, "0"
 * blood sugar; sex is "0" male, "1" female, and a seed row with an empty Sex fits both.
 */
class ToolApi {
	static void register(final Backend backend) {
		// Blood-pressure overview: the user's newest reading and the number of readings.
		backend.on("User/BloodPressure", request -> latest(backend, request, "1"));
		// Blood-sugar overview: the same for blood sugar.
		backend.on("User/Diabetes", request -> latest(backend, request, "0"));
		// Keeps one reading: Type "1" with HBP and LBP, Type "0" with FPG; Time (HH:mm) and Date.
		backend.on("User/HealthRecords", request -> {
			String userId = user(backend, request);
			String type = type(request);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ID", backend.nextId("healthrecord", "ID"));
			row.put("UserID", Long.parseLong(userId));
			row.put("Type", type);
			if ("1".equals(type)) {
				long high = number(request, "HBP"), low = number(request, "LBP");
				if (high <= low) {
					throw new Backend.Failure("高压应大于低压");
				}
				row.put("HBP", high);
				row.put("LBP", low);
			} else {
				row.put("FPG", number(request, "FPG") / 10.0);
			}
			row.put("Time", time(request.require("Time")));
			row.put("Date", day(request.require("Date")).toString());
			backend.table("healthrecord").add(row);
			return done("添加成功");
		});
		// A user's readings of one Type, newest first, between the days StartTime and EndTime if
		// given (both ends included).
		backend.on("User/GetHealthRecords", request -> {
			String from = request.param("StartTime"), to = request.param("EndTime");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : readings(backend, user(backend, request), type(request))) {
				String date = str(row.get("Date"));
				if ((from.isEmpty() || date.compareTo(day(from).toString()) >= 0)
						&& (to.isEmpty() || date.compareTo(day(to).toString()) <= 0)) {
					found.add(row);
				}
			}
			return Backend.rows(found);
		});
		// The body parts of one sex.
		backend.on("IntelligentGuide/GetBodyList", request -> {
			List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : forSex(backend.table("guidebody"), sex(request))) {
				parts.add(pick(row, "ID", "Name"));
			}
			return Backend.rows(parts);
		});
		// The symptoms of the body part id for one sex; each row carries the sex asked for, which
		// the symptom page passes on.
		backend.on("IntelligentGuide/GetSymptomList", request -> {
			String sex = sex(request);
			String part = str(find(backend, "guidebody", request.require("id"), "没有此部位").get("ID"));
			List<Map<String, Object>> symptoms = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : forSex(where(backend.table("guidesymptom"), "BodyID", part), sex)) {
				Map<String, Object> symptom = pick(row, "ID", "Name", "BodyID");
				symptom.put("sex", sex);
				symptoms.add(symptom);
			}
			return Backend.rows(symptoms);
		});
		// The diseases of one sex that show the symptom id.
		backend.on("IntelligentGuide/GetDiseaseList", request -> {
			String sex = sex(request);
			Object symptom = find(backend, "guidesymptom", request.require("id"), "没有此症状").get("ID");
			List<Map<String, Object>> diseases = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : forSex(backend.table("guidedisease"), sex)) {
				for (Object id : (List<?>) row.get("Symptoms")) {
					if (num(id) == num(symptom)) {
						diseases.add(pick(row, "ID", "Name", "Department", "Synopsis"));
					}
				}
			}
			return Backend.rows(diseases);
		});
		// One disease with its details.
		backend.on("IntelligentGuide/GetDiseaseDetail", request -> ok(pick(
				find(backend, "guidedisease", request.require("id"), "没有此疾病"),
				"ID", "Name", "Department", "Synopsis", "Symptom", "Cause", "Treatment")));
		// The businesses of category Type (one of the "身边健康" items) whose names, synopsis or
		// address hold Keyword, with their distance jl (km) from lng/lat, nearest first (IsJL "1":
		// farthest first), paged.
		backend.on("Healthy/GetShopList", request -> {
			double lng = coordinate(request, "lng"), lat = coordinate(request, "lat");
			String type = request.param("Type"), keyword = request.param("Keyword").trim();
			if (!type.isEmpty() && !categories(backend).contains(type)) {
				throw new Backend.Failure("没有此分类");
			}
			List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : backend.table("shop")) {
				String text = str(row.get("ShopName")) + str(row.get("BranchName")) + str(row.get("Synopsis"))
						+ str(row.get("Address"));
				if ((type.isEmpty() || type.equals(row.get("Type"))) && text.contains(keyword)) {
					Map<String, Object> shop = pick(row, "ID", "ShopName", "BranchName", "Type", "ImgUrl",
							"CreateTime", "Synopsis", "Address", "lng", "lat");
					double jl = km(lat, lng, ((Number) row.get("lat")).doubleValue(), ((Number) row.get("lng")).doubleValue());
					shop.put("jl", Math.round(jl * 100) / 100.0);
					shops.add(shop);
				}
			}
			Comparator<Map<String, Object>> near = Comparator.comparingDouble(row -> (Double) row.get("jl"));
			shops.sort("1".equals(request.param("IsJL")) ? near.reversed() : near);
			if (shops.isEmpty()) {
				return none();
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("AllCount", shops.size());
			data.put("list", Backend.page(shops, request));
			return ok(data);
		});
		// One business with its pictures (ArtList of FilePath); none when no business has that ID.
		backend.on("Healthy/GetShopByID", request -> {
			List<Map<String, Object>> shop = where(backend.table("shop"), "ID", request.require("ShopID").trim());
			return shop.isEmpty() ? none() : ok(pick(shop.get(0),
					"ID", "ShopName", "BranchName", "Type", "Address", "Phone", "Synopsis", "Recommend", "ArtList"));
		});
	}

	/** The newest reading of a Type with the count of the user's readings of it, or none. */
	private static Map<String, Object> latest(Backend backend, Backend.Request request, String type) {
		List<Map<String, Object>> found = readings(backend, user(backend, request), type);
		if (found.isEmpty()) {
			return none();
		}
		Map<String, Object> data = found.get(0);
		data.put("Count", found.size());
		return ok(data);
	}

	/** The user's readings of a Type, newest first; a seed row's Date is Days before today. */
	private static List<Map<String, Object>> readings(Backend backend, String userId, String type) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : where(where(backend.table("healthrecord"), "UserID", userId), "Type", type)) {
			Map<String, Object> reading = copy(row);
			if (reading.containsKey("Days")) {
				reading.put("Date", LocalDate.now().minusDays(num(reading.remove("Days"))).toString());
			}
			reading.remove("UserID");
			found.add(reading);
		}
		found.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("Date")) + " " + str(row.get("Time")))
				.thenComparingLong(row -> num(row.get("ID"))).reversed());
		return found;
	}

	/** The posted UserID, which must name a user. */
	private static String user(Backend backend, Backend.Request request) {
		String id = request.require("UserID");
		if (where(backend.table("user"), "UserID", id).isEmpty()) {
			throw new Backend.Failure("用户不存在");
		}
		return id;
	}

	private static String type(Backend.Request request) {
		String type = request.require("Type");
		if (!"0".equals(type) && !"1".equals(type)) {
			throw new Backend.Failure("记录类型有误");
		}
		return type;
	}

	/** A positive reading, in tenths for FPG (5.6 -> 56) and whole for HBP and LBP. */
	private static long number(Backend.Request request, String name) {
		try {
			double value = Double.parseDouble(request.require(name));
			if (value > 0 && value < 400) {
				return Math.round("FPG".equals(name) ? value * 10 : value);
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Backend.Failure(name + "数值有误");
	}

	private static String time(String time) {
		if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
			throw new Backend.Failure("时间有误");
		}
		return time;
	}

	private static LocalDate day(String date) {
		try {
			return LocalDate.parse(date);
		} catch (DateTimeParseException e) {
			throw new Backend.Failure("日期有误");
		}
	}

	private static String sex(Backend.Request request) {
		String sex = request.require("sex");
		if (!"0".equals(sex) && !"1".equals(sex)) {
			throw new Backend.Failure("性别有误");
		}
		return sex;
	}

	/** Rows for both sexes (empty Sex) and for the sex given. */
	private static List<Map<String, Object>> forSex(List<Map<String, Object>> rows, String sex) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>(where(rows, "Sex", ""));
		found.addAll(where(rows, "Sex", sex));
		found.sort(Comparator.comparingLong(row -> num(row.get("ID"))));
		return found;
	}

	/** The row of a table with that ID; a wrong ID fails the request. */
	private static Map<String, Object> find(Backend backend, String table, String id, String missing) {
		Map<String, Object> row = backend.find(table, "ID", id);
		if (row == null) {
			throw new Backend.Failure(missing);
		}
		return row;
	}

	/** The item names of the "身边健康" pick-list. */
	private static List<String> categories(Backend backend) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> list : where(backend.table("itemlist"), "F_FullName", "身边健康")) {
			for (Object item : (List<?>) list.get("ItemInfo")) {
				names.add(str(((Map<?, ?>) item).get("F_ItemName")));
			}
		}
		return names;
	}

	private static double coordinate(Backend.Request request, String name) {
		try {
			return Double.parseDouble(request.require(name));
		} catch (NumberFormatException e) {
			throw new Backend.Failure(name + "有误");
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
