/*
 * Shows one artist's profile: it reads the Artist passed in the launching Intent, fills the header
 * (avatar, nickname, level, average price, three scores, comment counts, favourite heart) and
 * hosts three fragments in a pager that opens on the works page. Tab taps in onChange move the
 * pager and tell the chosen fragment to load its data. Two background Runnables post to the
 * server. TimeConnection fills timeAl with a four-day schedule that ItemsOnClick later hands to
 * the popup, and CollectConnection toggles the favourite. Both return to the UI thread through
 * handler and open the login screen when the server answers result 2. handler and context are set
 * in onCreate before initView runs, so the listeners and threads built there can use them.
 */
package com.norradex.beauty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.adapter.MyFragmentViewPagerAdapter;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.fragment.ChooseArtAppraiseFragment;
import com.norradex.beauty.fragment.ChooseArtWorksFragment;
import com.norradex.beauty.fragment.PersonInfoFragment;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ArtistLevelUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.RoundDisplayListener;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.IndexViewPager;
import com.norradex.beauty.view.SelectPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 艺人作品页面
 * */
public class ChooseArtWorksActivity extends FragmentActivity {
	/**
	 * A new popup is built on every tap of the timetable label, and ItemsOnClick and the
	 * TimeConnection UI post both act on the latest instance.
	 */
	private SelectPopWindow menuWindow;//时间表弹窗
	private PersonInfoFragment personInfoFragment;//人物描述UI
	private ChooseArtWorksFragment artWorksFragment;//艺人作品
	private ChooseArtAppraiseFragment appraiseFragment;//艺人评价
	//V4的ViewPager
	private IndexViewPager vp_art_works;
	
