/*
 * Drives the order-time picker that OrderTimeUtils opens, under a fixed clock. openAt sets the
 * clock, opens the dialog and finds its date, hour and minute wheels. count measures how many
 * items a wheel offers without changing its selection, and sure presses the confirm button and
 * reads the chosen time from the TextView. The tests check the offered range against the clock and
 * the text that is written.
 */
package com.norradex.beauty.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** OrderTimeUtils reads System.currentTimeMillis(); instrumenting its package lets the test set the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norradex.beauty.utils")
public class OrderTimeUtilsTest {
	/**
	 * These are set by openAt and point to the most recent dialog, so they are only valid after
	 * openAt has been called in the test.
	 */
	private WheelView date, hours, minutes;
	private TextView tv;
	private AlertDialog dialog;
	private Calendar now;

	/** opens the picker at hh:mm on 2015-06-30 (the clock only moves forward within a test) */
	private void openAt(int hh, int mm) {
		now = Calendar.getInstance();
		now.set(2015, Calendar.JUNE, 30, hh, mm, 0);
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		tv = new TextView(activity);
		new OrderTimeUtils(activity, tv).chooseOrderTime();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		date = (WheelView) dialog.findViewById(R.id.date1);
		hours = (WheelView) dialog.findViewById(R.id.date_hours);
		minutes = (WheelView) dialog.findViewById(R.id.date_minute);
	}

	/** number of items a wheel offers (setCurrentItem stops at the last one) */
	private static int count(WheelView wheel) {
		int current = wheel.getCurrentItem();
		// 99 is above any wheel's item count in these tests. The selection is restored afterwards
		// so that later counts and sure read the original choice.
		wheel.setCurrentItem(99);
		int count = wheel.getCurrentItem() + 1;
		wheel.setCurrentItem(current);
		return count;
	}

	private String sure() {
		dialog.findViewById(R.id.bt_sure).performClick();
		// Idling the main looper runs work posted by the click, so the TextView holds the chosen
		// time before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return tv.getText().toString();
	}

	private String day(int plus) {
		// a lenient Calendar rolls over the month, as OrderTimeUtils does
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DATE, plus);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** dates, today's hours, minutes of the first slot, and the first slot itself */
	private String offer() {
		// The counts come first, because each one restores the selection, and sure comes last
		// because it commits the choice.
		return count(date) + " " + count(hours) + " " + count(minutes) + " " + sure();
	}

	@Test
	public void offersSlotsFourHoursAheadTrimmingTheFirstHourByTheMinute() {
		// Example: at 03:45 the hours offered are 10 to 20 (11 items). The first hour's minutes
		// start at 45 rounded down to 40, giving 40 and 50, so the first slot is 10:40.
		openAt(3, 45);
		assertEquals("4 11 2 " + day(0) + "上午10:40", offer());
		openAt(9, 5);
		assertEquals("4 8 6 " + day(0) + "下午13:00", offer());
		// At 14:35 the first hour is 14 + 4 = 18, so the hours are 18 to 20 (3 items). The minutes
		// start at 35 rounded down to 30, giving 30, 40 and 50.
		openAt(14, 35);
		assertEquals("4 3 3 " + day(0) + "下午18:30", offer());
		// At 16:59 only hour 20 remains, and only minute 50 is left in it.
		openAt(16, 59);
		assertEquals("4 1 1 " + day(0) + "下午20:50", offer());
	}

	@Test
	public void fromFiveInTheAfternoonTheFirstDayIsTomorrow() {
		// From 17:00 the hour four ahead would be 21, past the last hour 20. Today is then
		// dropped: 3 dates are offered, and the first one is tomorrow with all 11 hours and 6
		// minutes.
		openAt(17, 0);
		assertEquals("3 11 6 " + day(1) + "上午10:00", offer());
		openAt(23, 10);
		assertEquals("3 11 6 " + day(1) + "上午10:00", offer());
	}

	@Test
	public void anotherDayOffersEveryHourAndMinuteAndRollsOverTheMonth() {
		openAt(14, 35);
		// Item 3 is three days after June 30, so July 3. Hour item 10 is 20 and minute item 5 is
		// 50, because a day other than today starts at 10:00.
		date.setCurrentItem(3);
		hours.setCurrentItem(10);
		minutes.setCurrentItem(5);
		assertEquals("11 6 2015-07-03下午20:50", count(hours) + " " + count(minutes) + " " + sure());
	}

	@Test
	public void draggingTheHourWheelSnapsToAnHourAndRefillsItsMinutesWhenItStops() {
		openAt(14, 35);
		// Idling lets the dialog be laid out, so the wheel has a height for the drag distances.
		shadowOf(Looper.getMainLooper()).idle();
		// The item height is taken as a fifth of the wheel's height.
		int item = hours.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// The finger moves up by half an item and then by 1.2 items. The events are one second
		// apart and an ACTION_UP ends the drag at the last position.
		float[] ys = { 200, 200 - item * 0.5f, 200 - item * 1.2f };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 1000, action, 10, ys[Math.min(i, ys.length - 1)], 0);
			hours.dispatchTouchEvent(e);
			e.recycle();
		}
		// Straight after the release the minutes still belong to hour 18 (30, 40, 50). They change
		// only once the wheel has stopped.
		assertEquals(3, count(minutes));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The wheel settles one item down, on 19. Hour 19 is not the first hour, so all 6 minutes
		// are offered and the first slot is 19:00.
		assertEquals("6 2015-06-30下午19:00", count(minutes) + " " + sure());
	}
}
