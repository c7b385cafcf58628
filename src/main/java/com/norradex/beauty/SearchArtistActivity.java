/*
 * Lists artists matching a keyword and search type taken from the launching Intent, in a
 * pull-to-refresh list that can also load further pages. Every resume and every pull-down refresh
 * clears the list, resets currentPage to 1 and calls sendPost, which runs a Connection on a worker
 * thread. Pulling up calls addMore, which moves to the next page only while currentPage is below
 * maxPage. Connection parses one page of artists into a local list and appends it to the shared
 * artists list on the UI thread. It also overwrites currentPage and maxPage with the values the
 * server reports. Tapping a row opens ChooseArtWorksActivity for that artist.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norradex.beauty.adapter.ArtistAdapter;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArtistActivity extends Activity implements XListView.IXListViewListener {
	
	private LoadDialog loadDialog;                //加载动画
	private String keyword,search_type;           //关键字，搜索类型
	/**
	 * Both start at 1, so addMore asks for nothing until a response has reported page_count.
	 */
	private int currentPage = 1,maxPage = 1; 
	
	/**
	 * Created in onCreate on the main thread. It delays the refresh and load-more work and carries
	 * result handling back from Connection, and it is set to null in onDestroy.
	 */
	private Handler mHandler;                     //多线程操作刷新    
	private Activity activity;                    //Activity
	/**
	 * Shared between the UI and the adapter. In the code shown it is cleared and extended only on
	 * the main thread, and Connection appends each page through runOnUiThread.
	 */
	private ArrayList<Artist> artists;            //技师集合
	private ArtistAdapter artistAdapter;          //技师数据适配器
	private XListView xListView_art;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_artist);
		activity = this;
		mHandler = new Handler();
		artists = new ArrayList<Artist>();
		
		initView();
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		Intent intent = getIntent();
		search_type = intent.getStringExtra("search_type");
		keyword = intent.getStringExtra("keyword");
		
		TextView tv_search_key = (TextView) findViewById(R.id.tv_search_art_key);
		tv_search_key.setText(keyword);
		
		artistAdapter = new ArtistAdapter(this);
		xListView_art = (XListView) findViewById(R.id.xListView_art_search);
		xListView_art.setPullLoadEnable(true);     //加载
		xListView_art.addTopView(4);
		xListView_art.setAdapter(artistAdapter);
		xListView_art.setXListViewListener(this);
		xListView_art.setCacheColorHint(Color.TRANSPARENT);
		
		xListView_art.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long id) {
				//跳转技师作品展界面
				Intent intent = new Intent(SearchArtistActivity.this,ChooseArtWorksActivity.class);
				intent.putExtra("adapterType", 1);
				// List positions are offset by one from the artists list, so the first artist row
				// arrives as position 1 and maps to index 0.
				intent.putExtra("artist", artists.get(position-1));
				intent.putExtra("page_number", currentPage);
				startActivity(intent);
			}
		});
	}
	public void onBack(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen, for example from an artist's works, always rebuilds the list
		// from page 1.
		artists.clear();
		artistAdapter.notifyDataSetChanged();
		currentPage = 1;
		sendPost();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		artists.clear();
		artists = null;
		mHandler = null;
	}
	/**
	 * 发送请求
	 */
	private void sendPost() {
		// A new dialog is made on every request, and each Connection outcome dismisses the one
		// stored most recently.
		loadDialog = new LoadDialog(activity);
		if(ConnectionUtils.isNetworkConnected(activity)){
			
			new Thread(new Connection()).start();
		}else{
			ToastUtils.showShotNoInet(activity);
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// After a 1000 ms delay the list is reset and page 1 is requested. onLoad then stops the
		// refresh indicator at once rather than waiting for the response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				artists.clear();
				artistAdapter.notifyDataSetChanged();
				currentPage = 1;
				sendPost();
				onLoad();
			}
		}, 1000);
	}
	/**
	 * 获取更多数据
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override 
			public void run() {
				onLoad();
				addMore();
			}
		}, 1000);
	}
	/**
	 * 获取更多需要刷新的数据
	 */
	private void addMore() {
		// With currentPage 2 and maxPage 3, page 3 is requested. At page 3 the user is told there
		// is nothing more.
		if(currentPage < maxPage){
			currentPage ++ ;
			sendPost();
		}else{
			ToastUtils.showShot(this, "没有更多啦");
		}
	}
	/**
	 * 刷新完毕后的数据操作
	 */
	private void onLoad() {
		xListView_art.stopRefresh();
		xListView_art.stopLoadMore();
		xListView_art.setRefreshTime(""+new Date().toLocaleString());
	}
	class Connection implements Runnable{
		private String message;
		@Override
		public void run() {
			String targetUrl = "https://beauty-api.example/BeautyApp/API/api_user.php?act=query_user_search";
			// The signature covers only page_number and search_type. The keyword and access token
			// are sent alongside it but are not part of it.
			String app_sign = "page_number="+currentPage+"&search_type="+search_type;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage+""));
			// Appending an empty string turns an absent extra into the text null rather than
			// leaving the parameter null.
			params.add(new BasicNameValuePair("search_type", search_type+""));
			params.add(new BasicNameValuePair("keyword",keyword+""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			
			System.out.println("返回数据："+jsonObject);
			
			try{

				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if(result == 1){
					
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray user_info_array = data.getJSONArray("info_array");
					// An empty info_array makes this call throw, which goes to the catch: the
					// dialog is dismissed and nothing is added.
					System.out.println("第1个技师："+user_info_array.getJSONObject(0));
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Artist> page = new ArrayList<Artist>();
					for (int i=0;i<user_info_array.length();i++){
						Artist artist = new Artist();
						JSONObject json = user_info_array.getJSONObject(i);
						
						String user_type_id = json.getString("user_type_id");           //用户类型
						String user_id = json.getString("user_id");                     //用户Id
						String service_count = json.getString("service_count");         //服务次数
						String total_score = json.getString("total_score");             //总评分
						String avatar = json.getString("avatar");                       //用户头像
						String distance = json.getString("distance");                   //与用户的距离
						String average_price = json.getString("average_price");         //平均消费
						String picture1 = json.getString("picture1");           //技师风采1
						String picture2 = json.getString("picture2");           //技师风采2
						String picture3 = json.getString("picture3");           //技师风采3
						String communication_score = json.getString("communication_score");         //沟通分数
						String punctuality_score = json.getString("punctuality_score");         //守时分数
						String professional_score = json.getString("professional_score");         //专业分数
						String true_name = json.getString("true_name"); 		        //真实姓名
						String nick_name = json.getString("name");
						String introduction = json.getString("introduction");
						// Values other than 0 or 1 leave the Artist's default favourite state.
						int isFavourite = json.getInt("is_favourite");                  //判断是否收藏此技师
						int comment_good_count=json.getInt("comment_good_count");
						int comment_common_count=json.getInt("comment_common_count");
						int comment_bad_count=json.getInt("comment_bad_count");

						artist.setGoodCommentCount(comment_good_count);
						artist.setMiddleCommentCount(comment_common_count);
						artist.setBadCommentCount(comment_bad_count);
						artist.setArtistId(user_id);
						artist.setArtistTypeId(user_type_id);
						artist.setArtistFinishOrder(service_count);
						if(isFavourite==0) {								//0为未收藏，1为已收藏
							artist.setFavourite(false);
						}else if(isFavourite==1) {
							artist.setFavourite(true);
						}
						// org.json returns the text null for a JSON null, which maps to level 0.
						// Any other value must parse as an integer, otherwise the exception
						// abandons the whole page.
						if("null".equals(total_score)) {
							artist.setArtistLevel(0);
						}else {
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
					// The server's page number replaces the requested one, so the next addMore
					// counts on from what the server returned.
					currentPage = data.getInt("page_number");
					
					maxPage = data.getInt("page_count");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The new page is appended to the existing rows before the adapter
							// receives the same list and is told to redraw.
							artists.addAll(page);
							artistAdapter.setData(artists);
							artistAdapter.notifyDataSetChanged();
						}
					});
					// On success the dialog is dismissed 500 ms later rather than immediately.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadDialog.dismiss();
						}
					}, 500);
				}else if(result == 2){
					// An expired or missing session closes the dialog and opens the login flow.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(SearchArtistActivity.this);
						}
					});
				}else if(result == 0){
					// This exact server message is replaced with a friendlier text; any other
					// result-0 message is shown as sent.
					if("没有数据了".equals(message)){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(activity, "没有相关的技师");
								loadDialog.dismiss();
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(activity, message);
								loadDialog.dismiss();
							}
						});
					}
				}
			}catch(Exception e){
				System.out.println("解析出错:"+e.getMessage());
				e.printStackTrace();
				// Parsing failures only log, but the dialog is still dismissed on the main thread
				// so it does not stay on screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}
		}
	}
}
