/*
 * Posts a coupon claim for the given coupon id and reports the outcome to the user. run() does
 * network work and reaches the UI only through runOnUiThread, so it is meant to run on a worker
 * thread. It sends the access token, the coupon id and a signature built from the key-value
 * string, then reads the JSON reply. Result 1 shows a toast, and result 2 opens the login flow.
 * Any parse failure is only logged, including a null reply, which throws inside the try.
 */
package com.norradex.beauty.connection;

import android.app.Activity;

import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ConstantUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获得分享优惠券或者评论优惠券:传对应的值coupons_id 分享：3，评论：2
 */
public class AddCouponConnection implements Runnable {

	private Activity activity;
	private String coupons_id;
	/**
	 * Set on the worker thread before the toast Runnable is posted, then read by that Runnable on
	 * the UI thread.
	 */
	private String message;

	public AddCouponConnection(Activity activity, String coupons_id) {
		this.activity = activity;
		this.coupons_id = coupons_id;
	}

	public void run() {
		String targetUrl = "https://app-server.example/NorraDexApp/API/api_user.php?act=action_user_add_coupons";
		// 定义上传的键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 进行AppSign前的建值对儿排序
		String app_sign = "coupons_id=" + coupons_id;
		// 进行AppSign校验位添加
		app_sign = AddCodeUtils.addCode(app_sign);

		// 定义上传的键值对
		params.add(new BasicNameValuePair("access_token",
				ConnectionUtils.access_token));
		params.add(new BasicNameValuePair("coupons_id", coupons_id));
		// The signature string covers only coupons_id; access_token is sent unsigned.
		params.add(new BasicNameValuePair("app_sign", app_sign));

		JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
		System.out.println("返回数据：" + jsonObject);

		try {
			message = jsonObject.getString("message");
			int result = jsonObject.getInt("result");
			if (result == 1) {
				// For any id other than the two constants, the server's own message is kept for
				// the toast.
				if (ConstantUtils.SHARE_COUPON.equals(coupons_id)) {
					message = "获得分享优惠券";
				}else if (ConstantUtils.COMMENT_COUPON.equals(coupons_id)) {
					message = "获得评论优惠券";
				}
				// 进入更新UI的方法
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
			} else if (result == 2) {
				// Result codes other than 1 and 2 give no visible feedback.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						GoToLoginUtils.gotoLogin(activity);
					}
				});
			}
		} catch (Exception e) {
			System.out.println("解析出错:" + e.getMessage());
			e.printStackTrace();
		}
	}
}
