/*
 * Tests the date classes of pt.opensoft.util: Timestamp formatting to microseconds, DateTime field
 * getters, arithmetic and formats, Date year arithmetic, Time built from milliseconds, and the
 * refusal of an impossible date.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateTimeTest {

	@Test
	public void timestampParseFormatRoundTrip() {
		java.sql.Timestamp sql = new java.sql.Timestamp(new DateTime("2005-07-22 19:33:00").getTime());
		// 443146 nanoseconds is 443 microseconds plus 146 nanoseconds, and only "000443" appears
		// in the six fraction digits, so anything finer than a microsecond is dropped.
		sql.setNanos(443146);
		assertEquals("2005-07-22-19.33.00.000443", new Timestamp(sql, Timestamp.TIMESTAMP_FORMAT).formatTimestamp());
		assertEquals("2011-02-03-04.05.06.123456",
				new Timestamp("2011-02-03-04.05.06.123456", Timestamp.TIMESTAMP_FORMAT, true).formatTimestamp());
		assertEquals("0001-01-01-00.00.00.000000", Timestamp.NULL_TIMESTAMP.formatTimestamp());
	}

	@Test
	public void fullYearZeroBasedMonthAndDayOfMonth() {
		DateTime dt = new DateTime("2013-01-31 10:20:30");
		assertEquals(2013, dt.getYear());
		// getMonth is zero based, as in Calendar, so January is 0.
		assertEquals(Calendar.JANUARY, dt.getMonth());
		assertEquals(31, dt.getDay());
		assertEquals(Calendar.THURSDAY, dt.getWeekDay());
		// This constructor takes a one-based month: 5 comes out as "05", May.
		assertEquals("2017-05-30 23:59:59", new DateTime(2017, 5, 30, 23, 59, 59).format());
	}

	@Test
	public void arithmeticAndFormats() {
		DateTime dt = new DateTime("2012-02-28 23:59:59");
		// 2012 is a leap year, so one day after Feb 28 is Feb 29.
		assertEquals("2012-02-29 23:59:59", dt.addDays(1).format());
		// addDays changed dt itself, so one second past 2012-02-29 23:59:59 rolls over into March
		// 1.
		assertEquals("2012-03-01 00:00:00", dt.addMillis(1000).formatDateTime());
		assertEquals("2012-03-01", dt.formatDate());
		assertEquals("00:00:00", dt.formatTime());
		assertEquals("01/03/2012", dt.format("dd/MM/yyyy"));

		Date date = new Date(new DateTime("2012-02-29 15:00:00"));
		date.addYears(1);
		// 2013 has no Feb 29, so adding a year to 2012-02-29 lands on Feb 28.
		assertEquals("2013-02-28", date.toString());
		// The check holds even though the source DateTime was at 15:00 and the compared value is
		// midnight of the same day.
		assertTrue(date.beforeOrEquals(new DateTime("2013-02-28 00:00:00")));

		// 65000 ms is 1 minute and 5 seconds.
		assertEquals("00:01:05", new Time(65000).toString());
		// Time(1, 0, 0) lies one hour, 3600000 ms, past ZERO_TIME.
		assertEquals(3600000, new Time(1, 0, 0).getMillis() - Time.ZERO_TIME.getMillis());
	}

	@Test(expected = InvalidDate.class)
	public void invalidDateIsRefused() {
		new DateTime("2013-02-30 00:00:00");
	}
}
