/*
 * Collects a region and a detailed address, checks that both are non-empty, and posts them with
 * the saved access token on a background thread. The reply is handled back on the main thread
 * through the Handler made in onCreate. Result 1 shows the message, flags OftenAddressActivity to
 * reload its list and closes this page. Result 2 sends the user to login, and any other result
 * only shows the server message.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能：添加常用地址, 添加成功后返回常用地址列表并刷新
 */
public class AddOftenAddressActivity extends Activity {
	/**
	 * Kept as the context for toasts and login redirects raised from the inner runnables.
	 */
	private Activity activity;
	/**
	 * Created on the main thread in onCreate, so runnables posted to it from the worker thread run
	 * on the UI thread.
	 */
	private Handler handler;
	private EditText et_location_address_add, et_address_detail_add;
	/**
	 * Both address fields are filled on the main thread just before the worker starts, and
	 * AddAddressConnection reads them instead of touching the EditTexts.
	 */
	private String address_main;		//所在地区
	private String address_detail;		//详细地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_often_address_add);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		handler = new Handler();
		et_location_address_add = (EditText) findViewById(R.id.et_location_address_add);
		et_address_detail_add = (EditText) findViewById(R.id.et_address_detail_add);
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 确认添加
	 * @param v 点击的控件
	 */
	public void addAddressSure(View v) {
		// The checks run in order, and only the first empty field's message is shown; nothing is
		// sent until both fields hold text.
		if (TextUtils.isEmpty(et_location_address_add.getText())) {
			ToastUtils.showShot(activity, "物理地址不能为空");
		} else if (TextUtils.isEmpty(et_address_detail_add.getText())) {
			ToastUtils.showShot(activity, "详细地址不能为空");
		} else {
			// The text is copied here, on the main thread, because the worker thread must not read
			// views.
			address_main = ToastUtils.getText(et_location_address_add);
			address_detail = ToastUtils.getText(et_address_detail_add);
			if (ConnectionUtils.isNetworkConnected(activity)) {
				new Thread(new AddAddressConnection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		}
	}

	/**
	 * Runs off the main thread. If the reply lacks message or result, getString or getInt throws
	 * and the catch only logs it, so no toast appears and the page stays open.
	 */
	class AddAddressConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://api.example/App/API/api_user.php?act=action_user_add_address";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("address_main", address_main));
			params.add(new BasicNameValuePair("address_detail", address_detail));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				// Declared final so the runnable posted below can read it.
				final int result = jsonObject.getInt("result");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == 1) {
							ToastUtils.showShot(activity, message);
							// Set before finish(), so the flag is already true when the page
							// underneath resumes.
							OftenAddressActivity.reloadOnResume = true;		//返回列表时重新加载
							finish();
						} else if (result == 2) {
							// This page stays open while GoToLoginUtils.gotoLogin takes over.
							GoToLoginUtils.gotoLogin(activity);
						} else {
							ToastUtils.showShot(activity, message);
						}
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddOftenAddress");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddOftenAddress");
		MobclickAgent.onPause(this);
	}
}
