/*
 * Displays one work passed in through the intent and lets the user mark it as a favourite. It can
 * also show the profile of the assigned artist, and it places the work in the shared appointment
 * order before opening the next booking screen. onCreate reads the intent extras and builds the
 * image options, then initView fills the views and starts the background requests. Each request
 * runs on its own thread, parses the JSON reply and posts view updates back through a Handler
 * created on the main thread. The static GotoConstant.gotoType and the DownOrder singleton carry
 * the flow choice and the order between screens.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.connection.TimeOrderConnection;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ArtistLevelUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WorksDetailActivity extends Activity {
	/**
	 * Set to -1 when the extra is absent. Only the artist-photo click uses the intent value, and
	 * onChooseWorks overwrites it from GotoConstant.gotoType.
	 */
	private int type;			//标记跳转类型，0表示普通绣甲，1表示修甲护理
	/**
	 * Set to -1 when the extra is absent. Any value other than 0 or 1 leaves the artist panel at
	 * its layout default and the artist view fields null.
	 */
	private int chooseType;     //标记是否显示选择技师，0表示隐藏选择技师，1表示可选
	private ImageLoader imageLoader;
	private DisplayImageOptions worksImageOptions;
	private DisplayImageOptions avatarOptions;
	private Works works;
	private Handler handler;
	private Activity activity;
	private ImageView works_art_image;		//技师头像
	private ImageView iv_art_level0;
	private ImageView iv_art_level1;
	private ImageView iv_art_level2;
	private ImageView iv_art_level3;
	private ImageView iv_art_level4;
	private TextView works_art_name;		//技师名称
	private TextView tv_art_score;
	private TextView tv_art_describe;
	private ImageView iv_works_collect;
	/**
	 * Seeded from the passed work in initView, then flipped locally on each click before the
	 * server replies.
	 */
	private boolean isCollect = false;
	/**
	 * Written by ArtistConnection on a worker thread. It is forwarded to ChooseArtWorksActivity
	 * only once it is non-null.
	 */
	private Artist artist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_works_detail);
		ManageApplication.getApplication().addActivity(this);

		//用universalimageloader加载图片
		imageLoader = ImageLoader.getInstance();
		// 显示时的缩放类型为图片适应屏幕大小，按原图宽高比例显示，不超出ImageView的大小
		worksImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false) // 默认为false，是否内存缓存
				.cacheOnDisc(true) // 默认为false，是否SDCard缓存
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		avatarOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false) // 默认为false，是否内存缓存
				.cacheOnDisc(true) // 默认为false，是否SDCard缓存
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Created here on the main thread, so Runnables posted from the request threads run on the
		// UI thread, where views may be changed.
		handler = new Handler();
		activity = this;
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		System.out.println("type="+type);
		
		chooseType = intent.getIntExtra("chooseType", -1);
		System.out.println("chooseType="+chooseType);
		
		// The work extra is required: initView dereferences it at once, so a missing extra ends in
		// a NullPointerException.
		works = (Works)intent.getSerializableExtra("Works");
		
		initView();
	}

	private void initView(){
		TextView tv_works_title_name = (TextView)this.findViewById(R.id.tv_works_title_name);
		TextView tv_works_name = (TextView)this.findViewById(R.id.tv_works_detail_name);
		TextView tv_works_now_price = (TextView)this.findViewById(R.id.tv_works_detail_now_price);
		TextView tv_works_store_price = (TextView)this.findViewById(R.id.tv_works_detail_store_price);
		TextView tv_works_keep_time = (TextView)this.findViewById(R.id.tv_works_keep_time);
		TextView tv_works_cost_time = (TextView)this.findViewById(R.id.tv_works_cost_time);
		ImageView iv_works_image = (ImageView)this.findViewById(R.id.iv_works_detail_image);
		iv_works_collect = (ImageView)this.findViewById(R.id.iv_works_detail_collect);
		FrameLayout fl_works_collect = (FrameLayout)this.findViewById(R.id.fl_works_detail_collect);
		isCollect = works.isCollected();
		System.out.println("是否收藏:"+isCollect);
		if (isCollect) {
			iv_works_collect.setImageResource(R.drawable.collect_yellow);
		}else {
			iv_works_collect.setImageResource(R.drawable.collect_grey);
		}
		
		//添加imageview到图片插件中，开始加载图片
		if (ConnectionUtils.isNetworkConnected(activity)) {		//如果有网络
			System.out.println("图片url="+works.getWorksPictureUrl());
			// The literal text "null" marks a missing URL, and no load is started for it.
			if (!"null".equals(works.getWorksPictureUrl())) {
				imageLoader.displayImage(works.getWorksPictureUrl(), iv_works_image, worksImageOptions);
			}
		}else {
			ToastUtils.showShotNoInet(activity);
		}
		fl_works_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionUtils.isNetworkConnected(activity)) {		//如果有网络
					// The icon changes before the request is sent. The reply only chooses the
					// toast text and never resets the icon.
					if (isCollect) {			//如果已收藏，点击则变成没收藏过
						iv_works_collect.setImageResource(R.drawable.collect_grey);
						isCollect = false;
					}else {
						iv_works_collect.setImageResource(R.drawable.collect_yellow);
						isCollect = true;
					}
					new Thread(new CollectConnection()).start();		//跳转网络请求
				}else {
					ToastUtils.showShotNoInet(activity);
				}
				
			}
		});
		
		
		tv_works_title_name.setText(works.getWorksName());		
		tv_works_name.setText(works.getWorksName());
		// Both ASCII and full-width commas become decimal points. For example, "12,5" is shown as
		// "12.5元", and every comma in the value is replaced.
		String nowPrice = works.getWorksNowPrice();
		if (nowPrice.contains(",")) {
			nowPrice = nowPrice.replace(",", ".");
		}
		if(nowPrice.contains("，")){
			nowPrice = nowPrice.replace("，", ".");
		}
		tv_works_now_price.setText(nowPrice+"元");
		
		// Uses the same comma normalisation as the current price.
		String storePrice = works.getWorksStorePrice();
		if (storePrice.contains(",")) {
			storePrice = storePrice.replace(",", ".");
		}
		if(storePrice.contains("，")){
			storePrice = storePrice.replace("，", ".");
		}
		
		tv_works_store_price.setText(storePrice+"元");
		tv_works_cost_time.setText("耗时："+works.getWorksCostTime());
		tv_works_keep_time.setText("保持："+works.getWorksKeepTime());
		
		LinearLayout ll_works_detail_art = (LinearLayout)this.findViewById(R.id.ll_works_detail_art);
		// The artist views are looked up only here, and ArtistConnection is started only in this
		// branch, so its posted update always finds them set.
		if (chooseType == 1) {			//如果可以选择技师
			ll_works_detail_art.setVisibility(View.VISIBLE);
			works_art_image = (ImageView)this.findViewById(R.id.works_detail_art_image);
			iv_art_level0 = (ImageView)this.findViewById(R.id.iv_art_level0);
			iv_art_level1 = (ImageView)this.findViewById(R.id.iv_art_level1);
			iv_art_level2 = (ImageView)this.findViewById(R.id.iv_art_level2);
			iv_art_level3 = (ImageView)this.findViewById(R.id.iv_art_level3);
			iv_art_level4 = (ImageView)this.findViewById(R.id.iv_art_level4);
			works_art_name = (TextView)this.findViewById(R.id.works_detail_art_name);
			tv_art_score = (TextView)this.findViewById(R.id.tv_art_score);
			tv_art_describe = (TextView)this.findViewById(R.id.tv_art_describe);
			
			//给里面图片添加点击事件
			works_art_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WorksDetailActivity.this,ChooseArtWorksActivity.class);
					// For a type other than 0 or 1, neither adapterType nor gotoType is set, so
					// gotoType keeps whatever value it already held.
					if (type == 0) {		//如果是普通绣甲的流程，因为没有选择技师的过程，所以此时跳入要选择技师的流程，type为1
						intent.putExtra("adapterType", 1);
						GotoConstant.gotoType = 0;
						
					}else if (type == 1) {	//如果是修甲护理的流程，跳入已选择技师的流程,type值为2
						intent.putExtra("adapterType", 2);
						GotoConstant.gotoType = 1;
					}

					// The extra is left out until ArtistConnection has started and created the
					// object.
					if (artist != null) {
						intent.putExtra("artist", artist);
					}
					WorksDetailActivity.this.startActivity(intent);
				}
			});

			if (ConnectionUtils.isNetworkConnected(activity)) {
				//请求该技师的信息
				new Thread(new ArtistConnection()).start();
			}else {
				ToastUtils.showShotNoInet(activity);
			}
		}else if (chooseType == 0) {		//如果是隐藏技师信息，隐藏之
			ll_works_detail_art.setVisibility(View.GONE);
		}
		
		DownOrder downOrder = DownOrder.getDownOrder();		//获得预约订单
		if (ConnectionUtils.isNetworkConnected(activity)) {		//如果有网络
			if (downOrder.isHasServiceTime()) {		//如果预约订单已经完成预选时间或继续选择时间
				// This check starts only when the shared order already holds a service time. It
				// uses that time and this work's artificer id, and onChooseWorks later reads
				// TimeOrderConnection.isFree.
				new Thread(new TimeOrderConnection(activity, downOrder.getOrderServiceTime(), works.getUser_artificer_id())).start();
			}
		}else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	//返回上一个页面
	public void onBack(View v){
		finish();
	}
	
	//点击“选择订单”按钮
	public void onChooseWorks(View v){
		DownOrder downOrder = DownOrder.getDownOrder();		//获得预约订单
		// The work is stored in the order before the branch. So a gotoType outside 0 and 1, which
		// opens no screen, still leaves the work attached to the order.
		downOrder.setWorks(works);				//给预约订单添加花样
		
		// The flow comes from the global GotoConstant.gotoType rather than the intent's type, so
		// it follows whatever value that global holds at this moment.
		type = GotoConstant.gotoType;
		System.out.println("type="+type);
		if (type == 0) {		//如果是普通绣甲
			Intent intent = new Intent(WorksDetailActivity.this,OrderAskActivity.class);
			WorksDetailActivity.this.startActivity(intent);
			
		}else if (type == 1) {	//如果是修甲护理，该订单已经选择好技师
			// Booking is refused only when a time is set and the static isFree flag is false. When
			// no time has been preselected, the flag is ignored.
			if (downOrder.isHasServiceTime() && !TimeOrderConnection.isFree) {			//如果已给该订单预选了上门时间，并且此时时间不可选
				ToastUtils.showShot(activity, "该时间已被预约，请重新选择预约时间");
			}else {
				Intent intent = new Intent(WorksDetailActivity.this,SureOrderActivity.class);
				// This screen always passes false for isLeatherCare.
				intent.putExtra("isLeatherCare", false);
				
				WorksDetailActivity.this.startActivity(intent);
			}
		}
		
	}
	
	//请求该技师信息的线程
	class ArtistConnection implements Runnable{
		/**
		 * Parsed values are kept in fields so that the Runnable posted to the UI thread can read
		 * them after run() has filled them.
		 */
		private String nickName;
		private int score;		//技师总评分
		private String professional_score;
		private String communication_score;
		private String punctuality_score;
		private String avatar;		//技师头像url
		private String introduction;	//该技师自我介绍
		@Override
		public void run() {
			String targetUrl = "https://beauty-app.example/App/API/api_artificer.php?act=query_artificer_info";
			// The signing input is built from the same user_id that is sent as a parameter and
			// then passed through AddCodeUtils.addCode, so the two values must change together.
			String app_sign = "user_id="+works.getUser_artificer_id();
			System.out.println("user_id="+works.getUser_artificer_id());
			app_sign = AddCodeUtils.addCode(app_sign);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_id", works.getUser_artificer_id()));
			params.add(new BasicNameValuePair("app_sign", app_sign));

			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("查询技师信息:"+jsonObject);
			try {
				// A fresh Artist replaces the field before the result code is checked, so from
				// this point the photo click forwards this object.
				artist = new Artist();
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject user_info = data.getJSONObject("user_info");
					nickName = user_info.getString("name");

					String total_score = user_info.getString("total_score");

					// A total_score of the text "null" leaves the score at 0. Otherwise it is
					// parsed as an integer, so "87" gives 87, while "4.5" throws and sends the
					// whole parse into the catch.
					score = 0;
					if(!"null".equals(total_score)){
					score = Integer.parseInt(total_score);
					}
					professional_score = user_info.getString("professional_score");
					communication_score = user_info.getString("communication_score");
					punctuality_score = user_info.getString("punctuality_score");
					introduction = user_info.getString("introduction");
					avatar = user_info.getString("avatar");
					String user_type_id = user_info.getString("user_type_id");
					String user_id = user_info.getString("user_id");

					String  service_count= user_info.getString("service_count");
					String distance = user_info.getString("distance"); 
					
					String  average_price = user_info.getString("average_price"); 
					String picture1 =  user_info.getString("picture1");
					String picture2 =  user_info.getString("picture2");
					String picture3 =  user_info.getString("picture3");
					String true_name = user_info.getString("true_name");
					//技师是否已经被收藏
					int isFavourite = user_info.getInt("is_favourite");
					// Values other than 0 and 1 leave the Artist's favourite flag unset.
					if (isFavourite == 0) {
						artist.setFavourite(false);
					}else if (isFavourite == 1) {
						artist.setFavourite(true);
					}
					
				    // The three comment counts default to 0 when their keys are absent. A missing
				    // key for any field read with getString or getInt above throws instead, and
				    // the UI update is skipped.
				    int comment_good_count = 0;
				    int comment_common_count = 0;
				    int comment_bad_count = 0;
				    if(user_info.has("comment_good_count")){
				     comment_good_count = user_info.getInt("comment_good_count");
				    }
				    if(user_info.has("comment_common_count")){
				     comment_common_count = user_info.getInt("comment_common_count");
				    }
				    if(user_info.has("comment_bad_count")){
				     comment_bad_count = user_info.getInt("comment_bad_count");
				    }
				    artist.setGoodCommentCount(comment_good_count);
				    artist.setMiddleCommentCount(comment_common_count);
				    artist.setBadCommentCount(comment_bad_count);
					
					System.out.println("score="+score);
					artist.setArtistLevel(score);
					artist.setArtistImageUrl(avatar);
					artist.setArtistDistance(distance);
					artist.setAveragePrice(average_price);
					artist.setCommunicationScore(communication_score);
					artist.setPunctualityScore(punctuality_score);
					artist.setProfessionalScore(professional_score);
					artist.setArtistTrueName(true_name);
					artist.setArtistNickName(nickName);
					artist.setArtistIntroduction(introduction);
					artist.setArtistId(user_id);
					artist.setArtistTypeId(user_type_id);
					artist.setArtistFinishOrder(service_count);
					artist.setArtistPic1(picture1);
					artist.setArtistPic2(picture2);
					artist.setArtistPic3(picture3);

					// All view changes are posted to the main thread, and the Runnable reads the
					// fields filled in above.
					handler.post(new Runnable() {
						@Override
						public void run() {

					     if (ConnectionUtils.isNetworkConnected(activity)) {   //如果有网络
					      if (!"null".equals(avatar)) {
					       imageLoader.displayImage(avatar, works_art_image, avatarOptions,new RoundDisplayListener());
					      }
					     }else {
					      ToastUtils.showShotNoInet(activity);
					     }
					  
						works_art_name.setText(nickName);
						// The same integer score sets both the Artist level and the five level
						// icons.
						ArtistLevelUtils.setLevel(score, iv_art_level0, iv_art_level1, iv_art_level2, iv_art_level3, iv_art_level4);
						tv_art_score.setText("专业："+professional_score+" 沟通："+communication_score+" 守时："+punctuality_score);
						tv_art_describe.setText(introduction);
						}
					});
				}else if (result == 2) {	//token过期
					GoToLoginUtils.gotoLogin(WorksDetailActivity.this);
				}
			} catch (Exception e) {
				// A null reply from sendPost, a missing key and a bad number all end here. The
				// error is only logged, and the artist panel keeps its layout defaults.
				System.out.println("解析出错111:"+e.getMessage());
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Sends only the token and the works id, with no on or off value. The is_favourite in the
	 * reply chooses the toast text.
	 */
	class CollectConnection implements Runnable{
		private String message;
		@Override
		public void run() {
			String targetUrl = "https://beauty-app.example/App/API/api_user.php?act=action_user_add_favourite";
			
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("works_id", works.getWorksId()));
			
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据："+jsonObject);
			try {
				// Starts as the server's message and is replaced when is_favourite is 0 or 1. The
				// UI thread reads it later.
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					int isFavourite = data.getInt("is_favourite");
					if (isFavourite == 0) {
						message = "取消收藏成功";
					}else if (isFavourite == 1) {
						message = "收藏成功";
					}
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(activity, message);
						}
					});
				}else if (result == 2) {	//token过期
					GoToLoginUtils.gotoLogin(WorksDetailActivity.this);
				}
			} catch (Exception e) {
				System.out.println("解析出错:"+e.getMessage());
				e.printStackTrace();
			}
			
		}
		
	}


	 @Override
	  protected void onResume() {
	    super.onResume();
	    // The page name must match the one passed to onPageEnd in onPause.
	    MobclickAgent.onPageStart("WorksDetail");
	    MobclickAgent.onResume(this);
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("WorksDetail");
	    MobclickAgent.onPause(this);
	  }
}
