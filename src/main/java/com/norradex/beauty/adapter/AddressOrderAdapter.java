/*
 * Backs the address picker shown while placing an order, producing one text row per saved
 * OftenAddress with its combined display content. setData stores the list, and getCount and
 * getView read it on each layout pass.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.OftenAddress;

import java.util.ArrayList;

/**
 * 下单时选择常用地址的列表Adapter: 每行显示整个地址
 */
public class AddressOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<OftenAddress> al;

	public AddressOrderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list reference only; callers refresh the list after setting data.
	 */
	public void setData(ArrayList<OftenAddress> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// Before setData is called, the list is null and the adapter reports zero rows.
		return (al == null) ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard here; it is only safe for positions below getCount.
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when no recycled view is given; otherwise the holder stored
		// as its tag skips the findViewById lookup.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.jiehe_often_address_order_items, null);
			vh.tv_often_address = (TextView) convertView.findViewById(R.id.tv_often_address_detail_order);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_often_address.setText(al.get(position).getAddressContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_often_address;
	}
}
