/*
 * Shows the user's orders in a paged list with pull to refresh. initData or the header pull loads
 * page 1, and the footer pull loads the next page while currentPage < maxPage. Each load signs the
 * page number and starts OrderConnection on a worker thread. That thread parses the orders and
 * posts them to the UI thread, where page 1 replaces the list and later pages append to it.
 * Tapping a finished, unrated order opens the comment screen, and the list reloads on return.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norradex.beauty.PublishCommentActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.adapter.OrderAdapter;
import com.norradex.beauty.entiy.Order;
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
import org.json.JSONObject;

/**
 * 我的订单: 订单列表, 完成交易的订单可以评价
 */
public class OrderFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private View orderView;
	private Activity activity;
	private PullToRefreshView mRefreshView;
	/**
	 * The same list is handed to the adapter, so a change to it shows after notifyDataSetChanged;
	 * it is changed only inside runnables posted to the UI thread.
	 */
	private ArrayList<Order> orders;
	private OrderAdapter orderAdapter;
	private Handler handler;
	private LoadDialog loadDialog;
	/**
	 * Set on the UI thread just before the request thread starts, which reads it; a second load
	 * started at once would overwrite it.
	 */
	private String app_sign;
	/**
	 * Both page counters are overwritten from the response on the worker thread, so the footer
	 * check uses the page numbers the server reports.
	 */
	private int currentPage = 1;
	private int maxPage = 1;
	/**
	 * Set when the comment screen opens, so the next onResume reloads page 1 and shows the new
	 * comment status.
	 */
	private boolean isComment = false;		//去评价后返回时刷新列表
	/**
	 * Indexed by status id minus one; for example, status_id 6 maps to index 5, "完成交易".
	 */
	private String[] states = { "待付款", "付款成功", "技师已确认", "技师已出发", "技师已到达", "完成交易" };

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		orders = new ArrayList<Order>();
		orderView = inflater.inflate(R.layout.norradex_order, null);
		initView();
		return orderView;
	}

	private void initView() {
		// 订单页在MainActivity里, 没有返回
		orderView.findViewById(R.id.fl_order_back).setVisibility(View.GONE);
		mRefreshView = (PullToRefreshView) orderView.findViewById(R.id.refreshView);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		ListView lv = (ListView) orderView.findViewById(R.id.lv);
		orderAdapter = new OrderAdapter(activity);
		lv.setAdapter(orderAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap position indexes the fragment's own list, which the adapter shows, so
				// the two stay in step.
				Order order = orders.get(position);
				// Only orders with state number 5 (status_id 6) react to a tap; taps on any other
				// state do nothing.
				if (order.getOrderStateNumber() == 5) {		//完成交易才能评价
					if (order.isCommented()) {
						ToastUtils.showShot(activity, "该订单已评价");
					} else {
						isComment = true;
						Intent intent = new Intent(activity, PublishCommentActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 加载第一页订单(MainActivity切换到订单页时调用)
	 */
	public void initData() {
		// Does nothing until onCreateView has built the view, so an early call before the tab is
		// shown is ignored.
		if (orderView == null) {
			return;
		}
		currentPage = 1;
		getOrderList();
	}

	private void getOrderList() {
		if (ConnectionUtils.isNetworkConnected(activity)) {
			// A new dialog is made for each request; each response branch below dismisses it.
			loadDialog = new LoadDialog(activity);
			app_sign = "page_number=" + currentPage;
			// The signature covers only the page_number pair.
			app_sign = AddCodeUtils.addCode(app_sign);
			// The page is passed in the constructor, so the response handler can tell a first-page
			// replace from a later-page append.
			new Thread(new OrderConnection(currentPage)).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, with currentPage 2 and maxPage 3, page 3 is requested; at 3 of 3 a
				// toast says there is no more.
				if (currentPage < maxPage) {
					currentPage++;
					getOrderList();
				} else {
					ToastUtils.showShot(activity, "没有更多啦");
				}
				// The footer is marked complete once the request starts, not when its data
				// arrives.
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A header pull always reloads from page 1, replacing the current list.
				initData();
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	class OrderConnection implements Runnable {
		private String message;
		private int page;		//请求的页码, 第1页时替换列表, 其后追加

		OrderConnection(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			String targetUrl = "https://shop.example/BeautyApp/API/api_order.php?act=query_user_order_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", page + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray order_info_array = data.getJSONArray("order_info_array");
					// Orders are collected into a local list off the UI thread and merged into the
					// shown list only inside the posted runnable.
					final ArrayList<Order> pageOrders = new ArrayList<Order>();
					for (int i = 0; i < order_info_array.length(); i++) {
						JSONObject json = order_info_array.getJSONObject(i);
						Order order = new Order();
						int status_id = json.getInt("status_id");
						int order_kind_id = json.getInt("order_kind_id");
						order.setOrderId(json.getString("order_id"));
						order.setOrderNumber(json.getString("order_number"));
						order.setOrderCreateTime(json.getString("create_time"));
						order.setOrderKindId(order_kind_id);
						order.setWorksId(json.getString("works_id"));
						order.setWorkImageUrl(json.getString("works_picture"));
						order.setWorkNowPrice(json.getString("total_price"));
						order.setPayPrice(json.getString("payment_price"));
						order.setUserName(json.getString("user_name"));
						order.setUserPhone(json.getString("user_phone"));
						order.setServiceTime(json.getString("service_time"));
						order.setServiceAddress(json.getString("service_address"));
						order.setRemark(json.getString("remark"));
						order.setArtificerId(json.getString("user_artificer_id"));
						order.setArtificerName(json.getString("artificer_name"));
						order.setArtificerNumber(json.getString("artificer_phone"));
						// Leather-care orders (kind 5) have no work, so a fixed name is used and
						// the remark serves as the description.
						if (order_kind_id == 5) {		//皮具护理没有作品, 备注里是服务类型
							order.setWorksName("皮具护理");
							order.setWorksDescribe(json.getString("remark"));
						} else {
							order.setWorksName(json.getString("works_name"));
							order.setWorksDescribe(json.getString("works_description"));
						}
						order.setStateSize(json.getJSONArray("order_status_info_array").length());
						// The state number is stored even when status_id is outside 1 to 6; in
						// that case orderState stays null.
						order.setOrderStateNumber(status_id - 1);
						if (status_id >= 1 && status_id <= states.length) {
							order.setOrderState(states[status_id - 1]);
						}
						order.setCommented(json.getInt("comment_status_id") == 1);
						pageOrders.add(order);
					}
					// The server's page values replace the local counters, so a response for
					// another page resets the paging.
					currentPage = data.getInt("page_number");
					maxPage = data.getInt("page_count");
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Page 1 clears the list first, so a refresh does not stack
							// duplicates; later pages append.
							if (page == 1) {
								orders.clear();
							}
							orders.addAll(pageOrders);
							orderAdapter.setData(orders);
							orderAdapter.notifyDataSetChanged();
							loadDialog.dismiss();
						}
					});
				} else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadDialog.dismiss();
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadDialog.dismiss();
							// On page 1 this exact server message clears the list and says there
							// are no orders; on later pages it is silent, and any other message is
							// shown as a toast.
							if ("没有数据了".equals(message)) {
								if (page == 1) {
									orders.clear();
									orderAdapter.setData(orders);
									orderAdapter.notifyDataSetChanged();
									ToastUtils.showShot(activity, "您还没有订单");
								}
							} else {
								ToastUtils.showShot(activity, message);
							}
						}
					});
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
				// On a parse failure, including a missing key, the dialog is still dismissed, so
				// the spinner does not hang; the list is left unchanged and no toast is shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderFragment");
		// The flag is cleared before reloading, so only the first resume after opening the comment
		// screen triggers a refresh.
		if (isComment) {		//评价后刷新
			isComment = false;
			initData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderFragment");
	}
}
