/*
 * Shows the user's saved addresses, with the default one first, and lets a tapped row be deleted
 * or made the default through dialogs. Server calls run on background threads built from the inner
 * Runnables; every result is posted through handler, so addressAll and the adapter are only
 * changed on the main thread. A row tap records user_address_id and clickPosition, which the
 * delete and set-default workers later read for the request and for the local list edit. Responses
 * carry a result code: 1 success, 0 failure, 2 not logged in, which opens login. After a delete or
 * set-default, the static reloadOnResume flag stops later resumes from refetching.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norradex.beauty.adapter.AddressAdapter;
import com.norradex.beauty.entiy.OftenAddress;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：常用地址列表页面
 */
public class OftenAddressActivity extends Activity {
	/**
	 * Backs the adapter; onDestroy sets it to null, which posted callbacks use as the sign that
	 * the page is gone.
	 */
	private ArrayList<OftenAddress> addressAll;
	private ListView lv_often_address;
	private AddressAdapter addressAdapter;
	private Context context;
	private Handler handler;
	private String app_sign;
	private LayoutInflater inflater;
	/**
	 * Id of the last tapped row, sent both as a parameter and inside the signature by the
	 * set-default and delete workers.
	 */
	private String user_address_id;
	/**
	 * Index of the last tapped row, -1 until the first tap; used to remove or swap the row locally
	 * after a server success.
	 */
	private int clickPosition = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiehe_often_address);
		ManageApplication.getApplication().addActivity(this);
		context = this;
		inflater = LayoutInflater.from(this);
		handler = new Handler();
		lv_often_address = (ListView) findViewById(R.id.lv_often_address);
		addressAll = new ArrayList<OftenAddress>();
		addressAdapter = new AddressAdapter(this);
		lv_often_address.setAdapter(addressAdapter);
		lv_often_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The loader puts the default address at index 0, so a default row 0 is only
				// offered deletion, while any other row may also be made default.
				user_address_id = addressAll.get(position).getAddressId();
				System.out.println("position="+position);
				clickPosition = position;
				if(position==0){
					if(addressAll.get(0).isDefalt()){
						deleteAddressDialog();
					}else{
						deleteOrSetDefaultAddressDialog();
					}
				}else{
					deleteOrSetDefaultAddressDialog();
				}
			}
		});
	}

	/**
	 * Starts true; setDefaultAddress and deleteOftenAddress set it false, and this class never
	 * sets it back, so later resumes keep the locally edited list.
	 */
	public static boolean reloadOnResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (reloadOnResume) {
			System.out.println("dialog消失后--");
			// The network check and the load run in a later main-thread message, not inside
			// onResume itself.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (ConnectionUtils.isNetworkConnected(context)) {
						getOftenAddress();
					} else {
						ToastUtils.showShot(context, "网络连接失败，请检查网络");
					}
				}
			});
		}
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * On return, onResume refetches the list only while reloadOnResume is still true.
	 */
	public void addNewAddress(View v) {
		Intent intent = new Intent(this, AddOftenAddressActivity.class);
		startActivity(intent);
	}

	/**
	 * Confirming dismisses the dialog and then posts deleteOftenAddress; cancel only dismisses it.
	 */
	public void deleteAddressDialog() {
		View deleteAddressView = inflater.inflate(
				R.layout.dialog_delete_address, null);
		Button bt_sure = (Button) deleteAddressView.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) deleteAddressView
				.findViewById(R.id.bt_cancel);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(deleteAddressView, 0, 0, 0, 0);
		alertDialog.show();
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 删除地址
				handler.post(new Runnable() {
					public void run() {
						deleteOftenAddress();
					}
				});
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	// 删除或设置默认地址dialog
	public void deleteOrSetDefaultAddressDialog() {
		// Delete goes on to the confirm dialog, set-default runs after a delay, and cancel only
		// dismisses this dialog.
		View view = inflater.inflate(R.layout.dialog_delete_or_setdefault, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

		LinearLayout ll_delete_address = (LinearLayout) view
				.findViewById(R.id.ll_delete_address);
		LinearLayout ll_set_default_address = (LinearLayout) view
				.findViewById(R.id.ll_set_default_address);
		LinearLayout ll_cancle_one = (LinearLayout) view
				.findViewById(R.id.ll_cancle_one);

		ll_delete_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting from this menu always passes through the confirmation dialog before any
				// request is sent.
				deleteAddressDialog();
				alertDialog.dismiss();
			}
		});

		ll_set_default_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// 设置默认地址
				handler.postDelayed(new Runnable() {
					public void run() {
						setDefaultAddress();
					}
				}, 1000);
			}
		});

		ll_cancle_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/* 设置默认地址的方法 */
	private void setDefaultAddress() {
		// The flag is cleared before the network check, so even the offline path turns off
		// reloading on resume.
		reloadOnResume = false;
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new setAdressConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	private void deleteOftenAddress() {
		reloadOnResume = false;
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new DeleteAddressConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	/* 获取常用地址列表 */
	private void getOftenAddress() {
		// The network check is repeated here because this method can also be reached through
		// onResume's posted runnable.
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new OfftenAddressConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		addressAll.clear();
		addressAll = null;
	}

	/* 获取常用地址列表 */
	class OfftenAddressConnection implements Runnable {
		/**
		 * The parsed rows go into a local page list on the worker thread, and only the main-thread
		 * callback copies them into addressAll.
		 */
		@Override
		public void run() {
			// 在主线程换进显示的列表, 列表只在主线程改变
			final ArrayList<OftenAddress> page = new ArrayList<OftenAddress>();
			JSONObject jsonObject;
			String targetUrl = "https://api.example/App/API/api_user.php?act=query_user_address_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 设置请求参数
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			// A response missing the expected keys throws JSONException, which is caught and
			// logged below, leaving the shown list unchanged.
			jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try {
				String message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {// 成功
					// A success carrying the no-address message means the list is empty; that
					// branch clears the shown rows and toasts instead of parsing data.
					if (!"没有任何地址数据".equals(message)) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray address_info_array = data
								.getJSONArray("address_info_array");
						for (int i = 0; i < address_info_array.length(); i++) {
							JSONObject json = address_info_array
									.getJSONObject(i);
							OftenAddress oftenAddress = new OftenAddress();
							String address_main = json
									.getString("address_main");
							String address_detail = json
									.getString("address_detail");
							// The shown text is address_main and address_detail joined with no
							// separator.
							oftenAddress.setAddressContent(address_main
									+ address_detail);
							oftenAddress.setAddressId(json
									.getString("user_address_id"));
							// An is_default value other than 1 or 0 calls neither setter.
							int is_default = json.getInt("is_default");
							if (is_default == 1) {// 是默认地址
								oftenAddress.setDefalt(true);
							} else if (is_default == 0) {// 不是默认地址
								oftenAddress.setDefalt(false);
							}
							page.add(oftenAddress);
						}
						// Each default entry is swapped into index 0. Flags [F,F,T,F] become
						// [T,F,F,F] after swapping 0 and 2; with several defaults, each swaps in
						// turn, so the last one ends up first.
						for (int i = 0; i < page.size(); i++) {
							System.out.println(i + "---->"
									+ page.get(i).isDefalt());
							if (page.get(i).isDefalt() && i != 0) {
								OftenAddress oftenAddress_0 = page.get(0);
								OftenAddress oftenAddress_i = page.get(i);
								page.set(0, oftenAddress_i);
								page.set(i, oftenAddress_0);
							}
						}

						// The list is replaced in place, not reassigned, so addressAll is the same
						// list the adapter was given.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (addressAll == null) {// 页面已销毁
									return;
								}
								addressAll.clear();
								addressAll.addAll(page);
								addressAdapter.setData(addressAll);
								addressAdapter.notifyDataSetChanged();
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (addressAll != null) {// 页面未销毁
									addressAll.clear();
									addressAdapter.notifyDataSetChanged();
								}
								ToastUtils.showShot(context, "还没有添加常用地址");
							}
						});
					}
				} else if (result == 2) {
					// Only the login case is handled here; any other result code leaves the list
					// as it is.
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(
									OftenAddressActivity.this);
						}
					});
				}
			} catch (JSONException e) {
				System.out.println("解析出错" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * The clicked row is marked default locally, with no full reload afterwards.
	 */
	class setAdressConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://api.example/App/API/api_user.php?act=action_user_address_set_default";
			JSONObject jsonObject;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 加密
			app_sign = "user_address_id=" + user_address_id;
			// The signature covers exactly "user_address_id=" plus the id, and the same id is sent
			// as a separate parameter.
			app_sign = AddCodeUtils.addCode(app_sign);
			// 设置请求参数
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_address_id",
					user_address_id));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				int result = jsonObject.getInt("result");
				message = jsonObject.getString("message");
				if (result == 0) {
					// The server's message is replaced by fixed failure text before the toast.
					message = "设置默认地址失败";
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showShot(context, message);
						}
					});
				} else if (result == 1) {// 成功
					message = "设置默认地址成功";
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (addressAll == null) {// 页面已销毁
								return;
							}
							// The tapped row and row 0 swap places and flags. Example with a tap
							// on 2: row 2 becomes the default at index 0, and the old row 0, now
							// not default, moves to index 2.
							OftenAddress clickedAddress = addressAll.get(clickPosition);// 被点击的
							clickedAddress.setDefalt(true);
							OftenAddress address0 = addressAll.get(0);
							address0.setDefalt(false);
							// 第一个和被点击的对调
							addressAll.set(0, clickedAddress);
							addressAll.set(clickPosition, address0);
							addressAdapter.setData(addressAll);
							addressAdapter.notifyDataSetChanged();
							ToastUtils.showShot(context, message);
						}
					});
				} else if (result == 2) {// 未登录
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(OftenAddressActivity.this);
						}
					});
				}

			} catch (Exception e) {
				// Exception is caught, not just JSONException, so any failure in reading the
				// response ends the worker silently after a log line.
				System.out.println("解析出错：" + e.getMessage());
			}
		}
	}

	class DeleteAddressConnection implements Runnable {
		private String message;

		@Override
		public void run() {
			String targetUrl = "https://api.example/App/API/api_user.php?act=action_user_delete_address";
			JSONObject jsonObject;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加加密
			app_sign = "user_address_id=" + user_address_id;
			app_sign = AddCodeUtils.addCode(app_sign);
			// 设置请求参数
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_address_id",
					user_address_id));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			System.out.println("删除=" + jsonObject);
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {// 成功
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (addressAll == null) {// 页面已销毁
								return;
							}
							// The row is removed at clickPosition locally instead of refetching
							// the list.
							addressAll.remove(clickPosition);
							addressAdapter.setData(addressAll);
							addressAdapter.notifyDataSetChanged();
							ToastUtils.showShot(context, "删除成功");
						}
					});
				} else if (result == 0) {
					// A failure carrying the no-address message is treated as a successful delete
					// of the last row, but only when the tapped row was index 0.
					if("没有任何地址数据".equals(message)){
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(clickPosition==0 && addressAll != null){
									addressAll.clear();
									addressAdapter.setData(addressAll);
									addressAdapter.notifyDataSetChanged();
									ToastUtils.showShot(context, "删除成功");
								}
							}
						});
					}else if("不能删除默认地址".equals(message)){
						// For the cannot-delete-default message, the list is rebound and the toast
						// shown only when the tapped row was index 0.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(clickPosition==0){
									addressAdapter.setData(addressAll);
									addressAdapter.notifyDataSetChanged();
									ToastUtils.showShot(context, "不能删除默认地址");
								}
							}
						});
					}
				} else if (result == 2) {// 未登录
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(OftenAddressActivity.this);
						}
					});
				}
			} catch (JSONException e) {
				// Only JSONException is caught here, and it is only printed.
				e.printStackTrace();
			}
		}
	}
}
