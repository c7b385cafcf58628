/*
 * Drives both gestures with one number, the header's top margin. At rest it is -headerHeight;
 * pulling down raises it toward 0 to reveal the header, and pulling up lowers it further so the
 * whole column, including the footer after the list, slides up. onInterceptTouchEvent and
 * startPull decide when a drag belongs to this view, and onTouchEvent moves the margin and fires a
 * listener on release. The refreshing flag then blocks touches until the matching ...Complete
 * method runs.
 */
package com.norradex.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norradex.beauty.R;

import java.util.Date;

/**
 * 包着一个 GridView/ListView 的竖直布局: 在列表顶部下拉松开后刷新(头部), 在列表底部上拉松开后加载更多(底部).
 * 头部和底部由它自己加上, 平时藏在列表外面(头部靠负的上边距藏起来).
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View header;
	private View footer;
	private int headerHeight;
	private int footerHeight;
	private TextView headerText, headerUpdated, footerText;
	private ImageView headerImage, footerImage;
	private ProgressBar headerProgress, footerProgress;
	private AdapterView<?> adapterView;

	private int touchSlop;
	private float lastY;
	/**
	 * 0 while no pull is active, otherwise PULL_DOWN or PULL_UP; it is reset on every down and
	 * every release.
	 */
	private int pullState;
	/**
	 * True from a triggered refresh or load until onHeaderRefreshComplete or
	 * onFooterRefreshComplete runs; while it is set, every touch is swallowed.
	 */
	private boolean refreshing = false;
	private boolean enablePullTorefresh = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		// refresh_header needs a fixed pixel height, since wrap_content or match_parent would read
		// as a negative number here.
		headerHeight = header.getLayoutParams().height;
		((LayoutParams) header.getLayoutParams()).topMargin = -headerHeight;
		addView(header, 0);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		// The footer also needs a fixed height; this is the extra distance an upward pull must
		// cover before loading.
		footerHeight = footer.getLayoutParams().height;
	}

	/** 列表(布局里写在它里面的那一个)加进来时, 把底部接在它后面 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Every addView overload ends up here, so the list added from the layout is caught as
		// well. Only the first AdapterView is taken, and the footer is appended once, right after
		// it.
		if (child instanceof AdapterView && adapterView == null) {
			adapterView = (AdapterView<?>) child;
			addView(footer);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 是否可以下拉刷新(上拉加载不受影响) */
	public void setEnablePullTorefresh(boolean enable) {
		enablePullTorefresh = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Moves do not update lastY here, so dy is the total travel since the down event and
			// the slop check sees the whole drag.
			lastY = e.getRawY();
			pullState = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull(e.getRawY() - lastY);
		}
		return false;
	}

	/** 列表在顶部时往下拉、在底部时往上拉, 就由这里接手这次触摸 */
	private boolean startPull(float dy) {
		if (refreshing || adapterView == null || Math.abs(dy) < touchSlop) {
			return false;
		}
		// Down counts only when enabled and the list is at its top; up counts only at its bottom.
		// A drag in any other case leaves pullState at 0, so the list scrolls normally.
		if (dy > 0 && enablePullTorefresh && atTop()) {
			pullState = PULL_DOWN;
		} else if (dy < 0 && atBottom()) {
			pullState = PULL_UP;
		}
		return pullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			pullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// 触摸没落在列表上(如空白处)时, 这里直接收到移动
			if (pullState == 0 && !startPull(e.getRawY() - lastY)) {
				break;
			}
			// Halving the travel adds resistance: with headerHeight 60, the header is fully shown
			// (margin 0) after 120 px of finger travel.
			int dy = (int) ((e.getRawY() - lastY) / 2);
			lastY = e.getRawY();
			int top = topMargin();
			if (pullState == PULL_DOWN) {
				setTopMargin(Math.max(top + dy, -headerHeight));
				headerText.setText(topMargin() >= 0 ? "松开后刷新" : "下拉刷新");
				headerImage.setRotation(topMargin() >= 0 ? 180 : 0);
			} else {
				// Clamped the other way. Ready means the margin has dropped a further
				// footerHeight; for example, headerHeight 60 and footerHeight 50 need -110, about
				// 100 px of upward travel.
				setTopMargin(Math.min(top + dy, -headerHeight));
				boolean ready = -topMargin() >= headerHeight + footerHeight;
				footerText.setText(ready ? "松开后加载" : "上拉加载更多");
				footerImage.setRotation(ready ? 0 : 180);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the ready point starts the action; any shorter pull snaps back to the
			// rest margin.
			if (pullState == PULL_DOWN && topMargin() >= 0) {
				headerRefreshing();
			} else if (pullState == PULL_UP && -topMargin() >= headerHeight + footerHeight) {
				footerRefreshing();
			} else {
				setTopMargin(-headerHeight);
			}
			pullState = 0;
			break;
		}
		return true;
	}

	private boolean atTop() {
		// An empty list counts as both top and bottom, so either pull works on it.
		if (adapterView.getChildCount() == 0) {
			return true;
		}
		return adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean atBottom() {
		int count = adapterView.getChildCount();
		if (count == 0) {
			return true;
		}
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& adapterView.getChildAt(count - 1).getBottom() <= adapterView.getHeight()
						- adapterView.getPaddingBottom();
	}

	private int topMargin() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	private void headerRefreshing() {
		// Set before the listener runs so touches are blocked at once; margin 0 keeps the header
		// fully shown.
		refreshing = true;
		setTopMargin(0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		if (headerListener != null) {
			// Called synchronously; the owner must later call onHeaderRefreshComplete, or every
			// touch stays swallowed.
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		// Holds the column at exactly the ready offset so the footer stays in view while loading.
		setTopMargin(-(headerHeight + footerHeight));
		footerImage.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		setTopMargin(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
		headerUpdated.setVisibility(View.VISIBLE);
		headerUpdated.setText("更新于：" + new Date().toLocaleString());
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		setTopMargin(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerImage.setRotation(180);
		footerProgress.setVisibility(View.GONE);
		footerText.setText("上拉加载更多");
	}
}
