/*
 * Turns a fixed array of category names into one text row each for a drop-down list. The array is
 * fixed at construction and is never changed by this class.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norradex.beauty.R;

/**
 * 分类下拉列表Adapter: 每行一个分类名
 */
public class KindsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] kinds;

	public KindsAdapter(Context context, String[] kinds) {
		inflater = LayoutInflater.from(context);
		this.kinds = kinds;
	}

	@Override
	public int getCount() {
		// A null array yields an empty list instead of throwing.
		return (kinds == null) ? 0 : kinds.length;
	}

	@Override
	public Object getItem(int position) {
		return kinds[position];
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
			// The row is inflated only when no recycled view is passed in, and the ViewHolder tag
			// avoids a repeat lookup.
			convertView = inflater.inflate(R.layout.norradex_kind_items, null);
			vh.tv_kind_item = (TextView) convertView.findViewById(R.id.tv_kind_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Rows show the raw string at that index, so the order of the array is the order of the
		// list.
		vh.tv_kind_item.setText(kinds[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_kind_item;
	}
}
