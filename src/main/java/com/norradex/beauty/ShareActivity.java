/*
 * Lets the user share a fixed promotional text through the system chooser and then asks the server
 * for a share coupon. Tapping the image calls share, which opens the chooser and, when online, at
 * once starts AddCouponConnection with the share-coupon constant.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norradex.beauty.connection.AddCouponConnection;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ConstantUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享应用给好友, 分享后领取分享优惠券
 */
public class ShareActivity extends Activity {
	private Activity activity;
	private String shareText = "美丽到家：美甲、美容、美体、精油开背技师预约上门服务，还有皮具护理，快来下载体验吧！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_share);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		ImageView iv_share_to = (ImageView) findViewById(R.id.iv_share_to);
		iv_share_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 分享: 选择分享的应用, 然后领取分享优惠券
	 */
	private void share() {
		// ACTION_SEND with the text/plain type lists every installed app that accepts plain text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "美丽到家");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, "分享到"));
		// startActivity returns at once, so the coupon request starts whether or not the user
		// finishes sharing in the chosen app.
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new AddCouponConnection(activity, ConstantUtils.SHARE_COUPON)).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Share");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Share");
		MobclickAgent.onPause(this);
	}
}
