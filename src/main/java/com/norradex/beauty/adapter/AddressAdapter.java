package com.norradex.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.OftenAddress;

import java.util.ArrayList;

/**
 * 常用地址列表Adapter
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<OftenAddress> al;

	public AddressAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list itself, without copying it or refreshing; callers call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<OftenAddress> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before setData is called.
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
			convertView = inflater.inflate(R.layout.jiehe_often_address_items, null);
			vh.tv_often_address = (TextView) convertView.findViewById(R.id.tv_often_address_detail);
			vh.iv_defalt_address = (ImageView) convertView.findViewById(R.id.iv_defalt_address_choose);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		OftenAddress address = al.get(position);
			
		// Only the first row can show the default-address icon, and only when that address is
		// flagged default; every other row hides it. setPadding takes pixels, so the extra bottom
		// padding is 20 px; every other row has none, as a reused view may still carry it.
		vh.tv_often_address.setPadding(0, 0, 0, 0);
		if(position == 0){
			//判断如果是默认的地址，则显示默认地址图标，并且加高一 TextView paddingbottom
			if(address.isDefalt()){
				vh.iv_defalt_address.setVisibility(View.VISIBLE);
				vh.tv_often_address.setPadding(0, 0, 0, 20);
			}else{
				vh.iv_defalt_address.setVisibility(View.GONE);
			}
		}else{
			vh.iv_defalt_address.setVisibility(View.GONE);
		}
			
		vh.tv_often_address.setText(address.getAddressContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_often_address;
		ImageView iv_defalt_address;
	}
}
