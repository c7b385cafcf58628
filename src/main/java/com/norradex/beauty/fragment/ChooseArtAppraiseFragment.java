/*
 * Shows the paged list of reviews left for one artist, whose Artist object is read from the host
 * activity's Intent. initData, or a pull-to-refresh, resets the page to 1 and starts a Connection
 * thread; load-more raises the page only if the server reported more pages, then starts another
 * thread. Each Connection sends a signed POST, turns the returned comment entries into Appraise
 * objects off the main thread and records the server's page number and page count. It then hands
 * the page to the main-thread Handler, which appends it to appraiseAll and refreshes the adapter.
 * currentPage and maxPage are shared between those threads, and onAttach must run first because
 * every step uses the stored activity.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norradex.beauty.R;
import com.norradex.beauty.adapter.AppraiseAdapter;
import com.norradex.beauty.entiy.Appraise;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的评价界面fragment
 */
public class ChooseArtAppraiseFragment extends Fragment implements
		XListView.IXListViewListener {
	private View appraiseView;// 主view
	private XListView xlv_appraise;// listView控件
	private AppraiseAdapter appraiseAdapter;// listView的adapter
	private Handler mHandler;// handler
	/**
	 * After each response this holds the server's page_number, so the next load-more requests that
	 * value plus one.
	 */
	private int currentPage = 1;// 当前页码
	/**
	 * Stays zero until the first successful response, so a load-more before any data arrives ends
	 * in the no-more-reviews toast.
	 */
	private int maxPage = 0;// 最大页码
	private Artist artist;// 艺术工信息
	/**
	 * Created afresh by initData and only appended to on the main thread. It stays null until
	 * initData has run.
	 */
	private ArrayList<Appraise> appraiseAll;// 评论集合
	/**
	 * Saved in onAttach, which runs before onCreateView, so initView can already read the Intent
	 * from it.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		appraiseView = inflater
				.inflate(R.layout.norradex_art_works_appraise, null);

		// 初始化主view控件
		initView();

		return appraiseView;
	}

	/**
	 * 初始化主view控件
	 */
	private void initView() {
		// The host activity must put an Artist under the key "artist"; every request uses its
		// artist id.
		artist = (Artist) activity.getIntent().getSerializableExtra("artist");

		appraiseAdapter = new AppraiseAdapter(activity);
		xlv_appraise = (XListView) appraiseView.findViewById(R.id.xlv_appraise);
		xlv_appraise.setPullLoadEnable(true);// 设置加载更多
		xlv_appraise.addTopView(4);
		xlv_appraise.setAdapter(appraiseAdapter);
		xlv_appraise.setXListViewListener(this);
		// The Handler is created on the main thread, so runnables the Connection thread posts to
		// it run where the list and the adapter may be touched.
		mHandler = new Handler();

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Replacing the list here makes a refresh start over instead of adding page 1 after the
		// rows already loaded.
		appraiseAll = new ArrayList<Appraise>();
		currentPage = 1;

		// 网络连接，加载数据
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new Connection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseArtAppraise");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseArtAppraise");
	}

	@Override
	public void onRefresh() {
		// The 2-second delay runs on the main thread. stopLoading then ends the header animation
		// at once, while the reload finishes later on its own thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				stopLoading();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The indicators stop before the next page is requested, so the footer closes even
				// when the page arrives later or never arrives.
				stopLoading();
				addNextPage();
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		if (appraiseAll != null) {
			appraiseAll.clear();
			appraiseAll = null;
		}
	}

	/**
	 * 添加下一页
	 */
	private void addNextPage() {
		// Example: with currentPage 2 and maxPage 3, the page becomes 3 and is fetched. On the
		// next call 3 < 3 fails, so only the toast is shown.
		if (currentPage < maxPage) {
			// 当前页小于最大页，可以加载下一页
			currentPage++;
			// 连接网络，加载数据
			if (ConnectionUtils.isNetworkConnected(activity)) {
				new Thread(new Connection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		} else {
			ToastUtils.showShot(activity, "没有更多评论");
		}
	}

	/**
	 * 停止刷新和加载，更新刷新时间
	 */
	private void stopLoading() {
		xlv_appraise.stopRefresh();
		xlv_appraise.stopLoadMore();
		// Shows the current time, formatted for the device locale, as the last refresh time.
		xlv_appraise.setRefreshTime("" + new Date().toLocaleString());
	}

	/**
	 * 连接网络，加载评论信息数据
	 */
	class Connection implements Runnable {

		@Override
		public void run() {
			// 连接网络地址
			final String targetUrl = "https://api.example/App/API/api_artificer.php?"
					+ "act=query_artificer_comment";
			// 加密字符串
			String app_sign = "page_number=" + currentPage
					+ "&user_artificer_id=" + artist.getArtistId();

			app_sign = AddCodeUtils.addCode(app_sign);
			// 填充key-value传输数据
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_artificer_id", artist
					.getArtistId()));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));

			// 获取返回的JSONObject
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);

			try {
				// The result value picks the branch: 1 carries data, 2 sends the user to login and
				// 0 means the artist has no reviews. Any other value does nothing.
				int result = jsonObject.getInt("result");
				if (result == 1) {
					// 获取data
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray comment_info_array = data
							.getJSONArray("comment_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Appraise> page = new ArrayList<Appraise>();
					for (int i = 0; i < comment_info_array.length(); i++) {
						Appraise appraise = new Appraise();
						JSONObject json = comment_info_array.getJSONObject(i);
						String comment_id = json.getString("comment_id");
						int comment_status_id = json
								.getInt("comment_status_id");
						String picture1 = json.getString("picture1");
						String picture3 = json.getString("picture3");
						String picture2 = json.getString("picture2");
						String content = json.getString("content");
						String user_name = json.getString("user_name");
						String create_time = json.getString("create_time");
						String user_avatar = json.getString("user_avatar");
						appraise.setAppraiseId(comment_id);
						// Statuses 1, 2 and 3 map to the good, neutral and bad labels; any other
						// status leaves the type unset on the Appraise.
						if (comment_status_id == 1) {
							appraise.setAppraiseType("好评");
						} else if (comment_status_id == 2) {
							appraise.setAppraiseType("中评");
						} else if (comment_status_id == 3) {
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
					// The server's page number replaces the local one, and its page count caps
					// load-more in addNextPage. Both values are written on this background thread.
					currentPage = data.getInt("page_number");// 当前页码
					maxPage = data.getInt("page_count");// 最大页码

					// The page is added on the main thread after a 100 ms delay. Each Connection
					// posts its own page, so overlapping requests append in the order their posts
					// fire.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							appraiseAll.addAll(page);
							appraiseAdapter.setData(appraiseAll);
							appraiseAdapter.notifyDataSetChanged();
						}
					}, 100);

				} else if (result == 2) {
					// The login call and the toast touch the UI, so they are posted to the main
					// thread just like the list update.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else if (result == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(activity, "还没有人评论");
						}
					});
				}
			} catch (Exception e) {
				// A missing key, a wrong value type or a failed response ends parsing here.
				// Nothing is posted, so the list keeps its earlier rows.
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
