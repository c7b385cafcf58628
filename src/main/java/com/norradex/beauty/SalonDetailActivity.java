/*
 * Shows one salon that arrives in the launching Intent as a serialized Salon and lets the user
 * join it or cancel joining. onCreate fills the text views and gives the header area a provisional
 * size from the screen metrics. A background thread then downloads the salon image and hands it to
 * setBackground on the UI thread, which resizes the header to the image's aspect ratio. The join
 * button starts ActionSalonConnection on a worker thread when the device is online. That thread
 * posts the signed request and reports the outcome through the shared handler.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.entiy.Salon;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.BitmapUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 沙龙详情界面
 */
public class SalonDetailActivity extends Activity {
	private TextView tv_salon_detail_name, tv_salon_detail_address;
	private TextView tv_salon_detail_date, tv_salon_description;
	private Button bt_want_join;
	private Salon salon;
	private Context context;
	private RelativeLayout rl_salon_detail_icon;
	private String app_sign;
	/**
	 * Created while the activity is constructed, so runnables posted to it from worker threads run
	 * on the main thread and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Screen size in pixels, read once in onCreate and used to size the header, both before and
	 * after the image loads.
	 */
	private int screenW, screenH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_salon_detail);
		context = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		ManageApplication.getApplication().addActivity(this);
		salon = (Salon) getIntent().getSerializableExtra("salon");
		
		bt_want_join = (Button) findViewById(R.id.bt_want_join);
		// The starting label follows the enrollment flag carried in the Salon extra, not a fresh
		// server query.
		if(salon.isEnroll()) {
			bt_want_join.setText("取消报名");
		}else {
			bt_want_join.setText("我要报名");
		}
		
		rl_salon_detail_icon = (RelativeLayout) findViewById(R.id.rl_salon_detail_icon);
		// Provisional header height is 35% of the screen height, for example 1920 px gives 672 px,
		// until the downloaded image replaces it.
		rl_salon_detail_icon.setLayoutParams(new LinearLayout.LayoutParams(screenW, (int)(screenH*0.35f)));
		tv_salon_detail_name = (TextView) findViewById(R.id.tv_salon_detail_name);
		tv_salon_detail_address = (TextView) findViewById(R.id.tv_salon_detail_address);
		tv_salon_detail_date = (TextView) findViewById(R.id.tv_salon_detail_date);
		tv_salon_description = (TextView) findViewById(R.id.tv_salon_description);
		
		tv_salon_detail_name.setText(salon.getSalonName());
		tv_salon_detail_address.setText(salon.getSalonAddress());
		tv_salon_detail_date.setText(salon.getSalonDate());
		tv_salon_description.setText(salon.getSalonDescribe());
		
		new Thread(new Runnable() {
			private Bitmap bitmap;
			@Override
			public void run() {
				// The download runs off the main thread. A null result leaves the header at its
				// provisional size with no background.
				bitmap = BitmapUtils.downloadFromNet(context, salon.getSalonImage());
				if(bitmap!=null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Width divided by height, so an 800x600 image gives about 1.333.
							float scale = (float)bitmap.getWidth()/bitmap.getHeight();
							setBackground(bitmap,scale);
						}
					});
				}
				
			}
		}).start();
		
		bt_want_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActionSalon();
			}
		});
	}
	private void setBackground(Bitmap bitmap, float scale) {
		// Keeps the image's aspect ratio at full screen width: with screenW 1080 and scale 1.333,
		// the height becomes 810 px.
		int height = (int) (screenW/scale);
		rl_salon_detail_icon.setLayoutParams(new LinearLayout.LayoutParams(screenW, height));
		rl_salon_detail_icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	public void onBack(View v){
		finish();
	}
	public void ActionSalon() {
		// When offline, only a toast is shown and no request is made.
		if(ConnectionUtils.isNetworkConnected(context)){
			new Thread(new ActionSalonConnection()).start();
		}else{
			ToastUtils.showShotNoInet(context);
		}
	}
	class ActionSalonConnection implements Runnable{
		private String message;
		@Override
		public void run(){
			String targetUrl = "https://beauty-api.example/BeautyApp/API/api_salon.php?act=action_enroll_salon";
			// 加密规则非常简单(app_sign=提交参数键值对)
			app_sign = "salon_id" + "=" + salon.getSalonId();
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("salon_id", salon.getSalonId()+""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try{
				message = jsonObject.getString("message");
				// Result 1 means success, 2 means the session needs a login, and 0 shows the
				// server's message; other codes do nothing. A null response or a missing key lands
				// in the catch, which only prints.
				final int result = jsonObject.getInt("result");
				if(result == 1 ){
					final int is_enroll = jsonObject.getInt("is_enroll");	//只有成功的回答带报名状态
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A local text replaces the server message: 1 means now enrolled, so
							// the button offers cancelling, and 0 means not enrolled. Any other
							// value keeps the server's message.
							if(is_enroll==1) {
								message = "报名成功";
								bt_want_join.setText("取消报名");
							}else if(is_enroll==0) {
								message = "取消报名";
								bt_want_join.setText("我要报名");
							}
							ToastUtils.showShot(context, message);
						}
					});
					// Called on the worker thread right after posting. The activity closes while
					// the queued toast and label update still run on the main thread.
					finish();
				}else if(result == 2){
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(SalonDetailActivity.this);
						}
					});
				}else if(result == 0){
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				}
			}catch(Exception e){
				System.out.println("错误信息2:"+e.getMessage());
			}
		}
	}
	protected void onResume() {
		super.onResume();
		// Page tracking under the name SalonDetail starts here and is closed by the matching calls
		// in onPause.
		MobclickAgent.onPageStart("SalonDetail");
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SalonDetail");
		MobclickAgent.onPause(this);
	}
}
