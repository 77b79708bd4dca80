/*
 * Checks Utils' weekday names keyed by Calendar constants and month lengths under the Gregorian
 * leap rules. It also checks ontime's three answers against the current time.
 */
package com.obvilix.ctmy.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Assume;
import org.junit.Test;

/**
 * The date helpers of the doctors' day grids and the duty specialists' time check.
 */
public class UtilsTest {

	@Test
	public void weekNamesFollowCalendarDayOfWeek() {
		assertEquals("日", Utils.getweek(Calendar.SUNDAY));
		assertEquals("一", Utils.getweek(Calendar.MONDAY));
		assertEquals("六", Utils.getweek(Calendar.SATURDAY));
	}

	@Test
	public void monthLengthsCountLeapYears() {
		assertEquals(29, Utils.getmonthday(2024, 2));
		// 1900 divides by 100 but not by 400, so it is not a leap year.
		assertEquals(28, Utils.getmonthday(1900, 2));
		assertEquals(30, Utils.getmonthday(2023, 4));
		assertEquals(31, Utils.getmonthday(2023, 12));
	}

	@Test
	public void ontimeTellsBeforeDuringAndAfter() {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// Skips the test at 00:00, 23:58 and 23:59, where the windows below would touch the
		// current minute. The asserts pair 1 with a window still ahead, 2 with one that contains
		// now and 3 with one already past.
		Assume.assumeTrue(now > 0 && now < 23 * 60 + 58);
		assertEquals(1, Utils.ontime("23", "59", "23", "59"));
		assertEquals(2, Utils.ontime("00", "00", "23", "59"));
		assertEquals(3, Utils.ontime("00", "00", "00", "00"));
	}
}
