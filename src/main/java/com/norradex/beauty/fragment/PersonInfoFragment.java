/*
 * Shows an artist's introduction and up to three pictures, taking the Artist object from the host
 * activity's intent extra "artist". onAttach must run first so that activity is set when
 * onCreateView inflates the layout and initView reads the intent and looks up the views. initPhoto
 * depends on that setup and fills each picture slot, either loading the image through the shared
 * ImageLoader or showing the slot's text placeholder. Page start and end are reported to
 * MobclickAgent in onResume and onPause, always with the same page name.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人信息页
 *
 */
public class PersonInfoFragment extends Fragment {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity activity;
	private Artist artist;
	private TextView tv_art_tv1;
	private TextView tv_art_tv2;
	private TextView tv_art_tv3;
	private ImageView iv_art_iv1;
	private ImageView iv_art_iv2;
	private ImageView iv_art_iv3;
	private View personView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		personView = inflater.inflate(R.layout.norradex_art_works_content_personinfo, null);
		initView();
		return personView;
	}
	private void initView() {
		// The options skip the memory cache but keep a disc cache, and decode as RGB_565, which
		// uses two bytes per pixel instead of the four of ARGB_8888.
		imageLoader = ImageLoader.getInstance();// 初始化imageloader
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		artist = (Artist) activity.getIntent().getSerializableExtra("artist");
		TextView tv_art_describetion = (TextView) personView.findViewById(R.id.tv_art_person_describetion);
		tv_art_describetion.setText(artist.getArtistIntroduction());
		
		tv_art_tv1 = (TextView) personView.findViewById(R.id.tv_art_tv1);
		tv_art_tv2 = (TextView) personView.findViewById(R.id.tv_art_tv2);
		tv_art_tv3 = (TextView) personView.findViewById(R.id.tv_art_tv3);
		iv_art_iv1 = (ImageView) personView.findViewById(R.id.iv_art_iv1);
		iv_art_iv2 = (ImageView) personView.findViewById(R.id.iv_art_iv2);
		iv_art_iv3 = (ImageView) personView.findViewById(R.id.iv_art_iv3);
	}
	/**
	 * Must run after onCreateView, since it uses artist and the views found by initView. A picture
	 * field equal to the text "null", rather than a Java null, counts as missing, and that slot
	 * shows its text. Otherwise the image is requested and the text is hidden.
	 */
	public void initPhoto() { 
		if(!"null".equals(artist.getArtistPic1())){
			getImage(iv_art_iv1,artist.getArtistPic1());
			tv_art_tv1.setVisibility(View.GONE);
			iv_art_iv1.setVisibility(View.VISIBLE);
		}else{
			tv_art_tv1.setVisibility(View.VISIBLE);
		}
		
		if(!"null".equals(artist.getArtistPic2())){ 
			getImage(iv_art_iv2,artist.getArtistPic2());
			tv_art_tv2.setVisibility(View.GONE);
			iv_art_iv2.setVisibility(View.VISIBLE);
		}else{
			tv_art_tv2.setVisibility(View.VISIBLE);
		}
		
		if(!"null".equals(artist.getArtistPic3())){
			getImage(iv_art_iv3,artist.getArtistPic3());
			iv_art_iv3.setVisibility(View.VISIBLE);
			tv_art_tv3.setVisibility(View.GONE);
		}else{
			tv_art_tv3.setVisibility(View.VISIBLE);
		}
		
	} 
	/**
	 * Starts a load only when a network is connected. Offline, it shows a no-network toast, so a
	 * page with three pictures shows it three times while initPhoto still makes the image views
	 * visible.
	 */
	private void getImage(ImageView iv,String url) { 
		if (ConnectionUtils.isNetworkConnected(activity)) {
			imageLoader.displayImage(url, iv, options);
		}else{
			ToastUtils.showShotNoInet(activity);
		}
		
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonInfoFragment");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonInfoFragment");
	}
}
