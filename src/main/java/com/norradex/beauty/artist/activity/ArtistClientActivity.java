/*
 * Home screen for an artist: four tiles open the works, orders, personal info and settings
 * screens, and a help action sends an emergency request with the current position. Location
 * tracking starts in onCreate and stops in onDestroy, and the help request reads the position from
 * static LocationUtils fields. findHelp waits 800 ms before reading those fields, then posts them
 * from a worker thread and shows the server reply on the UI thread.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.norradex.beauty.R;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistClientActivity extends Activity implements View.OnClickListener {
	
	private Activity activity;
	private String location;
	private String address;
	private Handler handler = new Handler();
	private LocationUtils locationUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_client_main);
		initView();
		activity = this;
		// Starts the location lookup at once so a position may already be known when help is
		// requested; onDestroy stops it.
		locationUtils = new LocationUtils(this);
		locationUtils.location();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationUtils.stop();
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		FrameLayout ll_works_manager = (FrameLayout) findViewById(R.id.ll_works_manager);
		FrameLayout ll_orders_manager = (FrameLayout) findViewById(R.id.ll_orders_manager);
		FrameLayout ll_personinfo_manager = (FrameLayout) findViewById(R.id.ll_personinfo_manager);
		FrameLayout ll_personset_manager = (FrameLayout) findViewById(R.id.ll_personset_manager);

		ll_works_manager.setOnClickListener(this);
		ll_orders_manager.setOnClickListener(this);
		ll_personinfo_manager.setOnClickListener(this);
		ll_personset_manager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_works_manager:
			Intent intent1 = new Intent(ArtistClientActivity.this,
					WorksClientActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_orders_manager:
			Intent intent2 = new Intent(ArtistClientActivity.this,
					ArtistOrderActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_personinfo_manager:
			Intent intent3 = new Intent(ArtistClientActivity.this,
					ArtistPersonInfoActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_personset_manager:
			Intent intent4 = new Intent(ArtistClientActivity.this,
					ArtistPersonSetActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送求救信息
	 */
	public void findHelp(View v){
		if(ConnectionUtils.isNetworkConnected(activity)){
			// The 800 ms delay runs on the main thread and gives the location lookup time to
			// update the static latitude, longitude and address before they are copied.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					address = LocationUtils.locationAddress;	
					// Sent as "latitude,longitude" in the order LocationUtils stores them.
					location = LocationUtils.latitude + "," + LocationUtils.longitude ;
					new Thread(new HelpConnection()).start();
				}
			}, 800);
		}else{
			ToastUtils.showShotNoInet(activity);
		}
	}
	
	class HelpConnection implements Runnable {
		private String message;
		@Override
		public void run() {
			String targetUrl = "https://api.app.example/App/API/api_artificer.php?act=action_artificer_sos";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			// Reads the address again on the worker thread, replacing the value copied in
			// findHelp.
			address = LocationUtils.locationAddress;
			System.out.println("我现在的地址:" + LocationUtils.locationAddress);
			// Adding "" turns a null value into the text "null" instead of a null parameter.
			params.add(new BasicNameValuePair("location", location + ""));
			params.add(new BasicNameValuePair("address", address + ""));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// On success the server message is replaced by a fixed success text; other results
				// keep the server's message.
				if(result == 1){
					message = "求救成功";
				}else if (result == 2) {
					// Result 2 opens the login screen and shows a toast, and the toast posted
					// below runs as well.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ArtistClientActivity.this);
							ToastUtils.showShot(activity, message);
						}
					});
				} 
				// Runs for every result code that parses, so a reply is always shown unless the
				// JSON is missing a field.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShot(activity, message);
					}
				});
			} catch (JSONException e) {
				System.out.println("解析出错" + e.getMessage());
				e.printStackTrace();
			}
			
		}
	}
}
