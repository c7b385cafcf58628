/*
 * Shows a paged list of forum topics. onResume and pull-to-refresh go back to page 1 and fetch it,
 * and pull-up loading moves currentPage forward while it is below maxPage. Each fetch runs
 * TopicListConnection on a new thread, which posts a signed request, parses one page of topics and
 * overwrites currentPage and maxPage from the reply. The parsed page is appended to topicsAll on
 * the UI thread. Result codes 2 and 0 instead send the user to login or show the server message.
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

import com.norradex.beauty.adapter.TopicAdapter;
import com.norradex.beauty.entiy.Topic;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.TimeDistanceUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSActivity extends Activity implements XListView.IXListViewListener{
	private XListView lv_bbs;
	private LoadDialog loadDialog;
	private Activity activity;
	/**
	 * Created while the activity is built on the main thread, so runnables the worker posts here
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();//延时工具
	private TopicAdapter topicAdapter;
	/**
	 * All topics loaded so far, in page order, shared by the adapter and the item click handler.
	 */
	private ArrayList<Topic> topicsAll;
	/**
	 * Page numbers start at 1. maxPage stays 0 until a reply sets it, so a load-more before any
	 * page arrives only shows the no-more toast.
	 */
	private int currentPage = 1;
	private int maxPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_bbs);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		topicsAll = new ArrayList<Topic>();
		initView();
	}
	private void initView() {
		TextView tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BBSTopicPublishActivity.class);
				startActivity(intent);
				// The list is emptied on the way out, and onResume fetches page 1 again when the
				// user comes back.
				topicsAll.clear();
			}
		});
		lv_bbs = (XListView) findViewById(R.id.lv_bbs);
		lv_bbs.setPullLoadEnable(true);
		lv_bbs.addTopView(1);
		lv_bbs.setXListViewListener(this);
		lv_bbs.setCacheColorHint(Color.TRANSPARENT);
		
		topicAdapter = new TopicAdapter(this);
		lv_bbs.setAdapter(topicAdapter);
		lv_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = new Intent(BBSActivity.this, BBSTopicActivity.class);
				// Position 0 is the row added above the topics, so the position is shifted down by
				// one: tapping position 1 opens topicsAll.get(0). BBSTopicActivity reads the topic
				// back with getSerializableExtra.
				intent.putExtra("topic", topicsAll.get(position - 1));
				startActivity(intent);
			}
		});
	}
	/**
	 * 返回键
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BBS");
		MobclickAgent.onResume(this);  
		// Clearing before the fetch stops the new page 1 from being appended after items already
		// shown.
		currentPage = 1;
		topicsAll.clear();
		topicAdapter.notifyDataSetChanged();
		getTopicList();
	}
	/**
	 * 添加论坛列表的下一页数据
	 */
	private void addMore() {
		// With currentPage 2 and maxPage 3, page 3 is fetched; at 3 of 3 only the toast appears.
		if(currentPage<maxPage){
			currentPage ++;
			getTopicList();
		}
		else{
			ToastUtils.showShot(activity, "没有更多啦");
		}
	}
	
	/**
	 * 获取论坛列表
	 */
	private void getTopicList() {
		// A new dialog is made for every fetch; the worker's callbacks dismiss whichever dialog
		// this field holds when they run.
		loadDialog = new LoadDialog(activity);
		if(ConnectionUtils.isNetworkConnected(activity)){
			new Thread(new TopicListConnection()).start();
		}
		else{
			loadDialog.dismiss();
			ToastUtils.showShotNoInet(activity);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BBS");
		MobclickAgent.onPause(this);
	}
	class TopicListConnection implements Runnable{
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://forum.example/NorraDexApp/API/api_topic.php?act=query_topic_list";
			// The signature input matches the page_number parameter sent below, and addCode turns
			// it into the app_sign value.
			String app_sign = "page_number=" + currentPage;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", ""
					+ currentPage));
			params.add(new BasicNameValuePair("app_sign", ""
					+ app_sign));
			// The reply's result picks the branch: 1 parses the data, 2 sends the user to login, 0
			// shows the server message.
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray topic_info_array = data.getJSONArray("topic_info_array");
					System.out.println("第一个话题："+topic_info_array.optJSONObject(0));
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Topic> page = new ArrayList<Topic>();
					for(int i=0;i<topic_info_array.length();i++){
						Topic topic = new Topic();
						JSONObject jsObject = topic_info_array.getJSONObject(i);
						String title = jsObject.getString("title");
						String create_time = jsObject.getString("create_time");
						String topic_id = jsObject.getString("topic_id");
						String user_name = jsObject.getString("user_name");
						String user_avatar = jsObject.getString("user_avatar");
						String reply_count = jsObject.getString("reply_count");
						
						String picture1 = jsObject.getString("picture1");
						String picture2 = jsObject.getString("picture2");
						String picture3 = jsObject.getString("picture3");
						String content = jsObject.getString("content");
						int topicReplyCount = 0;
						// An empty reply_count gives 0, and "5" gives 5.
						if(!"".equals(reply_count)){
							topicReplyCount=Integer.parseInt(reply_count);
						}
						topic.setTopicId(topic_id);
						topic.setTopicTitle(title);
						topic.setTopicContent(content);
						topic.setTopicReplyCount(topicReplyCount);
						topic.setTopicPicture1(picture1);
						topic.setTopicPicture2(picture2);
						topic.setTopicPicture3(picture3);
						// Keeps the relative-time text from TimeDistanceUtils, not the raw
						// create_time.
						topic.setTopicPublishTime(TimeDistanceUtils.getTimeDistance(create_time));
						topic.setUserName(user_name);
						topic.setUserImage(user_avatar+"");
						page.add(topic);
					}
					String page_number = data.getString("page_number");
					// The server's numbers overwrite the local counters. page_number "2" with
					// page_count "4" leaves two more load-more calls, for pages 3 and 4.
					if(!"".equals(page_number))currentPage=Integer.parseInt(page_number);
					String page_count = data.getString("page_count");
					if(!"".equals(page_count))maxPage=Integer.parseInt(page_count);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// setData gets the whole list built up so far, not just this page.
							topicsAll.addAll(page);
							topicAdapter.setData(topicsAll);
							topicAdapter.notifyDataSetChanged();
						}
					});
					// The dialog closes half a second after the append is posted.
					handler.postDelayed(new Runnable() {
						public void run() {
							loadDialog.dismiss();
						}
					}, 500);
				}
				else if(result == 2){
					handler.post(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				}
				else if (result == 0) {
					handler.post(new Runnable() {
						public void run() {
							loadDialog.dismiss();
							ToastUtils.showShot(activity, message);
						}
					});
				}
			} catch (JSONException e) {
				// A missing key or bad reply ends up here; it is only logged, and no dismiss or
				// toast is posted.
				System.out.println("解析出错"+e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void onRefresh() {
		// After one second it resets to page 1 and starts the fetch. onLoad then stops the
		// indicators straight away, without waiting for the data.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				topicsAll.clear();
				topicAdapter.notifyDataSetChanged();
				currentPage = 1;
				getTopicList();
				onLoad();
			}
		}, 1000);
		
	}
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// addMore either starts a fetch or shows the toast; either way onLoad stops both
				// indicators.
				addMore();
				onLoad();
			}
		}, 1000);
	}
	private void onLoad() {     
		lv_bbs.stopRefresh();     
		lv_bbs.stopLoadMore();     
		lv_bbs.setRefreshTime(""+new Date().toLocaleString());   
	}
}
