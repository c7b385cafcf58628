/*
 * Shows the artist's own works in a pull-to-refresh grid and lets the artist open one for editing
 * or add a new one. Each resume or pull-down requests page 1, and pull-up requests the next page
 * while currentPage is below maxPage. getArtistWorks signs the page number and starts
 * ArtistWorksConnection, which parses the reply into Works objects off the main thread and posts
 * them back. On the main thread, page 1 replaces the list and later pages are appended to it.
 * Tapping a cell copies that work's fields into an Intent for ArtistAlterWorksActivity.
 */
package com.norradex.beauty.artist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norradex.beauty.R;
import com.norradex.beauty.adapter.WorksClientAdapter;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksClientActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mRefreshView;
	private Handler           handler;
	/**
	 * Signature over "page_number=N"; getArtistWorks sets it before the worker thread reads it.
	 */
	private String            app_sign;
	/**
	 * Written by the worker thread with the last server message and compared only there.
	 */
	private String            message;
	/**
	 * Overwritten with the page number the server reports, so the next pull-up counts from the
	 * page that actually came back.
	 */
	private int               currentPage = 1;
	private int               maxPage = 0;
	private WorksClientAdapter worksclientAdapter;
	private LoadDialog        loadDialog;
	/**
	 * Backs both the adapter and the item-click lookup; only the main thread changes its contents,
	 * and onDestroy nulls it.
	 */
	private ArrayList<Works>  worksAll;
	private Context           context;
	private GridView          gv_works;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worksclient);
		ManageApplication.getApplication().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		handler = new Handler();
		// Created once here; a reload empties it inside the posted Runnable when page 1 arrives.
		worksAll = new ArrayList<Works>();
		gv_works =  (GridView) findViewById(R.id.gv_works);

		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView_works);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		worksclientAdapter = new WorksClientAdapter(context);
		gv_works.setAdapter(worksclientAdapter);
		
		gv_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, ArtistAlterWorksActivity.class);
				// position indexes worksAll directly, which lines up with the grid because setData
				// gave the adapter this same list.
				intent.putExtra("worksId", worksAll.get(position).getWorksId());    //作品ID
				intent.putExtra("name", worksAll.get(position).getWorksName());  //作品名称
				intent.putExtra("store_price", worksAll.get(position).getWorksStorePrice());   //店内价
				intent.putExtra("app_price", worksAll.get(position).getWorksNowPrice());   //app价
				intent.putExtra("cost_time", worksAll.get(position).getWorksCostTime());     //耗时
				intent.putExtra("keep_time", worksAll.get(position).getWorksKeepTime());    //保持时长
				intent.putExtra("keyword1", worksAll.get(position).getWorksKeyword1()); //关键字1
				intent.putExtra("keyword2", worksAll.get(position).getWorksKeyword2()); //关键字2
				intent.putExtra("keyword3", worksAll.get(position).getWorksKeyword3()); //关键字3
				intent.putExtra("description", worksAll.get(position).getWorksDescribe()); //描述
				intent.putExtra("picture", worksAll.get(position).getWorksPictureUrl());  //图片
				startActivity(intent);
			}
		});
	}

	public void initData() {
		// Does not reset currentPage; callers set it to 1 before calling this.
		getArtistWorks();

	}

	public void doClick(View v) {
		finish();
	}

	/**
	 * 添加作品
	 */
	public void doAddWorks(View v) {
		Intent intent = new Intent(this, AristAddWorksActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("WorksClient"); // 统计页面
		currentPage = 1;
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WorksClient");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worksAll.clear();
		worksAll = null;
	}

	public void getArtistWorks() {

		// Creates a new dialog for every request; the success and result-0 paths dismiss it.
		loadDialog = new LoadDialog(context);

		app_sign = "page_number=" + currentPage;
		app_sign = AddCodeUtils.addCode(app_sign);
		
		if (ConnectionUtils.isNetworkConnected(this)) {
			new Thread(new ArtistWorksConnection()).start();
		}else {
			ToastUtils.showShotNoInet(this);
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with page_count 4 and a last reply of page_number 2, a pull-up requests
				// page 3; once currentPage reaches 4, the toast shows instead.
				if (currentPage < maxPage) {
					currentPage = currentPage + 1;
					getArtistWorks();
				} else {
					ToastUtils.showShot(context, "没有更多啦");
				}
				// Stops the footer spinner after the one-second delay whether or not a request was
				// started.
				mRefreshView.onFooterRefreshComplete();
			}

		}, 1000);

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Must come before initData so the signature and the request both use page 1.
				currentPage = 1;
				initData();
				mRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 获取作品信息线程
	 */
	class ArtistWorksConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl  = "https://app.example/BeautyApp/API/api_artificer.php?act=query_artificer_self_works_info";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token" ,ConnectionUtils.access_token));
			// Sends the same currentPage that getArtistWorks signed, as long as nothing changes it
			// in between.
			params.add(new BasicNameValuePair("page_number" , currentPage + ""));
			params.add(new BasicNameValuePair("app_sign" , app_sign));
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);

			String worksId;              //作品ID
			String name;                 //作品名称
			String app_price;            //app价
			String picture;              //作品图片
			String store_price;          //店内价
			String description;          //作品描述
			String keyword1;             //关键字1
			String keyword2;             //关键字2
			String keyword3;             //关键字3
			String cost_time;            //耗时
			String keep_time;            //保持时长
			try {
				int result = jsonObject.getInt("result");
				 // Stored in the field so the result-0 branch can compare it.
				 message  = jsonObject.getString("message");
				
				if ( result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray works_info_array = data.getJSONArray("works_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Works> page = new ArrayList<Works>();
					for (int i = 0; i < works_info_array.length(); i++) {
						Works works = new Works();
						JSONObject json     = works_info_array.getJSONObject(i);
						worksId           = json.getString("works_id");
						name              = json.getString("name");
						app_price         = json.getString("app_price");
						picture           = json.getString("picture");
						store_price       = json.getString("store_price");
						description       = json.getString("description");
						keyword1          = json.getString("keyword1");
						keyword2          = json.getString("keyword2");
						keyword3          = json.getString("keyword3");
						cost_time         = json.getString("cost_time");
						keep_time         = json.getString("keep_time");
						
						works.setWorksId(worksId);
						works.setWorksName(name);
						works.setWorksNowPrice(app_price);
						works.setWorksStorePrice(store_price);
						works.setWorksPictureUrl(picture);
						works.setWorksDescribe(description);
						works.setWorksKeyword1(keyword1);
						works.setWorksKeyword2(keyword2);
						works.setWorksKeyword3(keyword3);
						works.setWorksCostTime(cost_time);
						works.setWorksKeepTime(keep_time);
						page.add(works);
					}

					// Read after the loop, so a malformed entry throws before currentPage and
					// maxPage are touched.
					final int page_number = data.getInt("page_number");
					// currentPage and maxPage are set here on the worker thread and read by the
					// pull-up handler on the main thread.
					currentPage = page_number;
					maxPage = data.getInt("page_count");

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (worksAll == null) {
								return;// 界面已关闭
							}
							// Example: a resume after two loaded pages requests page 1; when that
							// reply arrives, the grid drops the old pages first, so no items
							// appear twice.
							if (page_number == 1) {
								// 重新加载的第一页换掉列表以免数据重复
								worksAll.clear();
							}
							worksAll.addAll(page);
							worksclientAdapter.setData(worksAll);
							worksclientAdapter.notifyDataSetChanged();
							loadDialog.dismiss();
						}
					});
				} else if (result == 2){
					GoToLoginUtils.gotoLogin(WorksClientActivity.this);
				} else if (result == 0) {
					loadDialog.dismiss();
					// The "no works added yet" toast appears only when the server's message equals
					// this exact text; any other result-0 message shows nothing.
					if("没有数据了".equals(message)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, "还没有添加作品");
							}
						});
					}
				}
			} catch (JSONException e) {
				// Parse errors are only logged, and the grid keeps its previous contents.
				e.printStackTrace();
			}
		}
	}
}
