/*
 * Hosts the app's four main pages in a swipe container and switches between them from a bottom tab
 * bar, tinting the chosen tab and greying the rest. The order page reloads its data only when it
 * is entered from another tab. Each resume starts a location request, waits three seconds, then
 * uploads the address on a new thread if a fix arrived. A static reference to the live activity is
 * set in onCreate and cleared in onDestroy. The back key must be pressed twice to exit.
 */
package com.norradex.beauty;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.beauty.adapter.MyFragmentViewPagerAdapter;
import com.norradex.beauty.connection.UpLoadAddressConnection;
import com.norradex.beauty.fragment.FirstPageFragment;
import com.norradex.beauty.fragment.MineFragment;
import com.norradex.beauty.fragment.OrderFragment;
import com.norradex.beauty.fragment.SetFragment;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.IndexViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能：主页面，几个Fragment的引导页
 */
public class MainActivity extends FragmentActivity {
	private Context context;
	private IndexViewPager vp;
	private ArrayList<Fragment> fragments;
	private OrderFragment orderFragment;
	private MineFragment mineFragment;
	/**
	 * Set by the first back press and cleared on every resume; a back press while it is true
	 * finishes the activity and exits the process.
	 */
	private boolean isExit = false;
	/**
	 * True means the next order-tab tap calls orderFragment.initData(); that tap clears it, and
	 * any other tab sets it again.
	 */
	private boolean isInitData = true;
	/**
	 * Other code reaching the activity through this field may find null once onDestroy has run.
	 */
	public static MainActivity mainActivity;
	private LocationUtils locationUtils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.norradex_main);
		context = this;// 获取上下文
		mainActivity = this;
		vp = (IndexViewPager) findViewById(R.id.vp);
		fragments = new ArrayList<Fragment>();
		FirstPageFragment firFragment = new FirstPageFragment();
		orderFragment = new OrderFragment();
		mineFragment = new MineFragment();
		SetFragment setFragment = new SetFragment();

		// The add order fixes the page indices 0 to 3 (first page, order, mine, set), which the
		// setCurrentItem calls in changePage depend on.
		fragments.add(firFragment);
		fragments.add(orderFragment);
		fragments.add(mineFragment);
		fragments.add(setFragment);
		MyFragmentViewPagerAdapter myAdapter = new MyFragmentViewPagerAdapter(
                                 getSupportFragmentManager(), fragments);
		vp.setAdapter(myAdapter);
	}

	/**
	 * Every tab is first reset to its normal icon and grey label, then only the tab whose id
	 * matches v is tinted and its page shown; an unmatched id leaves all four grey and the page
	 * unchanged.
	 */
	public void changePage(View v) {
		ImageView iv_set = (ImageView) findViewById(R.id.iv_set);
		ImageView iv_my = (ImageView) findViewById(R.id.iv_my);
		ImageView iv_order = (ImageView) findViewById(R.id.iv_order);
		ImageView iv_firstpage = (ImageView) findViewById(R.id.iv_firstpage);

		TextView tv_set = (TextView) findViewById(R.id.tv_set);
		TextView tv_my = (TextView) findViewById(R.id.tv_my);
		TextView tv_order = (TextView) findViewById(R.id.tv_order);
		TextView tv_firstpage = (TextView) findViewById(R.id.tv_firstpage);

		iv_firstpage.setImageResource(R.drawable.firstpage_normal);
		iv_order.setImageResource(R.drawable.order_normal);
		iv_my.setImageResource(R.drawable.my_normal);
		iv_set.setImageResource(R.drawable.set_normal);

		tv_set.setTextColor(Color.parseColor("#888888"));
		tv_my.setTextColor(Color.parseColor("#888888"));
		tv_order.setTextColor(Color.parseColor("#888888"));
		tv_firstpage.setTextColor(Color.parseColor("#888888"));

		switch (v.getId()) {
		case R.id.ll_firstpage:
			iv_firstpage.setImageResource(R.drawable.firstpage_click);
			tv_firstpage.setTextColor(Color.parseColor("#b891c6"));
			vp.setCurrentItem(0);
			isInitData = true;
			break;
		case R.id.ll_order:
			iv_order.setImageResource(R.drawable.order_click);
			tv_order.setTextColor(Color.parseColor("#b891c6"));
			vp.setCurrentItem(1);
			// Example: first page, then order, runs initData; order again skips it; mine, then
			// order, runs it again.
			if (isInitData) {
				orderFragment.initData();
			}
			isInitData = false;
			break;
		case R.id.ll_my:
			iv_my.setImageResource(R.drawable.my_click);
			tv_my.setTextColor(Color.parseColor("#b891c6"));
			vp.setCurrentItem(2);
			isInitData = true;
			break;
		case R.id.ll_set:
			iv_set.setImageResource(R.drawable.set_click);
			tv_set.setTextColor(Color.parseColor("#b891c6"));
			vp.setCurrentItem(3);
			isInitData = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isExit = false;
		// A new LocationUtils is made on each resume and stopped in onPause; the fix is read later
		// from the static LocationUtils.latitude and longitude.
		locationUtils = new LocationUtils(context);
		locationUtils.location();
		// Offline, nothing is scheduled and only a toast is shown.
		if (ConnectionUtils.isNetworkConnected(context)) {
			/* 3秒让服务获取经纬度 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println(LocationUtils.latitude + ","
							+ LocationUtils.longitude);
					// A reading of exactly 0.0, 0.0 counts as no fix, so no upload is started; one
					// nonzero coordinate is enough.
					if (LocationUtils.latitude != 0.0
							|| LocationUtils.longitude != 0.0) {
						new Thread(new UpLoadAddressConnection(MainActivity.this)).start();
					}
				}
			}, 3000);
		}else{
			ToastUtils.showShot(context, "网络已断开,无法定位");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		locationUtils.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the upload class's static count so it does not carry over into a later
		// MainActivity.
		UpLoadAddressConnection.count = 0;
		mainActivity = null;
		// locationUtils is only created in onResume, so it is still null if the activity is
		// destroyed before ever resuming.
		if (locationUtils != null) {
			locationUtils.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super, so the default back handling never closes this activity; the
		// first press only arms isExit and shows a toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				finish();
				System.exit(0);
			} else {
				isExit = true;
				ToastUtils.showShot(this, "再按一下退出应用");
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
