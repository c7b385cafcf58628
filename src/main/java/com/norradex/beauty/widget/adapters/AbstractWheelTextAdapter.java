/*
 * Supplies text item views to a wheel: getItem creates a view only when none is passed in, then
 * always sets its text from getItemText, so one view can be handed back and rebound for every
 * index.
 */
package com.norradex.beauty.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示每一项的滚轮适配器. itemResource 为 0 时每一项是一个居中的 TextView, 用 setTextSize /
 * setTextColor 的字号和颜色; 否则用布局 itemResource 里 id 为 itemTextResource 的 TextView (为 0 时是布局本身).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private LayoutInflater inflater;
	private int itemResource;
	private int itemTextResource;
	/**
	 * Size in sp and color, read only when the default TextView is created; later setter calls do
	 * not change a view that already exists.
	 */
	private int textSize = 18;
	private int textColor = 0xFF555555;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Indices outside 0..getItemsCount()-1 return null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			if (itemResource == 0) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				// The 8 dp top and bottom padding adds to the measured height the wheel uses for
				// every item.
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				tv.setPadding(0, pad, 0, pad);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				tv.setTextColor(textColor);
				view = tv;
			} else {
				view = inflater.inflate(itemResource, parent, false);
			}
		}
		// With itemTextResource 0 the view itself must be a TextView, or the cast fails.
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}
}
