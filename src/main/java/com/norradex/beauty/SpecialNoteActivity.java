/*
 * Shows a static special-note layout. The back control finishes the page, and onResume and onPause
 * report the page's start and end to the analytics agent under one page name.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norradex.beauty.manage.ManageApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 特别申明
 */
public class SpecialNoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_special_note);
		ManageApplication.getApplication().addActivity(this);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SpecialNote");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecialNote");
		MobclickAgent.onPause(this);
	}
}
