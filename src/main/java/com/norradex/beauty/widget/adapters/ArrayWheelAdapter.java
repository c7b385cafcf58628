/*
 * Shows each element's toString in the default centered TextView; the array is held as given and
 * its elements must be non-null.
 */
package com.norradex.beauty.widget.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器, 每一项显示 toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
