/*
 * Feeds a wheel picker from a plain array of date strings, inflating date_layout for each item and
 * putting each string into its date_value text view.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.beauty.R;
import com.norradex.beauty.widget.adapters.AbstractWheelTextAdapter;

/**
 * 日期适配器
 */
public class DateAdapter extends AbstractWheelTextAdapter {
	private String[] dates;
	
	public DateAdapter(Context context){
		super(context, R.layout.date_layout, 0);
		setItemTextResource(R.id.date_value);
	}
	
	public void setData(String[] dates){
		this.dates = dates;
	}

	/**
	 * setData must run before the wheel asks for a count; the count is the array length, so an
	 * empty array gives an empty wheel.
	 */
	@Override
	public int getItemsCount() {
		return dates.length;
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		return dates[index];
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

}
