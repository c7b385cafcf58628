/*
 * Shows the logged-in artist's own customer reviews in a pull-to-refresh list, one page at a time.
 * onResume and pull-down reset to page 1 and start a fresh list through initData, and pull-up
 * moves to the next page while currentPage is below maxPage. getAppraiseList signs the page
 * number, creates a loading dialog and starts Connection on a worker thread. Connection parses the
 * JSON into Appraise objects and posts them to the main thread, where they are appended to
 * appraiseAll and handed to the adapter.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.norradex.beauty.R;
import com.norradex.beauty.adapter.AppraiseAdapter;
import com.norradex.beauty.entiy.Appraise;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistSelectAppraiseActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mRefreshView;
	private Handler           handler;
	/**
	 * One-based page to request; it is set before getAppraiseList builds the signature, so the
	 * signed value and the posted page_number match.
	 */
	private int               currentPage = 1;
	/**
	 * Filled from page_count in each successful reply; while it is still 0, the pull-up handler
	 * always reports that there are no more pages.
	 */
	private int               maxPage     = 0;
	private LoadDialog        loadDialog;
	private ListView          lv_appraise;
	private AppraiseAdapter   appraiseAdapter;
	private Context           context;
	/**
	 * List of every loaded review, changed only on the main thread; initData replaces it and
	 * onDestroy nulls it, and the posted Runnable checks for null before appending.
	 */
	private ArrayList<Appraise> appraiseAll;
	/**
	 * Signature over the page-number string; it is written here before the thread starts and read
	 * by Connection.
	 */
	private String app_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.artistselectappraise);
		ManageApplication.getApplication().addActivity(this);
		initView();

	}

	private void initView() {
		handler  = new Handler();
		context  = this;
		
		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		
		lv_appraise  = (ListView) findViewById(R.id.lv_appraise);
		appraiseAdapter = new AppraiseAdapter(context);
		lv_appraise.setAdapter(appraiseAdapter);
	}

	public void initData() {
		// Uses a new list rather than clear(), so a refresh drops earlier pages and the next page
		// appends to the empty list.
		appraiseAll = new ArrayList<Appraise>();
		getAppraiseList();
	}

	public void getAppraiseList() {
		// Creates a new dialog on every call; only the success and result-0 paths dismiss it.
		loadDialog = new LoadDialog(context);
		// The signed text has the form "page_number=N" with the same N that Connection sends, for
		// example "page_number=2" for the second page.
		app_sign = "page_number=" + currentPage;
		app_sign = AddCodeUtils.addCode(app_sign);
		
		if (ConnectionUtils.isNetworkConnected(this)) {
			new Thread(new Connection()).start();
		}else {
			ToastUtils.showShotNoInet(this);
		}

	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after a reply with page_count 3, successive pulls load pages 2 and then
				// 3; at page 3 the toast appears and nothing is fetched.
				if (currentPage < maxPage) {
					currentPage = currentPage + 1;
					getAppraiseList();
				} else {
					ToastUtils.showShot(context, "没有更多啦");
				}
				// Called on both branches so the footer spinner always stops after the one-second
				// delay, even while the request is still running.
				mRefreshView.onFooterRefreshComplete();
			}

		}, 1000);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reset before initData so getAppraiseList signs and requests page 1.
				currentPage = 1;
				initData();
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("OrderFragment"); // 统计页面
		// Reloading on every resume means that coming back to this screen always starts again from
		// page 1 with a fresh list.
		currentPage = 1;
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("OrderFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling the list makes any later post from Connection return without touching the
		// adapter.
		appraiseAll.clear();
		appraiseAll = null;
	}

	class Connection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://app.example/BeautyApp/API/api_artificer.php?act=query_artificer_self_comment";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			String picture1;                  //评论图片1
			String picture2;                  //评论图片2
			String picture3;                  //评论图片3
			String content;                   //评论内容
			String user_name;                 //用户名
			String create_time;               //评论时间
			String user_avatar;               //评论头像
			try {
				// Result 1 carries data, result 2 hands off to login and result 0 shows the server
				// message; any other value does nothing here.
				int result    = jsonObject.getInt("result");
				final String message = jsonObject.getString("message");
				
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					// maxPage is written here on the worker thread and read by the pull-up handler
					// on the main thread.
					maxPage = data.getInt("page_count");
					JSONArray comment_info_array = data.getJSONArray("comment_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Appraise> page = new ArrayList<Appraise>();
					for (int i = 0; i < comment_info_array.length(); i++) {
						Appraise appraise = new Appraise();
						JSONObject json      = comment_info_array.getJSONObject(i);
						// The values 1, 2 and 3 map to the three rating labels; any other id
						// leaves that Appraise without a type.
						int comment_status_id_int = json.getInt("comment_status_id"); //评论类型
						picture1           = json.getString("picture1");
						picture3           = json.getString("picture3");
						picture2           = json.getString("picture2");
						content            = json.getString("content");
						user_name          = json.getString("user_name");
						create_time        = json.getString("create_time");
						user_avatar        = json.getString("user_avatar");
						
						if (comment_status_id_int == 1) {
							appraise.setAppraiseType("好评");
						} else if ( comment_status_id_int == 2) {
							appraise.setAppraiseType("中评");	
						} else if ( comment_status_id_int == 3) {
							appraise.setAppraiseType("差评");	
						}
						appraise.setAppraiseTime(create_time);
						appraise.setAppraiseContent(content);
						appraise.setVistorsName(user_name);
						appraise.setVistorsImage(user_avatar);
						appraise.setAppraiseImage1(picture1);
						appraise.setAppraiseImage2(picture2);
						appraise.setAppraiseImage3(picture3);
						page.add(appraise);
					}

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Null means onDestroy has already run.
							if (appraiseAll == null) {
								return;// 界面已关闭
							}
							appraiseAll.addAll(page);
							// The adapter receives the same list object that was just appended to,
							// so notifyDataSetChanged is what makes the new rows appear.
							appraiseAdapter.setData(appraiseAll);
							appraiseAdapter.notifyDataSetChanged();
							
							loadDialog.dismiss();
						}
					}, 100);
				} else if (result == 2){
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistSelectAppraiseActivity.this);
						}
					});
				} else if(result == 0) {
					loadDialog.dismiss();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				}
			} catch (JSONException e) {
				// A missing field aborts the whole page: nothing is posted and the loading dialog
				// is left as it is.
				e.printStackTrace();
			}
		}

	}

}
