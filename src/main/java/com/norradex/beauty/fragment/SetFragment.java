/*
 * Builds the settings screen, where every row and button shares one click handler that either
 * starts another activity or pops a small custom dialog. The call dialog opens the phone dialer
 * for serviceNumber, and the exit dialog starts a background logout request. That request runs off
 * the main thread and uses the handler created in onCreateView to show the server's message as a
 * toast on the main thread. It finishes the host activity when the server reports success.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norradex.beauty.AboutUsActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.ServiceCenterActivity;
import com.norradex.beauty.SpecialNoteActivity;
import com.norradex.beauty.UpdatePassWordActivity;
import com.norradex.beauty.VipActivity;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SetFragment extends Fragment implements OnClickListener {
	private Activity activity;
	/**
	 * Set each time the exit dialog opens; its button listeners dismiss whichever dialog this
	 * field holds at that moment.
	 */
	private AlertDialog exitDialog;
	private Handler handler;
	private LayoutInflater inflater;
	private View setView;
	private String serviceNumber = "02100000000";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setView = inflater.inflate(R.layout.norradex_set, null);

		// Created on the thread running onCreateView, which is the main thread, so runnables that
		// ExitConnection posts run there.
		handler = new Handler();

		initView();
		return setView;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetFragment");
	}

	private void initView() {
		RelativeLayout rl_about_us = (RelativeLayout) setView
				.findViewById(R.id.rl_about_us);
		RelativeLayout rl_update_password_set = (RelativeLayout) setView
				.findViewById(R.id.rl_update_password_set);
		RelativeLayout rl_service_center = (RelativeLayout) setView
				.findViewById(R.id.rl_service_center);
		RelativeLayout rl_special_explain = (RelativeLayout) setView
				.findViewById(R.id.rl_special_explain);
		RelativeLayout rl_vip = (RelativeLayout) setView
				.findViewById(R.id.rl_vip);
		rl_vip.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_update_password_set.setOnClickListener(this);
		rl_service_center.setOnClickListener(this);
		rl_special_explain.setOnClickListener(this);

		Button bt_set_call = (Button) setView.findViewById(R.id.bt_set_call);
		Button bt_exit = (Button) setView.findViewById(R.id.bt_exit);
		bt_set_call.setOnClickListener(this);
		bt_exit.setOnClickListener(this);

		// Kept for inflating the dialog layouts later in onClick. It is taken from the attached
		// activity, not from the inflater passed to onCreateView.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关于我们
		case R.id.rl_about_us:
			startActivity(new Intent(activity, AboutUsActivity.class));
			break;
		case R.id.rl_vip:
			startActivity(new Intent(activity, VipActivity.class));
			break;
		// 修改密码
		case R.id.rl_update_password_set:
			Intent intent = new Intent(activity, UpdatePassWordActivity.class);
			startActivity(intent);
			break;
		// 服务中心
		case R.id.rl_service_center:
			startActivity(new Intent(activity, ServiceCenterActivity.class));
			break;
		// 特别申明
		case R.id.rl_special_explain:
			startActivity(new Intent(activity, SpecialNoteActivity.class));
			break;
		// 联系我们
		case R.id.bt_set_call:
			// A fresh dialog view is inflated on every tap, so each dialog gets its own buttons
			// and listeners.
			View linkView = inflater.inflate(R.layout.dialog_link_us, null);
			Button bt_sure = (Button) linkView
					.findViewById(R.id.bt_sure_link_us);
			Button bt_cancel = (Button) linkView
					.findViewById(R.id.bt_cancel_linkus);

			final AlertDialog alertDialog = popDialog(linkView);

			bt_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel://" + serviceNumber));
					startActivity(intent);
					alertDialog.dismiss();
				}
			});

			bt_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			break;
		// 退出登录
		case R.id.bt_exit:
			View exitView = inflater.inflate(R.layout.dialog_exit, null);
			Button sure = (Button) exitView.findViewById(R.id.bt_sure_exit);
			Button cancel = (Button) exitView.findViewById(R.id.bt_cancel_exit);
			exitDialog = popDialog(exitView);
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// exit() returns as soon as it has started the thread, so the dialog is
					// dismissed before the logout reply arrives.
					exit();
					exitDialog.dismiss();
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});

			break;
		}
	}

	/**
	 * Creates the dialog with the given view and no padding around it, shows it at once and
	 * returns it, so the caller can dismiss it from its button listeners.
	 */
	private AlertDialog popDialog(View view) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
		return alertDialog;
	}

	private void exit() {
		new Thread(new ExitConnection()).start();
	}

	class ExitConnection implements Runnable {

		@Override
		public void run() {
			// Posts the current access token to the logout endpoint from this worker thread,
			// because the network call blocks.
			String targetUrl = "https://server.example/App/API/api_user.php?act=action_user_logout";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));// 访问令牌
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);
			try {
				final String message = jsonObject.getString("message");// 返回的提示信息

				int result = jsonObject.getInt("result");

				// Only a result of 1 finishes the host activity; any other value just shows the
				// message. A missing key or a null response throws, the catch prints the error,
				// and no toast is shown.
				if (result == 1) {
					activity.finish();
				}

				// Toasts must be shown on the main thread, so the toast is posted through the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});

			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}

	}
}
