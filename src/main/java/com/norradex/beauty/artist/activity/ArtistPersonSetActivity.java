/*
 * Settings screen for the artist side, with three rows: one opens the password-change screen, one
 * opens a contact dialog and one opens a logout confirmation. Both dialogs are made by inflating a
 * layout and passing it to popDialog, and every dialog button dismisses its own dialog. Confirming
 * logout starts ExitConnection on a new thread. That thread posts the access token, closes the
 * screen when the server's result is 1, and shows the server's message as a toast through the
 * main-thread handler whenever the reply parses.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norradex.beauty.R;
import com.norradex.beauty.UpdatePassWordActivity;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ArtistPersonSetActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created in onCreate and reused by onClick to inflate both dialog layouts.
	 */
	private LayoutInflater   inflater;
	/**
	 * Created on the main thread in onCreate, so ExitConnection can hand its toast back to the UI
	 * thread.
	 */
	private Handler          handler;
	/**
	 * Holds the most recent logout dialog; each logout click replaces it, and both of its buttons
	 * dismiss whichever instance is stored here.
	 */
	private AlertDialog      exitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_client_set);
		
		initView();
		
		handler  = new Handler();
		inflater = LayoutInflater.from(this);
		
	}
	
	public void onBack(View v) {
		finish();
	}

	private void initView() {
		RelativeLayout update_password = (RelativeLayout) findViewById(R.id.rl_art_update_password);
		RelativeLayout call_service    = (RelativeLayout) findViewById(R.id.rl_art_call_service);
		RelativeLayout exit_login      = (RelativeLayout) findViewById(R.id.rl_exit_login_art);

		update_password.setOnClickListener(this);
		call_service.setOnClickListener(this);
		exit_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_art_update_password://修改密码
			Intent intent = new Intent(this, UpdatePassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_art_call_service://联系客服
			View linkView = inflater.inflate(R.layout.dialog_link_us, null);
			Button bt_sure = (Button) linkView.findViewById(R.id.bt_sure_link_us);
			Button bt_cancel= (Button) linkView.findViewById(R.id.bt_cancel_linkus);
			
			// popDialog has already shown the dialog, so these listeners are attached to buttons
			// inside a dialog that is already on screen.
			final AlertDialog alertDialog = popDialog(linkView);
			
			bt_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call, so the user still has to confirm.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://02100000000")));
					alertDialog.dismiss();
				}
			});
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.rl_exit_login_art://退出登录
			View exitView = inflater.inflate(R.layout.dialog_exit, null);
			Button sure = (Button) exitView.findViewById(R.id.bt_sure_exit);
			Button cancel= (Button) exitView.findViewById(R.id.bt_cancel_exit);
			
			exitDialog = popDialog(exitView);
			
			sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// exit() returns at once, so the dialog closes before the network reply
					// arrives.
					exit();
					exitDialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * Creates, shows and returns the dialog in one step; the zero spacing lets the inflated view
	 * fill the dialog frame without extra padding.
	 */
	private AlertDialog popDialog(View view) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
		return alertDialog;
	}
	

	private void exit() {
		// Runs the logout request on its own thread so the network call stays off the main thread.
		new Thread(new ExitConnection()).start();
	}
	
	
	class ExitConnection implements Runnable{

		@Override
		public void run() {
			String targetUrl  = "https://app.example/BeautyApp/API/api_user.php?act=action_user_logout";  
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token" , ConnectionUtils.access_token));
			
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			
			System.out.println("返回数据：" + jsonObject);
			try {
				// A reply without "message" or "result" throws here and is only logged, so neither
				// the finish nor the toast happens.
				final String message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Only result 1 closes the screen; any other value leaves it open and only shows
				// the message.
				if (result == 1) {
					finish();
				}
				// The toast goes through the handler because this code runs on the worker thread;
				// message is a final local so the inner Runnable can read it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showShot(ArtistPersonSetActivity.this, message);
					}
				});
			} catch (Exception e) {
				System.out.println("解析出错:"+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
