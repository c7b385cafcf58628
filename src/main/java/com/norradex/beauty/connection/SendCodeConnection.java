/*
 * Asks the server to text a verification code to a phone number, as a Runnable meant for a worker
 * thread. Its Handler, made in the constructor, carries the result back to the UI thread. On
 * result 1 it disables the given button and counts down 60 seconds on it. phoneIsOk is a static
 * check that callers use before building an instance.
 */
package com.norradex.beauty.connection;

import android.app.Activity;
import android.os.Handler;
import android.widget.Button;

import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发送短信验证码: type "1"为注册, "2"为修改密码; 发送成功后获取按钮60秒内不能再点
 */
public class SendCodeConnection implements Runnable {
	private Activity activity;
	/**
	 * Created in the constructor, so the constructor has to run on a thread with a Looper,
	 * normally the UI thread, for the posts below to touch the button.
	 */
	private Handler handler;
	private Button bt_getCode;
	private String phone_number;
	private String type;
	private String message;
	/**
	 * Counts down once per second on the UI thread; it starts at 60 and the button is re-enabled
	 * at 0.
	 */
	private int second;		//重新获取验证码的倒计时

	public SendCodeConnection(Activity activity, Button bt_getCode, String phone_number, String type) {
		this.activity = activity;
		this.bt_getCode = bt_getCode;
		this.phone_number = phone_number;
		this.type = type;
		handler = new Handler();
	}

	/**
	 * 手机号码正则表达式
	 */
	public static boolean phoneIsOk(String mobiles) {
		// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more digits.
		// For example 13812345678 passes, while 16812345678 and 1381234567 (10 digits) fail.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void run() {
		String targetUrl = "https://app.example/BeautyApp/API/api_user.php?act=action_user_send_code";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
		params.add(new BasicNameValuePair("phone_number", phone_number));
		params.add(new BasicNameValuePair("type", type));
		// The type value is sent as given, so the caller picks the purpose of the code.
		JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
		try {
			message = jsonObject.getString("message");
			final int result = jsonObject.getInt("result");
			// Only the UI work is posted to the main thread; the network call and parsing stay on
			// the worker.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The countdown starts only when the code was sent; the server message is
					// shown in every case.
					if (result == 1) {
						startCountDown();
					}
					ToastUtils.showShot(activity, message);
				}
			});
		} catch (Exception e) {
			System.out.println("解析出错:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void startCountDown() {
		// The first tick runs at once and shows 60, then one tick runs per second. After 60 ticks,
		// second reaches 0 and the button returns to its default text and becomes enabled again.
		second = 60;
		bt_getCode.setEnabled(false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (second > 0) {
					bt_getCode.setText(second + "秒后重发");
					second--;
					// The runnable reposts itself, so removing it means clearing this handler's
					// callbacks.
					handler.postDelayed(this, 1000);
				} else {
					bt_getCode.setText("获取验证码");
					bt_getCode.setEnabled(true);
				}
			}
		});
	}
}
