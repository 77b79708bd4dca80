package server;

import static server.Backend.copy;
import static server.Backend.done;
import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.ok;
import static server.Backend.pick;
import static server.Backend.str;
import static server.Backend.where;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Backend.Failure;
import server.Backend.Request;

/**
 * The backend stand-in's endpoints of hospital registration: hospitals, departments, doctors,
 * their schedules, orders and payment (see Backend). Schedules (and seeded orders) carry Day, the
 * number of days from today, made a date when answered; a schedule's Left is how many numbers it
 * (or each of its part-time ranges) still has. Payment can't be had here: orders stay unpaid.
 */
class RegisterApi {
	static void register(final Backend backend) {
		// Hospitals (not a group's branches) by keyword and grade, sorted by bookings (IsCount 1:
		// most first, 0: fewest first) or distance from lng/lat (IsAsc 1: nearest first, 0:
		// farthest first).
		backend.on("Hospital/GetHospitalList", request -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("hospital"), "Parent", "")) {
				if (str(row.get("HospitalName")).contains(request.param("Keyword").trim())
						&& (request.param("Grade").isEmpty() || request.param("Grade").equals(row.get("Grade")))) {
					found.add(hospital(row, request));
				}
			}
			Comparator<Map<String, Object>> order = null;
			if (!request.param("IsCount").isEmpty()) {
				order = Comparator.comparingLong(row -> num(row.get("YYCount")));
				order = "1".equals(request.param("IsCount")) ? order.reversed() : order;
			} else if (!request.param("IsAsc").isEmpty() && located(request)) {
				order = Comparator.comparingDouble(row -> km(row, request));
				order = "1".equals(request.param("IsAsc")) ? order : order.reversed();
			}
			if (order != null) {
				found.sort(order);
			}
			return list(Backend.page(found, request));
		});
		// The branches of a hospital group.
		backend.on("Hospital/NewHospitalList", request -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("hospital"), "Parent", request.require("hospitalid"))) {
				found.add(hospital(row, request));
			}
			return Backend.rows(found);
		});
		// A hospital's departments: the top ones (ParentID 0) and those under them.
		backend.on("Hospital/GetDivisionByID", request -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("division"), "HospitalID", request.require("HospitalID"))) {
				found.add(pick(row, "ID", "ParentID", "DivisionName"));
			}
			return Backend.rows(found);
		});
		// A department's doctors; Hang: a number is left in the next seven days.
		backend.on("Hospital/GetDoctorList", request -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("doctor"), "DivisionID", request.require("DivisionID"))) {
				found.add(doctor(backend, row, -1));
			}
			return Backend.rows(found);
		});
		// A department's doctors who work on Date (yyyy-M-d, one of the next seven days).
		backend.on("Hospital/GetDoctorByDate", request -> {
			int day = day(request.require("Date"));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("doctor"), "DivisionID", request.require("DivisionID"))) {
				if (!schedules(backend, row, day).isEmpty()) {
					found.add(doctor(backend, row, day));
				}
			}
			return Backend.rows(found);
		});
		// A doctor: the schedules of the next seven days (or of Date), the latest consultations,
		// and the doctor with department and hospital.
		backend.on("Hospital/GetDoctorDetails", request -> {
			Map<String, Object> doctor = backend.find("doctor", "ID", request.require("DoctorID"));
			if (doctor == null) {
				throw new Failure("医生不存在");
			}
			int day = request.param("Date").isEmpty() ? -1 : day(request.param("Date"));
			List<Map<String, Object>> scheduling = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : schedules(backend, doctor, day)) {
				Map<String, Object> slot = pick(row, "PeriodTime", "Price", "Outpatient", "ID", "IsPartTime", "scheduleid");
				slot.put("outpdate", date(num(row.get("Day"))).toString());
				slot.put("weken", week(num(row.get("Day"))));
				slot.put("Reservation", bookable(backend, row));
				scheduling.add(slot);
			}
			List<Map<String, Object>> consulting = consulting(backend, str(doctor.get("ID")));
			Map<String, Object> division = backend.find("division", "ID", str(doctor.get("DivisionID")));
			Map<String, Object> hospital = backend.find("hospital", "ID", str(division.get("HospitalID")));
			Map<String, Object> about = pick(doctor, "ID", "Name", "Job", "GoodAt", "ImgUrl");
			about.put("HospitaCode", hospital.get("hospitalid"));
			about.put("status", hospital.get("status"));
			about.put("DivisionName", division.get("DivisionName"));
			about.put("HospitalName", hospital.get("HospitalName"));
			about.put("ReservationSum", doctor.get("YYCount"));
			about.put("InquirySum", consulting.size());
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("Scheduling", scheduling);
			data.put("Consulting", consulting.subList(0, Math.min(3, consulting.size())));
			data.put("VDoctorlist", java.util.Collections.singletonList(about));
			return ok(data);
		});
		// The time ranges of a part-time schedule (posted as its ID); regflag 1: numbers left.
		backend.on("Hospital/GetSchedulePartTime", request -> {
			Map<String, Object> schedule = backend.find("schedule", "ID", request.require("scheduleid"));
			if (schedule == null) {
				throw new Failure("号源不存在");
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where(backend.table("parttime"), "scheduleid", str(schedule.get("scheduleid")))) {
				Map<String, Object> range = pick(row, "ID", "parttimeid", "scheduleid", "starttime", "endtime");
				range.put("regflag", num(row.get("Left")) > 0 ? 1 : 0);
				found.add(range);
			}
			return Backend.rows(found);
		});
		// A booking for a contact of the user: takes one number of the schedule (or its part-time
		// range); unpaid (1) where the hospital takes payment online (status "0"), else awaiting
		// the hospital's confirmation (5).
		backend.on("Hospital/DoOrder", request -> {
			Map<String, Object> family = backend.find("contact", "FamilyID", request.require("FamilyID"));
			if (family == null || !str(family.get("UserID")).equals(request.require("UserID"))) {
				throw new Failure("就诊人不存在");
			}
			Map<String, Object> schedule = backend.find("schedule", "scheduleid", request.require("ScheduleID"));
			if (schedule == null || num(schedule.get("Day")) < 0 || num(schedule.get("Day")) > 6) {
				throw new Failure("号源不存在");
			}
			Map<String, Object> slot = schedule;
			String parttimeId = Boolean.TRUE.equals(schedule.get("IsPartTime")) ? request.param("ParttimeID") : "";
			if (Boolean.TRUE.equals(schedule.get("IsPartTime"))) {
				slot = backend.find("parttime", "parttimeid", parttimeId);
				if (slot == null || !str(slot.get("scheduleid")).equals(str(schedule.get("scheduleid")))) {
					throw new Failure("请选择就诊时段");
				}
			}
			if (num(slot.get("Left")) <= 0) {
				throw new Failure("预约已满！");
			}
			Map<String, Object> doctor = backend.find("doctor", "ID", str(schedule.get("DoctorID")));
			Map<String, Object> division = backend.find("division", "ID", str(doctor.get("DivisionID")));
			Map<String, Object> hospital = backend.find("hospital", "ID", str(division.get("HospitalID")));
			if (!str(hospital.get("hospitalid")).equals(request.param("hospitalid"))) {
				throw new Failure("医院信息有误");
			}
			for (Map<String, Object> row : where(where(backend.table("order"), "FamilyID", str(family.get("FamilyID"))),
					"ScheduleID", str(schedule.get("scheduleid")))) {
				if (num(row.get("Status")) > 0 && str(row.get("ParttimeID")).equals(parttimeId)) {
					throw new Failure("该就诊人已预约此号源");
				}
			}
			slot.put("Left", num(slot.get("Left")) - 1);
			hospital.put("YYCount", num(hospital.get("YYCount")) + 1);
			doctor.put("YYCount", num(doctor.get("YYCount")) + 1);
			long id = backend.nextId("order", "ID");
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("ID", id);
			order.put("UserID", family.get("UserID"));
			order.put("FamilyID", family.get("FamilyID"));
			order.put("Name", family.get("FamilyName"));
			order.put("Phone", family.get("FamilyPhone"));
			order.put("No", family.get("FamilyNo"));
			order.put("ScheduleID", schedule.get("scheduleid"));
			order.put("ParttimeID", parttimeId);
			order.put("hospitalid", hospital.get("hospitalid"));
			order.put("HospitalName", hospital.get("HospitalName"));
			order.put("DivisionName", division.get("DivisionName"));
			order.put("DoctorName", doctor.get("Name"));
			order.put("Job", doctor.get("Job"));
			order.put("Outpatient", schedule.get("Outpatient"));
			order.put("PeriodTime", schedule.get("PeriodTime"));
			order.put("outpdate", date(num(schedule.get("Day"))).toString());
			order.put("weken", week(num(schedule.get("Day"))));
			order.put("starttime", slot == schedule ? "" : slot.get("starttime"));
			order.put("endtime", slot == schedule ? "" : slot.get("endtime"));
			order.put("price", schedule.get("Price"));
			order.put("Status", "0".equals(hospital.get("status")) ? 1 : 5);
			order.put("orderid", "YY" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", id));
			order.put("neworderid", "H" + hospital.get("hospitalid") + String.format("%04d", id));
			order.put("CreateTime", Backend.now());
			backend.table("order").add(order);
			return ok(pick(order, "orderid", "ID", "neworderid"));
		});
		// The order to pay, as the pay screen shows it (by ID or orderid).
		backend.on("Alipay/GetOrderInfo", request -> ok(shown(order(backend, request))));
		// The WeChat prepay order of an unpaid order (1), kept on the order. No merchant key is
		// held here, so it goes unsigned; the order is paid only when WeChat reports the
		// payment, which can't happen here: it stays unpaid.
		backend.on("Hospital/ConfirmOrderAndPay", request -> {
			Map<String, Object> order = order(backend, request);
			if (num(order.get("Status")) != 1) {
				throw new Failure("该订单不能支付");
			}
			Map<String, Object> pay = new LinkedHashMap<String, Object>();
			pay.put("prepayid", "wx" + order.get("orderid") + System.currentTimeMillis() % 100000);
			pay.put("noncestr", java.util.UUID.randomUUID().toString().replace("-", ""));
			pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			order.put("PrepayID", pay.get("prepayid"));
			return ok(pay);
		});
		// A user's orders, newest first.
		backend.on("User/GetOrderList", request -> {
			List<Map<String, Object>> found = where(backend.table("order"), "UserID", request.require("UserID"));
			found.sort(Comparator.comparingLong((Map<String, Object> row) -> num(row.get("ID"))).reversed());
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Backend.page(found, request)) {
				shown.add(shown(row));
			}
			return list(shown);
		});
		// One order (by ID or orderid) with its patient, doctor and time.
		backend.on("User/GetOrderDetail", request -> ok(shown(order(backend, request))));
		// Cancels an unpaid (1, or 4 to pay at the hospital) or unconfirmed (5) order (-1) and gives
		// its number back.
		backend.on("Hospital/CancelOrder", request -> {
			Map<String, Object> order = order(backend, request);
			if (num(order.get("Status")) != 1 && num(order.get("Status")) != 4 && num(order.get("Status")) != 5) {
				throw new Failure("该订单不能取消");
			}
			giveBack(backend, order, -1);
			return done("订单已取消");
		});
		// Returns a paid number (2): the number goes back, the refund waits (-3, 退款中).
		backend.on("Hospital/TuiHao", request -> {
			Map<String, Object> order = order(backend, request);
			if (num(order.get("Status")) != 2) {
				throw new Failure("该订单不能退号");
			}
			giveBack(backend, order, -3);
			return done("退号成功，退款处理中");
		});
		// One page of a doctor's consultations, newest first.
		backend.on("Hospital/GetConsulting", request -> list(Backend.page(consulting(backend, request.require("DoctorID")), request)));
		// The hospital pages of the hospital tabs (dateUrl, Information).
		backend.page("Hospital/Detail", request -> {
			Map<String, Object> hospital = backend.find("hospital", "ID", request.param("ID"));
			return hospital == null ? Backend.html("医院不存在") : Backend.html(str(hospital.get("HospitalName")),
					Backend.esc(str(hospital.get("Grade"))), Backend.esc("地址：" + str(hospital.get("Address"))),
					Backend.esc("电话：" + str(hospital.get("Phone"))), Backend.esc(str(hospital.get("Description"))));
		});
		backend.page("Hospital/Notice", request -> {
			Map<String, Object> hospital = backend.find("hospital", "ID", request.param("ID"));
			return hospital == null ? Backend.html("医院不存在") : Backend.html(hospital.get("HospitalName") + "挂号须知",
					Backend.esc(str(hospital.get("Notice"))));
		});
	}

	/** data {list}, or "暂无数据". */
	private static Map<String, Object> list(List<Map<String, Object>> rows) {
		if (rows.isEmpty()) {
			return none();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", rows);
		return ok(data);
	}

	/** A hospital row with its distance jl in km, a bare number as the other lists send ("" without a location). */
	private static Map<String, Object> hospital(Map<String, Object> row, Request request) {
		Map<String, Object> shown = copy(row);
		shown.put("jl", located(request) ? String.format("%.1f", km(row, request)) : "");
		return shown;
	}

	private static boolean located(Request request) {
		return coordinate(request, "lat") != 0 || coordinate(request, "lng") != 0;
	}

	private static double coordinate(Request request, String name) {
		try {
			return Double.parseDouble(request.param(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance from the posted lat/lng to the row's. */
	private static double km(Map<String, Object> row, Request request) {
		double lat1 = Math.toRadians(coordinate(request, "lat"));
		double lat2 = Math.toRadians(((Number) row.get("lat")).doubleValue());
		double dLng = Math.toRadians(((Number) row.get("lng")).doubleValue() - coordinate(request, "lng"));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** Days from today to a posted yyyy-M-d date, which must be one of the next seven days. */
	private static int day(String date) {
		try {
			long day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")));
			if (day < 0 || day > 6) {
				throw new Failure("只能预约七天内的号源");
			}
			return (int) day;
		} catch (DateTimeParseException e) {
			throw new Failure("日期格式不正确");
		}
	}

	private static LocalDate date(long day) {
		return LocalDate.now().plusDays(day);
	}

	private static String week(long day) {
		return "星期" + "一二三四五六日".charAt(date(day).getDayOfWeek().getValue() - 1);
	}

	/** A doctor's schedules of the next seven days (or of one day), by day and period. */
	private static List<Map<String, Object>> schedules(Backend backend, Map<String, Object> doctor, int day) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : where(backend.table("schedule"), "DoctorID", str(doctor.get("ID")))) {
			long at = num(row.get("Day"));
			if (at >= 0 && at <= 6 && (day < 0 || at == day)) {
				found.add(row);
			}
		}
		found.sort(Comparator.comparingLong((Map<String, Object> row) -> num(row.get("Day")))
				.thenComparing(row -> str(row.get("PeriodTime"))));
		return found;
	}

	/** Whether a schedule (or one of its part-time ranges) has a number left. */
	private static boolean bookable(Backend backend, Map<String, Object> schedule) {
		if (!Boolean.TRUE.equals(schedule.get("IsPartTime"))) {
			return num(schedule.get("Left")) > 0;
		}
		for (Map<String, Object> range : where(backend.table("parttime"), "scheduleid", str(schedule.get("scheduleid")))) {
			if (num(range.get("Left")) > 0) {
				return true;
			}
		}
		return false;
	}

	/** A doctor's list row; Hang: a number left in the next seven days (or on that day). */
	private static Map<String, Object> doctor(Backend backend, Map<String, Object> row, int day) {
		Map<String, Object> shown = pick(row, "ID", "Name", "Job", "Inquire", "GoodAt", "ImgUrl", "YYCount");
		boolean hang = false;
		for (Map<String, Object> schedule : schedules(backend, row, day)) {
			hang |= bookable(backend, schedule);
		}
		shown.put("Hang", hang);
		return shown;
	}

	private static List<Map<String, Object>> consulting(Backend backend, String doctorId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : where(backend.table("consulting"), "DoctorID", doctorId)) {
			found.add(0, pick(row, "Logo", "NickName", "Contents", "CreateTime"));
		}
		return found;
	}

	/** The order posted as ID (or orderid), of the posted UserID when one is given. */
	private static Map<String, Object> order(Backend backend, Request request) {
		Map<String, Object> order = request.param("ID").isEmpty() ? backend.find("order", "orderid", request.param("orderid"))
				: backend.find("order", "ID", request.param("ID"));
		if (order == null || !request.param("UserID").isEmpty() && !request.param("UserID").equals(str(order.get("UserID")))) {
			throw new Failure("订单不存在");
		}
		return order;
	}

	/** An order as answered: its date and weekday made from Day where it was seeded so. */
	private static Map<String, Object> shown(Map<String, Object> order) {
		Map<String, Object> shown = copy(order);
		if (shown.containsKey("Day")) {
			shown.put("outpdate", date(num(shown.remove("Day"))).toString());
			shown.put("weken", week(num(order.get("Day"))));
		}
		return shown;
	}

	/** Sets an order's new status and gives its number back to the schedule or range. */
	private static void giveBack(Backend backend, Map<String, Object> order, int status) {
		order.put("Status", status);
		Map<String, Object> slot = str(order.get("ParttimeID")).isEmpty()
				? backend.find("schedule", "scheduleid", str(order.get("ScheduleID")))
				: backend.find("parttime", "parttimeid", str(order.get("ParttimeID")));
		if (slot != null) {
			slot.put("Left", num(slot.get("Left")) + 1);
		}
	}
}
