/*
 * Backs a salon list: setData stores the caller's list by reference, getCount sizes rows from it,
 * and getView inflates or recycles a row, caches its child views in a ViewHolder tag, fills in
 * name, time, address and sign-up count, and starts an asynchronous image load through the shared
 * ImageLoader. setData does not notify observers, so the caller must refresh the list view after
 * swapping data.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Salon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SalonAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Salon> al;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public SalonAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Images are decoded with integer subsampling into ALPHA_8 bitmaps and cached on disk but
		// not in memory, so a row scrolled back into view reloads from the disk cache.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();
	}

	public void setData(ArrayList<Salon> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// Before setData runs the list is null, and zero rows means the list view never calls
		// getView.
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
		// With no recycled row, the layout is inflated once and its findViewById lookups are
		// stored in the tag, so later reuses skip both.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.norradex_salon_items, null);
			vh.tv_salon_name = (TextView) convertView
					.findViewById(R.id.tv_salon_name);
			vh.tv_salon_createtime = (TextView) convertView
					.findViewById(R.id.tv_salon_createtime);
			vh.iv_salon_icon = (ImageView) convertView
					.findViewById(R.id.iv_salon_icon);
			vh.tv_salon_address = (TextView) convertView
					.findViewById(R.id.tv_salon_address);
			vh.tv_salon_signUp_count = (TextView) convertView
					.findViewById(R.id.tv_salon_signUp_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Salon sn = al.get(position);
		vh.tv_salon_name.setText(sn.getSalonName());
		// The label prefixes are joined to the raw values by string concatenation, so a null value
		// shows as the text "null".
		vh.tv_salon_createtime.setText("时间：" + sn.getSalonCreateTime());
		// Only an empty string skips the load; a null URL passes this check and is handed to the
		// loader.
		if (!"".equals(sn.getSalonImage())) {
			imageLoader.displayImage(sn.getSalonImage(), vh.iv_salon_icon, options);
		}
		vh.tv_salon_address.setText("地点：" + sn.getSalonAddress());
		vh.tv_salon_signUp_count.setText("报名人数：" + sn.getSalonSignUpCount());
		return convertView;
	}

	class ViewHolder {
		TextView tv_salon_name, tv_salon_createtime, tv_salon_address,
		tv_salon_signUp_count,bt_sign_up;
		ImageView iv_salon_icon;
	}
}
