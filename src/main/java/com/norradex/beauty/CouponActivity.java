/*
 * Shows the user's usable coupons in a list filled from a POST request. onCreate binds an empty
 * shared list to the adapter. loadData then starts a worker thread running CouponConnection, but
 * only when the network is up. The worker signs the request for the current page, parses the reply
 * into a local page of coupons, and posts back through the handler. On the main thread the page is
 * appended to the shared list and the adapter is notified. Pull-to-refresh gestures only close
 * their indicators after a delay.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.norradex.beauty.adapter.CouponAdapter;
import com.norradex.beauty.entiy.Coupon;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Context context;
	private ListView lv_coupon;
	private ArrayList<Coupon> couponsAll;
	private CouponAdapter couponAdapter;
	private Handler handler;
	private PullToRefreshView mRefreshView;
	/**
	 * Sent as page_number and folded into the signature; it starts at 0 and nothing in this class
	 * changes it.
	 */
	private int currentPage = 0;
	/**
	 * Rewritten by the worker on each request with the signed form of the page string.
	 */
	private String app_sign;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_coupon);
		ManageApplication.getApplication().addActivity(this);
		this.context = this;
		this.handler = new Handler();
		initView();
		// The list exists before loadData starts the worker, so the page the worker posts always
		// has a list to join.
		this.couponsAll = new ArrayList<Coupon>();
		couponAdapter = new CouponAdapter(this);
		couponAdapter.setData(couponsAll);
		lv_coupon.setAdapter(couponAdapter);
		loadData();
	}
	
	private void initView() {
		mRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_coupon);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Coupon");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Coupon");
		MobclickAgent.onPause(this);
	}

	public void onBack(View v) {
		finish();
	}

	public void onFooterRefresh(PullToRefreshView view) {
		// Only hides the footer indicator after 1000 ms; no page is requested, so the list stays
		// as it was.
		mRefreshView.postDelayed(new Runnable() {
			public void run() {
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000L);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// Same as the footer: the header indicator closes after 1000 ms without a new request.
		mRefreshView.postDelayed(new Runnable() {
			public void run() {
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000L);
	}
	
	/**
	 * With no connection only a toast appears and the list stays empty; otherwise the request runs
	 * on a new thread because sendPost returns the reply synchronously.
	 */
	private void loadData() {
		if (ConnectionUtils.isNetworkConnected(this.context)) {
			new Thread(new CouponConnection()).start();
		} else {
			ToastUtils.showShot(this.context, "网络断开，请检查网络");
		}
	}

	class CouponConnection implements Runnable {
		/**
		 * Holds the server's message for the toasts posted below; the posted runnables read it
		 * after run has set it.
		 */
		private String message;

		public void run() {
			String targetUrl = "https://api.example/BeautyApp/API/api_user.php?act=query_coupons_list";
			// The signature input is the same pair sent as a parameter, e.g. page 0 gives
			// "page_number=0" before AddCodeUtils transforms it.
			app_sign = "page_number=" + currentPage;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			// Filled on the worker thread and handed to the main thread only inside the final
			// post, so couponsAll is changed only on the main thread.
			final ArrayList<Coupon> page = new ArrayList<Coupon>();
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// A result of 1 carries data; 2 opens the login screen and closes this one; 0
				// shows the server message; any other code only reaches the refresh below.
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray coupons_info_array = data.getJSONArray("coupons_info_array");
					if (coupons_info_array.length() == 0) {
						message = "还没有优惠券";
					} else {
						for (int i = 0 ; i < coupons_info_array.length() ; i ++) {
							Coupon coupon = new Coupon();
							JSONObject json = coupons_info_array.getJSONObject(i);
							String user_coupons_id = json.getString("user_coupons_id");
							int status_id = json.getInt("status_id");
							String coupons_price = json.getString("coupons_price");
							String effective_date = json.getString("effective_date");
							String expired_date = json.getString("expired_date");
							String coupons_name = json.getString("coupons_name");
							// The validity text joins the two dates with a double dash, as in
							// "A——B".
							String useFullLife = effective_date + "——" + expired_date;
							coupon.setCouponId(user_coupons_id);
							coupon.setCouponName(coupons_name);
							coupon.setCouponUsefulLife(useFullLife);
							coupon.setCouponValue(coupons_price);
							// only usable coupons are listed
							if (status_id == 1) {
								coupon.setUseful(true);
								page.add(coupon);
							}
						}
					}
				} else if (result == 2) {
					startActivity(new Intent(context, LoginOrRegisterActivity.class));
					finish();
					// The toast is posted through the handler because it must be shown on the main
					// thread.
					handler.post(new Runnable() {
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				} else if (result == 0) {
					handler.post(new Runnable() {
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				}
				// This runs after every result code, so the adapter is refreshed on the main
				// thread even when nothing was added. The page joins the shown list only here.
				handler.post(new Runnable() {
					public void run() {
						couponsAll.addAll(page);
						couponAdapter.setData(couponsAll);
						couponAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
