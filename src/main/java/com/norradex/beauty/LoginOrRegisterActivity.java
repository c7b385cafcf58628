/*
 * One screen serves both login and registration, switched by changeState. The main button calls
 * login or register according to isLogin; each validates input on the main thread, copies it into
 * fields, then starts LoginConnection on a worker thread, which posts to the matching endpoint. On
 * result 1, saveUserAndGo stores the token in ConnectionUtils and the profile in the UserInfo
 * singleton, then, on the main thread, opens the artist client or the main page and closes this
 * one. getCode sends a verification-code request through SendCodeConnection and hands it the code
 * button.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.artist.activity.ArtistClientActivity;
import com.norradex.beauty.connection.SendCodeConnection;
import com.norradex.beauty.manage.UserInfo;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录和注册页面: 登录成功后普通用户进入主页面, 技师进入技师端
 */
public class LoginOrRegisterActivity extends Activity {

	private Activity activity;
	private Handler handler;
	private TextView tv_loginAndRegister_title, tv_login_login, tv_register_register, tv_loginAndRegister;
	private EditText et_number, et_password, et_identify_code, et_number_recommend;
	private RelativeLayout rl_forget_password;
	private LinearLayout ll_getcode_recommend;
	private Button bt_getCode;
	/**
	 * Chooses which request the main button sends and whether the code and referrer go with it.
	 * Only changeState writes this field.
	 */
	private boolean isLogin = true;			//true为登录，false为注册
	/**
	 * These four fields are filled on the main thread before a worker starts, and LoginConnection
	 * reads them from its own thread.
	 */
	private String phone_number;			//手机号码
	private String passwd;					//密码
	private String identify_code;			//验证码
	private String recommend_phone_number;	//推荐人手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_login);
		activity = this;
		handler = new Handler();
		initView();
		// Runs after initView because it touches the views found there. The page always opens in
		// login mode, whatever the layout's initial state is.
		changeState(true);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_loginAndRegister_title = (TextView) findViewById(R.id.tv_loginAndRegister_title);
		tv_login_login = (TextView) findViewById(R.id.tv_login_login);
		tv_register_register = (TextView) findViewById(R.id.tv_register_register);
		tv_loginAndRegister = (TextView) findViewById(R.id.tv_loginAndRegister);
		et_number = (EditText) findViewById(R.id.et_number);
		et_password = (EditText) findViewById(R.id.et_password);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		et_number_recommend = (EditText) findViewById(R.id.et_number_recommend);
		rl_forget_password = (RelativeLayout) findViewById(R.id.rl_forget_password);
		ll_getcode_recommend = (LinearLayout) findViewById(R.id.ll_getcode_recommend);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
	}

	/**
	 * 所有控件的点击事件
	 * @param v 点击的控件
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login_state:			//切换到登录
			changeState(true);
			break;
		case R.id.rl_register_state:		//切换到注册
			changeState(false);
			break;
		case R.id.rl_forget_password:		//忘记密码
			startActivity(new Intent(activity, UpdatePassWordActivity.class));
			break;
		case R.id.bt_getCode:				//获取验证码
			getCode();
			break;
		case R.id.ll_loginOrRegister2:		//登录或注册
			if (isLogin) {
				login();
			} else {
				register();
			}
			break;
		case R.id.ll_register_to_worker:	//申请成为技师
			startActivity(new Intent(activity, RegisterToActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 切换登录和注册
	 * @param login true为登录
	 */
	private void changeState(boolean login) {
		isLogin = login;
		// The active tab gets the highlight color and the other tab the gray, so exactly one tab
		// looks selected.
		tv_login_login.setTextColor(Color.parseColor(login ? "#b891c6" : "#888888"));
		tv_register_register.setTextColor(Color.parseColor(login ? "#888888" : "#b891c6"));
		tv_loginAndRegister_title.setText(login ? "登录" : "注册");
		tv_loginAndRegister.setText(login ? "登录" : "注册");
		// Login shows the forget-password row and hides the code and referrer row; register does
		// the reverse.
		rl_forget_password.setVisibility(login ? View.VISIBLE : View.GONE);
		ll_getcode_recommend.setVisibility(login ? View.GONE : View.VISIBLE);
	}

	private void login() {
		// Login only checks for empty fields. The phone format is checked only by register and
		// getCode.
		if (TextUtils.isEmpty(et_number.getText())) {
			ToastUtils.showShot(activity, "手机号码不能为空");
		} else if (TextUtils.isEmpty(et_password.getText())) {
			ToastUtils.showShot(activity, "密码不能为空");
		} else {
			phone_number = ToastUtils.getText(et_number);
			passwd = ToastUtils.getText(et_password);
			if (ConnectionUtils.isNetworkConnected(activity)) {
				// With false, LoginConnection sends only the token, phone and password.
				new Thread(new LoginConnection(false)).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		}
	}

	private void register() {
		if (TextUtils.isEmpty(et_number.getText())) {
			ToastUtils.showShot(activity, "手机号码不能为空");
		} else if (!SendCodeConnection.phoneIsOk(ToastUtils.getText(et_number))) {
			ToastUtils.showShot(activity, "请输入正确的手机号码");
		} else if (TextUtils.isEmpty(et_identify_code.getText())) {
			ToastUtils.showShot(activity, "验证码不能为空");
		} else if (TextUtils.isEmpty(et_password.getText())) {
			ToastUtils.showShot(activity, "密码不能为空");
		} else {
			phone_number = ToastUtils.getText(et_number);
			identify_code = ToastUtils.getText(et_identify_code);
			passwd = ToastUtils.getText(et_password);
			recommend_phone_number = ToastUtils.getText(et_number_recommend);		//可以为空
			if (ConnectionUtils.isNetworkConnected(activity)) {
				// With true, LoginConnection adds identify_code and recommend_phone_number to the
				// request.
				new Thread(new LoginConnection(true)).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		}
	}

	private void getCode() {
		if (TextUtils.isEmpty(et_number.getText())) {
			ToastUtils.showShot(activity, "手机号码不能为空");
		} else if (!SendCodeConnection.phoneIsOk(ToastUtils.getText(et_number))) {
			ToastUtils.showShot(activity, "请输入正确的手机号码");
		} else if (ConnectionUtils.isNetworkConnected(activity)) {
			phone_number = ToastUtils.getText(et_number);
			// The button, the number and the fixed argument "1" go to SendCodeConnection, which
			// does the sending on this worker thread.
			new Thread(new SendCodeConnection(activity, bt_getCode, phone_number, "1")).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	/**
	 * 保存登录信息并进入对应的页面: 用户类型2~5为技师
	 * @param data 登录或注册返回的data
	 */
	private void saveUserAndGo(JSONObject data) throws Exception {
		// Called from LoginConnection.run, so the JSON parsing and UserInfo writes happen on the
		// worker thread and only navigation is posted. A missing key throws back into
		// LoginConnection's catch, which only logs it.
		JSONObject userinfo = data.getJSONObject("userinfo");
		int user_type_id = userinfo.getInt("user_type_id");
		// Stored in a static field that every later request in the app reads as its access_token
		// parameter.
		ConnectionUtils.access_token = data.getString("access_token");
		UserInfo userInfo = UserInfo.getUser();
		userInfo.setUserId(userinfo.getString("user_id"));
		userInfo.setUserTypeId(user_type_id + "");
		userInfo.setPhoneNumber(userinfo.getString("phone_number"));
		userInfo.setUserNickName(userinfo.getString("nick_name"));
		userInfo.setUserAvatar(userinfo.getString("avatar"));
		// The range is inclusive: a type of 2 or 5 opens the artist client, while 1 or 6 stays on
		// the user side.
		final boolean isArtist = user_type_id >= 2 && user_type_id <= 5;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isArtist) {
					// An open main page is closed first, so the back key from the artist client
					// cannot return to the user side.
					if (MainActivity.mainActivity != null) {		//技师不进入用户端
						MainActivity.mainActivity.finish();
					}
					startActivity(new Intent(activity, ArtistClientActivity.class));
				} else if (MainActivity.mainActivity == null || MainActivity.mainActivity.isFinishing()) {
					startActivity(new Intent(activity, MainActivity.class));
				}
				// This page closes in every branch.
				finish();
			}
		});
	}

	/**
	 * 登录或注册: 注册成功后新用户已登录
	 */
	class LoginConnection implements Runnable {
		private String message;
		private boolean register;

		LoginConnection(boolean register) {
			this.register = register;
		}

		@Override
		public void run() {
			// The same class serves both actions: the register flag picks the act value and
			// decides whether the extra parameters are sent.
			String targetUrl = "https://app.example/BeautyApp/API/api_user.php?act="
					+ (register ? "action_user_register" : "action_user_login");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The current static token is sent with login too, whatever it holds at that moment.
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("phone_number", phone_number));
			params.add(new BasicNameValuePair("passwd", passwd));
			if (register) {
				params.add(new BasicNameValuePair("identify_code", identify_code));
				params.add(new BasicNameValuePair("recommend_phone_number", recommend_phone_number));
			}
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// The server message is toasted for every result, including failures.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
				if (result == 1) {
					// saveUserAndGo posts its navigation after the toast runnable above, so the
					// toast is queued first.
					saveUserAndGo(jsonObject.getJSONObject("data"));
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginOrRegister");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginOrRegister");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending runnable on this handler, including a toast or
		// navigation posted by LoginConnection that has not run yet.
		handler.removeCallbacksAndMessages(null);		//停止倒计时
	}
}
