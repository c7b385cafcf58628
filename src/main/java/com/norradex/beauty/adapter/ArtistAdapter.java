/*
 * Binds Artist records to rows of an artist list: round avatar, nickname, completed-order count,
 * average price, distance and a five-icon level. Rows are inflated once and reused, and child
 * views are fetched by id through ViewHolder.getView on every bind. Every field is rewritten on
 * each bind, so a recycled row shows only the current artist. Images come from the ImageLoader
 * singleton with disk caching and custom decoding options.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.entiy.ViewHolder;
import com.norradex.beauty.utils.ArtistLevelUtils;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ArtistAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Artist> al;
	Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ArtistAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// These decoding options are passed to the loader: inSampleSize 10 asks the decoder for
		// about a tenth of each side, and a 100 * 1024 = 102400-byte temp buffer is reused while
		// decoding.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inJustDecodeBounds = false;
		decodingOptions.inSampleSize = 10;
		decodingOptions.inPurgeable = true;// 同时设置才会有效
		decodingOptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		decodingOptions.inTempStorage = new byte[100 * 1024];

		// IN_SAMPLE_POWER_OF_2 with RGB_565 keeps avatars small; with memory caching off, a
		// redisplayed avatar is read back from disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(false).cacheOnDisc(true)
				.decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<Artist> al) {
		this.al = al;
	}

	@Override
	public int getCount() {
		return (al == null) ? 0 : al.size();
	}

	/**
	 * Returns Artist rather than Object, so callers get the item typed without a cast.
	 */
	@Override
	public Artist getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	private View getRowView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the row's XML layout params without
			// adding the row to the list here.
			convertView = inflater.inflate(R.layout.norradex_artist, parent, false);
		}

		TextView tv_nick_name = ViewHolder.getView(convertView,R.id.tv_artist_name);
		TextView tv_finish_order_num = ViewHolder.getView(convertView,R.id.tv_finish_order_num);
		TextView tv_average_price = ViewHolder.getView(convertView,R.id.tv_average_price);
		TextView tv_distance = ViewHolder.getView(convertView,R.id.tv_distance);
		ImageView iv_artist_image = ViewHolder.getView(convertView,R.id.iv_artist_image);
		ImageView iv_artist_level1 = ViewHolder.getView(convertView,R.id.iv_artist_level1);
		ImageView iv_artist_level2 = ViewHolder.getView(convertView,R.id.iv_artist_level2);
		ImageView iv_artist_level3 = ViewHolder.getView(convertView,R.id.iv_artist_level3);
		ImageView iv_artist_level4 = ViewHolder.getView(convertView,R.id.iv_artist_level4);
		ImageView iv_artist_level5 = ViewHolder.getView(convertView,R.id.iv_artist_level5);

		Artist artist = al.get(position);
		
		// Only the literal text "null" counts as no avatar; any other value, including an empty
		// one, is sent to the loader.
		if (!("null".equals(artist.getArtistImageUrl()))) {
			imageLoader.displayImage(artist.getArtistImageUrl(),iv_artist_image, options,new RoundDisplayListener());
		}else{
			imageLoader.cancelDisplayTask(iv_artist_image);	// the recycled row's earlier avatar must not land here
			iv_artist_image.setImageResource(R.drawable.art_image_bg);
		}
		tv_nick_name.setText(artist.getArtistNickName());
		// A count of 12 reads 共接单12笔; price and distance wrap their raw values the same way, as ￥
		// plus the price and, for example, 距离您3.5km.
		tv_finish_order_num.setText("共接单" + artist.getArtistFinishOrder()
				+ "笔");
		tv_average_price.setText("￥" + artist.getAveragePrice());
		tv_distance.setText("距离您" + artist.getArtistDistance() + "km");
		// The level display is handed to ArtistLevelUtils.setLevel, along with the level value and
		// all five icon views.
		ArtistLevelUtils.setLevel(artist.getArtistLevel(), iv_artist_level1, iv_artist_level2, iv_artist_level3, iv_artist_level4, iv_artist_level5);
		return convertView;
	}
}
