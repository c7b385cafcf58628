/*
 * Shows a filterable, paged grid of works fetched from the server, with three drop-down menus for
 * category, sort order and price range. Header clicks open one menu at a time and reset paging to
 * page 1; picking a row stores its filter code and sends a request. Each request runs a Connection
 * on its own thread, which parses one page and posts the list change to the main thread through
 * mHandler. A first-page request replaces the grid, and a footer pull loads the next page and
 * appends it, guided by the page numbers the server returns.
 */
package com.norradex.beauty.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.WorksDetailActivity;
import com.norradex.beauty.adapter.KindsAdapter;
import com.norradex.beauty.adapter.WorksAdapter;
import com.norradex.beauty.entiy.Works;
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
import org.json.JSONObject;

public class ChooseWorksFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private View view;
	private ImageView iv_left_arrow, iv_middle_arrow, iv_right_arrow;
	private ListView lv_work_kind, lv_default_kind, lv_price_kind;
	/**
	 * For the category and price menus, the tapped row index is sent as the filter code, so these
	 * label orders must match the numbering in the field comments below.
	 */
	private String worksKinds[] = { "全部作品", "美甲作品", "美容作品", "美体作品", "精油开背" };
	private String defaultKinds[] = { "默认排序", "销量排序", "时间排序" };
	private String priceKinds[] = { "全部价格", "149以下", "150-299", "300-599",
			"600-899", "900以上" };
	private TextView tv_works_kind, tv_default_kind, tv_price_area;
	private Activity activity;
	private LoadDialog loadDialog;
	private Handler mHandler;
	/**
	 * Shared by the grid's click handler and the adapter, and changed only inside Runnables posted
	 * to mHandler, so it is always touched on the main thread.
	 */
	private ArrayList<Works> worksAll;//所有Works的集合
	private WorksAdapter worksAdapter;//全部Works的adapter
	private PullToRefreshView mRefreshView;//刷新
	
	/**
	 * Both page counters are overwritten with the server's page_number and page_count after every
	 * successful response.
	 */
	private int currentPage  = 1;// 当前页
	private int maxPage = 1;// 总页数
	private int works_type_id = 0;// 作品类别ID,int , 0为全部，1为美甲，2为美容，3为
									// 美体，4为精油开背
	private int sort_type = 0;// 排序方式,int , 0为默认，1为时间排序
	private int price_type = 0;// 价格区间,int, 0为全部，1为149以下，2为150-299，3为300-599
								// ，4为600-899， 5为900以上
	private int refreshType = 0;// 刷新、加载标志位，0为加载，1为刷新
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment container does not apply its own layout
		// parameters to the root.
		view = inflater.inflate(R.layout.norradex_choose_works_works, null);
		worksAll = new ArrayList<Works>();
		initView();

		return view;
	}

	private void initView() {
		LinearLayout ll_works_kind = (LinearLayout) view
				.findViewById(R.id.ll_works_kind);
		LinearLayout ll_default_kind = (LinearLayout) view
				.findViewById(R.id.ll_default_kind);
		LinearLayout ll_price_area = (LinearLayout) view
				.findViewById(R.id.ll_price_area);

		ll_works_kind.setOnClickListener(this);
		ll_default_kind.setOnClickListener(this);
		ll_price_area.setOnClickListener(this);

		tv_works_kind = (TextView) view.findViewById(R.id.tv_works_kind);
		tv_default_kind = (TextView) view.findViewById(R.id.tv_default_kind);
		tv_price_area = (TextView) view.findViewById(R.id.tv_price_area);

		iv_left_arrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
		iv_middle_arrow = (ImageView) view.findViewById(R.id.iv_middle_arrow);
		iv_right_arrow = (ImageView) view.findViewById(R.id.iv_right_arrow);

		lv_work_kind = (ListView) view.findViewById(R.id.lv_work_kind);
		lv_default_kind = (ListView) view.findViewById(R.id.lv_default_kind);
		lv_price_kind = (ListView) view.findViewById(R.id.lv_price_kind);

		// activity is set in onAttach, which runs before onCreateView, so the adapters receive a
		// non-null context.
		lv_work_kind.setAdapter(new KindsAdapter(activity, worksKinds));
		lv_default_kind.setAdapter(new KindsAdapter(activity, defaultKinds));
		lv_price_kind.setAdapter(new KindsAdapter(activity, priceKinds));

		lv_work_kind.setOnItemClickListener(this);
		lv_default_kind.setOnItemClickListener(this);
		lv_price_kind.setOnItemClickListener(this);
		
		mRefreshView = (PullToRefreshView)view.findViewById(R.id.refreshView_works);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.setOnFooterRefreshListener(this);
		// Pull-down refresh is switched off, so onHeaderRefresh stays empty and only the footer
		// pull loads more.
		mRefreshView.setEnablePullTorefresh(false);
		
		worksAdapter = new WorksAdapter(activity);
		GridView gv_works = (GridView)view.findViewById(R.id.gv_works);
		gv_works.setAdapter(worksAdapter);
		gv_works.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(activity, WorksDetailActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("chooseType", 1);
				// The grid position indexes worksAll directly, because the adapter is given that
				// same list.
				intent.putExtra("Works",worksAll.get(position));
				activity.startActivity(intent);
			}
		});
		
		// Created on the main thread, so every Runnable the worker threads post runs on the UI
		// thread.
		mHandler = new Handler();
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
		refreshType = 1;
		currentPage = 1;
		sendPost();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * 联网获取最新Works数据
	 */
	private void sendPost() {
		// A fresh dialog is made for each request, and the request's Connection dismisses it when
		// the reply has been handled.
		loadDialog = new LoadDialog(activity);
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new Connection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseWorksFragment");
		// Each resume reloads page 1 with the current filters and replaces the grid.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseWorksFragment");
	}

	/**
	 * Resetting paging when a header is tapped means the filter picked next is fetched from page 1
	 * and replaces the grid. All headers are greyed first, then only the tapped one is darkened.
	 */
	public void onChoose(View v) {
		refreshType = 1;
		currentPage = 1;
		tv_works_kind.setTextColor(Color.parseColor("#999999"));
		tv_default_kind.setTextColor(Color.parseColor("#999999"));
		tv_price_area.setTextColor(Color.parseColor("#999999"));

		iv_left_arrow.setImageResource(R.drawable.arrow_down_grey);
		iv_middle_arrow.setImageResource(R.drawable.arrow_down_grey);
		iv_right_arrow.setImageResource(R.drawable.arrow_down_grey);

		switch (v.getId()) {
		case R.id.ll_works_kind:
			tv_works_kind.setTextColor(Color.parseColor("#555555"));
			iv_left_arrow.setImageResource(R.drawable.arrow_down_black);
			// The tapped menu is toggled and the other two are hidden, so at most one menu is ever
			// open.
			changeVisable(lv_work_kind);
			lv_default_kind.setVisibility(View.GONE);
			lv_price_kind.setVisibility(View.GONE);
			break;
		case R.id.ll_default_kind:
			tv_default_kind.setTextColor(Color.parseColor("#555555"));
			iv_middle_arrow.setImageResource(R.drawable.arrow_down_black);
			changeVisable(lv_default_kind);
			lv_work_kind.setVisibility(View.GONE);
			lv_price_kind.setVisibility(View.GONE);
			break;
		case R.id.ll_price_area:
			tv_price_area.setTextColor(Color.parseColor("#555555"));
			iv_right_arrow.setImageResource(R.drawable.arrow_down_black);
			changeVisable(lv_price_kind);
			lv_work_kind.setVisibility(View.GONE);
			lv_default_kind.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches only between VISIBLE and GONE. A list that is INVISIBLE is left unchanged.
	 */
	private void changeVisable(ListView lv) {
		if (lv.getVisibility() == View.VISIBLE) {
			lv.setVisibility(View.GONE);
		} else if (lv.getVisibility() == View.GONE) {
			lv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int position,
			long id) {
		// The id of the list that was clicked tells which filter the position belongs to.
		switch (view.getId()) {
		case R.id.lv_work_kind:// 作品类别
			tv_works_kind.setText(worksKinds[position]);
			lv_work_kind.setVisibility(View.GONE);
			works_type_id = position;
			break;
		case R.id.lv_default_kind:// 排序方式
			tv_default_kind.setText(defaultKinds[position]);
			lv_default_kind.setVisibility(View.GONE);
			// Sales order has no code of its own. Row 1 sends 0 like row 0, and row 2 (time) sends
			// 1.
			if (position == 0 || position == 1) {// 默认排序或销量排序
				sort_type = 0;
			} else if (position == 2) {//时间排序
				sort_type = 1;
			}
			break;
		case R.id.lv_price_kind://价格区间
			tv_price_area.setText(priceKinds[position]);
			lv_price_kind.setVisibility(View.GONE);
			price_type = position;
			break;
		}

		// Uses the paging state that onChoose set when the menu was opened, normally page 1 in
		// replace mode.
		sendPost();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay it starts the next-page request, then ends the footer animation at
		// once, before the reply has arrived.
		mRefreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	addNextPage();
                mRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
	}
	
	/**
	 * 加载更多
	 */
	private void addNextPage() {
		// Append mode, so the new page is added below the rows already shown.
		refreshType = 0;
		// With currentPage 2 and maxPage 3 this requests page 3. Once currentPage reaches 3, it
		// only shows the "no more" toast.
		if (currentPage < maxPage) {
			currentPage++;
			sendPost();
		} else {
			ToastUtils.showShot(activity, "没有更多啦");
		}
	}

	class Connection implements Runnable {
		/**
		 * Evaluated on the calling thread when the Runnable is built, so the replace or append
		 * choice is fixed when the request starts.
		 */
		private final boolean refresh = refreshType == 1;// 发请求时是刷新还是加载

		@Override
		public void run() {
			// params设置数据
			String targetUrl = "https://app-server.example/BeautyApp/API/api_artificer.php?act=query_works_list";
			// The signed string joins the same four values in a fixed key order, and the plain
			// parameters below must carry matching values.
			String app_sign = "page_number=" + currentPage + "&price_type="
					+ price_type + "&sort_type=" + sort_type + "&works_type_id="
					+ works_type_id;
			app_sign = AddCodeUtils.addCode(app_sign);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number", currentPage + ""));
			params.add(new BasicNameValuePair("works_type_id", works_type_id
					+ ""));
			params.add(new BasicNameValuePair("sort_type", sort_type + ""));
			params.add(new BasicNameValuePair("price_type", price_type + ""));
			params.add(new BasicNameValuePair("app_sign", app_sign));
			// 解析result
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			// 在主线程加入列表, 列表只在主线程改变
			final ArrayList<Works> page = new ArrayList<Works>();
			try {
				final String message = jsonObject.getString("message");
				final int result = jsonObject.getInt("result");
				if (result == 1) {// 成功
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray works_info_array = data.getJSONArray("works_info_array");
					for (int i = 0; i < works_info_array.length(); i++) {
						Works works = new Works();
						JSONObject json = works_info_array.getJSONObject(i);
						String works_type_id = json.getString("works_type_id");// 作品类别id
						String works_id = json.getString("works_id");//作品id
						String worksName = json.getString("name");// 作品名称
						String type_name = json.getString("type_name");// 类别名称
						String sales_count = json.getString("sales_count");// 销量
						String app_price = json.getString("app_price");// app现价
						// An empty price becomes "0", so the setters never receive an empty
						// string.
						if ("".equals(app_price)) {
							app_price = "0";
						}
						String store_price = json.getString("store_price");// 门店价格
						if ("".equals(store_price)) {
							store_price = "0";
						}
						String keyword1 = json.getString("keyword1");// 关键字1
						String keyword2 = json.getString("keyword2");// 关键字2
						String keyword3 = json.getString("keyword3");// 关键字3
						String picture = json.getString("picture");// 作品图片

						String keep_time = json.getString("keep_time");// 维持时间
						String cost_time = json.getString("cost_time");// 消耗时间
						String description = json.getString("description");// 作品描述
						String user_artificer_id = json.getString("user_artificer_id");// 对应名录user_artificer_id

						// Prefixes a zero to the category id, so an id of "3" is stored as "03".
						works.setWorksTypeId("0" + works_type_id);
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
						works.setUser_artificer_id(user_artificer_id);//设置美容师对应名录唯一ID
						
						int is_favourite = json.getInt("is_favourite");// 0
						// :未被收藏，
						// 1:已被收藏
						if (is_favourite == 0) {
							works.setCollected(false);
						} else if (is_favourite == 1) {
							works.setCollected(true);
						}
						page.add(works);
					}
					// The server's page numbers replace the local ones, and addNextPage compares
					// them the next time the footer is pulled.
					currentPage = data.getInt("page_number");//获取PageNumber
					maxPage = data.getInt("page_count");//获取PageCount

					System.out.println("currentPage=" + currentPage);
					System.out.println("maxPage=" + maxPage);
					
					// In refresh mode the old rows are cleared before the new page is added.
					// Otherwise the page is appended.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (refresh) {//如果显示最新，则清除以前所有数据
								worksAll.clear();
							}
							worksAll.addAll(page);
							worksAdapter.setData(worksAll);
							worksAdapter.notifyDataSetChanged();
						}
					});
					loadDialog.dismiss();

				} else if (result == 2) {// 跳转登录界面
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				} else if (result == 0) {
					// This one message empties the grid and shows a "none of this kind" toast. Any
					// other result-0 message is shown to the user as it stands.
					if ("没有数据了".equals(message)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								loadDialog.dismiss();
								worksAll.clear();
								worksAdapter.setData(worksAll);
								worksAdapter.notifyDataSetChanged();
								ToastUtils.showShot(activity, "暂时没有此类作品");
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								loadDialog.dismiss();
								ToastUtils.showShot(activity, message);
							}
						});
					}
				}
			} catch (Exception e) {
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * The three header layouts are the only views registered with this click listener.
	 */
	@Override
	public void onClick(View v) {
		onChoose(v);
	}
}
