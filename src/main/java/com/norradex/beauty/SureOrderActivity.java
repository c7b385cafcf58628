/*
 * Confirms an order assembled on earlier pages and held in the DownOrder singleton. It shows
 * either the works item or a leather-care entry with its price, and keeps payPrice as the total
 * minus the chosen coupon. Choosing a coupon fetches the user's coupons, keeps the usable ones and
 * opens a dialog. Confirming copies kind, remark, coupon and prices into DownOrder through
 * setOrder, and AddOrderConnection then posts them. On success the order id is saved,
 * ManageApplication.finishActivity is called, and the main page switches to its order tab.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.entiy.Coupon;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单: 显示DownOrder里的订单信息, 选择优惠券, 填写留言, 下单
 * 皮具护理(isLeatherCare)没有作品: 备注是服务类型, 总价在DownOrder的totalPrice里
 */
public class SureOrderActivity extends Activity {

	private Activity activity;
	private Handler handler;
	/**
	 * A shared singleton: this page writes the final values back into it, so they outlive the
	 * page.
	 */
	private DownOrder downOrder;
	/**
	 * Defaults to false, so the works path is used unless the caller sets the extra.
	 */
	private boolean isLeatherCare;
	private TextView tv_choose_coupon_coupon, tv_order_sure_paymoney;
	private EditText et_remark_order_sure;
	private RelativeLayout rl_order_sure_paymoney;
	/**
	 * Replaced as a whole by CouponConnection on the main thread. The dialog's adapter and item
	 * clicks index into it by position.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();		//可用的优惠券
	private Coupon coupon;				//选中的优惠券, null为不使用
	/**
	 * Set once in initView; choosing a coupon changes only payPrice.
	 */
	private double totalPrice;			//总价
	private double payPrice;			//应付款
	private String orderRemark;			//发送的留言
	/**
	 * Always gives two decimals, for example 12.5 becomes "12.50". It uses the default locale's
	 * symbols, so the separator may be a comma, which parsePrice turns back into a dot.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_sure_order);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		handler = new Handler();
		downOrder = DownOrder.getDownOrder();
		isLeatherCare = getIntent().getBooleanExtra("isLeatherCare", false);
		initView();
	}

	private void initView() {
		ImageView iv_sure_order_image = (ImageView) findViewById(R.id.iv_sure_order_image);
		TextView tv_sure_order_name = (TextView) findViewById(R.id.tv_sure_order_name);
		TextView tv_sure_order_describe = (TextView) findViewById(R.id.tv_sure_order_describe);
		if (isLeatherCare) {
			// Leather care has no works item, so the total is read from the string DownOrder
			// already holds.
			totalPrice = parsePrice(downOrder.getTotalPrice());
			iv_sure_order_image.setImageResource(R.drawable.works_care);
			tv_sure_order_name.setText("皮具护理");
			tv_sure_order_describe.setText(downOrder.getRemark() + "\n参考价：￥" + df.format(totalPrice));
		} else {
			Works works = downOrder.getWorks();
			totalPrice = parsePrice(works.getWorksNowPrice());
			// A picture URL equal to the text "null" means there is no picture, and the bundled
			// placeholder is shown instead.
			if (!"null".equals(works.getWorksPictureUrl())) {
				// The image is cached on disk but not in memory, and RGB_565 uses two bytes per
				// pixel instead of the four of ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(false).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(works.getWorksPictureUrl(), iv_sure_order_image, options);
			} else {
				iv_sure_order_image.setImageResource(R.drawable.work_picture);
			}
			tv_sure_order_name.setText(works.getWorksName());
			tv_sure_order_describe.setText(works.getWorksDescribe() + "\n￥" + df.format(totalPrice));
		}
		((TextView) findViewById(R.id.tv_link_name_sure)).setText(downOrder.getOrderUserName());
		((TextView) findViewById(R.id.tv_number_sure_order)).setText(downOrder.getOrderUserPhone());
		((TextView) findViewById(R.id.tv_time_sure_order)).setText(downOrder.getOrderServiceTime());
		((TextView) findViewById(R.id.tv_location_address_sure)).setText(downOrder.getOrderLocation_address());
		((TextView) findViewById(R.id.tv_detail_address_sure)).setText(downOrder.getOrderDetailAddress());
		tv_choose_coupon_coupon = (TextView) findViewById(R.id.tv_choose_coupon_coupon);
		et_remark_order_sure = (EditText) findViewById(R.id.et_remark_order_sure);
		tv_order_sure_paymoney = (TextView) findViewById(R.id.tv_order_sure_paymoney);
		rl_order_sure_paymoney = (RelativeLayout) findViewById(R.id.rl_order_sure_paymoney);
		// Must run after tv_order_sure_paymoney is found, since it writes to that view.
		showPayPrice();
	}

	/**
	 * 价格文字转成数字: 空为0, 逗号当作小数点
	 */
	private double parsePrice(String price) {
		// Example: null or "  " gives 0, and "12,5" or "12，5" gives 12.5. Any other non-numeric
		// text makes Double.parseDouble throw NumberFormatException, which is not caught here.
		if (price == null || "".equals(price.trim())) {
			return 0;
		}
		return Double.parseDouble(price.trim().replace(",", ".").replace("，", "."));
	}

