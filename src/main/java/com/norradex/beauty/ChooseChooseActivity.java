/*
 * Hosts the choose screen, with a works page at pager index 0 and an artists page at index 1; it
 * opens on the artists page. onChange recolours the two labels, moves the pager, asks the chosen
 * fragment to load, and records in isWorkSearch which page is current. doClick passes that flag to
 * the search popup, so a search follows the page last picked by tab. The shared
 * GotoConstant.gotoType is set to 1 when the screen is created.
 */
package com.norradex.beauty;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.adapter.MyFragmentViewPagerAdapter;
import com.norradex.beauty.fragment.ChooseArtistFragment;
import com.norradex.beauty.fragment.ChooseWorksFragment;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.view.IndexViewPager;
import com.norradex.beauty.view.SearchPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择页面(选择作品和艺人)
 * */
public class ChooseChooseActivity extends FragmentActivity{
	//切换
	private TextView tv_choose_works1,tv_choose_works2;
	//V4的ViewPager
	private IndexViewPager vp_choose_choose;
	//按作品选择UI
	private ChooseWorksFragment worksFragment;
	//按艺人选择UI
	private ChooseArtistFragment artistFragment;
	//UI集合
	private ArrayList<Fragment> fragments;
	/**
	 * false matches the artist page shown at start. It is only changed by tab taps in onChange and
	 * is read when the search popup is built.
	 */
	private boolean isWorkSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_choose);
		ManageApplication.getApplication().addActivity(this);
		//初始化控件
		initView();
		GotoConstant.gotoType = 1;//跳转类型为选择
		System.out.println("跳转类型:"+GotoConstant.gotoType);
	}

	/**
	 * 初始化
	 * */
	private void initView(){
		//作品
		tv_choose_works1 = (TextView) findViewById(R.id.tv_choose_works1);
		//艺人
		tv_choose_works2 = (TextView) findViewById(R.id.tv_choose_works2);
		//初始状态下tv_choose_works1颜色设置为浅灰
		tv_choose_works1.setTextColor(Color.parseColor("#999999"));
		//初始状态下tv_choose_works2颜色设置为深灰
		tv_choose_works2.setTextColor(Color.parseColor("#555555"));
		//V4的ViewPager
		vp_choose_choose = (IndexViewPager) findViewById(R.id.vp_choose_choose);
		//初始化数据
		initData();
	}

	/**
	 * The order of adds fixes the pager indices that onChange uses: works at 0, artists at 1.
	 */
	private void initData() {
		//Fragment
		worksFragment = new ChooseWorksFragment();
		artistFragment = new ChooseArtistFragment();
		//Fragment集合
		fragments = new ArrayList<Fragment>();
		fragments.add(worksFragment);
		fragments.add(artistFragment);
		//使用V4的FragmentPagerAdapter适配ViewPager
		MyFragmentViewPagerAdapter pagerAdapter = 
				new MyFragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		// The artist label starts dark to match the artist page set as current right after this.
		vp_choose_choose.setAdapter(pagerAdapter);
		//设置当前显示第二个Fragment,显示艺人
		vp_choose_choose.setCurrentItem(1);
	}
	
	/**
	 * 按钮点击监听
	 * @param v
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.fl_choose_back:
			finish();
			break;
		case R.id.iv_search_search:
			//选择页面搜索弹窗
			SearchPopWindow searchWindow = new SearchPopWindow(ChooseChooseActivity.this,isWorkSearch);
			LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_choose_choose);
			// The search popup is anchored to the top of the root layout, and a new one is built
			// on every tap.
			searchWindow.showAtLocation(ll_content, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
	
	/**
	 * 标签切换
	 * */
	public void onChange(View v){
		//两个TextView默认颜色为浅灰
		tv_choose_works1.setTextColor(Color.parseColor("#999999"));
		// Both labels are reset to light grey, then the tapped one is set to #555555 to mark it
		// selected.
		tv_choose_works2.setTextColor(Color.parseColor("#999999"));
		switch (v.getId()) {
		case R.id.rl_choose_works1:
			//点击选中效果,字体颜色为深灰
			tv_choose_works1.setTextColor(Color.parseColor("#555555"));
			//V4的ViewPager跳转到第一个Fragment(0),按作品选择
			vp_choose_choose.setCurrentItem(0);
			//为作品Fragment初始化数据
			worksFragment.initData();
			// The next search popup opened from doClick will search works; the other case sets it
			// back to artists.
			isWorkSearch = true;
			break;
		case R.id.rl_choose_works2:
			//点击选中效果,字体变颜色为深灰
			tv_choose_works2.setTextColor(Color.parseColor("#555555"));
			//V4的ViewPager跳转到第二个Fragment(1),按艺人选择
			vp_choose_choose.setCurrentItem(1);
			//为艺人Fragment初始化数据
			artistFragment.initData();
			isWorkSearch = false;
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
