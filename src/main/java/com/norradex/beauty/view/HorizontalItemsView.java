/*
 * Two-option chooser that inflates a layout with a left and a right panel, each holding a name and
 * a price label. Tapping a panel resets both sides' text colour, highlights the tapped side's text
 * and background, and records the side in isClickLeft. It then hands this view to the registered
 * callback, so the listener can read the choice from it. setText fills the four labels, while
 * setBgGrey and setTextColorLeftAndRight recolour both sides at once.
 */
package com.norradex.beauty.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.R;

/** 
 * 选项控件两个自定义控件的公共控件 
 */
public class HorizontalItemsView extends LinearLayout implements View.OnClickListener {
	private TextView tv_left_name, tv_left_price, tv_right_name, tv_right_price;
	private LinearLayout ll_left, ll_right;
	/**
	 * Public selection flag read by callbacks; true means the left panel was tapped last, and it
	 * starts as true before any tap.
	 */
	public boolean isClickLeft = true;

	public HorizontalItemsView(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflating with this as the root adds the layout as children of this view, which is why
	 * findViewById on this finds the panels. Every other method relies on these fields being set
	 * here.
	 */
	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.choose_horizontal_items, this);

		ll_left = (LinearLayout) findViewById(R.id.ll_left_shoose_items);
		ll_right = (LinearLayout) findViewById(R.id.ll_right_shoose_items);

		tv_left_name = (TextView) findViewById(R.id.tv_left_name);
		tv_left_price = (TextView) findViewById(R.id.tv_left_price);
		tv_right_name = (TextView) findViewById(R.id.tv_right_name);
		tv_right_price = (TextView) findViewById(R.id.tv_right_price);
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}

	public void setText(String left_name, String left_price,
			String right_name, String right_price) {
		tv_left_name.setText(left_name);
		tv_left_price.setText(left_price);
		tv_right_name.setText(right_name);
		tv_right_price.setText(right_price);
	}

	private void setBackGround(boolean isLeft) {
		if (isLeft) {
			ll_left.setBackgroundResource(R.drawable.choosed_care_purple);
			ll_right.setBackgroundResource(R.drawable.choosed_care_grey);
		} else {
			ll_left.setBackgroundResource(R.drawable.choosed_care_grey);
			ll_right.setBackgroundResource(R.drawable.choosed_care_purple);
		}
	}

	public void setBgGrey() {
		ll_left.setBackgroundResource(R.drawable.choosed_care_grey);
		ll_right.setBackgroundResource(R.drawable.choosed_care_grey);
	}

	private void setTextColorLeft(int type) {
		setTextColor(type, tv_left_name, tv_left_price);
	}

	private void setTextColorRight(int type) {
		setTextColor(type, tv_right_name, tv_right_price);
	}
	/**
	 * Applies the same colour type to all four labels, for example to reset both sides to type 0.
	 */
	public void setTextColorLeftAndRight(int type){
		setTextColor(type, tv_left_name, tv_left_price, tv_right_name,
				tv_right_price);
	}

	/**
	 * Type 0 gives the unselected colour and type 1 the selected colour; any other value leaves
	 * every TextView's colour untouched.
	 */
	private void setTextColor(int type, TextView... tv) {
		for (int i = 0; i < tv.length; i++) {
			if (type == 0) {
				tv[i].setTextColor(Color.parseColor("#555555"));
			} else if (type == 1) {
				tv[i].setTextColor(Color.parseColor("#b891c6"));
			}
		}
	}

	/**
	 * Only ll_left and ll_right carry this listener. Both sides are reset to type 0 first, so only
	 * the tapped side ends up with type 1. The callback runs after colours, background and
	 * isClickLeft already reflect the new choice.
	 */
	@Override
	public void onClick(View v) {
		setTextColorLeft(0);
		setTextColorRight(0);
		switch (v.getId()) {
		case R.id.ll_left_shoose_items:
			setTextColorLeft(1);
			setBackGround(true);
			isClickLeft = true;
			break;
		case R.id.ll_right_shoose_items:
			setTextColorRight(1);
			setBackGround(false);
			isClickLeft = false;
			break;
		}
		if (mCallback != null) {
			mCallback.doMethod(this);
		}
	}

	/**
	 * Optional listener; while it is null a click only updates the view itself.
	 */
	private OnMethodCallback mCallback;

	public void setMethodCallback(OnMethodCallback mCallback) {
		this.mCallback = mCallback;
	}

	public interface OnMethodCallback {
		public void doMethod(View v);
	}

}
