/*
 * Hosts an order screen with two order fragments in a view pager, switched by two tab buttons
 * whose handler records the active tab in index. Tapping the frequent-address text starts a
 * background fetch of the user's saved addresses and builds a chooser dialog at once. When the
 * fetch succeeds, the worker fills addressAll and posts back to the main thread, which shows the
 * dialog and feeds the list to the adapter. Choosing a row passes that address to whichever
 * fragment index names.
 */
package com.norradex.beauty;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.adapter.AddressOrderAdapter;
import com.norradex.beauty.adapter.MyFragmentViewPagerAdapter;
import com.norradex.beauty.entiy.OftenAddress;
import com.norradex.beauty.fragment.GiveHerOrderFragment;
import com.norradex.beauty.fragment.GiveSelfOrderFragment;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.IndexViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAskActivity extends FragmentActivity {

	private TextView tv_give_self, tv_give_her;
	private RelativeLayout rl_give_self, rl_give_her;
	private IndexViewPager vp_order_ask;
	private GiveSelfOrderFragment giveSelfFragment;
	private GiveHerOrderFragment giveHerFragment;

	private AlertDialog alertDialog;
	private Context context;
	// 地址适配器
	private AddressOrderAdapter addressAdapter;
	private ArrayList<OftenAddress> addressAll;
	private Handler handler;
	/**
	 * Which fragment receives a chosen address: 0 for giveSelfFragment, 1 for giveHerFragment.
	 * Only onChange changes it, and it starts at 0, matching the pager's first page.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_order_ask);
		context = this;

		handler = new Handler();
		ManageApplication.getApplication().addActivity(this);
		// 添加地址的适配器
		addressAdapter = new AddressOrderAdapter(context);
		addressAll = new ArrayList<OftenAddress>();
		ManageApplication.getApplication().addActivity(this);
		TextView tv_often_address = (TextView) findViewById(R.id.tv_often_address_address);
		tv_give_self = (TextView) findViewById(R.id.tv_give_self);
		tv_give_her = (TextView) findViewById(R.id.tv_give_her);
		rl_give_self = (RelativeLayout) findViewById(R.id.rl_give_self);
		rl_give_her = (RelativeLayout) findViewById(R.id.rl_give_her);
		vp_order_ask = (IndexViewPager) findViewById(R.id.vp_order_ask);
		// 直接初始化vp
		giveSelfFragment = new GiveSelfOrderFragment();
		giveHerFragment = new GiveHerOrderFragment();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(giveSelfFragment);
		fragments.add(giveHerFragment);

		// Fragment order here fixes page numbers: page 0 is giveSelfFragment and page 1 is
		// giveHerFragment, which onChange and index both rely on.
		MyFragmentViewPagerAdapter pagerAdapter = new MyFragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		vp_order_ask.setAdapter(pagerAdapter);
		tv_often_address.setOnClickListener(new View.OnClickListener() {

			private ListView lv_often_address;

			@Override
			public void onClick(View v) {

				// 判断有无网络
				if (ConnectionUtils.isNetworkConnected(context)) {
					// The fetch starts before the dialog is built, but the result is posted to the
					// main thread and cannot run until this onClick returns, so alertDialog is
					// already assigned when it is shown. Without a network the dialog is still
					// built but never shown.
					new Thread(new OfftenAddressConnection()).start();

				} else {
					ToastUtils.showShotNoInet(context);
				}

				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_choose_address, null);
				LinearLayout ll_cancle_two = (LinearLayout) view
						.findViewById(R.id.ll_cancle_two);
				lv_often_address = (ListView) view
						.findViewById(R.id.lv_often_address_order);
				// The adapter is shared across taps, so each new dialog shows whatever data the
				// last successful fetch gave it.
				lv_often_address.setAdapter(addressAdapter);
				alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setView(view, 0, 0, 0, 0);

				ll_cancle_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				lv_often_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {

						// position indexes addressAll directly, which holds because the adapter
						// was given that same list in the posted runnable.
						if (index == 0) {
							giveSelfFragment.setAddress(addressAll.get(position));
						} else if (index == 1) {
							giveHerFragment.setAddress(addressAll.get(position));

						}

						alertDialog.dismiss();

					}
				});

			}
		});

	}

	/**
	 * Click handler bound by id; only the back control acts, finishing the activity.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_order_ask_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Resets both tabs to the unselected look, then highlights the tapped one and moves the pager.
	 * An id other than the two tabs leaves both tabs white and index unchanged.
	 */
	public void onChange(View v) {
		rl_give_self.setBackgroundResource(R.drawable.button_white);
		rl_give_her.setBackgroundResource(R.drawable.button_white);
		tv_give_self.setTextColor(Color.parseColor("#888888"));
		tv_give_her.setTextColor(Color.parseColor("#888888"));
		switch (v.getId()) {
		case R.id.rl_give_self:
			rl_give_self.setBackgroundResource(R.drawable.button_grey);
			tv_give_self.setTextColor(Color.WHITE);
			vp_order_ask.setCurrentItem(0);
			index = 0;
			break;
		case R.id.rl_give_her:
			rl_give_her.setBackgroundResource(R.drawable.button_grey);
			tv_give_her.setTextColor(Color.WHITE);
			vp_order_ask.setCurrentItem(1);
			index = 1;
			break;
		default:
			break;
		}

	}

	/**
	 * 连接网络
	 */
	class OfftenAddressConnection implements Runnable {

		@Override
		public void run() {
			// Cleared first so repeated taps refill the list instead of appending duplicates.
			addressAll.clear();
			String targetUrl = "https://beautyshop.example/App/API/api_user.php?act=query_user_address_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			JSONObject jsonObject = ConnectionUtils
					.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);

			try {
				String message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Result 1 with the fixed no-data message gives a toast; result 1 otherwise fills
				// the list; result 2 sends the user to login; any other result does nothing, so no
				// dialog appears.
				if (result == 1) {
					if (!"没有任何地址数据".equals(message)) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray address_info_array = data
								.getJSONArray("address_info_array");
						for (int i = 0; i < address_info_array.length(); i++) {
							JSONObject json = address_info_array
									.getJSONObject(i);
							OftenAddress oftenAddress = new OftenAddress();
							String address_main = json
									.getString("address_main");
							String address_detail = json
									.getString("address_detail");
							oftenAddress.setMainAddress(address_main);
							oftenAddress.setSecondaryAddress(address_detail);
							// Joined with no separator, so main "X" and detail "Y" give "XY".
							oftenAddress
									.setAddressContent(address_main
											+ address_detail);
							oftenAddress.setAddressId(json
									.getString("user_address_id"));
							int is_default = json.getInt("is_default");
							// Only 1 and 0 set the default flag; any other value leaves the flag
							// as the new object holds it.
							if (is_default == 1) {
								oftenAddress.setDefalt(true);
							} else if (is_default == 0) {
								oftenAddress.setDefalt(false);
							}
							addressAll.add(oftenAddress);

						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Skips showing the dialog when the user has left the screen
								// before the response arrived.
								if (isFinishing()) {// 页面已关闭, 不再弹出
									return;
								}
								alertDialog.show();
								// Data is handed to the adapter after the dialog is shown;
								// notifyDataSetChanged then redraws the list with the new entries.
								addressAdapter.setData(addressAll);
								addressAdapter.notifyDataSetChanged();

							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showShot(context, "还没有添加常用地址");
							}
						});
					}

				} else if (result == 2) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 跳转到登录界面
							GoToLoginUtils.gotoLogin(OrderAskActivity.this);
						}
					});
				}
			} catch (JSONException e) {
				System.out.println("解析出错" + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent; the two calls are
		// paired to the activity lifecycle.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
