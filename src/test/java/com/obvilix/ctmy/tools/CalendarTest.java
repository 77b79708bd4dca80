package com.obvilix.ctmy.tools;

import static org.junit.Assert.assertEquals;

import com.obvilix.ctmy.activity.CalendarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ovulation calculator keeps the last period's date, its length and the cycle; the calendar shows them. */
public class CalendarTest extends PageTest {
	private static final String CALCULATOR = "file:///android_asset/calendar/calculator.html";

	@Test
	public void theCalculatedValuesAreKeptAndTheCalendarShowsThem() throws Exception {
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertEquals(CALCULATOR, url(calendar));
		post(calendar, "{cmd:1,extra:{lastMenDate:'2024-05-02',menstrual_days:'5',menstrual_cycle:'28',page:'girl_calendar.html'}}");
		assertEquals("file:///android_asset/calendar/girl_calendar.html", url(calendar));
		loaded(calendar);
		assertEquals("javascript:BindData('2024-05-02','5','28')", called(calendar, "BindData"));

		// opened again, it shows the calendar of the kept values; 重新计算 goes back to the calculator
		CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		loaded(again);
		assertEquals("javascript:BindData('2024-05-02','5','28')", called(again, "BindData"));
		post(again, "{cmd:1,extra:{page:'calculator.html'}}");
		assertEquals(CALCULATOR, url(again));
	}
}
