/*
 * Shows a fixed about page: onCreate fills seven text views, in layout order, from the matching
 * entries of a string array, and prefixes each with two full-width spaces as a paragraph indent.
 * The back control closes the page, and onResume and onPause bracket the page for the analytics
 * agent so its time on screen is recorded under one page name.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norradex.beauty.manage.ManageApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
	/**
	 * Entry i goes into the view with the i-th id of the ids array in onCreate. The two arrays
	 * must keep the same length and order, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private String[] aboutUs = {
			"美丽到家是一款预约美丽服务上门的应用，专业技师带着工具上门服务，足不出户就能变美。",
			"服务项目：美甲、美容、美体、精油开背，以及奢侈品箱包、皮衣、鞋靴的皮具护理。",
			"浏览作品：按类别、排序和价格查看技师的作品，收藏喜欢的作品和技师。",
			"预约上门：先选作品或先选技师，填写预约时间和地址，可以给自己下单，也可以为她下单。",
			"优惠与积分：分享应用和评价订单可获得优惠券，也可以用兑换码兑换；推荐好友下单可获得积分，积分可以兑换。",
			"沙龙与论坛：报名参加美容沙龙活动，在论坛里和大家交流美丽心得。",
			"技师加入：美甲师、美容师、美体师、精油开背师可以在登录页申请加入，审核通过后即可接单。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_about_us);
		ManageApplication.getApplication().addActivity(this);

		int[] ids = { R.id.tv_aboutus1, R.id.tv_aboutus2, R.id.tv_aboutus3, R.id.tv_aboutus4,
				R.id.tv_aboutus5, R.id.tv_aboutus6, R.id.tv_aboutus7 };
		for (int i = 0; i < ids.length; i++) {
			TextView tv_aboutus = (TextView) findViewById(ids[i]);
			tv_aboutus.setText("　　" + aboutUs[i]);
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_about_us_back:		//返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause, or the visit is not
		// paired.
		MobclickAgent.onPageStart("AboutUs");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUs");
		MobclickAgent.onPause(this);
	}
}
