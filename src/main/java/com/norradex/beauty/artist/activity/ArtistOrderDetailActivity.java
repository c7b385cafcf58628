/*
 * Shows one order's details from the extras passed by the order list and lets the artist move the
 * order forward one stage at a time. StateSize, the number of status records, selects the labels,
 * the dialog question and the next stage, and initView redraws everything from it and the extras.
 * Confirming the dialog raises StateSize by one, starts UpdateStateConnection on a new thread to
 * report the new stage, and redraws. If the server rejects the change, the stage is lowered by one
 * and the screen redrawn; an expired token sends the user to login.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistOrderDetailActivity extends Activity {

	private Intent intent;
	private TextView tv_state, tv_sstate;
	private Context context;
	private Handler handler;
	private String OrderId;
	private int StateSize;
	private String message;
	private String app_sign;
	private DecimalFormat df;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout ll_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistorderdetail);
		context = this;
		// Two fixed decimals, e.g. "12.5" shows as "12.50" and "8" as "8.00".
		df = new DecimalFormat("0.00");
		intent = getIntent();
		OrderId = intent.getStringExtra("OrderId");
		// 从列表传过来的状态下标
		StateSize = intent.getIntExtra("StateSize", StateSize);
		handler = new Handler();

		// 图片IMAGELOADER，初始化
		imageLoader = ImageLoader.getInstance();
		// Options below cache images in memory and on disk and decode them as RGB_565, which uses
		// less memory than full colour.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ManageApplication.getApplication().addActivity(ArtistOrderDetailActivity.this);

		initView();
	}

	/**
	 * Runs again after every stage change and rollback; it hides the action row for stages 1 and 6
	 * but never shows it, which is why the rollback path makes it visible first.
	 */
	private void initView() {

		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_sstate = (TextView) findViewById(R.id.tv_sstate);
		
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		
		// tv_sstate names the next action and tv_state the current stage, e.g. at 3 the action is
		// departing and the stage is artist confirmed.
		if (StateSize == 2) {
			tv_sstate.setText("确认订单");
			tv_state.setText("付款成功");
		} else if (StateSize == 3) {
			tv_sstate.setText("已出发");
			tv_state.setText("技师已确认");
		} else if (StateSize == 4) {
			tv_sstate.setText("已到达");
			tv_state.setText("技师已出发");
		} else if (StateSize == 5) {
			tv_sstate.setText("完成订单");
			tv_state.setText("技师已到达");
		} else if (StateSize == 6) {
			ll_state.setVisibility(View.GONE);
			tv_state.setText("完成交易");
		} else if (StateSize == 1) {
			ll_state.setVisibility(View.GONE);
			tv_state.setText("待付款");
		}

		TextView CreateTime = (TextView) findViewById(R.id.tv_createtime_order_content);
		TextView OrderNumber = (TextView) findViewById(R.id.tv_order_id_order_content);
		TextView UserName = (TextView) findViewById(R.id.tv_clientname);
		TextView WorksName = (TextView) findViewById(R.id.tv_work_name_order_content);
		TextView WorkNowPrice = (TextView) findViewById(R.id.tv_now_price_order_content);
		TextView Remark = (TextView) findViewById(R.id.tv_clientremarks);
		TextView WorkDescribe = (TextView) findViewById(R.id.tv_work_describe_order_content);
		TextView PayPrice = (TextView) findViewById(R.id.tv_payprice_order_content);
		TextView PaymentAmount = (TextView) findViewById(R.id.tv_payment_amount);
		TextView ServiceTime = (TextView) findViewById(R.id.tv_appointment);
		TextView UserPhone = (TextView) findViewById(R.id.tv_clienttelphone);
		TextView ServiceAddress = (TextView) findViewById(R.id.tv_clientaddress);
		ImageView WorkImage = (ImageView) findViewById(R.id.iv_works_image_order_content);
		CreateTime.setText(intent.getStringExtra("CreateTime"));
		OrderNumber.setText(intent.getStringExtra("OrderNumber"));
		UserName.setText(intent.getStringExtra("UserName"));
		WorksName.setText(intent.getStringExtra("WorksName"));
		// An empty price shows "0" without currency or decimals; any other text is parsed as a
		// number.
		if ("".equals(intent.getStringExtra("WorkNowPrice"))) {
			WorkNowPrice.setText("0");
		} else {
			WorkNowPrice.setText("￥"
					+ df.format(Double.parseDouble(intent.getStringExtra("WorkNowPrice"))));
		}
		Remark.setText(intent.getStringExtra("Remark"));
		WorkDescribe.setText(intent.getStringExtra("WorkDescribe"));
		// PayPrice arrives already padded by the list, e.g. "12.50", and is formatted to two
		// decimals here for both fields.
		if ("".equals(intent.getStringExtra("PayPrice"))) {
			PayPrice.setText("0元");
			PaymentAmount.setText("￥0");
		} else {
			PayPrice.setText(df.format(Double.parseDouble(intent.getStringExtra("PayPrice")))
					+ "元");
			PaymentAmount.setText("￥"
					+ df.format(Double.parseDouble(intent.getStringExtra("PayPrice"))));
		}
		ServiceTime.setText(intent.getStringExtra("ServiceTime"));
		UserPhone.setText(intent.getStringExtra("UserPhone"));
		ServiceAddress.setText(intent.getStringExtra("ServiceAddress"));
		String WorkImageUrl = intent.getStringExtra("WorkImage");
		// Only the literal text "null" selects the bundled placeholder; any other value, even an
		// empty one, goes to the loader.
		if (!("null".equals(WorkImageUrl))) {
			imageLoader.displayImage(WorkImageUrl, WorkImage, options);
		} else {
			WorkImage.setImageResource(R.drawable.work_picture);
		}
	}

	/**
	 * The thread reads StateSize and OrderId when it runs, so StateSize must already hold the new
	 * stage.
	 */
	public void UpdateState() {

		new Thread(new UpdateStateConnection()).start();
	}

	public void doClick(View v){
		finish();
	}

	
	public void onState(View v) {
		dialog();
	}

	/**
	 * For stages other than 2 to 5 the question keeps its layout text and the sure button only
	 * closes the dialog.
	 */
	public void dialog() {

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_orderstate, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();
		Button bt_sure = (Button) layout.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) layout.findViewById(R.id.bt_cancel);
		TextView tv_dialog_state = (TextView) layout.findViewById(R.id.tv_dialog_state);
		if (StateSize == 2) {
			tv_dialog_state.setText("是否确定订单?");
		} else if (StateSize == 3) {
			tv_dialog_state.setText("是否确定已出发?");
		} else if (StateSize == 4) {
			tv_dialog_state.setText("是否确定已到达?");
		} else if (StateSize == 5) {
			tv_dialog_state.setText("是否确定完成订单?");
		}

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each runnable sets the next stage first, then starts the request that sends it,
				// then redraws; e.g. at 2 it becomes 3 and order_status_kind_id=3 is sent.
				if (StateSize == 2) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							StateSize = 3;
							UpdateState();
							initView();
						}
					});
				} else if (StateSize == 3) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							StateSize = 4;
							UpdateState();
							initView();
						}
					});
				} else if (StateSize == 4) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							StateSize = 5;
							UpdateState();
							initView();
						}
					});
				} else if (StateSize == 5) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							StateSize = 6;
							UpdateState();
							initView();
						}
					});
				}
				// The dialog closes at once; the posted change runs after this click handler
				// returns.
				alertDialog.dismiss();
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	class UpdateStateConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://shop.example/BeautyApp/API/api_order.php?act=action_user_update_order";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("order_id", OrderId));
			params.add(new BasicNameValuePair("order_status_kind_id", StateSize + ""));

			// Signs the same two values sent as parameters, stage before order id, e.g. stage 4
			// signs "order_status_kind_id=4&order_id=" followed by OrderId.
			app_sign = "order_status_kind_id=" + StateSize + "&order_id=" + OrderId;
			app_sign = AddCodeUtils.addCode(app_sign);
			params.add(new BasicNameValuePair("app_sign", app_sign));

			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// A JSONException from a missing key only prints a trace, so the screen keeps
				// showing the new stage.
				int result = jsonObject.getInt("result");
				message = jsonObject.getString("message");
				if (result == 2) {
					// result为2,token值过期
					handler.post(new Runnable() {

						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistOrderDetailActivity.this);

						}
					});
				} else if (result == 1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShot(context, "状态更改成功");
						}
					});
				} else if (result == 0) {

					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// 服务器没有接受, 退回更改前的状态
							StateSize = StateSize - 1;
							// Needed when stepping back from 6, where initView had hidden the
							// action row; e.g. a rejected change to 6 returns to 5 with the row
							// shown again.
							ll_state.setVisibility(View.VISIBLE);
							initView();
							ToastUtils.showShot(context, message);
						}
					});
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
