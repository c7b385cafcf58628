/*
 * Form for booking a service for another person: contact name and number, appointment time,
 * service address and detail address. The contact can be picked from the address book: onClick
 * starts a pick activity, onActivityResult receives the chosen uri, and getLinkManInfo fills the
 * name and the first phone number. The next button runs downOrder, which validates the fields in
 * order and writes them into the shared DownOrder singleton. Only when it succeeds does the
 * fragment open ChooseChooseActivity (position "2") or SureOrderActivity. The position extra, read
 * from the host activity's intent, picks both the button label and that target.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.ChooseChooseActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.SureOrderActivity;
import com.norradex.beauty.connection.TimeOrderConnection;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.entiy.OftenAddress;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.OrderTimeUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class GiveHerOrderFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code for the contact pick; onActivityResult matches it.
	 */
	private static final int REQUEST_LINK_MAN = 0;

	private View giveHerView;
	/**
	 * A new instance is made on each tap of the time row; the field keeps the last one so
	 * onDestroy can clear it.
	 */
	private OrderTimeUtils orderTime;
	private Activity activity;

	// 本页面的一些信息，联系人的电话，服务地址，时间等等
	private EditText et_link_name;
	private EditText et_linkman_num;
	private TextView tv_order_time;
	private TextView tv_location_address;
	private EditText et_detail_address;
	private String position;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		giveHerView = inflater.inflate(R.layout.norradex_ask_forself_order, null);
		initView();
		return giveHerView;
	}

	// 初始化控件
	private void initView() {
		// Read when the view is created; if the extra is absent this is null, which takes the same
		// branch as any value other than "2".
		position = activity.getIntent().getStringExtra("position");
		ImageView iv_link_name = (ImageView) giveHerView.findViewById(R.id.iv_link_name);
		iv_link_name.setOnClickListener(this);
		
		RelativeLayout rl_order_time_her = (RelativeLayout) giveHerView.findViewById(R.id.rl_order_time_her);
		rl_order_time_her.setOnClickListener(this);
		
		LinearLayout ll_choose_art_right = (LinearLayout) giveHerView.findViewById(R.id.ll_choose_art_right);
		ll_choose_art_right.setOnClickListener(this);

		et_link_name = (EditText) giveHerView.findViewById(R.id.et_link_name);
		et_linkman_num = (EditText) giveHerView.findViewById(R.id.et_linkman_num);
		
		TextView tv_choose_art_right = (TextView) giveHerView.findViewById(R.id.tv_choose_art_right);
		if("2".equals(position)){
			tv_choose_art_right.setText("选技师");
		}else{
			tv_choose_art_right.setText("选中作品");
		}
		tv_order_time = (TextView) giveHerView.findViewById(R.id.tv_order_time_her);
		tv_location_address = (TextView) giveHerView.findViewById(R.id.tv_location_address_her);
		et_detail_address = (EditText) giveHerView.findViewById(R.id.et_detail_address_forher);
		// Prefilled from LocationUtils.locationAddress; setAddress can replace it later.
		tv_location_address.setText(LocationUtils.locationAddress);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GiveHerOrderFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GiveHerOrderFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_link_name:
			// ACTION_PICK on the contacts uri; the chosen contact comes back in onActivityResult
			// under REQUEST_LINK_MAN.
			Uri uri = Uri.parse("content://contacts/people");
			Intent intent = new Intent(Intent.ACTION_PICK, uri);
			startActivityForResult(intent, REQUEST_LINK_MAN);
			break;
		case R.id.rl_order_time_her:
			// OrderTimeUtils writes the chosen time into tv_order_time, and downOrder later reads
			// it from there.
			orderTime = new OrderTimeUtils(activity, tv_order_time);
			orderTime.chooseOrderTime();
			break;
		case R.id.ll_choose_art_right:
			// downOrder both validates and stores; only a true result moves on to the next screen.
			boolean isCango = downOrder();
			if (isCango) {
				if("2".equals(position)){
					Intent intent4 = new Intent(activity, ChooseChooseActivity.class);
					startActivity(intent4);
				}else{
					Intent intent4= new Intent(activity, SureOrderActivity.class);
					intent4.putExtra("isLeatherCare", false);
					startActivity(intent4);
				}
			}
			break;
		}
	}

	// 设置服务地址
	public void setAddress(OftenAddress address) {
		// Touches views made in onCreateView, so it must only be called after the view exists.
		tv_location_address.setText(address.getMainAddress());
		et_detail_address.setText(address.getSecondaryAddress());
	}

	// 填写订单,如果有失败的信息，则不允许选择下一步
	private boolean downOrder() {
		// Checks run in order: name, number, time, availability, detail address; the first failure
		// shows a toast and returns false. Values that passed are already written, e.g. with name
		// and number filled but no time chosen, both are stored in DownOrder and false is
		// returned.
		boolean isCango = false;
		DownOrder downOrder = DownOrder.getDownOrder();
		if (TextUtils.isEmpty(et_link_name.getText())) {
			ToastUtils.showShot(activity, "联系人名字不能为空");
		} else {
			downOrder.setOrderUserName(ToastUtils.getText(et_link_name));
			if (TextUtils.isEmpty(et_linkman_num.getText())) {
				ToastUtils.showShot(activity, "联系人号码不能为空");
			} else {
				downOrder.setOrderUserPhone(ToastUtils.getText(et_linkman_num));
				String orderServiceTime = tv_order_time.getText().toString().trim();
				System.out.println("orderServiceTime=" + orderServiceTime);
				// The row still showing its placeholder text means no time was chosen.
				if ("选择预约时间".equals(orderServiceTime)) {
					ToastUtils.showShot(activity, "请选择预约时间");
				} else {// 检查该时间能不能约
					// When DownOrder is not already flagged with a service time, the static
					// TimeOrderConnection.isFree is read as it stands at tap time; no request is
					// made here.
					if(!downOrder.isHasServiceTime()){ 
						boolean isFree = TimeOrderConnection.isFree;
						System.out.println("是否空闲:" + isFree);
						if(!isFree){
							ToastUtils.showShot(activity,  "该时间已被预约，请重新选择时间");
							return isCango;
						}
					}
					downOrder.setOrderServiceTime(orderServiceTime);
					String orderLocationAddress = tv_location_address
							.getText().toString().trim();
					// The placeholder address text is stored as an empty string rather than as an
					// address.
					if ("当前地址".equals(orderLocationAddress)) {
						orderLocationAddress = "";
					}
					downOrder.setOrderLocation_address(orderLocationAddress);
					if (TextUtils.isEmpty(et_detail_address.getText())) {
						ToastUtils.showShot(activity, "详细地址不能为空");
					} else {
						downOrder.setOrderDetailAddress(ToastUtils
								.getText(et_detail_address));
						isCango = true;
					}
				}
			}
		}
		return isCango;
	}

	// 当联系人点击联系人，返回方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		// A cancelled pick leaves the name and number fields as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LINK_MAN:
				Uri uri = data.getData();
				// A result with no data uri is ignored.
				if (uri != null) {
					getLinkManInfo(uri);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 用于获取联系人的信息
	private void getLinkManInfo(Uri uri) {
		ContentResolver resolver = activity.getContentResolver();
		// Only the first row of the picked contact is read.
		Cursor c = activity.managedQuery(uri, null, null, null, null);
		System.out.println("c=" + null);
		if (c != null) {
			c.moveToFirst();
			String name = c.getString(c
					.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
			System.out.println("name=" + name);
			et_link_name.setText(name);
			et_link_name.setTextColor(Color.parseColor("#555555"));
			// The picked row's _ID is used as the RAW_CONTACT_ID filter in the phone query below.
			int contactId = c
					.getInt(c.getColumnIndex(ContactsContract.Data._ID));
			Cursor phones = resolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
									+ " = " + contactId, null, null);
			// Only the first phone number is used; a contact with no numbers leaves the number
			// field unchanged.
			if (phones.getCount() > 0) {
				phones.moveToFirst();
				String usernumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				et_linkman_num.setText(usernumber);
				et_linkman_num.setTextColor(Color.parseColor("#555555"));
			}
			phones.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// orderTime exists only after the time row has been tapped at least once.
		if(orderTime != null){
			orderTime.clear();
		}
	}
}
