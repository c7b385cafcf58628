/*
 * Shows a paged, pull-to-refresh list of salons. onResume and a header pull clear the list and
 * reload page 1. A footer pull asks for the next page until currentPage reaches maxPage. Each load
 * runs SalonListConnection on a new thread, which parses one page and posts it to the main thread;
 * there it is appended to salons, the list that backs both the adapter and item clicks.
 * currentPage and maxPage are shared with the worker, which overwrites them with the page values
 * the server returns.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norradex.beauty.adapter.SalonAdapter;
import com.norradex.beauty.entiy.Salon;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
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

/**
 * 梦幻沙龙主页
 */
public class SalonActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView mRefreshView;// 里面含有一个ListVeiw组件
	private String app_sign;// 加密字段
	/**
	 * 1-based number of the page to request next. It is reset to 1 on every full reload.
	 */
	private int currentPage = 1;// 当前页面
	/**
	 * Stays 0 until the first successful response, so addMore only shows its toast before then.
	 */
	private int maxPage = 0;// 总页数
	private ListView lv_salon;// 梦幻沙龙列表
	private SalonAdapter salonAdapter;// 列表的adapter对象
	/**
	 * Changed only on the main thread; list positions index straight into it.
	 */
	private ArrayList<Salon> salons;// 梦幻沙龙集合
	private Context context = this;// 上下文对象
	private Handler handler;// handler对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_salon);
		ManageApplication.getApplication().addActivity(this);
		salons = new ArrayList<Salon>();
		handler = new Handler();

		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView);// 得到布局中的自定义的下拉刷新的view
		mRefreshView.setOnHeaderRefreshListener(this);// 添加监听
		mRefreshView.setOnFooterRefreshListener(this);// 添加监听
		lv_salon = (ListView) findViewById(R.id.lv_salon);// 梦幻沙龙列表
		salonAdapter = new SalonAdapter(this);

		lv_salon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent(SalonActivity.this, SalonDetailActivity.class);
				// The position maps directly onto salons, because the adapter is given this same
				// list.
				intent.putExtra("salon", salons.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 按钮点击事件回调
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		this.finish();
	}

	/**
	 * 调用服务器获取梦幻沙龙数据
	 */
	private void getSalonList() {
		if (ConnectionUtils.isNetworkConnected(context)) {// 联网成功
			new Thread(new SalonListConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 加载更多方法
	 */
	private void addMore() {
		// 如果加载完了全部的页数，就不再加载
		if (currentPage < maxPage) {
			// For example, with currentPage 2 and maxPage 3 this requests page 3; once the two are
			// equal, only the toast is shown.
			currentPage++;
			getSalonList();
		} else {
			ToastUtils.showShot(context, "没有更多啦");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ConnectionUtils.isNetworkConnected(context)) {// 如果联网成功
			// Clearing and resetting to page 1 on every resume keeps a return to this screen from
			// appending page 1 again.
			salons.clear();
			salonAdapter.notifyDataSetChanged();
			currentPage = 1;
			getSalonList();
		} else {
			ToastUtils.showShot(context, "网络连接失败，请检查网络");
		}
		MobclickAgent.onPageStart("Salon");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Salon");
		MobclickAgent.onPause(this);
	}

	/**
	 * 梦幻沙龙列表子线程
	 */
	class SalonListConnection implements Runnable {
		String message;// 响应消息

		@Override
		public void run() {
			// 准备接口:URL和请求参数
			String targetUrl = "https://beauty.example/BeautyApp/API/api_salon.php?act=query_salon_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 加密规则非常简单(app_sign=提交参数键值对)
			app_sign = "page_number" + "=" + currentPage;
			app_sign = AddCodeUtils.addCode(app_sign);
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", ""
					+ currentPage));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			// 调用sendPost（）方法并发送到服务器，得到返回的JSON数据
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl,
					params);
			System.out.println("jsonObject=" + jsonObject);
			// JSON数据解析
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");

				if (result == 1) {// 数据访问成功
					JSONObject data = jsonObject
							.getJSONObject("data");
					JSONArray salon_info_array = data
							.getJSONArray("salon_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Salon> page = new ArrayList<Salon>();
					// Salons are collected in a local list on the worker, and only the posted
					// runnable touches salons.
					for (int i = 0; i < salon_info_array.length(); i++) {
						JSONObject json = salon_info_array.getJSONObject(i);
						Salon salon = new Salon();
						String picture = json
								.getString("picture");
						int is_enroll = json.getInt("is_enroll");

						// Any is_enroll other than 0 or 1 leaves enroll at Salon's default.
						if (is_enroll == 0) {
							salon.setEnroll(false);
						} else if (is_enroll == 1) {
							salon.setEnroll(true);
						}
						salon.setSalonImage(picture);
						salon.setSalonName(json
								.getString("name"));
						salon.setSalonAddress(json
								.getString("address"));
						salon.setSalonCreateTime(json
								.getString("create_time"));
						salon.setSalonSignUpCount(json
								.getString("apply_count"));
						salon.setSalonId(json
								.getString("salon_id"));
						salon.setSalonDescribe(json
								.getString("description"));
						salon.setSalonDate(json
								.getString("date"));
						page.add(salon);
					}

					String page_number = data
							.getString("page_number");
					// An empty value keeps the previous page number; the same rule applies to
					// page_count below.
					if (!"".equals(page_number)) {
						currentPage = Integer.parseInt(page_number);
					}

					String page_count = data
							.getString("page_count");
					if (!"".equals(page_count)) {
						maxPage = Integer.parseInt(page_count);
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							salons.addAll(page);
							// The adapter is reattached after every page, then given the whole
							// accumulated list.
							lv_salon.setAdapter(salonAdapter);
							salonAdapter.setData(salons);
							salonAdapter.notifyDataSetChanged();
						}
					});
				} else if (result == 2) {// Token无效

					handler.post(new Runnable() {

						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(SalonActivity.this);
						}
					});

				} else if (result == 0) {

					handler.post(new Runnable() {

						@Override
						public void run() {
							// Shows a fixed message; result values other than 0, 1 or 2 are
							// ignored.
							ToastUtils.showShot(context, "还没有沙龙");
						}
					});
				}
			} catch (JSONException e) {
				// Parse errors are only logged, so the list keeps whatever it held before.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then starts the next page and closes the footer at once, so the indicator
		// is gone before the page's data arrives.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				addMore();
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Performs the same reset-and-reload as onResume after a 1000 ms delay; the header closes
		// even when the network check fails.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ConnectionUtils.isNetworkConnected(context)) {// 如果联网成功
					salons.clear();
					salonAdapter.notifyDataSetChanged();
					currentPage = 1;
					getSalonList();
				} else {
					ToastUtils.showShot(context, "网络连接失败，请检查网络");
				}
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
