/*
 * Collects an applicant's phone number, password, name, ID number, email, address and a chosen
 * type, validates them in order on the UI thread, then posts them to the server from a worker
 * thread. doClick routes taps by view id: one finishes, one opens popDialog to set user_type_id,
 * and one runs initRequestInfo and, when that returns true and the network is up, starts
 * RegisterConnection. initRequestInfo fills the String fields as a side effect of validating, and
 * RegisterConnection reads them later, so it only ever sends values from the last complete
 * validation. The server's result is handed back to the UI thread through handler.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 填写资料申请成为美容家
 * 
 */
public class RegisterToActivity extends Activity {

	private EditText et_number;
	private EditText et_password;
	private EditText et_name;
	private EditText et_ID_code;
	private EditText et_email;
	private EditText et_address;
	private TextView tv_art_type;
	private String passwd;// 密码
	private String phone_number;// 手机号码
	private String true_name;// 姓名
	private String identity_card_number;// 身份证号码
	private String email;// 邮箱
	private String address;// 地址
	/**
	 * Stays null until a row in popDialog is tapped, and initRequestInfo refuses to send while it
	 * is null; the rows set "2" through "5".
	 */
	private String user_type_id = null;// 类型id
	/**
	 * Built in onCreate on the main thread, so runnables that RegisterConnection posts to it run
	 * on the UI thread.
	 */
	private Handler handler;// handler对象
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_register_to_beauty);
		activity = this;
		ManageApplication.getApplication().addActivity(this);
		handler = new Handler();
		initView();
	}

	/**
	 * 初始化ID
	 */
	private void initView() {

		et_number = (EditText) findViewById(R.id.et_number_register_to);
		et_password = (EditText) findViewById(R.id.et_password_register_to);
		et_name = (EditText) findViewById(R.id.et_name_register_to);
		et_ID_code = (EditText) findViewById(R.id.et_ID_code);
		et_email = (EditText) findViewById(R.id.et_e_mail);
		et_address = (EditText) findViewById(R.id.et_address_register_to);
		tv_art_type = (TextView) findViewById(R.id.tv_choose_art_art_type);

	}

	/**
	 * 全部点击事件回调
	 * 
	 * @param v
	 */
	public void doClick(View v) {
		// Ids not listed here fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.fl_register_to_back:// 返回
			this.finish();
			break;
		case R.id.rl_choose_art_art_type:// 选择美容家
			popDialog();
			break;
		case R.id.ll_register_to:// 审核
			System.out.println("审核中");
			// Must run before the thread starts, because it is what copies the input text into the
			// fields the worker sends.
			boolean isSendRequest = this.initRequestInfo();// 请求信息是否获取完整
			System.out.println("isSendRequest=" + isSendRequest);
			if (isSendRequest) {
				if (ConnectionUtils.isNetworkConnected(activity)) {// 联网成功
					// The request runs off the UI thread; the thread reads the fields that
					// initRequestInfo just set.
					new Thread(new RegisterConnection()).start();
				} else { // 联网失败
					ToastUtils.showShotNoInet(activity);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择美容家类型对话框
	 */
	private void popDialog() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_choose_arttype, null);
		LinearLayout ll_register_to2 = (LinearLayout) view
				.findViewById(R.id.ll_register_to2);// 美甲师
		LinearLayout ll_register_to3 = (LinearLayout) view
				.findViewById(R.id.ll_register_to3);// 美容师
		LinearLayout ll_register_to4 = (LinearLayout) view
				.findViewById(R.id.ll_register_to4);// 美体师
		LinearLayout ll_register_to5 = (LinearLayout) view
				.findViewById(R.id.ll_register_to5);// 精油开背师
		// Has no title or buttons. The inflated layout, set with zero padding, is the whole
		// dialog, so a row tap is the only way to choose a type.
		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.create();

		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

		// Each row dismisses the dialog, stores its type id and shows its label in tv_art_type;
		// choosing again overwrites the earlier choice.
		ll_register_to2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				user_type_id = "2";
				tv_art_type.setText("美甲师");
			}
		});
		ll_register_to3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				user_type_id = "3";
				tv_art_type.setText("美容师");
			}
		});
		ll_register_to4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				user_type_id = "4";
				tv_art_type.setText("美体师");
			}
		});
		ll_register_to5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				user_type_id = "5";
				tv_art_type.setText("精油开背师");
			}
		});

	}

	/**
	 * 初始化请求服务器所需参数
	 * 
	 * @return 请求信息是否获取完整
	 */
	private boolean initRequestInfo() {
		// Checks run in a fixed order and stop at the first failure with a single toast, e.g. a
		// valid phone and an empty password shows only the password message and returns false.
		// Fields read before the failing check keep their new values.
		boolean isSend = false;
		if (TextUtils.isEmpty(et_number.getText())) {
			ToastUtils.showShot(activity, "手机号码不能为空");
		} else {
			phone_number = ToastUtils.getText(et_number);
			if (phoneIsOk(phone_number)) {
				if (TextUtils.isEmpty(et_password.getText())) {
					ToastUtils.showShot(activity, "密码不能为空");
				} else {
					passwd = ToastUtils.getText(et_password);
					if (TextUtils.isEmpty(et_name.getText())) {
						ToastUtils.showShot(activity, "姓名不能为空");
					} else {
						true_name = ToastUtils.getText(et_name);
						if (TextUtils.isEmpty(et_ID_code.getText())) {
							ToastUtils.showShot(activity, "身份证号码不能为空");
						} else {
							identity_card_number = ToastUtils.getText(et_ID_code);
							if (IDcodeIsOk(identity_card_number)) {
								if (TextUtils.isEmpty(et_email.getText())) {
									ToastUtils.showShot(activity, "邮箱输入不能为空");
								} else {
									email = ToastUtils.getText(et_email);
									if (emileIsOk(email)) {
										if (TextUtils.isEmpty(et_address.getText())) {
											ToastUtils.showShot(activity, "地址输入不能为空");
										} else {
											address = ToastUtils.getText(et_address);
											// The type is checked last, so its toast appears only
											// after every text field has passed.
											if (user_type_id == null) {
												ToastUtils.showShot(activity, "请选择技师类型");
											} else {
												isSend = true;
											}
										}
									} else {
										ToastUtils.showShot(activity, "输入邮箱格式不正确");
									}
								}
							} else {
								ToastUtils.showShot(activity, "请您输入正确的身份证号");
							}
						}
					}
				}
			} else {
				ToastUtils.showShot(activity, "请输入正确的手机号码");
			}
		}
		return isSend;
	}

	/**
	 * 手机号码正则表达式
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean phoneIsOk(String mobiles) {
		// Requires exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then 9 more digits. For
		// example "13812345678" matches, while "12812345678" and any 10-digit input do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 身份证号码及正则表达式
	 * 
	 * @param IDcode
	 * @return
	 */
	private boolean IDcodeIsOk(String IDcode) {
		// matches() needs the whole string to fit, either 14 digits plus one letter or digit (15
		// chars) or 17 digits plus one (18 chars). For example 17 digits followed by "X" passes,
		// and 16 digits fail.
		Pattern p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
		Matcher m = p.matcher(IDcode);
		return m.matches();
	}

	/**
	 * 邮箱正则判断
	 * 
	 * @param email
	 * @return
	 */
	private boolean emileIsOk(String email) {
		Pattern p = Pattern
				.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 联网申请美容家子线程
	 */
	class RegisterConnection implements Runnable {
		/**
		 * Written on the worker thread and read by the runnables posted to handler.
		 */
		private String message;

		@Override
		public void run() {
			String app_sign;
			String targetUrl = "https://beauty.example/BeautyApp/API/api_artificer.php?act=action_artificer_apply";
			// The signature string covers only passwd, phone_number and user_type_id in that
			// order. The other fields are sent in params but are not part of app_sign.
			app_sign = "passwd" + "=" + passwd + "&"
					+ "phone_number" + "=" + phone_number + "&"
					+ "user_type_id" + "=" + user_type_id;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone_number", ""
					+ phone_number));
			params.add(new BasicNameValuePair("passwd", ""
					+ passwd));
			params.add(new BasicNameValuePair("user_type_id", ""
					+ user_type_id));
			params.add(new BasicNameValuePair("true_name", ""
					+ true_name));
			params.add(new BasicNameValuePair("identity_card_number",
					identity_card_number));
			params.add(new BasicNameValuePair("email", ""
					+ email));
			params.add(new BasicNameValuePair("address", ""
					+ address));
			params.add(new BasicNameValuePair("app_sign", ""
					+ app_sign));
			// 调用sendPost（）方法并发送到服务器，得到返回的JSON数据

			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("返回数据：" + jsonObject);
			// JSON数据解析
			try {
				// Both keys are read before branching. A missing key, or a null response, throws
				// into the catch below, which only logs, so the user sees no message.
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");

				if (result == 1) {// 申请已提交
					// On success the server's message is replaced with a fixed one before it is
					// shown.
					message = "审核已经提交，请耐心等待";
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShot(activity, message);
						}
					});
					// Called from the worker right after the toast is posted, so the activity is
					// finishing while the toast shows.
					RegisterToActivity.this.finish();
				} else if (result == 2) {// Token无效
					handler.post(new Runnable() {

						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else if (result == 0) {
					// Shows the server's own message. Result values other than 0, 1 or 2 do
					// nothing.
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShot(activity, message);
						}
					});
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
		// Umeng page tracking, paired with the end call in onPause.
		MobclickAgent.onPageStart("RegisterTo");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterTo");
		MobclickAgent.onPause(this);
	}
}
