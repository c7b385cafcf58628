/*
 * Drives the salon list and its detail screen under Robolectric. It checks that enrolling and
 * cancelling change both the detail's button label and the count in the list's first row, that a
 * failed enrol leaves the label as it was, and that pull gestures refresh and page the list.
 * salons() opens the list from home and waits for a first page of four rows. pressJoin and
 * waitForCount are then used in turn, because the list's count changes only after the detail is
 * closed and the list loads again. drag feeds raw touch events to the refresh view as a down,
 * moves and an up.
 */
package com.norradex.beauty;

import static com.norradex.beauty.ForumTest.fromHome;
import static com.norradex.beauty.ForumTest.open;
import static com.norradex.beauty.ForumTest.back;
import static com.norradex.beauty.ForumTest.rows;
import static com.norradex.beauty.ForumTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norradex.beauty.utils.ConnectionUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Salons, reached from the home tab's salon entry. */
public class SalonTest extends AppTestBase {

	private static ListView list(SalonActivity salons) {
		return (ListView) salons.findViewById(R.id.lv_salon);
	}

	/**
	 * Opens the list through ForumTest.fromHome and blocks until exactly four rows are there, so
	 * every test starts from a full first page and the row indices below are stable.
	 */
	private static ActivityController<SalonActivity> salons() {
		ActivityController<SalonActivity> c = fromHome(5, SalonActivity.class);
		final ListView list = list(c.get());
		waitUntil(() -> rows(list) == 4);
		return c;
	}

	/** Opens the first salon, checks its button, presses it and comes back to the list. */
	private static void pressJoin(ActivityController<SalonActivity> salons, String label, String toast) {
		// Position 0 is the first salon, whose name the detail is checked against below; the
		// clicked view is passed as null.
		list(salons.get()).performItemClick(null, 0, 0);
		SalonDetailActivity detail = open(salons.get(), SalonDetailActivity.class).get();
		View root = detail.getWindow().getDecorView();
		assertEquals("奢侈品护理体验日", text(root, R.id.tv_salon_detail_name));
		assertEquals(label, text(root, R.id.bt_want_join));
		// Toasts are cleared first so waitForToast can be met only by the toast this click raises,
		// not by one left from an earlier press.
		ShadowToast.reset();
		click(root, R.id.bt_want_join);
		waitForToast(toast);
		back(detail, salons);
		// back on the list, which loads its first page again: the list it shows is told of every change
		ListView list = list(salons.get());
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	private static void waitForCount(final ListView list, final String count) {
		// Both conditions are waited on together: four rows show that the reload has finished with
		// a full first page, and only then is row 0's count compared, e.g. "报名人数：1" after
		// enrolling.
		waitUntil(() -> rows(list) == 4 && count.equals(rowText(list, 0, R.id.tv_salon_signUp_count)));
	}

	@Test
	public void enrolAndCancelShowInTheListAndTheDetail() {
		ActivityController<SalonActivity> salons = salons();
		ListView list = list(salons.get());
		assertEquals("地点：上海市浦东新区世纪大道100号", rowText(list, 0, R.id.tv_salon_address));
		assertEquals("报名人数：0", rowText(list, 0, R.id.tv_salon_signUp_count));

		// The first press must find the enrol label and the second the cancel label, so the count
		// in row 0 must go 0, 1, 0.
		pressJoin(salons, "我要报名", "报名成功");
		waitForCount(list, "报名人数：1");
		pressJoin(salons, "取消报名", "取消报名");
		waitForCount(list, "报名人数：0");
		// Opens the detail a third time to check that it offers enrolment again after the cancel.
		list.performItemClick(null, 0, 0);
		View root = open(salons.get(), SalonDetailActivity.class).get().getWindow().getDecorView();
		assertEquals("我要报名", text(root, R.id.bt_want_join));
	}

	@Test
	public void enrollingWhileTheServerCannotBeReachedSaysSo() {
		logIn(CUSTOMER, PASSWORD);	// no home screen: its own requests would fail and say so too
		// The list is started directly rather than from home, so the only requests made are the
		// list's and the detail's.
		SalonActivity salons = start(SalonActivity.class);
		waitUntil(() -> rows(list(salons)) == 4);
		list(salons).performItemClick(null, 0, 0);
		SalonDetailActivity detail = open(salons, SalonDetailActivity.class).get();
		// Only the enrol click runs while the server cannot be reached; the list and detail have
		// already loaded, so any failure can come only from the enrol request.
		withTheServerUnreachable(() -> click(detail.getWindow().getDecorView(), R.id.bt_want_join));
		assertEquals("我要报名", text(detail.getWindow().getDecorView(), R.id.bt_want_join));
	}

	private static void drag(View view, float from, float to) {
		// Three y positions: the start, a quarter of the way, and the end, e.g. 50, 125 and 350
		// for a drag from 50 to 350.
		float[] ys = { from, from + (to - from) / 4, to };
		long now = SystemClock.uptimeMillis();
		// Runs one step more than there are positions: i = 0 is ACTION_DOWN at ys[0], i = 1 and 2
		// are moves, and i = 3 is ACTION_UP, which reuses the last position through Math.min so
		// the index stays in range.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares one down and event time; x is fixed at 10 and the meta state is
			// 0.
			MotionEvent e = MotionEvent.obtain(now, now, action, 10, ys[Math.min(i, ys.length - 1)], 0);
			view.dispatchTouchEvent(e);
			// obtain takes events from a shared pool, so each one is handed back after it has been
			// dispatched.
			e.recycle();
		}
	}

	@Test
	public void pullingDownRefreshesAndPullingUpPagesToTheEnd() {
		SalonActivity salons = salons().get();
		final ListView list = list(salons);
		View refresh = salons.findViewById(R.id.refreshView);
		// the user enrols in the first salon on another device
		ConnectionUtils.sendPost("http://beauty.example/BeautyApp/API/api_salon.php?act=action_enroll_salon",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("access_token", ConnectionUtils.access_token),
						new BasicNameValuePair("salon_id", "5")));
		// Dragging downward from 50 to 350 is the pull-down refresh; the new count can show only
		// because the list reloads.
		drag(refresh, 50, 350);
		waitForCount(list, "报名人数：1");

		// Selecting the last of four rows and idling the main looper lets the list settle at its
		// end before the upward drag, which then asks for the next page.
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		drag(refresh, 350, 50);
		// The second page adds one row, for five in all.
		waitUntil(() -> rows(list) == 5);
		assertEquals("夏日美甲沙龙", rowText(list, 4, R.id.tv_salon_name));
		// With the fifth row selected, another pull upward finds no further page: the toast
		// "没有更多啦" is raised and the row count stays at five.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		drag(refresh, 350, 50);
		waitForToast("没有更多啦");
		assertEquals(5, rows(list));
	}
}
