/*
 * Draws a vertical picker itself, with no child views: adapter items are painted one by one around
 * the selected index and shifted by a pixel offset while moving. Touch moves feed scrollBy, which
 * turns the accumulated offset into whole-item steps, clamps at both ends and selects through
 * setCurrentItem. On release, a fling or a snap drives a Scroller through the step runnable, which
 * reposts itself until the Scroller stops and then calls justify. The paths share scrolling,
 * offset and lastScrollerY, and the finished callback fires only once offset is back to 0.
 */
package com.norradex.beauty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norradex.beauty.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 竖直滚轮: 显示 VISIBLE_ITEMS 项, 中间一项为选中项. 拖动或甩动后停在某一项上; 选中项每改变一次就通知
 * OnWheelChangedListener, 拖动开始和停下时通知 OnWheelScrollListener.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	/** 选中项相对中线的偏移(像素), 拖动时不为 0 */
	private int offset = 0;
	/**
	 * Cached height of item 0; 0 means not measured yet, so getItemHeight measures again.
	 */
	private int itemHeight = 0;

	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Last Scroller y already applied, so each step passes scrollBy only the change since the
	 * previous step.
	 */
	private int lastScrollerY;
	private float lastTouchY;
	/**
	 * Set on the first move of a gesture and cleared only by justify once offset is 0, which pairs
	 * the started and finished callbacks.
	 */
	private boolean scrolling = false;
	private Paint linePaint = new Paint();
	/**
	 * The one view reused for every item: the adapter rebinds it per index, so it is measured and
	 * laid out again right before each draw.
	 */
	private View cachedItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFB891C6);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Drops the old adapter's view and height so both come from the new adapter; currentItem
		// keeps its value.
		cachedItem = null;
		itemHeight = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 没有数据时不做什么; 超出范围的位置取最近的一端 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// With 10 items, index 12 becomes 9 and -3 becomes 0; offset is reset even when the index
		// stays.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		offset = 0;
		// Only real changes are reported, and a jump of several items arrives as one call from old
		// to new.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private View itemView(int index) {
		// Expects an adapter and an index in range; every caller here checks count first.
		View view = adapter.getItem(index, cachedItem, null);
		if (view.getLayoutParams() == null) {
			// 项没有父布局; 有了布局参数, 复用时改文字才不出错
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		cachedItem = view;
		return view;
	}

	private int getItemHeight() {
		// Item 0, measured without limits, sets the height for all items; with no items or a
		// measured 0, 40 dp is used and nothing is cached.
		if (itemHeight == 0 && count() > 0) {
			View view = itemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Wants the widest item's natural width and five item heights, e.g. 48 px items ask for
		// 240 px, both passed through resolveSize against the parent's spec.
		for (int i = 0; i < count(); i++) {
			View view = itemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, view.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		int center = getHeight() / 2;
		// Paints one extra item on each side, currentItem-3 to +3, so an item sliding in during a
		// drag is already drawn; out-of-range indices are skipped.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= count()) {
				continue;
			}
			View view = itemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// Item top is center - h/2 + (i - currentItem)*h - offset; with h 48, height 240,
			// currentItem 5 and offset 10, item 6 starts at 120-24+48-10 = 134.
			canvas.translate(0, center - h / 2 + (i - currentItem) * h - offset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every other event is consumed, including DOWN, which is what brings the later moves
		// here.
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any fling or snap in progress so the step runnable does not move the wheel
			// under the finger; the parent is asked not to intercept the drag.
			scroller.forceFinished(true);
			removeCallbacks(step);
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is truncated to whole pixels and lastTouchY moves only when dy is nonzero, so
			// sub-pixel movement accumulates; a downward finger gives negative scroll, bringing
			// earlier items to the middle.
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				startScrolling();
				lastTouchY = event.getY();
				scrollBy(-dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second; a fling needs a real drag and more than the system's minimum
			// fling speed, otherwise the wheel snaps.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			if (scrolling && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// Starts at y 0 with bounds far out of reach, so scrollBy enforces the ends;
				// velocity is negated like dy.
				scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(step);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 按像素移动, 越过半项时换选中项, 两端不再移动 */
	private void scrollBy(int dy) {
		// With h 48, currentItem 3 and offset 0, dy 30 gives offset 30, steps round(0.625) = 1,
		// index 4 and rest 30-48 = -18: item 4 is selected and drawn 18 px below center.
		int h = getItemHeight();
		offset += dy;
		int steps = Math.round((float) offset / h);
		int index = Math.max(0, Math.min(currentItem + steps, count() - 1));
		int rest = offset - (index - currentItem) * h;
		// Past the first item upward or the last downward, the leftover is dropped and the
		// Scroller stopped, so the next step sees it finished and snaps.
		if ((index == 0 && rest < 0) || (index == count() - 1 && rest > 0)) {
			rest = 0;
			scroller.forceFinished(true);
		}
		// setCurrentItem zeroes offset, so rest must be stored after this call.
		if (index != currentItem) {
			setCurrentItem(index);
		}
		offset = rest;
		invalidate();
	}

	/** 把偏移滚回 0, 对准选中项; 已对准时结束滚动 */
	private void justify() {
		lastScrollerY = 0;
		if (offset != 0) {
			// Moves -offset pixels over 200 ms through step; lastScrollerY was reset because
			// startScroll also begins at y 0.
			scroller.startScroll(0, 0, 0, -offset, 200);
			post(step);
		} else if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			invalidate();
		}
	}

	/** 甩动和对准的每一步, 在界面线程上约每帧一次 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scrollBy(y - lastScrollerY);
				lastScrollerY = y;
			}
			// Reposts every 16 ms until the Scroller finishes, then calls justify, which snaps
			// after a fling and reports the finish after a snap.
			if (!scroller.isFinished()) {
				postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};
}
