/*
 * Binds Order records to order-list rows: number, creation time, work name, description, state,
 * current price, paid amount and a work image. Rows are built once and reused through a ViewHolder
 * tag. Orders of kind 5 get a fixed drawable and their own state text, while all other orders load
 * the work image through the ImageLoader singleton. Both prices go through one shared two-decimal
 * DecimalFormat.
 */
package com.norradex.beauty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Order> al;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DecimalFormat df;

	public OrderAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The pattern 0.00 always prints two decimals and at least one integer digit: 12.5 becomes
		// 12.50 and 0.3 becomes 0.30.
		df = new DecimalFormat("0.00");
	}

	public void setData(ArrayList<Order> al) {
		this.al = al;
	}


	@Override
	public int getCount() {
		return (al == null) ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.norradex_order_items, null);
			vh.tv_orderNumber = (TextView) convertView.findViewById(R.id.tv_order_id);
			vh.tv_orderCreateTime = (TextView) convertView.findViewById(R.id.tv_order_createtime);
			vh.tv_worksName = (TextView) convertView.findViewById(R.id.tv_work_name);
			vh.tv_worksNowPrice = (TextView) convertView.findViewById(R.id.tv_now_price);
			vh.tv_worksDescribe = (TextView) convertView.findViewById(R.id.tv_work_describe);
			vh.tv_orderState = (TextView) convertView.findViewById(R.id.tv_order_state);
			vh.tv_payPrice = (TextView) convertView.findViewById(R.id.tv_payprice);
			vh.iv_works_image = (ImageView) convertView.findViewById(R.id.iv_works_image);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		Order order = al.get(position);

		// Kind 5 skips the loader: state number 0 shows the order's own state text, and any other
		// number shows 支付完成.
		if (order.getOrderKindId() == 5) {
			imageLoader.cancelDisplayTask(vh.iv_works_image);// 复用的行不再等旧图片
			vh.iv_works_image.setImageResource(R.drawable.works_care);
			if (order.getOrderStateNumber() == 0) {
				vh.tv_orderState.setText(order.getOrderState());
			} else {
				vh.tv_orderState.setText("支付完成");
			}
		}else{
			// The text "null" means no work image; the pending load is cancelled so that a late
			// bitmap from the row's previous order cannot replace the placeholder.
			if(!"null".equals(order.getWorkImageUrl())){
				imageLoader.displayImage(order.getWorkImageUrl(),vh.iv_works_image, options);
			}else{
				imageLoader.cancelDisplayTask(vh.iv_works_image);
				vh.iv_works_image.setImageResource(R.drawable.work_picture);
			}
			vh.tv_orderState.setText(order.getOrderState());
		}
		vh.tv_orderNumber.setText(order.getOrderNumber());
		vh.tv_orderCreateTime.setText(order.getOrderCreateTime());
		vh.tv_worksName.setText(order.getWorksName());
		// An empty price shows ￥0; any other value must parse as a double, for example "99.9"
		// shows ￥99.90.
		if("".equals(order.getWorkNowPrice())){
			vh.tv_worksNowPrice.setText("￥0");
		}else{
			vh.tv_worksNowPrice.setText("￥"+ df.format(Double.parseDouble(order.getWorkNowPrice())));
		}
		vh.tv_worksDescribe.setText(order.getWorksDescribe());
		
		//判断支付金额
		if("".equals(order.getPayPrice())){
			vh.tv_payPrice.setText("0元");
		}else{
			// The paid amount follows the same rule with a 元 suffix: "8" shows 8.00元, and an empty
			// value shows 0元.
			vh.tv_payPrice.setText(df.format(Double.parseDouble(order.getPayPrice()))+"元");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_orderNumber;
		TextView tv_orderCreateTime;
		TextView tv_worksName;
		TextView tv_worksNowPrice;
		TextView tv_worksDescribe;
		TextView tv_orderState;
		TextView tv_payPrice;
		ImageView iv_works_image;
	}
}
