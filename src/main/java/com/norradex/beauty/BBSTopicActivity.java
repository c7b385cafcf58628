/*
 * Shows one topic, passed in as the "topic" extra, with a paged list of its replies below it.
 * onResume and pull-to-refresh go back to page 1 and start TopicReplayListConnection on a new
 * thread, and pull-up loading moves forward while currentPage is below maxPage. The worker posts a
 * request signed over the page number and topic id and builds a page of TopicReply objects. It
 * then posts the append to replyAll through handler, so the list only changes on the UI thread.
 * The reply button opens BBSTopicReplyActivity with the same topic.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norradex.beauty.adapter.ReplyAdapter;
import com.norradex.beauty.entiy.Topic;
import com.norradex.beauty.entiy.TopicReply;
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

public class BBSTopicActivity extends Activity implements XListView.IXListViewListener{
	private Activity activity;
	private Topic topic;
	private ReplyAdapter replyAdapter;
	private XListView xListView_topic_reply;
	/**
	 * All replies loaded so far, in page order, and the data the adapter shows.
	 */
	private ArrayList<TopicReply> replyAll;
	private LoadDialog loadDialog;
	/**
	 * Public counters that the worker thread overwrites from each successful reply.
	 */
	public int currentPage = 1;
	public int maxPage = 0;
	private Handler handler = new Handler();//延时工具
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_bbs_topic_content);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		replyAll = new ArrayList<TopicReply>();
		initView();
	}
	private void initView(){
		// The topic must be present; the reply button and every request use it.
		topic = (Topic) getIntent().getSerializableExtra("topic");
		TextView tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BBSTopicReplyActivity.class);
				intent.putExtra("topic", topic);
				startActivity(intent);
			}
		});
		replyAdapter = new ReplyAdapter(this);
		xListView_topic_reply = (XListView) findViewById(R.id.xListView_topic_reply);
		xListView_topic_reply.setPullLoadEnable(true);
		xListView_topic_reply.addTopicView(activity,topic);
		xListView_topic_reply.setAdapter(replyAdapter);
		xListView_topic_reply.setXListViewListener(this);
		// onRefresh and onLoadMore post through mHandler, so they rely on initView having run.
		mHandler = new Handler();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets to an empty list at page 1 each time the screen is shown, so pages are not
		// appended twice.
		replyAll.clear();
		replyAdapter.notifyDataSetChanged();
		currentPage = 1;
		initReplyList();
		MobclickAgent.onPageStart("BBSTopic");
		MobclickAgent.onResume(this);  
	}
	
	/**
	 * 获取对话中的回复
	 */
	private void initReplyList() {
		loadDialog = new LoadDialog(activity);
		if(ConnectionUtils.isNetworkConnected(activity)){
			new Thread(new TopicReplayListConnection()).start();
		}
		else{
			loadDialog.dismiss();
			ToastUtils.showShotNoInet(activity);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BBSTopic");
		MobclickAgent.onPause(this);
	}
	class TopicReplayListConnection implements Runnable{
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://forum.example/NorraDexApp/API/api_topic.php?act=query_reply_list";
			// The signature covers both parameters in this order, for example
			// "page_number=1&topic_id=" followed by the topic's id.
			String app_sign = "page_number=" + currentPage + "&topic_id="+topic.getTopicId();
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", ""
					+ currentPage));
			params.add(new BasicNameValuePair("topic_id", ""
					+ topic.getTopicId()));
			params.add(new BasicNameValuePair("app_sign", ""
					+ app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject="+jsonObject);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<TopicReply> page = new ArrayList<TopicReply>();
					// Data is parsed only when message is not a suffix of the no-more-data text;
					// otherwise the else branch shows a "no replies yet" toast.
					if(!"没有数据了".endsWith(message)){
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray reply_info_array = data.getJSONArray("reply_info_array");
						for(int i=0;i<reply_info_array.length();i++){
							TopicReply topicReply = new TopicReply();
							JSONObject json = reply_info_array.getJSONObject(i);
							String content = json.getString("content");
							String create_time = json.getString("create_time");
							// Missing user_name or user_avatar keys fall back to fixed defaults.
							String user_name = "昵称";
							if(json.has("user_name")){
								user_name = json.getString("user_name");
							}
							String user_avatar = "null";
							if(json.has("user_avatar")){
								user_avatar = json.getString("user_avatar");
							}
							topicReply.setReplyUserName(user_name);
							// The text "null", whether the default above or sent by the server,
							// becomes an empty avatar string.
							if("null".equals(user_avatar)){
								user_avatar = "";
							}
							topicReply.setUserImage(user_avatar);
							topicReply.setReplyContent(content);
							create_time=TimeDistanceUtils.getTimeDistance(create_time);
							topicReply.setReplyTime(create_time);
							page.add(topicReply);
						}
						String page_number = data.getString("page_number");
						// As in the topic list, the server's page_number and page_count replace
						// the local counters.
						if(!"".equals(page_number))currentPage=Integer.parseInt(page_number);
						String page_count = data.getString("page_count");
						if(!"".equals(page_count))maxPage=Integer.parseInt(page_count);
						handler.postDelayed(new Runnable() {
							public void run() {
								loadDialog.dismiss();
							}
						}, 500);
					}
					else{
						// Replaces the field, which the posted runnable reads when it runs on the
						// UI thread.
						message = "还没有人回复";
						handler.post(new Runnable() {
							public void run() {
								loadDialog.dismiss();
								ToastUtils.showShot(activity, message);
							}
						});
					}
					// Runs in both branches. In the no-data case the page is empty, so the list
					// stays the same but the adapter is still refreshed.
					handler.post(new Runnable() {
						public void run() {
							replyAll.addAll(page);
							replyAdapter.setData(replyAll);
							replyAdapter.notifyDataSetChanged();
						}
					});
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
				System.out.println("解析出错"+e.getMessage());
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 返回
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}
	@Override
	public void onRefresh() {
		// After one second it clears the list, fetches page 1 and stops the refresh indicator
		// without waiting for the data.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				replyAll.clear();
				replyAdapter.notifyDataSetChanged();
				currentPage = 1;
				initReplyList();
				xListView_topic_reply.stopRefresh();
			}
		}, 1000);
	}
	/**
	 * 加载更多
	 */
	private void addNextPage() {
		// With currentPage 1 and maxPage 2, page 2 is fetched; at 2 of 2 only the toast appears.
		if(currentPage<maxPage){
			currentPage ++;
			initReplyList();
		}
		else{
			ToastUtils.showShot(activity, "没有更多啦");
		}
	}
	
	private Handler mHandler;
	@Override
	public void onLoadMore() {
		// The delayed onLoad starts the next page itself, unlike BBSActivity, where onLoadMore
		// calls addMore directly.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}
	/**
	 * onLoadMore is the only caller, so every call tries to advance a page before stopping both
	 * indicators.
	 */
	private void onLoad() {
		addNextPage();
		xListView_topic_reply.stopRefresh();     
		xListView_topic_reply.stopLoadMore();     
		xListView_topic_reply.setRefreshTime(""+new Date().toLocaleString());   
	}
}
