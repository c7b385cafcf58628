/*
 * Shows the user's favourited works in a grid and reloads the whole list from the server every
 * time the fragment resumes. onResume calls getCollectWorks, which checks connectivity and starts
 * a worker thread running CollectWorksConnection. That thread posts the stored access token,
 * parses each entry of works_info_array into a Works object and hands the finished list to the
 * main thread through the Handler made in onCreateView. worksAll is shared by the adapter and the
 * click listener, so it is replaced only inside that posted Runnable. Tapping a cell opens
 * WorksDetailActivity with the tapped Works.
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
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.utils.ConnectionUtils;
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
 * @Note:美甲美容作品
 */
public class CollectWorksFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View worksView;
	private Activity activity;
	private WorksAdapter worksAdapter;
	/**
	 * A grid position indexes this list directly, so it must always match what the adapter shows.
	 */
	private ArrayList<Works> worksAll;// 作品集合，一个页面的
	private PullToRefreshView mRefreshView;
	/**
	 * Created on the UI thread, so Runnables posted to it from the network thread run on the main
	 * thread.
	 */
	private Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both must exist before onResume starts the first load, which posts to handler and fills
		// worksAll.
		handler = new Handler();
		worksAll = new ArrayList<Works>();
		worksView = inflater.inflate(R.layout.norradex_collect_works, null);
		initView();
		return worksView;
	}

	// 初始化控件
	private void initView() {
		mRefreshView = (PullToRefreshView) worksView.findViewById(R.id.refreshView_collect_works);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is off; the list is refreshed on resume instead.
		mRefreshView.setEnablePullTorefresh(false);
		// onAttach runs before onCreateView, so activity is already set when the adapter gets it
		// as its context.
		worksAdapter = new WorksAdapter(activity);
		GridView gv_works = (GridView) worksView
				.findViewById(R.id.gv_collect_works);
		gv_works.setAdapter(worksAdapter);
		gv_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				Intent intent = new Intent(activity, WorksDetailActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("chooseType", 1);
				// position maps straight into worksAll because the adapter was handed this same
				// list in setData.
				intent.putExtra("Works", worksAll.get(position));
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept as the Context for the network check, toasts, the adapter and intents.
		this.activity = activity;
		super.onAttach(activity);
	}

	// 跟服务器请求作品
	public void getCollectWorks() {
		// With no connection only a toast is shown and the list on screen stays as it was.
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new CollectWorksConnection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this fragment refetches the full list, not only the first display.
		getCollectWorks();
	}
	
	class CollectWorksConnection implements Runnable{

		@Override
		public void run() {
			String targetUrl = "https://app.example/BeautyApp/API/api_user.php?act="
					+ "query_user_favourite_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			// Blocking request; it runs on this worker thread, never on the UI thread.
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl,
					params);
			try {
				int result = jsonObject.getInt("result");
				// Only a result of 1 changes the list; any other value leaves the current items
				// untouched.
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray works_info_array = data
							.getJSONArray("works_info_array");
					// 在主线程换掉列表, 列表只在主线程改变
					final ArrayList<Works> page = new ArrayList<Works>();
					for (int i = 0; i < works_info_array.length(); i++) {
						Works works = new Works();
						JSONObject json = works_info_array.getJSONObject(i);
						String works_id = json.getString("works_id");
						String worksName = json.getString("name");
						String sales_count = json.getString("sales_count");
						String app_price = json.getString("app_price");
						String store_price = json.getString("store_price");
						String keyword1 = json.getString("keyword1");
						String keyword2 = json.getString("keyword2");
						String keyword3 = json.getString("keyword3");
						String picture = json.getString("picture");
						String keep_time = json.getString("keep_time");
						String cost_time = json.getString("cost_time");
						String description = json.getString("description");
						String user_artificer_id = json
								.getString("user_artificer_id");
						// 0 and 1 set the collected flag; any other value leaves the Works at its
						// default.
						int is_favourite = json.getInt("is_favourite");
						if (is_favourite == 0) {
							works.setCollected(false);
						} else if (is_favourite == 1) {
							works.setCollected(true);
						}
						works.setWorksId(works_id);
						works.setWorksName(worksName);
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
						// A missing key throws JSONException before the post below, so a bad entry
						// drops the whole page and nothing changes on screen.
						page.add(works);
					}
					handler.post(new Runnable(){

						@Override
						public void run() {
							// clear plus addAll keeps the same list instance that the adapter and
							// the click listener hold.
							worksAll.clear();
							worksAll.addAll(page);
							worksAdapter.setData(worksAll);
							worksAdapter.notifyDataSetChanged();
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
		// No more data is loaded here; the footer indicator is just closed after 1000 ms.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}
}
