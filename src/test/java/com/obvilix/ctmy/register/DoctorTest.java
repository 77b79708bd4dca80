/*
 * Drives the doctor screens of registration: a department's doctors by doctor and by day, a
 * doctor's detail with bookable slots and consultations, all consultations, and the question form.
 * detail() starts the detail screen with the extras the app passes and returns once its request is
 * answered. The tests then tap rows and check toasts, or the extras of the intent started next.
 * Days are compared through date(), which adds an offset to today. Its format is the one the
 * screens send as dateday.
 */
package com.obvilix.ctmy.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.DoctorActivity;
import com.obvilix.ctmy.activity.DoctorDetailActivity;
import com.obvilix.ctmy.activity.DoctorDetailAskAllActivity;
import com.obvilix.ctmy.activity.LineDoctorPostActivity;
import com.obvilix.ctmy.activity.LoginActivity;
import com.obvilix.ctmy.activity.UserListActivity;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A department's doctors, a doctor's detail with its slots, consultations and questions. */
public class DoctorTest extends RegisterBase {
	private static String date(int days) {
		LocalDate day = LocalDate.now().plusDays(days);
		// Month and day are concatenated as plain ints, so single digits have no leading zero.
		return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
	}

	private static DoctorDetailActivity detail(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class)
				.putExtra("Id", id).putExtra("Inquire", "true");
		DoctorDetailActivity screen = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		// The screen's lists are bound only once answered holds, so callers can read them at once.
		waitUntil(() -> answered(screen));
		return screen;
	}

	@Test
	public void doctorsListByDoctorAndByDayAndTheChosenDayGoesWithTheDoctor() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorActivity.class).putExtra("Id", "102")
				.putExtra("name", "心血管内科");
		DoctorActivity screen = Robolectric.buildActivity(DoctorActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// By-doctor mode lists both of the department's doctors.
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("张建国", "李红梅")));
		// tv_time switches to by-day mode, which starts on today and lists only the doctor with a
		// slot today.
		screen.findViewById(R.id.tv_time).performClick();
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("张建国")));
		// Tapping position 4 of the gv_day strip picks the day four days from now, whose only
		// doctor is the second one.
		tap((AdapterView<?>) screen.findViewById(R.id.gv_day), 4);
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("李红梅")));
		tap(list, 0);
		Intent chosen = next();
		// The row passes on the doctor's Id together with the picked day.
		assertEquals("2", chosen.getStringExtra("Id"));
		assertEquals(date(4), chosen.getStringExtra("dateday"));

		// Back to the doctors, then to the days again: today's.
		screen.findViewById(R.id.tv_doctor).performClick();
		waitUntil(() -> answered(screen));
		screen.findViewById(R.id.tv_time).performClick();
		waitUntil(() -> column(list, R.id.item_title).equals(Arrays.asList("张建国")));
		// The today label is date(0) with the first dash turned into 年, the second into 月, and 日
		// appended.
		assertTrue(text(screen, R.id.tv_today).startsWith(date(0).replaceFirst("-", "年").replace("-", "月") + "日"));
		tap(list, 0);
		// After the reset, the next doctor tapped carries today, not the earlier pick.
		assertEquals(date(0), next().getStringExtra("dateday"));
	}

	@Test
	public void aDoctorsFreeSlotIsBookedForTheLoggedInUserAndAFullOneIsRefused() throws Exception {
		DoctorDetailActivity screen = detail("1");
		assertEquals("张建国", text(screen, R.id.item_name));
		assertEquals("武汉市中心医院", text(screen, R.id.tv_hospital));
		ListView slots = (ListView) screen.findViewById(R.id.lv_reservadoctor);
		// Each slot row reads 预约 when bookable or 已满 when full; the middle one is full.
		assertEquals(Arrays.asList("预约", "已满", "预约"), column(slots, R.id.iv_yue));
		assertEquals(3, ((ListView) screen.findViewById(R.id.lv_inquirydoctor)).getAdapter().getCount());
		// A full slot is refused before any login check.
		tap(slots, 1);
		assertEquals("预约已满！", ShadowToast.getTextOfLatestToast());
		tap(slots, 0);
		// A free slot tapped while logged out opens the login screen.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		logIn("13800000001", "123456");
		tap(slots, 0);
		// Once logged in, the free slot opens UserListActivity. The extras carry the user, the
		// schedule, the hospital code and status 0.
		Intent booking = next();
		assertEquals(UserListActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("UserId"));
		assertEquals("SC0001", booking.getStringExtra("scheduleid"));
		assertEquals("420001", booking.getStringExtra("HospitaCode"));
		assertEquals("0", booking.getStringExtra("status"));
	}

	@Test
	public void aPartTimeSlotOffersItsTimeRanges() throws Exception {
		logIn("13800000001", "123456");
		// Doctor 7's first slot has part-time ranges, so tapping it opens a dialog rather than
		// booking directly.
		DoctorDetailActivity screen = detail("7");
		tap((ListView) screen.findViewById(R.id.lv_reservadoctor), 0);
		// The dialog's list comes from a request, so the test waits until it exists.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_list) != null);
		ListView ranges = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals(Arrays.asList("08:00", "09:00", "10:00"), column(ranges, R.id.item_star));
		// The second range is full and is refused, while the third carries its own parttimeid next
		// to the scheduleid.
		tap(ranges, 1);
		assertEquals("预约已满！", ShadowToast.getTextOfLatestToast());
		tap(ranges, 2);
		Intent booking = next();
		assertEquals("PT0003", booking.getStringExtra("parttimeid"));
		assertEquals("SC0011", booking.getStringExtra("scheduleid"));
	}

	@Test
	public void allOfADoctorsConsultationsAreListed() throws Exception {
		// tv_more opens every consultation of the doctor.
		detail("1").findViewById(R.id.tv_more).performClick();
		DoctorDetailAskAllActivity all = open(next());
		ListView list = (ListView) all.findViewById(R.id.lv_list);
		waitUntil(() -> answered(all));
		// All four consultations are listed, in the asserted order.
		assertEquals(Arrays.asList("匿名用户", "娟子", "老陈", "小明爱跑步"), column(list, R.id.item_title));
	}

	@Test
	public void theDoctorIsAskedFromTheDetailPage() throws Exception {
		logIn("13800000001", "123456");
		// tv_wen opens the question form, filled with the doctor's name and title.
		detail("1").findViewById(R.id.tv_wen).performClick();
		LineDoctorPostActivity ask = open(next());
		assertEquals("张建国", text(ask, R.id.tv_dname));
		assertEquals("主任医师", text(ask, R.id.tv_djob));
	}
}
