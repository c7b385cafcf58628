/*
 * Shows the user's point balance and a paged list of point records, and lets the user redeem
 * points through two dialogs. onCreate builds the views, then starts a background
 * RedeemListConnection; its results are posted back through handler to update the balance text and
 * the adapter. Tapping the redeem row checks the balance, dialog() takes an amount, dialogsure()
 * confirms it, and RedeemConnection posts the redemption, then reloads page 1 on success. Pull
 * gestures change currentPage and fetch again, so currentPage and maxPage are shared between the
 * UI thread and the worker threads.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norradex.beauty.adapter.RedeemAdapter;
import com.norradex.beauty.entiy.Redeem;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换
 */
public class RedeemActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Backing list for redeemAdapter; changed only inside posted runnables, so list updates happen
	 * on the main thread.
	 */
	private ArrayList<Redeem> redeems;
	private Context context = this;
	private ListView lv_redeem;
	private RedeemAdapter redeemAdapter;
	private PullToRefreshView mRefreshView;
	/**
	 * currentPage is overwritten with the page_number the server returns; maxPage comes from
	 * page_count and bounds footer paging.
	 */
	private int currentPage = 1, maxPage = 0;
	/**
	 * redeemcount holds the text typed in the amount dialog and is reused for the confirmation
	 * text and the redemption request.
	 */
	private String app_sign, redeemcount;
	/**
	 * handler is created in onCreate on the main thread; mHandler is created only when the confirm
	 * button is pressed, just before RedeemConnection starts, because that thread posts its
	 * success result to it.
	 */
	private Handler mHandler, handler;
	private RelativeLayout rl_redeem;
	private TextView tv_integralnumber;
	/**
	 * integralnumber is the balance, parsed from the displayed total; it stays 0 until the first
	 * list response arrives.
	 */
	private int number, integralnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem);
		ManageApplication.getApplication().addActivity(this);

		redeems = new ArrayList<Redeem>();
		handler = new Handler();

		// Views and adapter must exist before the fetch, because the posted results write to them.
		initView();
		getConnectionRedeemList();
	}

	private void initView() {

		lv_redeem = (ListView) findViewById(R.id.lv_redeem);
		rl_redeem = (RelativeLayout) findViewById(R.id.rl_redeem);
		tv_integralnumber = (TextView) findViewById(R.id.tv_integralnumber);
		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);

		redeemAdapter = new RedeemAdapter(this);
		lv_redeem.setAdapter(redeemAdapter);
		lv_redeem.setDividerHeight(0);
		// 弹出兑换对话框
		rl_redeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minimum is 100 points: a balance of 99 only shows a toast, while 100 opens
				// the amount dialog.
				if(integralnumber >= 100){
					dialog();
				}else{
					ToastUtils.showShot(context, "满100积分才可以兑换");
				}
			}
		});
	}

	/**
	 * 人民币兑换
	 */
	private void dialog() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_redeem, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();

		final EditText et_redeem = (EditText) layout.findViewById(R.id.et_redeem);
		Button bt_sure = (Button) layout.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) layout.findViewById(R.id.bt_cancel);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_redeem.getText())) {
					//输入积分数不能为空
					ToastUtils.showShot(context, "积分数不能为空");
				} else {
					try {
						// Input that is not an integer, such as "abc", shows a toast and returns;
						// the dialog stays open.
						number = Integer.parseInt(et_redeem.getText().toString().trim());
					} catch (NumberFormatException e) {
						ToastUtils.showShot(context, "请输入正确的积分数");
						return;
					}
					// A positive difference means the amount is more than the balance: 150 - 120 =
					// 30 is refused, and 120 - 120 = 0 proceeds.
					int result = number - integralnumber;
					Log.i("积分",integralnumber+"");
					if(result > 0){
						ToastUtils.showShot(context, "您的积分不足");
					}else{
						alertDialog.dismiss();
						// Saved before dialogsure() runs, because that dialog and RedeemConnection
						// both read this field.
						redeemcount = et_redeem.getText().toString();
						dialogsure();
					}
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 人民币兑换
	 */
	private void dialogsure() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_redeemsure, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();

		Button bt_sure = (Button) layout.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) layout.findViewById(R.id.bt_cancel);
		TextView tv_redeemcount = (TextView) layout.findViewById(R.id.tv_redeemcount);
		TextView tv_redeemmoney = (TextView) layout.findViewById(R.id.tv_redeemmoney);
		tv_redeemcount.setText(redeemcount);
		// The money line shows the same number as the point count, with a currency suffix.
		tv_redeemmoney.setText(redeemcount+"元");
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行兑换
				mHandler = new Handler();
				// The request runs on a new thread; the dialog closes at once without waiting for
				// the result.
				getRedeemConnection();
				alertDialog.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 返回上一页
	 *
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	private void initData() {
		// A new list object replaces the old one; the adapter gets it through setData when the
		// response is posted.
		redeems = new ArrayList<Redeem>();
		getConnectionRedeemList();
	}

	/**
	 * 调用接口 获取兑换记录数据
	 */
	private void getConnectionRedeemList() {
		// With no connection, a no-network toast is shown and no thread starts.
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new RedeemListConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 调用接口 做兑换
	 */
	public void getRedeemConnection() {
		if (ConnectionUtils.isNetworkConnected(context)) {
			new Thread(new RedeemConnection()).start();
		} else {
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 查询积分记录集合 获取数据
	 */
	class RedeemListConnection implements Runnable {
		private String message, total_score;

		@Override
		public void run() {
			String pathUrl = "https://shop.example/App/API/api_user.php?act=query_user_score";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The signature input is the page number alone, passed through AddCodeUtils.addCode
			// and sent together with the token and the plain page number.
			app_sign = "page_number=" + currentPage;
			app_sign = AddCodeUtils.addCode(app_sign);
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(pathUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			// Records for this page are gathered on the worker thread and merged on the main
			// thread.
			final ArrayList<Redeem> page = new ArrayList<Redeem>();
			try {
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					total_score = data.getString("total_score");
					String page_count = data.getString("page_count");
					// Both page values are trimmed and parsed; text that is not a number throws
					// NumberFormatException, which the JSONException catch below does not handle.
					maxPage = Integer.parseInt(page_count.trim());
					String page_number = data.getString("page_number");
					currentPage = Integer.parseInt(page_number.trim());
					// The balance is set as text first and then parsed back from the TextView; an
					// empty total_score becomes 0.
					handler.post(new Runnable() {
						@Override
						public void run() {
							tv_integralnumber.setText(total_score);
							if("".equals(total_score)){
								integralnumber = 0;
							}else{
								integralnumber = Integer.parseInt(tv_integralnumber.getText().toString().trim());
							}
						}
					});
					JSONArray score_info_array = data.getJSONArray("score_info_array");
					for (int i = 0; i < score_info_array.length(); i++) {
						Redeem redeem = new Redeem();
						JSONObject json = score_info_array.getJSONObject(i);
						String user_phone = json.getString("user_phone");
						String score = json.getString("score");
						String create_time = json.getString("create_time");
						String score_type = json.getString("score_type");
						redeem.setUser_phone(user_phone);
						redeem.setCreate_time(create_time);
						// An empty score is stored as "0".
						if ("".equals(score)) {
							redeem.setScore("0");
						} else {
							redeem.setScore(score);
						}
						redeem.setScore_type(score_type);
						page.add(redeem);
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Page 1 replaces the shown records; any later page is appended. For
							// example, loading page 2 after page 1 shows both pages.
							if (currentPage == 1) {		// 下一页接在已显示的记录后面
								redeems.clear();
							}
							redeems.addAll(page);
							redeemAdapter.setData(redeems);
							redeemAdapter.notifyDataSetChanged();
						}
					});
				} else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(RedeemActivity.this);
						}
					});
				} else if (result == 0) {
					// Under result 0, only this message clears the list and shows a balance of
					// "0"; any other message does nothing.
					if ("没有数据了".equals(message)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								redeems.clear();
								redeemAdapter.setData(redeems);
								redeemAdapter.notifyDataSetChanged();
								tv_integralnumber.setText("0");
								ToastUtils.showShot(context, "还没有积分");
							}
						});
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed; the screen keeps its previous state.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 兑换
	 */
	class RedeemConnection implements Runnable {

		@Override
		public void run() {
			String pathUrl = "https://shop.example/App/API/api_user.php?act=action_user_score_redemption";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Here the signature input is the redemption amount, built the same way as the list
			// request.
			app_sign = "redemption_score_amount="+redeemcount;
			app_sign = AddCodeUtils.addCode(app_sign);
			params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("redemption_score_amount", redeemcount));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(pathUrl, params);
			System.out.println("jsonObject=" + jsonObject);
			try {
				int result = jsonObject.getInt("result");
				if (result == 1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A successful redemption reloads from page 1 so the new record and
							// the lower balance appear.
							currentPage = 1;		// 新的记录在第一页
							getConnectionRedeemList();
							ToastUtils.showShot(context, "兑换成功");
						}
					});
				} else if (result == 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(RedeemActivity.this);
						}
					});
				}else{
					// 提示须在主线程显示
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context, "兑换失败");
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The action runs after 1000 ms. With currentPage 2 and maxPage 3, it moves to 3 and
		// fetches; at 3 it only shows a toast. The footer closes right after the fetch starts, not
		// when it finishes.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentPage < maxPage) {
					currentPage++;
					getConnectionRedeemList();
				} else {
					ToastUtils.showShot(context, "没有更多啦");
				}
				// 关闭
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 1000 ms this resets to page 1 and reloads through initData, so the list is
		// replaced, not appended.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 1;
				initData();
				// 关闭
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
