/*
 * Puts a two-row ListView inside a PullToRefreshView hosted by an activity and records each call
 * to the header and footer listeners. drag sends a down event, two moves and an up event, then
 * idles the main looper. The tests check that a downward drag calls the header listener and an
 * upward drag calls the footer listener, and that a second drag is ignored until the matching
 * complete method is called. The footer must still work when pull-to-refresh is off.
 */
package com.norradex.beauty.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
	private PullToRefreshView view;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshView(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		view.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView v) {
				calls.add("header");
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView v) {
				calls.add("footer");
			}
		});
		activity.setContentView(view);
		// Idling runs the layout that setContentView schedules, so the views have their sizes
		// before the first drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float from, float to) {
		// Example: drag(50, 350) touches at 50, then 125 (a quarter of the way), then 350, and
		// releases at 350.
		float[] ys = { from, from + (to - from) / 4, to };
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event carries the same time, so the drags cover no elapsed time.
			MotionEvent e = MotionEvent.obtain(now, now, action, 10, ys[Math.min(i, ys.length - 1)], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownAtTheTopRefreshesTheHeaderOnceUntilComplete() {
		drag(50, 350);
		// This second drag comes while the header refresh is still running, and it must add no
		// call.
		drag(50, 350);
		assertEquals("[header]", calls.toString());
		// Once the refresh is marked complete, the next drag can start another refresh.
		view.onHeaderRefreshComplete();
		drag(50, 350);
		assertEquals("[header, header]", calls.toString());
	}

	@Test
	public void pullingUpAtTheBottomLoadsTheFooterEvenWithPullToRefreshOff() {
		view.setEnablePullTorefresh(false);
		// With pull-to-refresh off, a downward drag calls nothing, while an upward drag still
		// reaches the footer listener.
		drag(50, 350);
		assertEquals("[]", calls.toString());
		drag(350, 50);
		assertEquals("[footer]", calls.toString());
		view.onFooterRefreshComplete();
		drag(350, 50);
		assertEquals("[footer, footer]", calls.toString());
	}
}
