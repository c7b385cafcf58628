/*
 * Hosts an XListView in an activity, with a listener that records refresh, load-more and
 * item-click calls. show sets an adapter and idles, and touch sends one event and idles after it.
 * The tests check that the first data row is position 1 whatever top views were added, and that
 * the footer calls onLoadMore once until stopLoadMore and not at all once pull-load is off. They
 * also check that a downward pull calls only onRefresh.
 */
package com.norradex.beauty.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private Activity activity;
	private XListView list;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add("click " + position);
			}
		});
		activity.setContentView(list);
	}

	private void show(String... items) {
		// Idling after setAdapter lays out the rows before a test reads or touches them.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		// Idling after each event runs the work it posted before the next event is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFirstDataRowIsPositionOneWhateverTheTopViews() {
		// addTopView and addTopicView add views above the rows, yet the count of header views must
		// still be one.
		list.addTopView(4);
		Topic topic = new Topic();
		topic.setTopicTitle("话题");
		topic.setUserImage("");
		list.addTopicView(activity, topic);
		show("a", "b", "c");

		assertEquals(1, list.getHeaderViewsCount());
		// Child 0 is the single header view, so child 1 must be the first data row, "a".
		View firstRow = list.getChildAt(1);
		assertEquals("a", ((TextView) firstRow).getText().toString());
		// The tap lands in the middle of the row, so it falls inside that row's bounds.
		float y = firstRow.getTop() + firstRow.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y);
		touch(list, MotionEvent.ACTION_UP, y);
		// Idling a full second lets delayed click work run before the calls are checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The header takes position 0, so tapping the first data row reports position 1.
		assertEquals("[click 1]", calls.toString());
	}

	@Test
	public void theFooterLoadsMoreOnceUntilStopped() {
		list.setPullLoadEnable(true);
		show("a", "b");
		View footer = list.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		// The second click comes while loading is still in progress and adds no call.
		footer.performClick();
		assertEquals("[more]", calls.toString());
		list.stopLoadMore();
		footer.performClick();
		assertEquals("[more, more]", calls.toString());

		// Loading is stopped first so that the next click is not ignored for being in progress; it
		// is ignored only because pull-load is off.
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals("[more, more]", calls.toString());
	}

	@Test
	public void pullingTheHeaderDownRefreshesOnly() {
		list.setPullLoadEnable(true);
		show("a");
		// A downward drag from y 20 to 300 with pull-load on must call only onRefresh and never
		// onLoadMore.
		touch(list, MotionEvent.ACTION_DOWN, 20);
		touch(list, MotionEvent.ACTION_MOVE, 120);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals("[refresh]", calls.toString());
	}
}
