/*
 * Shows a fixed page of three text passages about the referral and points scheme, with a back
 * control, and reports page visits to analytics. onCreate fills the text views once, and onResume
 * and onPause mark the visible period for MobclickAgent.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class VipActivity extends Activity {
	String vipString1 = "每个自然人都可以作为推荐人去推荐朋友下载安装APP，被推荐人在注册时输入推荐人手机号码（如不输入则视为没有推荐人，被推荐人具有不可重复性，先入为主。），推荐人所推荐的用户每完成一个订单，推荐人就可获得付款金额的5%积分，积分可以在“积分兑换”模块中申请现金1 ：1兑换,或兑换相应的消费品类（欧美潮流配饰、周末精品酒店、女装等等）。";
	String vipString2 = "越多推荐越多提成，无需上班让您在家轻松赚钱，月薪过万不是梦想！";
	String vipString3 = "让生活更美好！让商务更快捷！（欢迎技师与门店加入我们，无需任何费用）";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_vip);
		
		//获得页面上的文本控件
		TextView tv_vip1 = (TextView)findViewById(R.id.tv_vip1);
		TextView tv_vip2 = (TextView)findViewById(R.id.tv_vip2);
		TextView tv_vip3 = (TextView)findViewById(R.id.tv_vip3);
		
		//给页面上的文本控件设置文本
		tv_vip1.setText("　　　"+vipString1);
		tv_vip2.setText("　　　"+vipString2);
		tv_vip3.setText("　　　"+vipString3);
	}
	
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.fl_vip_back:		//返回
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so that the two calls
		// pair up.
		MobclickAgent.onPageStart("Vip");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Vip");
		MobclickAgent.onPause(this);
	}

}
