/*
 * A ViewPager whose own touch handling is switched off, so pages change only through code.
 */
package com.norradex.beauty.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager: 页面只由 setCurrentItem 切换(点击标签), 触摸留给页面里的控件
 */
public class IndexViewPager extends ViewPager {

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because the pager never intercepts or consumes touches, swipes reach the page's children
		// and the pager itself never drags.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
