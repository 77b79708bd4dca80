/*
 * Checks the logged-in user's health record: the menu reached from the My tab, and the blood
 * pressure and blood sugar pages. Pages are driven through the bridge: cmd 1 loads a page and cmd
 * 2 runs an action, and the test reads back the BindData call or the row saved in the healthrecord
 * table. The pressure test also submits and reloads while the lock on backend is held, then
 * destroys the screen, and checks that the reading was still saved.
 */
package com.obvilix.ctmy.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.HealthDocumentActivity;
import com.obvilix.ctmy.activity.MainActivity;
import com.obvilix.ctmy.activity.MyHealtyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The health record of the logged-in user: its menu, blood pressure and blood sugar. */
public class HealthRecordTest extends PageTest {
	private static final String PAGES = "file:///android_asset/healthdocument/";

	@Before
	public void loggedIn() throws Exception {
		// Every test runs as this user, so the records read and written are this account's.
		logIn("13800000001", "123456");
	}

	private static HealthDocumentActivity record(String type) {
		return Robolectric.buildActivity(HealthDocumentActivity.class,
				new Intent().putExtra("Type", type)).setup().get();
	}

	/**
	 * Formats the date daysAgo days back; 86400000L makes the product a long, so 30 days gives
	 * 2592000000 ms with no int overflow.
	 */
	private static String day(int daysAgo) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	@Test
	public void theMyTabOpensTheRecordMenuAndItsTwoRecords() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ly_set).performClick();
		// The My tab is shown only after the main looper runs the work the click posted, so
		// ly_myda can be found.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ly_myda).performClick();
		MyHealtyActivity menu = Robolectric.buildActivity(MyHealtyActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.ly_xy).performClick();
		Intent pressure = shadowOf(menu).getNextStartedActivity();
		assertEquals("xy", pressure.getStringExtra("Type"));
		menu.findViewById(R.id.ly_xt).performClick();
		assertEquals("xt", shadowOf(menu).getNextStartedActivity().getStringExtra("Type"));
		assertEquals(PAGES + "bloodPressure.html", url(Robolectric.buildActivity(HealthDocumentActivity.class,
				pressure).setup().get()));
	}

	@Test
	public void aBloodPressureReadingSavedShowsInTheOverviewAndTheHistory() throws Exception {
		ActivityController<HealthDocumentActivity> screen = Robolectric.buildActivity(HealthDocumentActivity.class,
				new Intent().putExtra("Type", "xy")).setup();
		HealthDocumentActivity pressure = screen.get();
		post(pressure, "{cmd:2,extra:{action:'loadBloodPressureData'}}");
		// Before any submission the overview shows the fixture's latest reading, 128/82.
		assertTrue(text(called(pressure, "BindData")).contains("\"HBP\":128,\"LBP\":82"));

		post(pressure, "{cmd:1,extra:{page:'bloodPressure_input.html'}}");
		assertEquals(PAGES + "bloodPressure_input.html", url(pressure));
		post(pressure, "{cmd:2,extra:{action:'submitBloodPressure',HBP:'150',LBP:'95',Date:'21:05'}}");
		waitUntil(() -> url(pressure).equals(PAGES + "bloodPressure.html"));
		Map<String, Object> saved = backend.table("healthrecord").get(backend.table("healthrecord").size() - 1);
		// The page sends only a time; the saved row also gets today's date, so 21:05 is stored as
		// today at 21:05 with 150/95.
		assertEquals(day(0) + " 21:05 150/95", saved.get("Date") + " " + saved.get("Time") + " " + saved.get("HBP") + "/" + saved.get("LBP"));
		post(pressure, "{cmd:2,extra:{action:'loadBloodPressureData'}}");
		assertTrue(text(called(pressure, "BindData")).contains("\"HBP\":150,\"LBP\":95,\"Time\":\"21:05\""));

		post(pressure, "{cmd:1,extra:{page:'bloodPressure_record.html'}}");
		post(pressure, "{cmd:2,extra:{action:'loadBloodPressureRecords'}}");
		String history = text(called(pressure, "BindData"));
		// The history lists the newest reading first, so 150 comes before 128.
		assertTrue(history.indexOf("\"HBP\":150") < history.indexOf("\"HBP\":128"));

		// pages left before their replies come: the reading is still saved
		pressure.onBackPressed();
		post(pressure, "{cmd:1,extra:{page:'bloodPressure_input.html'}}");
		// The submission, the back step and the reload are all posted while the lock on backend is
		// held, and the screen is destroyed before any of them is answered.
		synchronized (backend) {
			post(pressure, "{cmd:2,extra:{action:'submitBloodPressure',HBP:'140',LBP:'90',Date:'07:30'}}");
			pressure.onBackPressed();
			post(pressure, "{cmd:2,extra:{action:'loadBloodPressureData'}}");
			screen.pause().stop().destroy();
		}
		settle();
		// Once settled, the last healthrecord row is the reading sent from the destroyed screen.
		saved = backend.table("healthrecord").get(backend.table("healthrecord").size() - 1);
		assertEquals("07:30 140/90", saved.get("Time") + " " + saved.get("HBP") + "/" + saved.get("LBP"));
	}

	@Test
	public void aBloodSugarReadingSavedShowsInTheOverviewAndTheHistoryOfTheDaysAsked() throws Exception {
		HealthDocumentActivity sugar = record("xt");
		assertEquals(PAGES + "bloodSugar.html", url(sugar));
		post(sugar, "{cmd:1,extra:{page:'bloodSugar_input.html'}}");
		post(sugar, "{cmd:2,extra:{action:'submitBloodSugar',FPG:'6.8',Time:'21:00',Date:'" + day(0) + "'}}");
		waitUntil(() -> url(sugar).equals(PAGES + "bloodSugar.html"));
		post(sugar, "{cmd:2,extra:{action:'loadBloodSugarData'}}");
		assertTrue(text(called(sugar, "BindData")).contains("\"FPG\":6.8"));

		post(sugar, "{cmd:1,extra:{page:'bloodSugar_record.html'}}");
		// Asks for the last seven days up to today: today's 6.8 and the fixture's 5.6 and 6.3 fall
		// in that range.
		post(sugar, "{cmd:2,extra:{action:'loadBloodSugarRecords',StartTime:'" + day(7) + "',EndTime:'" + day(0) + "'}}");
		String history = text(called(sugar, "BindData"));
		assertTrue(history.contains("\"FPG\":6.8") && history.contains("\"FPG\":5.6") && history.contains("\"FPG\":6.3"));
		assertFalse(history.contains("\"FPG\":7.2")); // ten days ago
	}
}
