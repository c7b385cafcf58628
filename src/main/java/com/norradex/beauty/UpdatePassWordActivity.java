/*
 * Runs the forgot-password screen, where the user enters a phone number, an SMS code and a new
 * password. doClick routes taps by view id. The code button starts a SendCodeConnection on a
 * worker thread. The confirm button copies the three inputs into fields and starts
 * UpdatePasswordConnection, which posts the server's message back through the shared handler. The
 * activity closes only when the server answers with result 1.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norradex.beauty.connection.SendCodeConnection;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改密码(忘记密码): 手机号, 短信验证码, 新密码
 */
public class UpdatePassWordActivity extends Activity {

	/**
	 * Kept so the inner runnable and the toast helpers can reach the Activity from any thread.
	 */
	private Activity activity;
	/**
	 * Created in onCreate on the main thread, so runnables posted from UpdatePasswordConnection
	 * run on the UI thread.
	 */
	private Handler handler;
	private EditText et_number_update, et_password_update, et_identify_code_update;
	private Button bt_getCode_Update;
	/**
	 * These three fields are written on the UI thread just before the worker thread starts, and
	 * that worker is their only reader.
	 */
	private String phone_number;		//手机号码
	private String passwd;				//新密码
	private String identify_code;		//验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_update_password);
		// Adds this screen to ManageApplication's activity registry.
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		handler = new Handler();
		et_number_update = (EditText) findViewById(R.id.et_number_update);
		et_password_update = (EditText) findViewById(R.id.et_password_update);
		et_identify_code_update = (EditText) findViewById(R.id.et_identify_code_update);
		bt_getCode_Update = (Button) findViewById(R.id.bt_getCode_Update);
	}

	/**
	 * 所有控件的点击事件
	 * @param v 点击的控件
	 */
	public void doClick(View v) {
		// The ids cover the back button, the get-code button and the confirm row; any other id
		// does nothing.
		switch (v.getId()) {
		case R.id.fl_update_pw_back:		//返回
			finish();
			break;
		case R.id.bt_getCode_Update:		//获取验证码
			if (TextUtils.isEmpty(et_number_update.getText())) {
				ToastUtils.showShot(activity, "手机号码不能为空");
			} else if (!SendCodeConnection.phoneIsOk(ToastUtils.getText(et_number_update))) {
				ToastUtils.showShot(activity, "请输入正确的手机号码");
			} else if (ConnectionUtils.isNetworkConnected(activity)) {
				phone_number = ToastUtils.getText(et_number_update);
				// SendCodeConnection is built here on the UI thread, so its own Handler binds to
				// the main looper and its countdown can update the button; "2" is the
				// reset-password type in that class.
				new Thread(new SendCodeConnection(activity, bt_getCode_Update, phone_number, "2")).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
			break;
		case R.id.ll_update_password:		//确认修改
			if (TextUtils.isEmpty(et_number_update.getText())) {
				ToastUtils.showShot(activity, "手机号码不能为空");
			} else if (TextUtils.isEmpty(et_password_update.getText())) {
				ToastUtils.showShot(activity, "密码不能为空");
			} else if (TextUtils.isEmpty(et_identify_code_update.getText())) {
				ToastUtils.showShot(activity, "验证码不能为空");
			} else {
				// The inputs are copied before the thread starts, so edits made after the tap do
				// not change what is sent.
				phone_number = ToastUtils.getText(et_number_update);
				passwd = ToastUtils.getText(et_password_update);
				identify_code = ToastUtils.getText(et_identify_code_update);
				if (ConnectionUtils.isNetworkConnected(activity)) {
					new Thread(new UpdatePasswordConnection()).start();
				} else {
					ToastUtils.showShotNoInet(activity);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	class UpdatePasswordConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			// Posts the token, phone number, code and new password to the reset endpoint.
			String targetUrl = "https://app.example/BeautyApp/API/api_user.php?act=action_user_reset_password";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("phone_number", phone_number));
			params.add(new BasicNameValuePair("identify_code", identify_code));
			params.add(new BasicNameValuePair("passwd", passwd));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// If "message" or "result" is missing, a JSONException goes to the catch below, so
				// the user sees no toast at all.
				message = jsonObject.getString("message");
				final int result = jsonObject.getInt("result");
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
						// The server's message is shown either way, but the screen closes only on
						// result 1; on any other result the inputs stay filled for another try.
						if (result == 1) {
							finish();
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
		MobclickAgent.onPageStart("UpdatePassWord");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdatePassWord");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes runnables still queued on this activity's handler, so a result already posted
		// but not yet run will not toast or finish after destroy.
		handler.removeCallbacksAndMessages(null);		//停止倒计时
	}
}
