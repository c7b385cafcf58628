/*
 * Uploads the current latitude and longitude and tells the user the result once. The Handler is
 * created in the constructor and is bound to the constructing thread's Looper, so the instance
 * must be built on the UI thread while run() executes elsewhere. On result 2, a post opens the
 * login screen and finishes the activity before the toast post is queued.
 */
package com.norradex.beauty.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.norradex.beauty.LoginOrRegisterActivity;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传地址接口
 * 
 */
public class UpLoadAddressConnection implements Runnable {

	private Activity context;
	private String message;
	private Handler handler;
	/**
	 * Shared by all instances and never reset here, so after the first toast every later upload
	 * stays silent.
	 */
	public static int count = 0;

	public UpLoadAddressConnection(Activity context) {
		this.context = context;
		handler = new Handler();
	}

	public void run() {
		String targetUrl = "https://app-server.example/NorraDexApp/API/api_user.php?act=action_user_upload_location";
		// 定义上传的键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 地址
		String location_now = LocationUtils.latitude + "," + LocationUtils.longitude;

		// 定义上传的键值对
		params.add(new BasicNameValuePair("access_token",
				ConnectionUtils.access_token));
		params.add(new BasicNameValuePair("location_now", location_now));

		JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
		System.out.println("返回数据：" + jsonObject);

		try {
			message = jsonObject.getString("message");
			int result = jsonObject.getInt("result");
			if (result == 1) {
				message = "定位成功";
			} else if (result == 2) {
				message = "异地登陆,请重新登陆";
				// 进入更新UI的方法
				handler.post(new Runnable() {
					public void run() {
						context.startActivity(new Intent(context,
								LoginOrRegisterActivity.class));
						context.finish();
					}
				});
			}
			// 进入更新UI的方法
			handler.post(new Runnable() {
				public void run() {
					if (count == 0) {
						ToastUtils.showShot(context, message);
					}
					count++;
				}
			});
		} catch (Exception e) {
			System.out.println("解析出错:" + e.getMessage());
			e.printStackTrace();
		}
	}

}