	private Intent intent;//意图
	//艺人模型(从上页传送过来)
	private Artist artist;
	/**
	 * Written by TimeConnection on its worker thread. Each inner list holds month, day, then
	 * twelve hourly flags for 10:00 through 21:00, which makes 14 entries per day.
	 */
	private ArrayList<ArrayList<Integer>> timeAl;//时间列表
	private ImageView iv_collect;//收藏图标
	/**
	 * Starts from the Artist's favourite flag and flips on each heart tap before the request is
	 * sent, so the icon changes at once without waiting for the reply.
	 */
	private boolean isCollected = false;//是否收藏
	//子线程中没有Handler,必须在主线程中new出来
	private Handler handler;//放入主线程的消息队列,执行任务
	//上下文
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_art_works_content);
		ManageApplication.getApplication().addActivity(this);
		context = this;
		//在主线程中new一个Handler用来执行任务
		handler = new Handler();
		//调用UI
		initView();
		// Shared static value; ChooseChooseActivity sets it to 1, so it ends up holding whichever
		// of the two screens was created last.
		GotoConstant.gotoType = 0;//跳转时是作品标签
	}

	/**
	 * 初始化控件
	 * */
	private void initView(){
		//获取意图
		intent = getIntent();
		//获取模型
		artist = (Artist) intent.getSerializableExtra("artist");
		//标题,收藏按钮
		iv_collect = (ImageView) findViewById(R.id.iv_collect_art_art);
		TextView tv_artname_title = (TextView) findViewById(R.id.tv_artname_title);
		TextView tv_timetable = (TextView) findViewById(R.id.tv_timetable);
		// The popup is shown first, and the schedule is fetched only once it reports showing; its
		// day buttons get data when TimeConnection posts back.
		tv_timetable.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//实例化popwindow弹窗
				menuWindow = new SelectPopWindow(ChooseArtWorksActivity.this, new ItemsOnClick());
				//实例化rl,方便弹窗,找到父容器
				RelativeLayout rl_content = (RelativeLayout) findViewById(R.id.rl_art_works_content);
				menuWindow.showAtLocation(rl_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				//弹窗出现后,执行查询时间表动作
				if(menuWindow.isShowing()){
					//是否联网
					if(ConnectionUtils.isNetworkConnected(context)){
						//联网查询,用一个子线程来执行,来获取时间列表
						new Thread(new TimeConnection()).start();
					}else{
						//提示联网
						ToastUtils.showShotNoInet(context);
					}
				}
			}
		});
		// initView requires the launching Intent to carry an Artist under "artist"; this is the
		// first place it is dereferenced.
		tv_artname_title.setText(artist.getArtistNickName());
		//用户头像
		ImageView iv_artist_image = (ImageView) findViewById(R.id.iv_artist_image_datail);
		//是否联网
		if(ConnectionUtils.isNetworkConnected(context)){
			// art_image_bg is shown while loading, on failure and for an empty URL. Images are
			// cached on disk only, and RoundDisplayListener rounds the bitmap as it is displayed.
			// With no network, no load is attempted.
			ImageLoader imageLoader=ImageLoader.getInstance();
			//设置图片配置器
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.art_image_bg)
				.showImageOnFail(R.drawable.art_image_bg)
				.showImageOnLoading(R.drawable.art_image_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//缩放
				.cacheInMemory(false)
				.cacheOnDisc(true)//启用磁盘缓存
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.build();
			//加载图片,启用圆角
			imageLoader.displayImage(artist.getArtistImageUrl(), iv_artist_image, options, new RoundDisplayListener());
		}else{
			//提示联网
			ToastUtils.showShotNoInet(context);
		}
		TextView tv_user_name = (TextView) findViewById(R.id.tv_art_works_user_name);
		tv_user_name.setText(artist.getArtistNickName());
		ImageView iv_level1 = (ImageView) findViewById(R.id.iv_level1_art_works);
		ImageView iv_level2 = (ImageView) findViewById(R.id.iv_level2_art_works);
		ImageView iv_level3 = (ImageView) findViewById(R.id.iv_level3_art_works);
		ImageView iv_level4 = (ImageView) findViewById(R.id.iv_level4_art_works);
		ImageView iv_level5 = (ImageView) findViewById(R.id.iv_level5_art_works);
		//艺人等级
		ArtistLevelUtils.setLevel(artist.getArtistLevel(), 
				iv_level1, iv_level2, iv_level3, iv_level4, iv_level5);
		//均价(服务器没有时为"null", 按0显示, 同列表里的总评分)
		TextView tv_average_price = (TextView) findViewById(R.id.tv_average_price_art_works);
		// The server sends the literal string "null" when there is no price. The int 0 and the
		// parsed double are promoted to double, so "null" shows ￥0.0 and "128" shows ￥128.0.
		tv_average_price.setText("均价：￥"+ ("null".equals(artist.getAveragePrice()) ? 0 : Double.parseDouble(artist.getAveragePrice())));
		//专业得分
		TextView tv_major_score = (TextView) findViewById(R.id.tv_major_score);
		//沟通得分
		TextView tv_communicate_score = (TextView) findViewById(R.id.tv_communicate_score);
		//守时得分
		TextView tv_time_keep_score = (TextView) findViewById(R.id.tv_time_keep_score);
		//格式化
		DecimalFormat df = new DecimalFormat("0.0");
		//格式化后的分数(没有分数时为"null", 按0显示)
		tv_major_score.setText("专业："+df.format("null".equals(artist.getProfessionalScore()) ? 0 : Double.parseDouble(artist.getProfessionalScore()))+"分");
		// DecimalFormat "0.0" keeps one decimal, so "4.66" shows 沟通：4.7分 and "null" shows 0.0分.
		tv_communicate_score.setText("沟通："+df.format("null".equals(artist.getCommunicationScore()) ? 0 : Double.parseDouble(artist.getCommunicationScore()))+"分");
		tv_time_keep_score.setText("守时："+df.format("null".equals(artist.getPunctualityScore()) ? 0 : Double.parseDouble(artist.getPunctualityScore()))+"分");
		//好评
		TextView tv_good_comment = (TextView) findViewById(R.id.tv_good_comment);
		//中评
		TextView tv_middle_comment = (TextView) findViewById(R.id.tv_middle_comment);
		//差评
		TextView tv_bad_comment = (TextView) findViewById(R.id.tv_bad_comment);
		tv_good_comment.setText(artist.getGoodCommentCount()+"条");
		tv_middle_comment.setText(artist.getMiddleCommentCount()+"条");
		tv_bad_comment.setText(artist.getBadCommentCount()+"条");
		//获取艺人是否收藏过
		isCollected = artist.isFavourite();
		System.out.println("是否收藏:"+isCollected);
		if(isCollected){
			//收藏过
			iv_collect.setImageResource(R.drawable.collect_love_red);
		}else{
			//没收藏过
			iv_collect.setImageResource(R.drawable.collect_love_grey);
		}
		//数据
		initData();
	}
	
	/**
	 * 界面数据
	 * */
	private void initData(){
		//具体内容
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		//艺人信息
		personInfoFragment = new PersonInfoFragment();
		//艺人作品
		artWorksFragment = new ChooseArtWorksFragment();
		//艺人评价
		appraiseFragment = new ChooseArtAppraiseFragment();
		// The add order fixes the pager indices (0 person info, 1 works, 2 appraise), and onChange
		// relies on the same order.
		fragments.add(personInfoFragment);
		fragments.add(artWorksFragment);
		fragments.add(appraiseFragment);
		//V4的ViewPager
		vp_art_works = (IndexViewPager) findViewById(R.id.vp_art_works);
		//使用V4的FragmentPagerAdapter适配ViewPager
		MyFragmentViewPagerAdapter pagerAdapter = 
				new MyFragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		vp_art_works.setAdapter(pagerAdapter);
		// Opens on the works fragment. No tab background is set until onChange runs.
		vp_art_works.setCurrentItem(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause are paired across the two lifecycle callbacks
		// to time each visit.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 返回
	 * */
	public void onBack(View v){
		finish();
	}
	
	/**
	 * 点击事件
	 * */
	public void doClick(View v){
		// The request carries no desired state. CollectConnection reads the server's is_favourite
		// to choose the toast, while the local icon follows only the local flip.
		System.out.println("是否收藏="+isCollected);
		switch (v.getId()) {
		case R.id.fl_collect_art_art:
			//如果收藏过
			if(isCollected){
				//设置为初始默认图片
				iv_collect.setImageResource(R.drawable.collect_love_grey);
				//没收藏过
				isCollected = false;
			}else{
				//添加爱心,设置为红色
				iv_collect.setImageResource(R.drawable.collect_love_red);
				//收藏过
				isCollected = true;
			}
			//是否联网
			if(ConnectionUtils.isNetworkConnected(context)){
				//发送收藏请求,放在子线程中执行
				new Thread(new CollectConnection()).start();
			}else{
				//提示联网
				ToastUtils.showShotNoInet(context);
			}
			break;
		}
	}
	
	/**
	 * 切换
	 * */
	public void onChange(View v){
		//指标
		RelativeLayout rl_person_describe = (RelativeLayout) findViewById(R.id.rl_person_describe);
		LinearLayout ll_average_score = (LinearLayout) findViewById(R.id.ll_average_score);
		LinearLayout ll_appraise = (LinearLayout) findViewById(R.id.ll_appraise);
		//清除背景
		rl_person_describe.setBackgroundColor(Color.TRANSPARENT);
		ll_average_score.setBackgroundColor(Color.TRANSPARENT);
		ll_appraise.setBackgroundColor(Color.TRANSPARENT);
		switch (v.getId()) {
		// Each case moves the pager and asks that fragment to load. The fragments must already
		// exist, which initData ensures.
		case R.id.rl_person_describe:
			//设置人物描述标签的颜色
			rl_person_describe.setBackgroundResource(R.drawable.art_person_item_grey);
			//跳转到第一个Fragment
			vp_art_works.setCurrentItem(0);
			//获取艺人头像信息
			personInfoFragment.initPhoto();
			break;
		case R.id.ll_average_score:
			//设置服务指标的颜色
			ll_average_score.setBackgroundResource(R.drawable.art_person_item_grey);
			//跳转到第二个Fragment
			vp_art_works.setCurrentItem(1);
			//获取艺人的相关作品信息
			artWorksFragment.initData();
			break;
		case R.id.ll_appraise:
			//设置评价标签颜色
			ll_appraise.setBackgroundResource(R.drawable.art_person_item_grey);
			//跳转到第三个Fragment
			vp_art_works.setCurrentItem(2);
			//获取艺人的评论信息
			appraiseFragment.initData();
			break;
		}
	}
	
	/**
	 * 点击事件监听(时间表)
	 * */
	class ItemsOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//判断时间表是否存在
			if(timeAl != null && timeAl.size()==4){
				//设置按钮背景
				menuWindow.setButtonBg();
				switch (v.getId()) {
				case R.id.bt_today:
					//将今天的时间表设置为选中按钮
					menuWindow.setData(timeAl.get(0));
					//为按钮设置选中图片
					menuWindow.setButtonBgWhite(0);
					break;
				case R.id.bt_tomorrow:
					//将第二天的时间表设置为选中按钮
					menuWindow.setData(timeAl.get(1));
					//为按钮设置选中图片
					menuWindow.setButtonBgWhite(1);
					break;
				case R.id.bt_after_tomorrow:
					//将第三天的时间表设置为选中按钮
					menuWindow.setData(timeAl.get(2));
					//为按钮设置选中图片
					menuWindow.setButtonBgWhite(2);
					break;
				case R.id.bt_big_tomorrow:
					//将第四天的时间表设置为选中按钮
					menuWindow.setData(timeAl.get(3));
					//为按钮设置选中图片
					menuWindow.setButtonBgWhite(3);
					break;
				}
			}
		}
	}
	
	/**
	 * 发送查询时间表请求
	 * */
	class TimeConnection implements Runnable{
		@Override
		public void run() {
			//请求链接
			String targetUrl="https://service.example/App/API/api_artificer.php?act="
					+ "query_artificer_schedule";
			//请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			// The token is read from the shared ConnectionUtils field when the thread runs,
			// together with this artist's id.
			params.add(new BasicNameValuePair("user_artificer_id",artist.getArtistId()));
			//发送请求
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据："+jsonObject);
			try {
				//result为1成功,为2需要重新登录
				int result= jsonObject.getInt("result");
				if(result == 1){
					//时间表
					timeAl = new ArrayList<ArrayList<Integer>>();
					JSONObject data= jsonObject.getJSONObject("data");
					//JSONArray
					JSONArray schedule_info_array = data.getJSONArray("schedule_info_array");
					//循环每一天
					for(int i = 0; i < schedule_info_array.length(); i++){
						ArrayList<Integer> al = new ArrayList<Integer>();
						JSONObject json = schedule_info_array.getJSONObject(i);
						//时间
						String date = json.getString("date");
						//分割[月,日]
						String[] day = date.split("-");
						//添加[月,日]
						al.add(Integer.parseInt(day[1]));
						al.add(Integer.parseInt(day[2]));
						//添加10点是否占用
						al.add(json.getInt("time_10"));
						//添加11点是否占用
						al.add(json.getInt("time_11"));
						//添加12点是否占用
						al.add(json.getInt("time_12"));
						//添加13点是否占用
						al.add(json.getInt("time_13"));
						//添加14点是否占用
						al.add(json.getInt("time_14"));
						//添加15点是否占用
						al.add(json.getInt("time_15"));
						//添加16点是否占用
						al.add(json.getInt("time_16"));
						//添加17点是否占用
						al.add(json.getInt("time_17"));
						//添加18点是否占用
						al.add(json.getInt("time_18"));
						//添加19点是否占用
						al.add(json.getInt("time_19"));
						//添加20点是否占用
						al.add(json.getInt("time_20"));
						//添加21点是否占用
						al.add(json.getInt("time_21"));
						//添加到时间表
						timeAl.add(al);
					}
					//子线程中没有Handler,必须在主线程中new一个Handler,并放入该主线程的消息队列,执行任务
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 将今天的时间表设置为默认选中按钮数据
							menuWindow.setData(timeAl.get(0));
							//判断每个按钮的选择是否可用
							menuWindow.showBusyOrFree(timeAl.get(0), 0);
							//判断每个按钮的选择是否可用
							menuWindow.showBusyOrFree(timeAl.get(1), 1);
							//判断每个按钮的选择是否可用
							menuWindow.showBusyOrFree(timeAl.get(2), 2);
							//判断每个按钮的选择是否可用
							menuWindow.showBusyOrFree(timeAl.get(3), 3);
						}
					});
				}else if(result == 2){
					//提示登录
					handler.post(new Runnable(){
						@Override
						public void run() {
							//跳转到登录界面
							GoToLoginUtils.gotoLogin(ChooseArtWorksActivity.this);
						}
						
					});
				}
			} catch (Exception e) {
				// Missing keys, bad numbers or a null response end up here and are only printed;
				// the user sees nothing.
				System.out.println("解析出错:"+e.getMessage());
				e.printStackTrace();
			}
		}
		
	}

	//访问网络,为加入收藏
	class CollectConnection implements Runnable{
		/**
		 * Set on the worker thread and read by the toast Runnable posted afterwards.
		 */
		private String message;
		@Override
		public void run() {
			//请求链接
			String targetUrl="https://service.example/App/API/"
					+ "api_user.php?act=action_user_add_favourite";
			//请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_artificer_id",artist.getArtistId()));
			//返回数据
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// The server's own text is the default and is replaced only when is_favourite is 0
				// or 1.
				message = jsonObject.getString("message");
				//result为1成功,为2需要重新登录
				int result= jsonObject.getInt("result");
				if(result == 1){
					JSONObject data = jsonObject.getJSONObject("data");
					int isFavourite = data.getInt("is_favourite");
					System.out.println("是否收藏："+isFavourite);
					//取消收藏成功
					if(isFavourite == 0){
						//赋值取消收藏成功
						message = "取消收藏成功";
					}else if(isFavourite == 1){//收藏成功
						message = "收藏成功";
					}
					//子线程中没有Handler,必须在主线程中new一个Handler,并放入该主线程的消息队列,执行任务
					handler.post(new Runnable(){
						@Override
						public void run() {
							//发送提示
							ToastUtils.showShot(context, message);
						}
						
					});
				}else if(result == 2){
					//提示登录
					handler.post(new Runnable(){
						@Override
						public void run() {
							//跳转到登录界面
							GoToLoginUtils.gotoLogin(ChooseArtWorksActivity.this);
						}
						
					});
				}
			} catch (Exception e) {
				System.out.println("解析出错:"+e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	
}
