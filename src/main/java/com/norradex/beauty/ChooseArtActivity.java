/*
 * Shows a paged list of artists fetched from a server, which the user can sort by three tabs,
 * filter by kind from a drop-down list, refresh by pulling down and extend by loading more. Every
 * user action first adjusts the shared fields currentPage, refreshType, sortType and user_type_id,
 * then calls sendPost. sendPost builds a signed query and starts a Connection on a worker thread.
 * Connection posts the fields, parses one page of JSON into Artist objects and hands them to the
 * main thread. There they either replace or extend the artists list that backs the adapter,
 * depending on refreshType.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.adapter.ArtistAdapter;
import com.norradex.beauty.adapter.KindsAdapter;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.SearchPopWindow;
import com.norradex.beauty.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 选择美甲师页面
 */

public class ChooseArtActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener
{
	private Context context;
	
	private ArtistAdapter artistAdapter;
	
	public static int CHOOSETYPE=0;
	private XListView xListView_art;
	private ImageView iv_left_arrow_artist;
	private LoadDialog loadDialog;
	private Handler mHandler=new Handler();
	private ArrayList<Artist> artists;
	/**
	 * The server's page_number response overwrites this, and addMore bumps it before requesting
	 * the next page.
	 */
	private int currentPage=1;//当前页
	/**
	 * Taken from page_count in each successful response; it stays 0 until the first response
	 * arrives, so addMore refuses to load more before then.
	 */
	private int maxPage=0;//最大页码数
	/**
	 * Set by the sort tabs to 0, 11 or 21 and sent as sort_type.
	 */
	private int sortType=0;//排序方式
	private Handler handler = new Handler();
	private TextView tv_artist_type,tv_distanse_sort,tv_price_sort,tv_level_sort;
	/**
	 * This is read on the main thread only when a response arrives, so whatever value it holds at
	 * that moment decides whether the page replaces or extends the list.
	 */
	private int refreshType=0;//刷新模式 0代表加载更多 1代表下拉刷新
	/**
	 * The array index maps to user_type_id in onItemClick: index 0 maps to 0 and any other index i
	 * maps to i+1.
	 */
	private String []artistKinds=new String[]{"全部技师","美甲师","美容师","美体师","精油开背师"};
	private ListView lv_art_kind;
	private String app_sign;
	private int user_type_id=0;//针对于不同种类的美甲师的查找

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_choose_art);
		ManageApplication.getApplication().addActivity(this);
		context=this;
		initView();
		artists=new ArrayList<Artist>();
		GotoConstant.gotoType=0;
	}
	/*
	 * 初始化控件
	 */
	private void initView(){
		LinearLayout ll_artist_type=(LinearLayout) findViewById(R.id.ll_artist_type_left);
		iv_left_arrow_artist=(ImageView) findViewById(R.id.iv_left_arrow_artist);
		ll_artist_type.setOnClickListener(this);
		lv_art_kind=(ListView) findViewById(R.id.lv_art_kind);//listview 显示
		lv_art_kind.setAdapter(new KindsAdapter(context, artistKinds));
		lv_art_kind.setOnItemClickListener(this);
		tv_artist_type=(TextView) findViewById(R.id.tv_artist_type_left);
		tv_distanse_sort=(TextView) findViewById(R.id.tv_distanse_sort);
		tv_price_sort=(TextView) findViewById(R.id.tv_price_sort);
		tv_level_sort=(TextView) findViewById(R.id.tv_level_sort);
		tv_distanse_sort.setOnClickListener(this);
		tv_price_sort.setOnClickListener(this);
		tv_level_sort.setOnClickListener(this);
		artistAdapter=new ArtistAdapter(this);
		xListView_art=(XListView) findViewById(R.id.xListView_art);
		xListView_art.setPullLoadEnable(true);
		xListView_art.addTopView(0);
		xListView_art.setAdapter(artistAdapter);
		xListView_art.setXListViewListener(this);
		xListView_art.setCacheColorHint(Color.TRANSPARENT);
		// List positions are one ahead of artists indices, so position 1 opens artists.get(0).
		xListView_art.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				Intent intent=new Intent(ChooseArtActivity.this,ChooseArtWorksActivity.class);
				intent.putExtra("adapterType", 1);
				intent.putExtra("artist", artists.get(position-1));
				intent.putExtra("page_number", currentPage);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("ChooseArt");
	    MobclickAgent.onResume(this);
	    // The list is rebuilt from page 1 every time the screen comes to the foreground. Append
	    // mode works here because the list was just emptied.
	    artists.clear();
	    currentPage=1;
	    refreshType=0;
	    sendPost();
	}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseArt");
        MobclickAgent.onPause(this);
    }

	
	/**
	 * 设置button的点击事件
	 * @param v
	 */
	public void doClick(View v)
	{
		// Back closes the screen, and search opens a popup anchored to the top centre of the root
		// layout.
		switch (v.getId())
		{
		case R.id.fl_choose_art_back:
			finish();
			break;
		case R.id.fl_search_art:
			SearchPopWindow searchWindow = new SearchPopWindow(this,false);
			View ll_content = this.findViewById(R.id.ll_choose_art);
			searchWindow.showAtLocation(ll_content, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
	
		}
	}
	@Override
	public void onClick(View v) {
		 // All tabs are greyed first and then only the tapped one is darkened. Page 1 and replace
		 // mode are set even when only the kind header is tapped, so the later choice in
		 // onItemClick, which sets neither, replaces the list instead of appending to it.
		 tv_distanse_sort.setTextColor(Color.parseColor("#999999"));
		 tv_price_sort.setTextColor(Color.parseColor("#999999"));
		 tv_level_sort.setTextColor(Color.parseColor("#999999"));
		 tv_artist_type.setTextColor(Color.parseColor("#999999"));
		 iv_left_arrow_artist.setImageResource(R.drawable.arrow_down_grey);
		 refreshType=1;
		 currentPage=1;
		switch (v.getId()) {
		case R.id.ll_artist_type_left://判断是否在屏幕中显示
			tv_artist_type.setTextColor(Color.parseColor("#555555"));
			iv_left_arrow_artist.setImageResource(R.drawable.arrow_down_black);
			System.out.println("是否出现："+lv_art_kind.getVisibility());
			changeVisable(lv_art_kind);
			break;
		case R.id.tv_distanse_sort:
			tv_distanse_sort.setTextColor(Color.parseColor("#555555"));
			sortType=0;
			// Picking a sort also closes the kind drop-down.
			lv_art_kind.setVisibility(View.GONE);
			sendPost();
			break;
		case R.id.tv_price_sort:
			tv_price_sort.setTextColor(Color.parseColor("#555555"));
			sortType=11;
			lv_art_kind.setVisibility(View.GONE);
			sendPost();
			break;
		case R.id.tv_level_sort:
			tv_level_sort.setTextColor(Color.parseColor("#555555"));
			sortType=21;
			lv_art_kind.setVisibility(View.GONE);
			sendPost();
			break;
		default:
			break;
		}
	 
	}
	//更改可视度
	private void changeVisable(ListView lv){
		// Only VISIBLE and GONE are swapped; a list in the INVISIBLE state is left unchanged.
		if(lv.getVisibility()==View.VISIBLE){
			lv.setVisibility(View.GONE);
		}else if(lv.getVisibility()==View.GONE){
			lv.setVisibility(View.VISIBLE);	
		}
	}
	@Override
	public void onRefresh()
	{
			// After one second this reloads page 1 in replace mode. onLoad stops the refresh
			// animation right away instead of waiting for the response.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					refreshType=1;
					currentPage=1;
					sendPost();
					onLoad();
				}
			}, 1000);
	}

	@Override
	public void onLoadMore()
	{
			// Append mode is set immediately, and the animation stop and next-page request follow
			// one second later.
			refreshType=0;
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onLoad();
					addMore();
				}
			}, 1000);

			
		
	}
	
	/**
	 * 添加更多
	 */
	private void addMore()
	{
		refreshType=0;
		// For example, with currentPage 2 and maxPage 3, page 3 is requested; once currentPage
		// reaches 3, the toast is shown instead.
		if(currentPage<maxPage)
		{
			System.out.println("执行此处");
			currentPage++;
			sendPost();
		}else
		{
			ToastUtils.showShot(this, "没有更多啦");
		}
	}
	/*
	 * 数据的提交
	 */
	private void sendPost(){
		// A fresh dialog replaces the previous reference on every call, and Connection dismisses
		// whichever dialog is current when it finishes.
		loadDialog=new LoadDialog(context);
		// The signed string uses the same three values that Connection sends, in this fixed order.
		// For example, page 2, sort 11 and all kinds give
		// "page_number=2&sort_type=11&user_type_id=0" before AddCodeUtils transforms it. The two
		// must stay in step.
		app_sign = "page_number=" + currentPage 
				+"&sort_type=" + sortType
				+"&user_type_id=" + user_type_id;
		
		app_sign = AddCodeUtils.addCode(app_sign);
		// When offline, no request is made and the list keeps its current contents, which is empty
		// right after onResume.
		if(ConnectionUtils.isNetworkConnected(context)){
			new Thread(new Connection()).start();
		}else{
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * Runs off the main thread and reads the activity's fields at the moment run executes.
	 */
	class Connection implements Runnable{

		@Override
		public void run() {
			String targetUrl = "https://beauty-api.example/App/API/api_artificer.php?act=query_artificer_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", String.valueOf(currentPage)));
			params.add(new BasicNameValuePair("user_type_id",user_type_id+""));
			params.add(new BasicNameValuePair("sort_type", String.valueOf(sortType)));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject=ConnectionUtils.sendPost(targetUrl, params);
			try {

				// Result 1 fills the list, and result 2 sends the user to login; any other value
				// leads to no UI change.
				int result = jsonObject.getInt("result");
				if(result==1){
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray user_info_array = data.getJSONArray("user_info_array");
					System.out.println("集合大小："+user_info_array.length());
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Artist> page = new ArrayList<Artist>();
					// A missing key makes getString or getInt throw. The catch then discards the
					// whole page, so a page is never partly added.
					for(int i=0;i<user_info_array.length();i++){
						Artist artist=new Artist();
						JSONObject json= user_info_array.getJSONObject(i);
						// This local shadows the user_type_id field only inside the loop; the
						// filter field is unchanged.
						String user_type_id=json.getString("user_type_id");
						String user_id = json.getString("user_id");
						String service_count = json.getString("service_count");
						String total_score = json.getString("total_score");
						String avatar = json.getString("avatar");
						String distance = json.getString("distance");
						String average_price = json.getString("average_price");
						String picture1 = json.getString("picture1");
						String picture2 = json.getString("picture2");
						String picture3 = json.getString("picture3");
						String communication_score = json.getString("communication_score");
						String punctuality_score = json.getString("punctuality_score");
						String professional_score = json.getString("professional_score");
						String true_name = json.getString("true_name");
						String nick_name = json.getString("name");
						String introduction = json.getString("introduction");
						//是否关注
						int isFavourite = json.getInt("is_favourite");
						//评论分类总数
						int comment_good_count = json.getInt("comment_good_count");
						int comment_common_count = json.getInt("comment_common_count");
						int comment_bad_count = json.getInt("comment_bad_count");
						
						artist.setGoodCommentCount(comment_good_count);
						artist.setMiddleCommentCount(comment_common_count);
						artist.setBadCommentCount(comment_bad_count);
						artist.setArtistId(user_id);
						artist.setArtistTypeId(user_type_id);
						artist.setArtistFinishOrder(service_count);
						// Values other than 0 or 1 leave the Artist's favourite flag at its
						// default.
						if(isFavourite==0){//代表没关注
							artist.setFavourite(false);
						}else if(isFavourite==1){
							artist.setFavourite(true);
						}
						// The score arrives as text, and the literal "null" becomes level 0. A
						// non-integer such as "4.5" makes parseInt throw, which drops the page
						// through the catch.
						if("null".equals(total_score)){
							artist.setArtistLevel(0);
						}else{
							artist.setArtistLevel(Integer.parseInt(total_score));
						}
						artist.setArtistImageUrl(avatar);
						artist.setArtistDistance(distance);
						artist.setAveragePrice(average_price);
						artist.setCommunicationScore(communication_score);
						artist.setPunctualityScore(punctuality_score);
						artist.setProfessionalScore(professional_score);
						artist.setArtistTrueName(true_name);
						artist.setArtistNickName(nick_name);
						artist.setArtistIntroduction(introduction);
						artist.setArtistPic1(picture1);
						artist.setArtistPic2(picture2);
						artist.setArtistPic3(picture3);
						page.add(artist);
					}
					// The server's page numbers overwrite the local ones, so addMore compares
					// against what the server reports.
					currentPage=data.getInt("page_number");
					maxPage = data.getInt("page_count");
					//更新界面
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(refreshType==1){//判断是否是刷新的，刷新前清空 “美甲师”集合中的数据；
								artists.clear();
							}
							artists.addAll(page);
							artistAdapter.setData(artists);
							artistAdapter.notifyDataSetChanged();
						}
					});
					// The dialog closes half a second after the list update is queued.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							loadDialog.dismiss();
						}
					}, 500);
					
				}else if(result==2){
					// handler was created on the main thread, so the dismiss and the login
					// navigation run there.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
						loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(ChooseArtActivity.this);
						}
					});
				}
			
			} catch (Exception e) {
				// Parse or network failures are only printed, and the list is left as it was.
				System.out.println("解析出错:"+e.getMessage());
				e.printStackTrace();
			}
			
		}
		
	}

	
	
	//停止刷新
	private void onLoad() {
		// Both animations are stopped whichever one was running, and the header time is stamped in
		// the device locale.
		xListView_art.stopRefresh();
		xListView_art.stopLoadMore();
		xListView_art.setRefreshTime(""+new Date().toLocaleString());
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The list and both handlers are released when the screen is destroyed.
		artists.clear();
		artists=null;
		mHandler=null;
		handler=null;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// For example, tapping index 1 sends user_type_id 2, and index 0 sends 0 for all kinds.
		if(position==0){
			user_type_id=position;
		}else{
			user_type_id=position+1;
		}
		// The request uses the page 1 and replace mode that the header tap set just before the
		// drop-down opened.
		sendPost();
		lv_art_kind.setVisibility(View.GONE);
		tv_artist_type.setText(artistKinds[position]);
	}
}
