/*
 * Shows one artist's works in a grid and opens the detail screen when a work is tapped. The Intent
 * supplies the artist and an adapterType that picks which of two adapters the grid uses, and every
 * later update goes to that same adapter. Each onResume reloads from page 1, and a footer pull
 * requests the next page while the server's page count allows it. A Connection thread fetches a
 * page and builds Works objects, then posts to the main thread, where page 1 replaces worksAll and
 * later pages are appended. The grid adapter and the click handler both index into worksAll, so it
 * changes only on the main thread.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norradex.beauty.R;
import com.norradex.beauty.WorksDetailActivity;
import com.norradex.beauty.adapter.WorksAdapter;
import com.norradex.beauty.adapter.WorksAdapter2;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的作品界面fragment
 */
public class ChooseArtWorksFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private View worksView;// 主view
	private PullToRefreshView mRefreshView;// 刷新、加载控件
	private WorksAdapter worksAdapter;// gridView的adapter
	/**
	 * Created only when adapterType is 2, while worksAdapter is created only when it is 1. With
	 * any other value neither exists and the grid has no adapter.
	 */
	private WorksAdapter2 worksAdapter2;
	private int currentPage = 1;// 当前页码
	private int maxPage = 0;// 最大页码
	private Handler mHandler;
	private Artist artist;// 艺术工信息
	/**
	 * Grid positions are looked up here, so this list must hold the same rows, in the same order,
	 * that the adapter was last given.
	 */
	private ArrayList<Works> worksAll = new ArrayList<Works>();// 艺术工作品集合, 网格显示的就是它, 只在主线程改变
	private Activity activity;
	/**
	 * Read from the Intent with a default of 0. It is checked both when the grid is built and
	 * whenever new data is pushed.
	 */
	private int adapterType;
	private int chooseType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		worksView = inflater.inflate(R.layout.norradex_art_works_works, null);

		// The Handler is created on the main thread, so runnables posted from a Connection thread
		// run where worksAll and the adapter may be changed.
		mHandler = new Handler();

		// 初始化控件
		initView();

		return worksView;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = activity.getIntent();
		artist = (Artist) intent.getSerializableExtra("artist");
		chooseType = intent.getIntExtra("chooseType", 0);
		adapterType = intent.getIntExtra("adapterType", 0);

		System.out.println("chooseType=" + chooseType);
		System.out.println("adapterType=" + adapterType);
		mRefreshView = (PullToRefreshView) worksView
				.findViewById(R.id.refreshView_art);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is turned off, which is why onHeaderRefresh does nothing; onResume
		// does the reloading instead.
		mRefreshView.setEnablePullTorefresh(false);
		GridView gv_works = (GridView) worksView.findViewById(R.id.gv_art);

		if (adapterType == 1) {
			worksAdapter = new WorksAdapter(activity);
			gv_works.setAdapter(worksAdapter);
		} else if (adapterType == 2) {
			worksAdapter2 = new WorksAdapter2(activity);
			gv_works.setAdapter(worksAdapter2);
			// GotoConstant.gotoType is a shared static field, and only adapter type 2 sets it (to
			// 1). For type 1, the click handler sends whatever value earlier code left there.
			GotoConstant.gotoType = 1;
		}
		gv_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(activity, WorksDetailActivity.class);
				// The chooseType passed on is always 0, whatever chooseType this fragment's Intent
				// carried.
				intent.putExtra("type", GotoConstant.gotoType);
				intent.putExtra("chooseType", 0);
				// The tapped Works goes out whole under the "Works" key. The position indexes
				// worksAll directly, which matches the grid because the adapter was given that
				// same list.
				intent.putExtra("Works", worksAll.get(position));
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Resetting to 1 makes the response clear worksAll before adding rows, so resuming the
		// screen shows a fresh first page rather than duplicates.
		currentPage = 1;
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new Connection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseArtWorksFragment");
		// 初始化数据
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseArtWorksFragment");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second, addNextPage only starts the thread. The footer animation therefore
		// ends at once, and the rows appear whenever the response arrives.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				addNextPage();
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 添加下一页
	 */
	private void addNextPage() {
		// Example: after a response with page 1 and page_count 4, three more footer pulls load
		// pages 2, 3 and 4. The fourth pull shows the no-more toast.
		if (currentPage < maxPage) {
			// 当前页小于最大页，可以加载下一页
			currentPage++;
			// 连接网络，加载数据
			if (ConnectionUtils.isNetworkConnected(activity)) {
				new Thread(new Connection()).start();
			} else {
				ToastUtils.showShotNoInet(activity);
			}
		} else {
			ToastUtils.showShot(activity, "没有更多啦");
		}
	}

	class Connection implements Runnable {

		@Override
		public void run() {
			// 连接网络地址
			final String targetUrl = "https://api.example/App/API/api_artificer.php?"
					+ "act=query_artificer_works";
			// 加密字符串
			String app_sign = "page_number=" + currentPage
					+ "&user_artificer_id=" + artist.getArtistId();
			// The page number and artist id, joined in the same form as the fields sent next, are
			// turned into the app_sign value by AddCodeUtils.
			app_sign = AddCodeUtils.addCode(app_sign);
			// 填充key-value传输数据
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("user_artificer_id", artist
					.getArtistId()));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));

			// 获取返回的JSONObject
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				// 获取result字段值
				int result = jsonObject.getInt("result");
				// Only result 1 is handled. Any other result leaves the grid unchanged and shows
				// no message.
				if (result == 1) {
					// 获取data
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray works_info_array = data
							.getJSONArray("works_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Works> page = new ArrayList<Works>();

					for (int i = 0; i < works_info_array.length(); i++) {

						Works works = new Works();
						JSONObject json = works_info_array.getJSONObject(i);
						int works_type_id = json.getInt("works_type_id");
						String works_id = json.getString("works_id");
						String worksName = json.getString("name");
						String type_name = json.getString("type_name");
						String sales_count = json.getString("sales_count");
						String app_price = json.getString("app_price");

						// An empty price becomes "0", so the price is always some text;
						// non-numeric text passes through unchanged.
						if ("".equals(app_price))
							app_price = "0";

						String store_price = json.getString("store_price");

						if ("".equals(store_price))
							store_price = "0";

						String keyword1 = json.getString("keyword1");
						String keyword2 = json.getString("keyword2");
						String keyword3 = json.getString("keyword3");
						String picture = json.getString("picture");
						String keep_time = json.getString("keep_time");
						String cost_time = json.getString("cost_time");
						String description = json.getString("description");
						String user_artificer_id = json
								.getString("user_artificer_id");
						// is_favourite must be present and an integer, or the whole page fails to
						// parse. Values 0 and 1 set the flag, and other values leave the default
						// false.
						int is_favourite = json.getInt("is_favourite");

						if (is_favourite == 0) {
							works.setCollected(false);
						} else if (is_favourite == 1) {
							works.setCollected(true);
						}

						// Example: works_type_id 3 gives "03", while 7 matches no case and keeps
						// the "01" default.
						String workTypeId = "01";
						switch (works_type_id) {
						case 1:
							workTypeId = "01";
							break;
						case 2:
							workTypeId = "02";
							break;
						case 3:
							workTypeId = "03";
							break;
						case 4:
							workTypeId = "04";
							break;
						}

						works.setWorksTypeId(workTypeId);
						works.setWorksId(works_id);
						works.setWorksName(worksName);
						works.setWorksTypeName(type_name);
						works.setWorksSalesCount(sales_count);
						works.setWorksNowPrice(app_price);
						works.setWorksStorePrice(store_price);
						works.setWorksKeyword1(keyword1);
						works.setWorksKeyword2(keyword2);
						works.setWorksKeyword3(keyword3);
						works.setWorksPictureUrl(picture);
						works.setWorksCostTime(cost_time);
						works.setWorksKeepTime(keep_time);
						works.setWorksDescribe(description);
						works.setUser_artificer_id(user_artificer_id);
						page.add(works);
					}

					// Declared final so the main-thread runnable can choose between replacing and
					// appending, based on the page the server actually returned.
					final int page_number = data.getInt("page_number");// 当前页码
					currentPage = page_number;
					maxPage = data.getInt("page_count");// 最大页码
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// 第一页换掉原来的作品, 以后的页接在后面
							if (page_number == 1) {
								// Clearing inside the posted runnable, rather than in initData,
								// keeps the old works in the grid until the new first page is
								// ready.
								worksAll.clear();
							}
							worksAll.addAll(page);
							// 更新adapter界面
							if (adapterType == 1) {
								// setData receives the same list object every time, and
								// notifyDataSetChanged then redraws the grid.
								worksAdapter.setData(worksAll);
								worksAdapter.notifyDataSetChanged();
							} else if (adapterType == 2) {
								worksAdapter2.setData(worksAll);
								worksAdapter2.notifyDataSetChanged();
							}
						}
					});

				}
			} catch (Exception e) {
				// Any JSON error, such as a missing key in one entry, drops the whole page,
				// because nothing is posted before the loop completes.
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
