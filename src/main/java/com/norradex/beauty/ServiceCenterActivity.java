/*
 * Shows a static service-center layout. The back control finishes the page, and onResume and
 * onPause report the page's start and end to the analytics agent under one page name.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norradex.beauty.manage.ManageApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务中心
 */
public class ServiceCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_service_center);
		ManageApplication.getApplication().addActivity(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServiceCenter");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServiceCenter");
		MobclickAgent.onPause(this);
	}
}
