/*
 * Receives each change of a wheel's selected index, old value then new.
 */
package com.norradex.beauty.widget;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
