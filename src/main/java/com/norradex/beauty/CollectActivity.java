/*
 * A favourites screen holding two fragments in a pager: collected art at index 0 and collected
 * works at index 1. Two tab headers switch between them. When created, it also clears the
 * service-time flag on the shared DownOrder and resets GotoConstant.gotoType to 0.
 */
package com.norradex.beauty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norradex.beauty.adapter.MyFragmentViewPagerAdapter;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.fragment.CollectArtFragment;
import com.norradex.beauty.fragment.CollectWorksFragment;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.view.IndexViewPager;

import java.util.ArrayList;

public class CollectActivity extends FragmentActivity {
	private IndexViewPager vp_select;
	private TextView tv_choose_left,tv_choose_right;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.norradex_collect);
		initView();
		ManageApplication.getApplication().addActivity(this);
		// The shared order's service-time flag is cleared every time this screen is created.
		DownOrder.getDownOrder().setHasServiceTime(false);
		vp_select = (IndexViewPager) findViewById(R.id.vp_selected);  //viewPager控件
		
		CollectArtFragment collectArtFragment = new CollectArtFragment();
		CollectWorksFragment collWorksFragment = new CollectWorksFragment();
		
		ArrayList<Fragment> fragments =new ArrayList<Fragment>();
		fragments.add(collectArtFragment);
		fragments.add(collWorksFragment);
		MyFragmentViewPagerAdapter myPagerAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		vp_select.setAdapter(myPagerAdapter);
		
		GotoConstant.gotoType = 0;
	}

	private void initView(){
		tv_choose_left = (TextView) findViewById(R.id.tv_choose_left);
		tv_choose_right = (TextView) findViewById(R.id.tv_choose_right);
	}
	
	/**
	 * 返回
	 */
	public void onBack(View v){
		finish();
	}
	
	/**
	 * Both tab labels are greyed first, then the tapped one is highlighted and the pager moves to
	 * its page. Any other view id leaves both labels grey and the page unchanged.
	 */
	public void onChange(View v){
		tv_choose_left.setTextColor(Color.parseColor("#999999"));
		tv_choose_right.setTextColor(Color.parseColor("#999999"));
		switch(v.getId()){
		case R.id.rl_choose_left :
			tv_choose_left.setTextColor(Color.parseColor("#42acd3"));
			vp_select.setCurrentItem(0);
			break;
		case R.id.rl_choose_right:
			tv_choose_right.setTextColor(Color.parseColor("#42acd3"));
			vp_select.setCurrentItem(1);
			break;
		}
	}
	
}
