/*
 * Collects contact and appointment details for a leather-care order and passes them on to the
 * order confirmation screen. onCreate reads the service type and total price from the launching
 * intent and binds the form views. The contact icon opens a contact picker, and its result fills
 * the name and phone fields. The time row opens a time chooser that writes into the time label.
 * orderSure runs downOrder, which checks the fields in a fixed order and stores each one in the
 * object from DownOrder.getDownOrder(). Only when every check passes does popDialog show the
 * reference price and, on confirm, open SureOrderActivity flagged as leather care.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.OrderTimeUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class LeatherSureOrderActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Read from the launching intent; stored in the order as its remark and shown as the service
	 * title.
	 */
	private String serviceType;
	/**
	 * Read from the launching intent; stored in the order and quoted in the confirm dialog.
	 */
	private String totalPrice;
	private EditText et_link_name;
	private EditText et_linkman_num;
	private TextView tv_order_time;
	private EditText et_location_order;
	private EditText et_address_order;
	/**
	 * A new chooser is made on each tap of the time row, bound to tv_order_time.
	 */
	private OrderTimeUtils orderTime;
	/**
	 * Request code that onActivityResult matches to route the picked contact to getLinkManInfo.
	 */
	private static final int REQUEST_LINK_MAN = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_leather_care_order_sure);
		activity = this;
		ManageApplication.getApplication().addActivity(this);
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		serviceType = intent.getStringExtra("serviceType");
		totalPrice = intent.getStringExtra("totalPrice");
		TextView tv_type_leather_order = (TextView) findViewById(R.id.tv_type_leather_order);
		tv_type_leather_order.setText(serviceType);
		ImageView iv_link_name_name = (ImageView) findViewById(R.id.iv_link_name_name);
		iv_link_name_name.setOnClickListener(this);
		et_link_name = (EditText) findViewById(R.id.et_name_leather_order);
		et_linkman_num = (EditText) findViewById(R.id.et_mobile_leather_order);
		RelativeLayout rl_order_time = (RelativeLayout) findViewById(R.id.rl_order_time_leather);
		rl_order_time.setOnClickListener(this);
		tv_order_time = (TextView) findViewById(R.id.tv_time_leather_order);
		et_location_order = (EditText) findViewById(R.id.et_location_leather_order);
		et_address_order = (EditText) findViewById(R.id.et_address_leather_order);
	}
	
	public void onBack(View v) {
		finish();
	}
	
	private void popDialog() {
		String hintMessage = "本次订单的参考支付金额为" + totalPrice + "元，实际支付金额需要在我们的工作人员上门取件是确定！";
		final AlertDialog hintDialog = new AlertDialog.Builder(activity).create();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_payprice, null);
		TextView tv_hint_message = (TextView) view.findViewById(R.id.tv_hint_message);
		tv_hint_message.setText(hintMessage);
		EditText et_update_price = (EditText) view.findViewById(R.id.et_update_price);
		// The dialog layout's price field is hidden, so the dialog only states the reference
		// amount and asks for confirmation.
		et_update_price.setVisibility(View.GONE);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		// Zero insets let the inflated layout fill the dialog.
		hintDialog.setView(view, 0, 0, 0, 0);
		hintDialog.show();
		bt_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the leather-care flag travels in the intent; the details were stored in the
				// DownOrder object by downOrder before this dialog could open.
				Intent intent = new Intent(activity, SureOrderActivity.class);
				intent.putExtra("isLeatherCare", true);
				startActivity(intent);
				// This screen is not finished, so going back from the next screen returns to the
				// filled form.
				hintDialog.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
	}
	
	public void orderSure(View v) {
		if (downOrder()) {
			popDialog();
		}
	}

	/**
	 * Checks name, phone, time, location and detailed address in that order, shows a toast at the
	 * first failure, and returns true only when all five pass. Fields that passed are already
	 * written into the DownOrder even if a later check fails, so a failed attempt leaves earlier
	 * values there.
	 */
	private boolean downOrder() {
		boolean isValid = false;
		DownOrder downOrder = DownOrder.getDownOrder();
		if (TextUtils.isEmpty(et_link_name.getText())) {
			ToastUtils.showShot(this, "联系人名字不能为空");
		} else {
			downOrder.setOrderUserName(ToastUtils.getText(et_link_name));
			if (TextUtils.isEmpty(et_linkman_num.getText())) {
				ToastUtils.showShot(this, "联系人号码不能为空");
			} else {
				downOrder.setOrderUserPhone(ToastUtils.getText(et_linkman_num));
				String orderServiceTime = tv_order_time.getText().toString().trim();
				System.out.println("orderServiceTime=" + orderServiceTime);
				// If the label still shows its prompt text, no time has been chosen; any other
				// text is taken as the chosen time.
				if ("点击选择预约时间".equals(orderServiceTime)) {
					ToastUtils.showShot(this, "请选择预约时间");
				} else {
					downOrder.setOrderServiceTime(orderServiceTime);
					if (TextUtils.isEmpty(et_location_order.getText())) {
						ToastUtils.showShot(this, "物理地址不能为空" );
					} else {
						downOrder.setOrderLocation_address(ToastUtils.getText(et_location_order));
						if (TextUtils.isEmpty(et_address_order.getText())) {
							ToastUtils.showShot(this, "详细地址不能为空");
						} else {
							downOrder.setOrderDetailAddress(ToastUtils.getText(et_address_order));
							// The service type is stored as the order's remark, alongside the
							// price from the intent.
							downOrder.setRemark(serviceType);
							downOrder.setTotalPrice(totalPrice);
							isValid = true;
						}
					}
				}
			}
		}
		return isValid;
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LeatherOrderSure");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeatherOrderSure");
		MobclickAgent.onPause(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_link_name_name:
				// Uses the legacy contacts URI; the picker returns the URI of one people row,
				// which getLinkManInfo reads.
				Uri uri = Uri.parse("content://contacts/people");
				Intent intent = new Intent(Intent.ACTION_PICK, uri);
				startActivityForResult(intent, REQUEST_LINK_MAN);
				break;
			case R.id.rl_order_time_leather:
				orderTime = new OrderTimeUtils(this, tv_order_time);
				orderTime.chooseOrderTime();
				break;
			default:
				break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode="+requestCode + ",resultCode="+resultCode);
		// A cancelled pick returns with no change to the form.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_LINK_MAN: {
					Uri uri = data.getData();
					if (uri != null) {
						getLinkManInfo(uri);
					}
					break;
				}
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// fills name and first phone number of the picked contact
	private void getLinkManInfo(Uri uri) {
		ContentResolver resolver = getContentResolver();
		// managedQuery ties this cursor to the activity's lifecycle, so it is not closed here,
		// unlike the phone cursor below.
		Cursor c = managedQuery(uri, null, null, null, null);
		System.out.println("c=" + null);
		if (c != null) {
			// Only the first row of the picked contact is read.
			c.moveToFirst();
			// getColumnIndexOrThrow throws if the row has no display name column.
			String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			System.out.println("name=" + name);
			et_link_name.setText(name);
			// The filled-in text colour is the same one used for the phone field below.
			et_link_name.setTextColor(Color.parseColor("#555555"));
			int contactId = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));
			// The legacy people row's _ID is a raw contact id, so phone rows are matched by it. Only
			// the first number is used, and with no number the phone field is left unchanged.
			Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + contactId, null, null);
			if (phones.getCount() > 0) {
				phones.moveToFirst();
				String usernumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				et_linkman_num.setText(usernumber);
				et_linkman_num.setTextColor(Color.parseColor("#555555"));
			}
			// This cursor comes from a plain query and is not managed, so it is closed once the
			// number is read.
			phones.close();
		}
	}
}
