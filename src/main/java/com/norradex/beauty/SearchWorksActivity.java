/*
 * Shows search results in a grid fed by pages fetched from the server. The keyword and search type
 * come from the starting Intent. onResume clears the list, resets to page 1 and loads it. Pulling
 * up at the bottom fetches the next page until currentPage reaches maxPage, which the server reply
 * sets. Each page is parsed into Works objects on a worker thread and appended to worksAll on the
 * main thread, and the adapter shares that same list. Tapping an item opens WorksDetailActivity
 * with the chosen Works.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norradex.beauty.adapter.WorksAdapter;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按关键字搜索作品, 上拉加载下一页
 */
public class SearchWorksActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Activity activity;
	private Handler mHandler;
	private LoadDialog loadDialog;
	private PullToRefreshView mRefreshView;
	private WorksAdapter worksAdapter;
	/**
	 * The same list object is handed to the adapter. It is changed only on the main thread, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<Works> worksAll;
	private String keyword, search_type;		//关键字，搜索类型
	/**
	 * Both values are overwritten from page_number and page_count in each successful reply, and
	 * onFooterRefresh compares them to decide whether more pages exist.
	 */
	private int currentPage = 1, maxPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_works);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		mHandler = new Handler();
		worksAll = new ArrayList<Works>();
		Intent intent = getIntent();
		search_type = intent.getStringExtra("search_type");
		keyword = intent.getStringExtra("keyword");
		initView();
	}

	private void initView() {
		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView_search_works);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is switched off, which is why onHeaderRefresh is empty; reloading
		// happens in onResume instead.
		mRefreshView.setEnablePullTorefresh(false);
		worksAdapter = new WorksAdapter(this);
		worksAdapter.setData(worksAll);
		GridView gv_search_works = (GridView) findViewById(R.id.gv_search_works);
		gv_search_works.setAdapter(worksAdapter);
		gv_search_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//作品详情: 普通流程(0)或已选好技师时间的流程(1), 与打开搜索的页面一致
				Intent intent = new Intent(activity, WorksDetailActivity.class);
				intent.putExtra("type", GotoConstant.gotoType);
				intent.putExtra("chooseType", 1);
				intent.putExtra("Works", worksAll.get(position));
				startActivity(intent);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	private void sendPost() {
		if (ConnectionUtils.isNetworkConnected(activity)) {
			// A new LoadDialog is made for each request and stored in the field. Every path of
			// Connection dismisses whichever dialog the field holds when its runnable runs.
			loadDialog = new LoadDialog(activity);
			// The page number is captured when the runnable is built, so later changes to
			// currentPage do not alter this request.
			new Thread(new Connection(currentPage)).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs on the main thread one second after the pull.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with currentPage 2 and maxPage 3, page 3 is requested; at page 3 of 3
				// only the toast appears.
				if (currentPage < maxPage) {
					currentPage++;
					sendPost();
				} else {
					ToastUtils.showShot(activity, "没有更多啦");
				}
				// The footer is released right after the request starts, not when its reply
				// arrives.
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) { }

	class Connection implements Runnable {
		private String message;
		private int page;

		Connection(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			String targetUrl = "https://beauty-api.example/BeautyApp/API/api_user.php?act=query_user_search";
			// The signature covers only the page number and search type, not the keyword, and
			// AddCodeUtils.addCode turns it into the app_sign value.
			String app_sign = "page_number=" + page + "&search_type=" + search_type;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", page + ""));
			// Concatenating with "" turns a missing extra into the text "null" rather than a null
			// value.
			params.add(new BasicNameValuePair("search_type", search_type + ""));
			params.add(new BasicNameValuePair("keyword", keyword + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray info_array = data.getJSONArray("info_array");
					final ArrayList<Works> pageWorks = new ArrayList<Works>();
					for (int i = 0; i < info_array.length(); i++) {
						JSONObject json = info_array.getJSONObject(i);
						Works works = new Works();
						works.setCollected(json.getInt("is_favourite") == 1);
						// A leading zero is added, so "2" becomes "02"; SureOrderActivity.kindOf
						// parses it back to "2".
						works.setWorksTypeId("0" + json.getString("works_type_id"));
						works.setWorksId(json.getString("works_id"));
						works.setWorksName(json.getString("name"));
						works.setWorksTypeName(json.getString("type_name"));
						works.setWorksSalesCount(json.getString("sales_count"));
						works.setWorksNowPrice(json.getString("app_price"));
						works.setWorksStorePrice(json.getString("store_price"));
						works.setWorksKeyword1(json.getString("keyword1"));
						works.setWorksKeyword2(json.getString("keyword2"));
						works.setWorksKeyword3(json.getString("keyword3"));
						works.setWorksPictureUrl(json.getString("picture"));
						works.setWorksCostTime(json.getString("cost_time"));
						works.setWorksKeepTime(json.getString("keep_time"));
						works.setWorksDescribe(json.getString("description"));
						works.setUser_artificer_id(json.getString("user_artificer_id"));
						pageWorks.add(works);
					}
					// Written here on the worker thread and read on the main thread by
					// onFooterRefresh.
					currentPage = data.getInt("page_number");
					maxPage = data.getInt("page_count");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							worksAll.addAll(pageWorks);		//下一页追加在后面
							worksAdapter.notifyDataSetChanged();
							loadDialog.dismiss();
						}
					});
				} else if (result == 2) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(SearchWorksActivity.this);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loadDialog.dismiss();
							// The server's exact no-data message is replaced with one saying there
							// are no matching works; any other message is shown as it is.
							if ("没有数据了".equals(message)) {
								ToastUtils.showShot(activity, "没有相关的作品");
							} else {
								ToastUtils.showShot(activity, message);
							}
						}
					});
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
				// The dialog is dismissed on a parse failure too, so it does not stay on screen.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchWorks");
		MobclickAgent.onResume(this);
		// 每次回到本页从第一页重新加载, 详情页里改过的收藏状态也跟着更新
		worksAll.clear();
		worksAdapter.notifyDataSetChanged();
		currentPage = 1;
		sendPost();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchWorks");
		MobclickAgent.onPause(this);
	}
}