	/**
	 * 应付款 = 总价 - 优惠券, 不小于0
	 */
	private void showPayPrice() {
		double couponValue = coupon == null ? 0 : parsePrice(coupon.getCouponValue());
		// Example: a total of 30 with a 10 coupon gives 20.00; with a 50 coupon, 30 - 50 is -20,
		// which is clamped to 0.00.
		payPrice = Math.max(0, totalPrice - couponValue);
		tv_order_sure_paymoney.setText("实付：￥" + df.format(payPrice));
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 选择优惠券和下单
	 * @param v 点击的控件
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_coupon_coupon:		//选择优惠券
			if (ConnectionUtils.isNetworkConnected(activity)) {
				new Thread(new CouponConnection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
			break;
		case R.id.rl_order_sure_paymoney:		//确认下单
			if (ConnectionUtils.isNetworkConnected(activity)) {
				// The confirm control is disabled before the request starts, so a second tap
				// cannot send a second order; AddOrderConnection enables it again on every reply
				// path.
				rl_order_sure_paymoney.setEnabled(false);
				// Runs on the main thread before the worker starts, because it reads the EditText
				// and fills the DownOrder values and orderRemark that the worker sends.
				setOrder();
				new Thread(new AddOrderConnection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把下单的数据放进DownOrder
	 */
	private void setOrder() {
		String remark = ToastUtils.getText(et_remark_order_sure);
		if (isLeatherCare) {
			// Leather care always uses the fixed kind "5" instead of a value derived from a works
			// item.
			downOrder.setOrderKindId("5");
			//服务类型在前, 用户留言在后
			if (!"".equals(remark)) {
				// Example: a stored remark "X" and typed text "Y" give "X；Y". DownOrder's own
				// remark is not changed on this path, so tapping confirm again does not append the
				// text twice.
				remark = downOrder.getRemark() + "；" + remark;
			} else {
				remark = downOrder.getRemark();
			}
		} else {
			downOrder.setOrderKindId(kindOf(downOrder.getWorks()));
			downOrder.setRemark(remark);
		}
		// An empty string stands for no coupon.
		downOrder.setUserCouponId(coupon == null ? "" : coupon.getCouponId());
		// Stored as formatted strings, which are sent as total_price and payment_price.
		downOrder.setTotalPrice(df.format(totalPrice));
		downOrder.setPayPrice(df.format(payPrice));
		orderRemark = remark;
	}

	/**
	 * 作品的类型作为订单类型: "02"为2, 没有类型时为空
	 */
	private String kindOf(Works works) {
		try {
			// Example: "02" parses to 2 and is returned as "2". A null or non-numeric id makes
			// parseInt throw NumberFormatException, which yields "".
			return Integer.parseInt(works.getWorksTypeId()) + "";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * 优惠券选择对话框
	 */
	private void popCouponDialog() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_coupon, null);
		ListView lv_choose_coupon = (ListView) view.findViewById(R.id.lv_choose_coupon);
		LinearLayout ll_cancle_coupon = (LinearLayout) view.findViewById(R.id.ll_cancle_coupon);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
		lv_choose_coupon.setAdapter(new CouponChooseAdapter());
		lv_choose_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same coupons list the adapter is showing.
				coupon = coupons.get(position);
				tv_choose_coupon_coupon.setText(coupon.getCouponName() + "  -￥" + coupon.getCouponValue());
				showPayPrice();
				alertDialog.dismiss();
			}
		});
		ll_cancle_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		//不使用优惠券
				coupon = null;
				tv_choose_coupon_coupon.setText("不使用优惠券");
				showPayPrice();
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 下单成功: 关闭下单的页面, 回到主页面的订单页
	 */
	private void gotoOrders() {
		ManageApplication.getApplication().finishActivity();
		if (MainActivity.mainActivity != null && !MainActivity.mainActivity.isFinishing()) {
			// A live main page switches to its order tab by calling changePage with its ll_order
			// view; otherwise a new main page is started.
			MainActivity.mainActivity.changePage(MainActivity.mainActivity.findViewById(R.id.ll_order));
		} else {
			startActivity(new Intent(activity, MainActivity.class));
		}
		finish();
	}

	class CouponChooseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but both texts are set on every call, so a reused row never shows
			// an old coupon.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_coupon_items, null);
			}
			TextView tv_coupon_name_order = (TextView) convertView.findViewById(R.id.tv_coupon_name_order);
			TextView tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			tv_coupon_name_order.setText(coupons.get(position).getCouponName());
			tv_coupon_price.setText("￥" + coupons.get(position).getCouponValue());
			return convertView;
		}
	}

