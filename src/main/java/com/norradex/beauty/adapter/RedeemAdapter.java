/*
 * Fills the points-history list, one row per Redeem showing the phone number, the points source,
 * the points amount and the time. setData stores the list by reference, and getView reads the item
 * at each position.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Redeem;

import java.util.ArrayList;

/**
 * 积分记录列表Adapter: 手机号、积分来源、积分数、时间
 */
public class RedeemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Redeem> al;

	public RedeemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list reference only; callers refresh the list after setting data.
	 */
	public void setData(ArrayList<Redeem> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// A null list before setData counts as zero rows.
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
		// The four TextViews are looked up once per inflated row and cached in the tag for
		// recycled rows.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.redeem_item, null);
			vh.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			vh.tv_way = (TextView) convertView.findViewById(R.id.tv_way);
			vh.tv_integralNumber = (TextView) convertView.findViewById(R.id.tv_integralNumber);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Redeem redeem = al.get(position);
		vh.tv_username.setText(redeem.getUser_phone());
		vh.tv_way.setText(redeem.getScore_type());
		// The score is a String, so this calls setText(CharSequence); passing an int here would
		// instead be read as a string resource id.
		vh.tv_integralNumber.setText(redeem.getScore());
		vh.tv_date.setText(redeem.getCreate_time());
		return convertView;
	}

	class ViewHolder {
		TextView tv_username, tv_way, tv_integralNumber, tv_date;
	}
}
