/*
 * What a wheel draws from: the item count and a view for each index, given a view to reuse.
 */
package com.norradex.beauty.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据: 项数和每一项的视图
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View cachedView, ViewGroup parent);
}
