/*
 * Shows a list of Coupon records as rows with a name, validity text and a value prefixed with ￥.
 * Each row sits on a card whose drawable depends on whether the coupon is still usable. setData
 * only swaps the list, so the caller must notify the adapter. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<Coupon> al;


	public CouponAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	
	public void setData(ArrayList<Coupon> al) {
		this.al = al;
	}
	
	@Override
	public int getCount() {
		// With no list set, the adapter yields zero rows instead of failing.
		return (al == null) ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.jiehe_coupon_items, null);
			vh.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_usefullife = (TextView) convertView.findViewById(R.id.tv_coupon_usefullife);
			vh.tv_coupon_value = (TextView) convertView.findViewById(R.id.tv_coupon_value);
			vh.rl_coupon_item = (RelativeLayout) convertView.findViewById(R.id.rl_coupon_item);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Coupon coupon = al.get(position);
		
		// Both branches set a background because a recycled row may still hold the other coupon's
		// drawable.
		if(coupon.isUseful()){
			vh.rl_coupon_item.setBackgroundResource(R.drawable.coupon_useful);
		}else{
			vh.rl_coupon_item.setBackgroundResource(R.drawable.coupon_unuseful);
		}
		vh.tv_coupon_name.setText(coupon.getCouponName());
		vh.tv_coupon_usefullife.setText(coupon.getCouponUsefulLife());
		// A value of 50 shows as ￥50.
		vh.tv_coupon_value.setText("￥"+coupon.getCouponValue());
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_coupon_name;
		TextView tv_coupon_usefullife;
		TextView tv_coupon_value;
		RelativeLayout rl_coupon_item;
	}
}
