/*
 * Checks TimeDistanceUtils.getTimeDistance on "yyyy-MM-dd HH:mm:ss" strings built relative to the
 * current time, covering each unit, future times, times more than thirty days back and a string
 * without seconds. It also checks the shape of the names that formatName returns.
 */
package com.norradex.beauty.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeDistanceUtilsTest {
	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void describesEachRangeInItsUnit() {
		// Formatting drops the milliseconds and time passes between ago and the call, so either 30
		// or 31 seconds is accepted.
		assertTrue(TimeDistanceUtils.getTimeDistance(ago(30_000)).matches("3[01]秒前"));
		// The numbers are rounded down: 330000 ms is 5.5 minutes and gives 5, 9000000 ms is 2.5
		// hours and gives 2, and 277200000 ms is 3.2 days and gives 3.
		assertEquals("5分钟前", TimeDistanceUtils.getTimeDistance(ago(330_000)));
		assertEquals("2小时前", TimeDistanceUtils.getTimeDistance(ago(9_000_000)));
		assertEquals("3天前", TimeDistanceUtils.getTimeDistance(ago(277_200_000L)));
		// A negative offset gives a time one hour in the future.
		assertEquals("刚刚", TimeDistanceUtils.getTimeDistance(ago(-3_600_000)));
	}

	@Test
	public void olderThanThirtyDaysGivesTheDateAndTime() {
		assertEquals("2015-01-02/10:20:30", TimeDistanceUtils.getTimeDistance("2015-01-02 10:20:30"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void aTimeWithoutSecondsIsRefused() {
		TimeDistanceUtils.getTimeDistance("2015-01-02 10:20");
	}

	@Test
	public void fileNamesCarryTheTimeAndSixRandomDigits() {
		// The expected name is a four-digit year, six two-digit fields and six random digits, all
		// joined by '-'.
		assertTrue(TimeDistanceUtils.formatName().matches("\\d{4}(-\\d{2}){6}-\\d{6}"));
	}
}
