/*
 * Turns a list of Appraise records into rows of a review list. Each row shows the visitor name,
 * review type, time and text, up to three work photos and a round avatar. setData only swaps the
 * list, so the caller must call notifyDataSetChanged. getView reuses inflated rows through a
 * ViewHolder stored as the view tag. Every image is loaded asynchronously by the shared
 * ImageLoader singleton, with the disk cache on and the memory cache off.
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
import com.norradex.beauty.entiy.Appraise;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AppraiseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Appraise> al;
	Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions workImageOptions;
	private DisplayImageOptions avatarOptions;

	public AppraiseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		// Work photos are decoded at an integer sample factor into RGB_565, two bytes per pixel,
		// and are kept only in the disk cache, so bitmaps scrolled off screen are not held in
		// memory.
		workImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Avatar options, built with the same settings as workImageOptions.
		avatarOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<Appraise> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		// Until setData is called the adapter reports zero rows, so the list can be bound before
		// data arrives.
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
		// A null convertView means a fresh row: inflate it once, look up its child views once and
		// keep them in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.norradex_art_comment_items, null);
			vh.tv_visitor_name = (TextView) convertView.findViewById(R.id.tv_visitor_name);
			vh.tv_appraise_type = (TextView) convertView.findViewById(R.id.tv_appraise_type);
			vh.tv_appraise_time = (TextView) convertView.findViewById(R.id.tv_appraise_time);
			vh.tv_appraise_content = (TextView) convertView.findViewById(R.id.tv_visitor_appraise_content);
			vh.iv_visitor_image = (ImageView) convertView.findViewById(R.id.iv_visitor_image);
			vh.iv_appraise_works1 = (ImageView) convertView.findViewById(R.id.iv_visitor_appraise_works1);
			vh.iv_appraise_works2 = (ImageView) convertView.findViewById(R.id.iv_visitor_appraise_works2);
			vh.iv_appraise_works3 = (ImageView) convertView.findViewById(R.id.iv_visitor_appraise_works3);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Appraise appraise = al.get(position);
		vh.tv_visitor_name.setText(appraise.getVistorsName());
		vh.tv_appraise_type.setText(appraise.getAppraiseType());
		vh.tv_appraise_time.setText(appraise.getAppraiseTime());
		vh.tv_appraise_content.setText(appraise.getAppraiseContent());
		// "".endsWith(s) is true only when s is empty, so an empty URL hides the slot and any
		// other URL shows it and loads the photo. Each slot sets its visibility in both branches
		// because a recycled row may still carry the last review's state.
		if ("".endsWith(appraise.getAppraiseImage1())) {
			vh.iv_appraise_works1.setVisibility(View.GONE);
		} else {
			vh.iv_appraise_works1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(appraise.getAppraiseImage1(),vh.iv_appraise_works1, workImageOptions);
		}
		if ("".endsWith(appraise.getAppraiseImage2())) {
			vh.iv_appraise_works2.setVisibility(View.GONE);
		} else {
			vh.iv_appraise_works2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(appraise.getAppraiseImage2(),vh.iv_appraise_works2, workImageOptions);
		}
		if ("".endsWith(appraise.getAppraiseImage3())) {
			vh.iv_appraise_works3.setVisibility(View.GONE);
		} else {
			vh.iv_appraise_works3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(appraise.getAppraiseImage3(),vh.iv_appraise_works3, workImageOptions);
		}
		// An avatar value equal to the text "null" gets the default drawable; any other value is
		// loaded and rounded through RoundDisplayListener.
		if(!"null".equals(appraise.getVistorsImage())){
			imageLoader.displayImage(appraise.getVistorsImage(),vh.iv_visitor_image, avatarOptions,new RoundDisplayListener());
		}else{
			vh.iv_visitor_image.setImageResource(R.drawable.user_photo_bg);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_visitor_name;
		TextView tv_appraise_type;
		TextView tv_appraise_time;
		TextView tv_appraise_content;
		ImageView iv_visitor_image;
		ImageView iv_appraise_works1;
		ImageView iv_appraise_works2;
		ImageView iv_appraise_works3;
	}
}