	/**
	 * 查询可用的优惠券
	 */
	class CouponConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://api.example/BeautyApp/API/api_user.php?act=query_coupons_list";
			// Page 0 is used both in the signature and in the page_number parameter, and the two
			// must match.
			String app_sign = "page_number=" + 0;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", "0"));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONArray coupons_info_array = jsonObject.getJSONObject("data").getJSONArray("coupons_info_array");
					final ArrayList<Coupon> usable = new ArrayList<Coupon>();
					for (int i = 0; i < coupons_info_array.length(); i++) {
						JSONObject json = coupons_info_array.getJSONObject(i);
						// Coupons with any other status are dropped, so if none remain the user
						// gets a toast instead of the dialog.
						if (json.getInt("status_id") == 1) {		//只有可用的优惠券
							Coupon c = new Coupon();
							c.setCouponId(json.getString("user_coupons_id"));
							c.setCouponName(json.getString("coupons_name"));
							c.setCouponUsefulLife(json.getString("effective_date") + "——" + json.getString("expired_date"));
							c.setCouponValue(json.getString("coupons_price"));
							c.setUseful(true);
							usable.add(c);
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The list is swapped on the main thread, so the adapter never sees it
							// change while a layout is running.
							coupons = usable;
							if (coupons.size() == 0) {
								ToastUtils.showShot(activity, "没有可用的优惠券");
							} else {
								popCouponDialog();
							}
						}
					});
				} else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else {
					ToastUtils.showShot(activity, message);
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下单
	 */
	class AddOrderConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			Works works = downOrder.getWorks();
			String targetUrl = "https://shop.example/BeautyApp/API/api_order.php?act=action_user_add_order";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("order_kind_id", downOrder.getOrderKindId()));
			// These ternaries keep works from being dereferenced on the leather-care path, which
			// has no works item; empty ids are sent instead.
			params.add(new BasicNameValuePair("works_id", isLeatherCare ? "" : works.getWorksId()));
			params.add(new BasicNameValuePair("user_artificer_id", isLeatherCare ? "" : works.getUser_artificer_id()));
			params.add(new BasicNameValuePair("user_name", downOrder.getOrderUserName()));
			params.add(new BasicNameValuePair("user_phone", downOrder.getOrderUserPhone()));
			params.add(new BasicNameValuePair("location_address", downOrder.getOrderLocation_address()));
			params.add(new BasicNameValuePair("detail_address", downOrder.getOrderDetailAddress()));
			params.add(new BasicNameValuePair("service_time", downOrder.getOrderServiceTime()));
			params.add(new BasicNameValuePair("user_coupons_id", downOrder.getUserCouponId()));
			// orderRemark is sent instead of DownOrder's remark, because for leather care the
			// combined text exists only there.
			params.add(new BasicNameValuePair("remark", orderRemark));
			params.add(new BasicNameValuePair("total_price", downOrder.getTotalPrice()));
			params.add(new BasicNameValuePair("payment_price", downOrder.getPayPrice()));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				message = jsonObject.getString("message");
				final int result = jsonObject.getInt("result");
				if (result == 1) {
					// The order id is stored in DownOrder before the UI runnable runs, so it is
					// already set when gotoOrders leaves the page.
					downOrder.setOrderId(jsonObject.getJSONObject("data").getString("order_id"));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The control is enabled again on every reply. Result 2 goes to login
						// without a toast, while results 1 and others show the server message.
						rl_order_sure_paymoney.setEnabled(true);
						if (result == 2) {
							GoToLoginUtils.gotoLogin(activity);
							return;
						}
						ToastUtils.showShot(activity, message);
						if (result == 1) {
							gotoOrders();
						}
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
				// A parse failure also enables the control again, so the user can retry.
				handler.post(new Runnable() {
					@Override
					public void run() {
						rl_order_sure_paymoney.setEnabled(true);
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SureOrder");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SureOrder");
		MobclickAgent.onPause(this);
	}
}
