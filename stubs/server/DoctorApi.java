package server;

import static server.Backend.copy;
import static server.Backend.done;
import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.ok;
import static server.Backend.str;
import static server.Backend.where;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's endpoints of family doctors, duty specialists, online doctors and
 * consultations (see Backend). Tables: community (community health centres), team (a centre's
 * family-doctor teams, by the centre's HospitalID), teamdoctor, specialist (duty and online
 * doctors), duty (a doctor's slots, Day = days after today, Count = numbers left, Open false = not
 * open for grabbing yet), grab, question and answer. Seed rows give Day (and Time) instead of a
 * fixed Date, so the week always starts today.
 */
class DoctorApi {
	static final DateTimeFormatter POSTED = DateTimeFormatter.ofPattern("yyyy-M-d");

	static void register(final Backend backend) {
		// The family-doctor list's community health centres (Type 2) by Keyword, jl their distance in
		// km from the posted lat/lng; other hospital lists stay with the endpoint registered before.
		final Backend.Endpoint hospitals = backend.endpoint("Hospital/GetHospitalList");
		backend.on("Hospital/GetHospitalList", request -> {
			if (!"2".equals(request.param("Type")) && hospitals != null) {
				return hospitals.handle(request);
			}
			String keyword = request.param("Keyword").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> centre : backend.table("community")) {
				if (str(centre.get("HospitalName")).contains(keyword) || str(centre.get("Address")).contains(keyword)) {
					Map<String, Object> row = copy(centre);
					row.put("jl", km(centre, request));
					found.add(row);
				}
			}
			return list(Backend.page(found, request));
		});
		// A community centre's family-doctor teams, by Keyword (the team list posts one, "" at first);
		// a hospital's departments (no Keyword) stay with the endpoint registered before.
		final Backend.Endpoint departments = backend.endpoint("Hospital/GetDivisionByID");
		backend.on("Hospital/GetDivisionByID", request -> {
			if (!request.params.containsKey("Keyword") && departments != null) {
				return departments.handle(request);
			}
			String keyword = request.param("Keyword").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> team : where(backend.table("team"), "HospitalID", request.require("HospitalID"))) {
				if (str(team.get("DivisionName")).contains(keyword) || str(team.get("Region")).contains(keyword)) {
					found.add(team);
				}
			}
			return Backend.rows(found);
		});
		// One team with its doctors; IsZX: the team takes questions and the user is logged in.
		backend.on("Hospital/GetDivisionInfo", request -> {
			Map<String, Object> team = backend.find("team", "ID", request.require("ID"));
			if (team == null) {
				return none();
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("IsZX", Boolean.TRUE.equals(team.get("IsZX")) && user(backend, request.param("UserID")) != null);
			data.put("info", team);
			data.put("list", where(backend.table("teamdoctor"), "TeamID", str(team.get("ID"))));
			return ok(data);
		});
		// The duty slots of a day, each with its State for the user: 1 can grab, 2 full, 3 grabbed, 4 not open yet.
		backend.on("Hospital/GetDutyList", request -> {
			LocalDate date = date(request, "Date");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> duty : backend.table("duty")) {
				if (day(duty).equals(date)) {
					Map<String, Object> row = copy(doctor(backend, str(duty.get("DoctorID"))));
					row.put("Date", date.toString());
					row.put("StartTime", duty.get("StartTime"));
					row.put("EndTime", duty.get("EndTime"));
					row.put("State", state(backend, duty, request.param("UserID")));
					rows.add(row);
				}
			}
			rows.sort(Comparator.comparing(row -> str(row.get("StartTime"))));
			return Backend.rows(rows);
		});
		// A doctor's duty on a day.
		backend.on("Hospital/GetDutyInfo", request -> {
			Map<String, Object> duty = duty(backend, request);
			if (duty == null) {
				return none();
			}
			Map<String, Object> data = copy(doctor(backend, str(duty.get("DoctorID"))));
			data.put("StartTime", duty.get("StartTime"));
			data.put("EndTime", duty.get("EndTime"));
			return ok(data);
		});
		// Grabs a number of a doctor's duty: one less is left, and the user may ask.
		backend.on("Hospital/GrabNo", request -> {
			String userId = request.require("UserID");
			if (user(backend, userId) == null) {
				throw new Backend.Failure("请先登录注册");
			}
			Map<String, Object> duty = duty(backend, request);
			if (duty == null) {
				throw new Backend.Failure("该医生当天没有值班");
			}
			switch (state(backend, duty, userId)) {
			case 4:
				throw new Backend.Failure("时间还未开始不可抢号");
			case 3:
				throw new Backend.Failure("您已抢到号");
			case 2:
				throw new Backend.Failure("该时段号已抢完");
			}
			duty.put("Count", num(duty.get("Count")) - 1);
			Map<String, Object> grab = new LinkedHashMap<String, Object>();
			grab.put("UserID", num(userId));
			grab.put("DoctorID", duty.get("DoctorID"));
			grab.put("Date", day(duty).toString());
			backend.table("grab").add(grab);
			return done("抢号成功");
		});
		// A duty doctor with the questions asked on that day.
		backend.on("Hospital/GetInterrogationList", request -> {
			Map<String, Object> duty = duty(backend, request);
			if (duty == null) {
				return none();
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> question : questions(backend, "1", str(duty.get("DoctorID")))) {
				if (day(question).equals(day(duty))) {
					Map<String, Object> row = asker(backend, question);
					row.put("QuestionIdentity", question.get("QuestionIdentity"));
					row.put("Contents", question.get("Contents"));
					row.put("CreateTime", stamp(question));
					list.add(row);
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("info", doctor(backend, str(duty.get("DoctorID"))));
			data.put("list", list);
			return ok(data);
		});
		// A new question (Type 0 online doctor, 1 duty doctor after a grab, 2 family-doctor team,
		// attachments as files), or a follow-up when QuestionIdentity is already known.
		backend.on("Hospital/Interrogation", request -> {
			String userId = request.require("UserId");
			if (user(backend, userId) == null) {
				throw new Backend.Failure("请先登录注册");
			}
			String contents = request.require("Contents");
			String id = request.require("QuestionIdentity");
			Map<String, Object> question = backend.find("question", "QuestionIdentity", id);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			if (question != null) {
				if (!str(question.get("UserID")).equals(userId)) {
					throw new Backend.Failure("只有提问者可以追问");
				}
				if (Boolean.TRUE.equals(question.get("Closed"))) {
					throw new Backend.Failure("该问诊已结束");
				}
				row.put("IsDoctor", false);
			} else {
				String type = request.require("Type");
				question = row;
				row.put("Type", num(type));
				row.put("DoctorID", 0L);
				row.put("DivisionID", 0L);
				row.put("Date", "");
				if ("2".equals(type)) {
					Map<String, Object> team = backend.find("team", "ID", request.require("DivisionID"));
					if (team == null || !Boolean.TRUE.equals(team.get("IsZX"))) {
						throw new Backend.Failure("该团队不接受在线问诊");
					}
					row.put("DivisionID", team.get("ID"));
				} else if ("1".equals(type)) {
					Map<String, Object> duty = duty(backend, request);
					if (duty == null || state(backend, duty, userId) != 3) {
						throw new Backend.Failure("请先抢号");
					}
					row.put("DoctorID", duty.get("DoctorID"));
					row.put("Date", day(duty).toString());
				} else if ("0".equals(type)) {
					Map<String, Object> doctor = doctor(backend, request.require("DoctorID"));
					if (doctor == null) {
						throw new Backend.Failure("请选择问诊医生");
					}
					row.put("DoctorID", doctor.get("DoctorID"));
					row.put("IsOpen", !"false".equals(request.param("IsOpen")));
				} else {
					throw new Backend.Failure("问诊类型有误");
				}
				row.put("Identify", request.param("Identify"));
				row.put("Closed", false);
			}
			row.put("QuestionIdentity", id);
			row.put("UserID", num(userId));
			row.put("Contents", contents);
			row.put("CreateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			List<String> files = new ArrayList<String>();
			for (Backend.Upload upload : request.files.values()) {
				files.add(backend.keep(upload));
			}
			row.put("Files", files);
			backend.table(question == row ? "question" : "answer").add(row);
			return done("提问成功");
		});
		// The online doctors whose name or department holds Name.
		backend.on("Hospital/GetOnlineList", request -> {
			String name = request.param("Name").trim();
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> doctor : where(backend.table("specialist"), "Online", "true")) {
				if (str(doctor.get("Name")).contains(name) || str(doctor.get("DivisionName")).contains(name)) {
					found.add(online(backend, doctor));
				}
			}
			return list(Backend.page(found, request));
		});
		// One online doctor.
		backend.on("Hospital/GetOnlineInfo", request -> {
			Map<String, Object> doctor = doctor(backend, request.require("DoctorID"));
			return doctor == null ? none() : ok(online(backend, doctor));
		});
		// The user's questions, newest first, with whom they went to and whether they were answered.
		backend.on("User/Interrogation", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> question : where(backend.table("question"), "UserID", request.require("UserID"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				Map<String, Object> to = answerer(backend, question);
				row.put("QuestionIdentity", question.get("QuestionIdentity"));
				row.put("Contents", question.get("Contents"));
				row.put("CreateTime", stamp(question));
				row.put("Name", to.get("Name"));
				row.put("ImgUrl", to.get("ImgUrl"));
				row.put("DivisionName", num(question.get("Type")) == 2 ? "家庭" : to.get("DivisionName"));
				row.put("Status", status(backend, question));
				row.put("Type", question.get("Type"));
				row.put("Date", num(question.get("Type")) == 1 ? day(question).toString() : "");
				row.put("DoctorID", question.get("DoctorID"));
				rows.add(row);
			}
			rows.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("CreateTime"))).reversed());
			return list(Backend.page(rows, request));
		});
		// A question and its answers and follow-ups, oldest first (IsDoctor tells who wrote each).
		backend.on("User/GetQuestionInfo", request -> {
			Map<String, Object> question = backend.find("question", "QuestionIdentity",
					request.require("QuestionIdentity"));
			if (question == null) {
				return none();
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			rows.add(message(backend, question, question));
			for (Map<String, Object> answer : answers(backend, question)) {
				rows.add(message(backend, question, answer));
			}
			return ok(rows);
		});
	}

	/** Distance from the posted lat/lng to the row's, in km with one decimal; "" when none was posted. */
	private static String km(Map<String, Object> row, Backend.Request request) {
		double lat, lng;
		try {
			lat = Double.parseDouble(request.param("lat"));
			lng = Double.parseDouble(request.param("lng"));
		} catch (NumberFormatException e) {
			return "";
		}
		if (lat == 0 && lng == 0) {
			return "";
		}
		double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(((Number) row.get("lat")).doubleValue());
		double dLng = Math.toRadians(((Number) row.get("lng")).doubleValue() - lng);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return String.format("%.1f", 6371 * 2 * Math.asin(Math.sqrt(a)));
	}

	private static Map<String, Object> list(List<Map<String, Object>> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", rows);
		return rows.isEmpty() ? none() : ok(data);
	}

	/** The user table's row of a logged-in user, or null. */
	static Map<String, Object> user(Backend backend, String userId) {
		return "0".equals(userId) ? null : backend.find("user", "UserID", userId);
	}

	/** A duty or online doctor, or a hospital's doctor (keyed by ID there), or null. */
	private static Map<String, Object> doctor(Backend backend, String doctorId) {
		Map<String, Object> doctor = backend.find("specialist", "DoctorID", doctorId);
		Map<String, Object> hospital = doctor != null ? null : backend.find("doctor", "ID", doctorId);
		if (hospital != null) {
			doctor = copy(hospital);
			doctor.put("DoctorID", hospital.get("ID"));
		}
		return doctor;
	}

	private static Map<String, Object> online(Backend backend, Map<String, Object> doctor) {
		Map<String, Object> row = copy(doctor);
		row.put("Counts", questions(backend, "0", str(doctor.get("DoctorID"))).size());
		return row;
	}

	/** The posted date (yyyy-M-d, also zero-padded or with a trailing space). */
	private static LocalDate date(Backend.Request request, String name) {
		try {
			return LocalDate.parse(request.require(name).trim(), POSTED);
		} catch (DateTimeParseException e) {
			throw new Backend.Failure("日期格式有误");
		}
	}

	/** A row's day: Day days after today in seed rows, else its Date. */
	static LocalDate day(Map<String, Object> row) {
		return row.containsKey("Day") ? LocalDate.now().plusDays(num(row.get("Day")))
				: LocalDate.parse(str(row.get("Date")));
	}

	/** A row's time: CreateTime, or its day and Time in seed rows. */
	static String stamp(Map<String, Object> row) {
		return row.containsKey("CreateTime") ? str(row.get("CreateTime")) : day(row) + " " + row.get("Time");
	}

	/** The duty of the posted DoctorID on the posted Date, or null. */
	private static Map<String, Object> duty(Backend backend, Backend.Request request) {
		LocalDate date = date(request, "Date");
		for (Map<String, Object> duty : where(backend.table("duty"), "DoctorID", request.require("DoctorID").trim())) {
			if (day(duty).equals(date)) {
				return duty;
			}
		}
		return null;
	}

	/** 3 grabbed by the user, 2 none left, 4 not open for grabbing yet (Open false), else 1. */
	private static int state(Backend backend, Map<String, Object> duty, String userId) {
		for (Map<String, Object> grab : where(backend.table("grab"), "UserID", userId)) {
			if (str(grab.get("DoctorID")).equals(str(duty.get("DoctorID"))) && day(grab).equals(day(duty))) {
				return 3;
			}
		}
		if (num(duty.get("Count")) <= 0) {
			return 2;
		}
		return Boolean.FALSE.equals(duty.get("Open")) ? 4 : 1;
	}

	private static List<Map<String, Object>> questions(Backend backend, String type, String doctorId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> question : where(backend.table("question"), "Type", type)) {
			if (str(question.get("DoctorID")).equals(doctorId)) {
				found.add(question);
			}
		}
		found.sort(Comparator.comparing(DoctorApi::stamp));
		return found;
	}

	private static List<Map<String, Object>> answers(Backend backend, Map<String, Object> question) {
		List<Map<String, Object>> found = where(backend.table("answer"), "QuestionIdentity",
				str(question.get("QuestionIdentity")));
		found.sort(Comparator.comparing(DoctorApi::stamp));
		return found;
	}

	/** -1 closed, 1 the last word is the doctor's, 0 waiting for an answer. */
	private static int status(Backend backend, Map<String, Object> question) {
		if (Boolean.TRUE.equals(question.get("Closed"))) {
			return -1;
		}
		List<Map<String, Object>> answers = answers(backend, question);
		return !answers.isEmpty() && Boolean.TRUE.equals(answers.get(answers.size() - 1).get("IsDoctor")) ? 1 : 0;
	}

	/** Who a question went to: Name, ImgUrl, DivisionName of the doctor or team. */
	private static Map<String, Object> answerer(Backend backend, Map<String, Object> question) {
		Map<String, Object> to = new LinkedHashMap<String, Object>();
		if (num(question.get("Type")) == 2) {
			Map<String, Object> team = backend.find("team", "ID", str(question.get("DivisionID")));
			to.put("Name", team == null ? "" : team.get("DivisionName"));
			to.put("ImgUrl", team == null ? "" : team.get("MiddlePicUrl"));
			to.put("DivisionName", "");
		} else {
			Map<String, Object> doctor = doctor(backend, str(question.get("DoctorID")));
			for (String key : new String[] { "Name", "ImgUrl", "DivisionName" }) {
				to.put(key, doctor == null ? "" : str(doctor.get(key)));
			}
		}
		return to;
	}

	/** The asker's UserID, NickName and Logo (circle profile). */
	private static Map<String, Object> asker(Backend backend, Map<String, Object> row) {
		Map<String, Object> profile = CircleApi.profile(backend, str(row.get("UserID")));
		Map<String, Object> asker = new LinkedHashMap<String, Object>();
		asker.put("UserID", row.get("UserID"));
		asker.put("NickName", profile == null ? "" : profile.get("NickName"));
		asker.put("Logo", profile == null ? "" : profile.get("Logo"));
		return asker;
	}

	private static Map<String, Object> message(Backend backend, Map<String, Object> question, Map<String, Object> row) {
		boolean doctor = Boolean.TRUE.equals(row.get("IsDoctor"));
		Map<String, Object> message;
		if (doctor) {
			Map<String, Object> to = answerer(backend, question);
			message = new LinkedHashMap<String, Object>();
			message.put("UserID", 0);
			message.put("NickName", to.get("Name"));
			message.put("Logo", to.get("ImgUrl"));
		} else {
			message = asker(backend, question);
		}
		message.put("IsDoctor", doctor);
		message.put("QuestionIdentity", question.get("QuestionIdentity"));
		message.put("Contents", row.get("Contents"));
		message.put("CreateTime", stamp(row));
		message.put("Files", row.containsKey("Files") ? row.get("Files") : new ArrayList<Object>());
		return message;
	}
}
