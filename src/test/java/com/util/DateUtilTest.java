/*
 * Checks DateUtil.formatDisplayTime on times built relative to now. Ten seconds ago gives 刚刚 and
 * five minutes ago gives 5分钟前. A time in 2000 gives only its date, and null gives an empty string.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats the time millis before now; the milliseconds are dropped in formatting, which can
	 * only make the time look older.
	 */
	private static String ago(long millis) {
		return new SimpleDateFormat(FORMAT).format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void displayTimeIsRelativeForRecentTimesAndADateForLastYear() {
		assertEquals("刚刚", DateUtil.formatDisplayTime(ago(10 * 1000), FORMAT));
		// With the dropped milliseconds the gap seen is between 300.5 and about 301.5 seconds,
		// still five whole minutes.
		assertEquals("5分钟前", DateUtil.formatDisplayTime(ago(5 * 60 * 1000 + 500), FORMAT));
		assertEquals("2000-03-04", DateUtil.formatDisplayTime("2000-03-04 10:00:00", FORMAT));
		assertEquals("", DateUtil.formatDisplayTime(null, FORMAT));
	}
}
