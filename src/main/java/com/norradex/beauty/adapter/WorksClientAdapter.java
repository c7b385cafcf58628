/*
 * Backs a list of works in the shared choose-work row layout: setData stores the list, and getView
 * recycles rows, works out the price text into a field, then sets name and price and loads the
 * picture through the shared ImageLoader or a fallback background. The price must be empty, the
 * text "null", or a number using a dot or comma as the decimal separator; anything else makes
 * Double.parseDouble throw out of getView.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class WorksClientAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<Works> al;
	/**
	 * Holds the item last bound by getView; each call replaces it.
	 */
	private Works works;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FinalBitmap finalBitmap;
	private DecimalFormat df;
	/**
	 * Scratch value for one row: both price branches assign it before the text view reads it, so
	 * an earlier row's price never leaks into the next.
	 */
	private String price;

	public WorksClientAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();
		// "0.00" forces two decimals, so 15 shows as "15.00".
		df = new DecimalFormat("0.00");
		finalBitmap = FinalBitmap.create(context);// 创建finalbitmap对象
		finalBitmap.configBitmapLoadThreadSize(3);
		// FinalBitmap uses three loader threads and recycles bitmaps immediately.
		finalBitmap.configRecycleImmediately(true);
	}

	public void setData(ArrayList<Works> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// A null list before setData reports zero rows.
		return (al == null) ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated once with its views cached in the ViewHolder tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.norradex_choose_work_items,
					null);
			vh.works_name = (TextView) convertView
					.findViewById(R.id.tv_works_name_item);
			vh.works_price = (TextView) convertView
					.findViewById(R.id.tv_works_price_item);
			vh.works_image = (ImageView) convertView
					.findViewById(R.id.iv_works_image);
			vh.works_left = (FrameLayout) convertView
					.findViewById(R.id.fl_works);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		works = al.get(position);
		// An empty price or the literal text "null" becomes "0" without parsing.
		if ("".equals(works.getWorksNowPrice()) || "null".equals(works.getWorksNowPrice())) {// 没有价格时显示0
			price = "0";
		} else {
			String nowPrice = works.getWorksNowPrice();
			// ASCII and full-width commas are turned into dots first, so "20,5" parses as 20.5 and
			// prints "20.50".
			if (nowPrice.contains(",")) {
				nowPrice = nowPrice.replace(",", ".");
			}
			if (nowPrice.contains("，")) {
				nowPrice = nowPrice.replace("，", ".");
			}
			price = df.format(Double.parseDouble(nowPrice));
		}
		vh.works_name.setText(works.getWorksName());
		// Reads the price computed above for this same call.
		vh.works_price.setText(price);
		// Only the literal text "null" selects the fallback background; every other URL, even an
		// empty one, is handed to the loader.
		if (!"null".equals(works.getWorksPictureUrl())) {
			imageLoader.displayImage(works.getWorksPictureUrl(), vh.works_image,
					options);
		} else {
			vh.works_image.setBackgroundResource(R.drawable.progress_load19);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView works_image;
		TextView works_name, works_price;
		FrameLayout works_left;
	}
}
