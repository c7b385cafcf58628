/*
 * Notified once when a wheel gesture first moves and once after it settles.
 */
package com.norradex.beauty.widget;

/**
 * 滚轮拖动开始和停止(已对准某一项)的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
