/*
 * Shows the signed-in artist's orders as a paged, pull-to-refresh list and opens a detail screen
 * for a tapped order. Each load signs the page number, then a background OrderConnection posts it,
 * parses one page of orders and hands that page to the main thread, where it replaces the list for
 * page 1 or is appended otherwise. currentPage, maxPage and message are shared between the worker
 * thread and the UI callbacks, and the server's reply overwrites currentPage and maxPage. onResume
 * and header refresh restart from page 1, while footer refresh asks for the next page only while
 * currentPage is below maxPage.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norradex.beauty.R;
import com.norradex.beauty.adapter.OrderAdapter;
import com.norradex.beauty.entiy.Order;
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

/**
 * 订单列表
 * 
 */
public class ArtistOrderActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mRefreshView;
	private ListView lv;
	/**
	 * Backing list given to the adapter; it changes only on the main thread and is set to null in
	 * onDestroy so late replies can tell the screen is gone.
	 */
	private ArrayList<Order> orders;
	private Handler handler;
	private OrderAdapter orderAdapter;
	private Context context;
	private LoadDialog loadDialog;
	/**
	 * Signature for the pending request, computed on the main thread in getOrderList and read by
	 * OrderConnection, so it must be set before the thread starts.
	 */
	private String app_sign;
	/**
	 * 1-based page to request; reset to 1 on resume and header refresh, raised by footer refresh,
	 * and overwritten with the page number the server reports.
	 */
	private int currentPage = 1;
	// The max page from http
	private int maxPage = 0;
	/**
	 * Last server message, written by the worker thread and compared to decide whether the
	 * no-orders toast is shown.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_order);
		orders = new ArrayList<Order>();
		handler = new Handler();
		context = this;
		// Loading is not started here but in onResume, which always follows onCreate.
		ManageApplication.getApplication().addActivity(ArtistOrderActivity.this);

		initView();

	}

	/**
	 * 初始化列表和下拉刷新控件
	 */
	private void initView() {

		orders = new ArrayList<Order>();
		handler = new Handler();

		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);

		lv = (ListView) findViewById(R.id.lv);

		orderAdapter = new OrderAdapter(this);// 设置adapter
		lv.setAdapter(orderAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the shown fields into extras under string keys that
				// ArtistOrderDetailActivity reads back, and StateSize there drives the labels and
				// the next action; position indexes orders directly, so the adapter's rows must
				// follow the same order as this list.
				Intent intent = new Intent(ArtistOrderActivity.this, ArtistOrderDetailActivity.class);
				intent.putExtra("CreateTime", orders.get(position).getOrderCreateTime());
				intent.putExtra("OrderNumber", orders.get(position).getOrderNumber());
				intent.putExtra("UserName", orders.get(position).getUserName());
				intent.putExtra("WorksName", orders.get(position).getWorksName());
				intent.putExtra("WorkNowPrice", orders.get(position).getWorkNowPrice());
				intent.putExtra("Remark", orders.get(position).getRemark());
				intent.putExtra("WorkDescribe", orders.get(position).getWorksDescribe());
				intent.putExtra("WorkImage", orders.get(position).getWorkImageUrl());
				intent.putExtra("PayPrice", orders.get(position).getPayPrice());
				intent.putExtra("UserPhone", orders.get(position).getUserPhone());
				intent.putExtra("ServiceTime", orders.get(position).getServiceTime());
				intent.putExtra("ServiceAddress", orders.get(position).getServiceAddress());
				intent.putExtra("OrderId", orders.get(position).getOrderId());
				intent.putExtra("StateSize", orders.get(position).getStateSize());
				startActivity(intent);
			}
		});

	}

	public void initData() {
		getOrderList();
	}

	/**
	 * Computes the signature from the current page, then starts the request on a new thread only
	 * if a network is available; otherwise it shows the no-network toast and nothing else changes.
	 */
	private void getOrderList() {
		loadDialog = new LoadDialog(context);
		// The signed text matches the page_number parameter OrderConnection sends, e.g. page 2
		// signs "page_number=2".
		app_sign = "page_number=" + currentPage;
		app_sign = AddCodeUtils.addCode(app_sign);
		// 判断网络是否可用
		if (ConnectionUtils.isNetworkConnected(this)) {
			// 连接网络，数据交互
			new Thread(new OrderConnection()).start();
		} else {
			ToastUtils.showShotNoInet(this);
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The one-second delay runs on the UI thread, and the footer spinner is completed right
		// after the request starts, not when the reply arrives.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// maxPage stays 0 until a reply sets it, so a footer pull before the first reply
				// shows the no-more toast; with page_count 3 and currentPage 3, no request is
				// sent.
				if (currentPage < maxPage) {
					currentPage++;
					getOrderList();
				} else {
					ToastUtils.showShot(context, "没有更多啦");
				}

				mRefreshView.onFooterRefreshComplete();

			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back to page 1 so the reply clears the list instead of appending to it.
				currentPage = 1;
				initData();
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	class OrderConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://shop.example/BeautyApp/API/api_artificer.php?act=query_artificer_self_order_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));

			// Runs on the worker thread; a JSONException from any missing key ends the run after
			// printing the trace and leaves the list unchanged.
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// result 1 carries a page of orders, 2 sends the user to login, 0 means no data,
				// and any other value does nothing.
				int result = jsonObject.getInt("result");
				message = jsonObject.getString("message");
				if (result == 1) {

					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray order_info_array = data.getJSONArray("order_info_array");

					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Order> page = new ArrayList<Order>();
					for (int i = 0; i < order_info_array.length(); i++) {
						Order order = new Order();
						JSONObject json = order_info_array.getJSONObject(i);
						String orderNumber = json.getString("order_number");
						String order_id = json.getString("order_id");
						String orderCreateTime = json.getString("create_time");
						String workImageUrl = json.getString("works_picture");
						String workNowPrice = json.getString("total_price");
						String payPrice = json.getString("payment_price");
						String worksName = json.getString("works_name");
						String userName = json.getString("user_name");
						String userPhone = json.getString("user_phone");
						String serviceTime = json.getString("service_time");
						String serviceAddress = json.getString("service_address");
						String worksDescribe = json.getString("works_description");
						String artificer_name = json.getString("artificer_name");
						String remark = json.getString("remark");
						String artificer_phone = json.getString("artificer_phone");
						String works_id = json.getString("works_id");
						int status_id = json.getInt("status_id");

						JSONArray order_status_info_array = json.getJSONArray("order_status_info_array");
						ArrayList<String> processStateAll = new ArrayList();
						for (int j = 0; j < order_status_info_array.length(); j++) {
							JSONObject statusJson = order_status_info_array.getJSONObject(j);
							processStateAll.add(statusJson.getString("order_status_kind_id"));
						}
						// 状态记录的条数决定订单所处的阶段
						int statesize = processStateAll.size();
						// Sizes 1 to 6 map to a stage; any other size, such as 0 or 7, keeps the
						// paid label set by this default.
						String orderState = statesize == 1 ? "待付款" : "付款成功";

						if (statesize == 2) {
							orderState = "付款成功";
						} else if (statesize == 3) {
							orderState = "技师已确认";
						} else if (statesize == 4) {
							orderState = "技师已出发";
						} else if (statesize == 5) {
							orderState = "技师已到达";
						} else if (statesize == 6) {
							orderState = "完成交易";
						}

						order.setStateSize(statesize);
						order.setOrderId(order_id);
						order.setWorksId(works_id);
						order.setOrderNumber(orderNumber);
						order.setOrderCreateTime(orderCreateTime);
						order.setWorkImageUrl(workImageUrl);
						order.setWorkNowPrice(workNowPrice);
						// Appends "0" to the parsed number's text, e.g. "12" parses to 12.0 and
						// becomes "12.00", and "12.5" becomes "12.50".
						order.setPayPrice(Double.parseDouble(payPrice) + "0");
						order.setWorksName(worksName);
						order.setUserName(userName);
						order.setWorksDescribe(worksDescribe);
						order.setArtificerNumber(artificer_phone);
						order.setArtificerName(artificer_name);
						order.setRemark(remark);
						order.setUserPhone(userPhone);
						order.setServiceTime(serviceTime);
						order.setServiceAddress(serviceAddress);
						// Stores status_id shifted down by one, e.g. status_id 3 becomes 2.
						order.setOrderStateNumber(status_id - 1);
						order.setOrderState(orderState);

						page.add(order);
					}

					final int page_number = data.getInt("page_number");
					// Taking the server's page number makes later footer refreshes count from what
					// was actually returned.
					currentPage = page_number;

					maxPage = data.getInt("page_count");

					// The parsed page is handed over only here, so the list and adapter are
					// touched on the main thread alone.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (orders == null) {
								return;// 界面已关闭
							}
							if (page_number == 1) {
								// 重新加载的第一页换掉列表以免数据重复
								orders.clear();
							}
							orders.addAll(page);
							orderAdapter.setData(orders);
							orderAdapter.notifyDataSetChanged();
							loadDialog.dismiss();

						}
					});
				} else if (result == 2) {
					// result为2,token值过期
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistOrderActivity.this);
						}
					});
				} else if (result == 0) {
					// 没有更多数据了
					loadDialog.dismiss();
					//没有更多数据时的提示！！！！
					if ("没有数据了".equals(message)) {
						// Only this exact message leads to the no-orders toast; other result-0
						// messages show nothing.
						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showShot(context, "还没有人给您下单");

							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderFragment");
		// Every return to the screen reloads from page 1, which replaces whatever pages were
		// loaded before.
		currentPage = 1;
		initData();

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing and nulling orders makes replies that arrive after destruction return early in
		// their main-thread runnable.
		orders.clear();
		orders = null;

	}

}
