/*
 * A filterable, paged grid of works, loaded from a server. Three dropdown lists choose the work
 * type, sort order and price range, and each choice reloads the grid from page one. Pulling up
 * from the footer asks for the next page. Each request runs on a worker thread in Connection. The
 * parsed page is handed back to the main thread through mHandler, which either replaces or extends
 * worksAll according to refreshType at the moment the request was created. Tapping a grid cell
 * opens the detail screen for the Works at that index.
 */
package com.norradex.beauty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.adapter.KindsAdapter;
import com.norradex.beauty.adapter.WorksAdapter;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.manage.ManageApplication;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.GotoConstant;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.PullToRefreshView;
import com.norradex.beauty.view.SearchPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseWorksActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView tv_works_kind,tv_default_kind,tv_price_area;
	private ImageView iv_left_arrow,iv_middle_arrow,iv_right_arrow;
	private SearchPopWindow searchWindow;
	private ListView lv_work_kind,lv_default_kind,lv_price_kind;
	private PullToRefreshView mRefreshView;
	private WorksAdapter worksAdapter;
	private Handler mHandler;
	private LoadDialog loadDialog;
	private Activity activity;
	private String[] worksKinds = {"全部作品","美甲作品","美容作品","美体作品","精油开背"};
	private String[] defaultKinds = {"默认排序","销量排序","时间排序"};
	private String[] priceKinds = {"全部价格","149以下","150-299","300-599","600-899","900以上"};
	/**
	 * The adapter is given this same list and the grid click handler indexes into it by position,
	 * so its order must match what the grid shows.
	 */
	private ArrayList<Works> worksAll = new ArrayList<Works>();		//网格显示的就是它, 只在主线程改变
	/**
	 * The next request sends this value; a successful response overwrites it with the server's
	 * page_number.
	 */
	private int currentPage = 1;
	/**
	 * Set from the server's page_count and used by addNextPage to decide whether another page
	 * exists.
	 */
	private int maxPage = 1;
	private int works_type_id = 0;		//作品类型
	private int sort_type = 0;		//排序类型
	private int price_type = 0;		//价格类型
	/**
	 * A value of 1 makes the next response replace the grid, and 0 makes it append; each
	 * Connection copies it when it is created.
	 */
	private int refreshType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norradex_choose_works);
		ManageApplication.getApplication().addActivity(this);
		activity = this;
		initView();
		// The caller's position maps to a work type: 0 gives type 2, 1 gives type 1 and 3 gives
		// type 0. Any other value keeps type 0 and leaves the label as the layout set it.
		int position = getIntent().getIntExtra("position", 0);
		if(position == 0){
			tv_works_kind.setText(worksKinds[2]);			//美容作品
			works_type_id = 2;
		}else if(position == 1){
			tv_works_kind.setText(worksKinds[1]);			//美甲作品
			works_type_id = 1;
		}else if(position == 3){
			tv_works_kind.setText(worksKinds[0]);			//全部作品
			works_type_id = 0;
		}
		// The shared gotoType is reset to 0 each time this screen is created.
		GotoConstant.gotoType = 0;
	}

	private void initView(){
		tv_works_kind = (TextView) findViewById(R.id.tv_works_kind);
		tv_default_kind = (TextView) findViewById(R.id.tv_default_kind);
		tv_price_area = (TextView) findViewById(R.id.tv_price_area);
		iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
		iv_middle_arrow = (ImageView) findViewById(R.id.iv_middle_arrow);
		iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
		lv_work_kind = (ListView) findViewById(R.id.lv_work_kind);
		lv_default_kind = (ListView) findViewById(R.id.lv_default_kind);
		lv_price_kind = (ListView) findViewById(R.id.lv_price_kind);
		lv_work_kind.setAdapter(new KindsAdapter(this, worksKinds));
		lv_default_kind.setAdapter(new KindsAdapter(this, defaultKinds));
		lv_price_kind.setAdapter(new KindsAdapter(this, priceKinds));
		lv_work_kind.setOnItemClickListener(this);
		lv_default_kind.setOnItemClickListener(this);
		lv_price_kind.setOnItemClickListener(this);
		mRefreshView = (PullToRefreshView) findViewById(R.id.refreshView_works);
    	mRefreshView.setOnHeaderRefreshListener(this);
    	mRefreshView.setOnFooterRefreshListener(this);
    	// Header pulls are disabled, so onHeaderRefresh is empty and only the footer pull loads
    	// more.
    	mRefreshView.setEnablePullTorefresh(false);
    	worksAdapter = new WorksAdapter(this);
    	GridView gv_works = (GridView) findViewById(R.id.gv_works);
		gv_works.setAdapter(worksAdapter);
		gv_works.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
						Intent intent = new Intent(activity,WorksDetailActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("chooseType", 1);
						// The tapped Works is sent to the detail screen as an extra, along with
						// fixed type 0 and chooseType 1.
						intent.putExtra("Works", worksAll.get(position));
						activity.startActivity(intent);
					}
		});
		mHandler = new Handler();
	}
	
	/**
	 * 监听所有控件点击事件的接口
	 * @param v 点击的控件
	 */
	public void doClick(View v){
		switch(v.getId()){
		case R.id.fl_choose_works_back:
			finish();
			break;
		case R.id.iv_search:
			searchWindow = new SearchPopWindow(this, true);
			View ll_content = findViewById(R.id.ll_choose_art_works);
			searchWindow.showAtLocation(ll_content, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
	
	/**
	 * 监听所有分类的点击事件
	 * @param v 点击的控件
	 */
	public void onChoose(View v){
		// These are set as soon as a dropdown header is tapped, so the request that follows a pick
		// in onItemClick replaces the grid from page one. Opening or closing a dropdown sends
		// nothing by itself.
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
		}
	}
	
	/**
	 * 改变ListView的显示
	 * @param lv ListView
	 */
	private void changeVisable(ListView lv){
		// This toggles only between VISIBLE and GONE; a list in any other state is left as it is.
		if(lv.getVisibility() == View.VISIBLE){
			lv.setVisibility(View.GONE);
		}else if(lv.getVisibility() == View.GONE){
			lv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		// The three dropdowns share this listener and are told apart by the adapter view's id.
		switch(view.getId()){
		case R.id.lv_work_kind:
			tv_works_kind.setText(worksKinds[position]);
			lv_work_kind.setVisibility(View.GONE);
			works_type_id = position;		//将position赋值给works_type_id
			break;
		case R.id.lv_default_kind:
			tv_default_kind.setText(defaultKinds[position]);
			lv_default_kind.setVisibility(View.GONE);
			// Both "默认排序" and "销量排序" send sort_type 0; only "时间排序" (position 2) sends 1.
			if(position == 0 || position == 1){
				sort_type = 0;
			}else if(position == 2){
				sort_type = 1;
			}
			break;
		case R.id.lv_price_kind:
			tv_price_area.setText(priceKinds[position]);
			lv_price_kind.setVisibility(View.GONE);
			price_type = position;
			break;
		}
		// Every pick reloads, using the refreshType and currentPage that onChoose just set.
		sendPost();
	}
	
	private void addNextPage(){
		refreshType = 0;
		// For example, with currentPage 2 and maxPage 3 this requests page 3 and appends it; with
		// both at 3 it only shows a toast.
		if(currentPage < maxPage){
			currentPage++;
			sendPost();
		}else
			ToastUtils.showShot(activity, "没有更多啦");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseWorks");
		MobclickAgent.onResume(this);
		refreshType = 1;		//第一页的回答换掉网格里原来的作品
		currentPage = 1;
		// Every return to the foreground, including the first, reloads page one with the current
		// filters.
		sendPost();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseWorks"); 
        MobclickAgent.onPause(this);
	}
	
	private void sendPost(){
		// A new dialog is made for each request; the main-thread posts in Connection dismiss this
		// latest one.
		loadDialog = new LoadDialog(activity);
		// The request runs off the main thread; with no network only a toast is shown and the grid
		// is unchanged.
		if(ConnectionUtils.isNetworkConnected(activity))
			new Thread(new Connection()).start();
		else
			ToastUtils.showShotNoInet(activity);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay the next page is requested and the footer is closed at once,
		// without waiting for the response.
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				addNextPage();
				mRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) { }
	
	/**
	 * A worker Runnable that sends one list request and parses the reply. refresh is fixed when
	 * sendPost constructs it on the main thread, but the page and filter fields are read when run
	 * executes.
	 */
	class Connection implements Runnable{
		private String message;
		private final boolean refresh = refreshType == 1;	//发请求时是刷新还是下一页
		@Override
		public void run() {
			//创建请求路径
			String targetUrl = "https://api.example/BeautyApp/API/api_artificer.php?act=query_works_list";
			
			//构造Json数据中的app_sign参数
			String app_sign = "page_number=" + currentPage + "&price_type=" + price_type + "&sort_type=" + sort_type + "&works_type_id=" + works_type_id;
			app_sign = AddCodeUtils.addCode(app_sign);
			
			//获取Json数据
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",ConnectionUtils.access_token));
			params.add(new BasicNameValuePair("page_number",currentPage+""));
			params.add(new BasicNameValuePair("works_type_id",works_type_id+""));
			params.add(new BasicNameValuePair("sort_type",sort_type+""));
			params.add(new BasicNameValuePair("price_type",price_type+""));
			params.add(new BasicNameValuePair("app_sign",app_sign));
			// If the reply is null or lacks a key, the JSON calls below throw and the catch block
			// only dismisses the dialog.
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			
			//在主线程加入列表, 列表只在主线程改变
			final ArrayList<Works> page = new ArrayList<Works>();
			
			//解析Json数据
			try {
				//解析Json数据中外层json数据的message和result
				message = jsonObject.getString("message");
				int result = jsonObject.getInt("result");
				// Result 1 is a data page, 2 means the user must log in again, and 0 carries a
				// message.
				if(result == 1){
					//取出data里面数据
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray works_info_array = data.getJSONArray("works_info_array");
					
					for (int i = 0; i < works_info_array.length(); i++) {
						Works works = new Works();
						JSONObject json = works_info_array.getJSONObject(i);
						// This local variable shadows the filter field of the same name for the
						// rest of the loop body.
						String works_type_id = json.getString("works_type_id");
						String works_id = json.getString("works_id");
						String worksName = json.getString("name");
						String type_name = json.getString("type_name");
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
						String user_artificer_id = json.getString("user_artificer_id");
						int is_favourite = json.getInt("is_favourite");
						// Values other than 0 and 1 leave the Works' collected flag at its
						// default.
						if(is_favourite == 0){
							works.setCollected(false);
						}else if(is_favourite == 1){
							works.setCollected(true);
						}
						// A leading "0" is added to the type id, so "2" is stored as "02".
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
						works.setUser_artificer_id(user_artificer_id);
						page.add(works);
					}
					// The server's page numbers are stored, so the next addNextPage uses what the
					// server reports.
					currentPage = data.getInt("page_number");
					maxPage = data.getInt("page_count");
					
					//更新UI
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only a refresh clears the list; a next-page request appends. For
							// example, two pages of 10 give 20 items.
							if(refresh)			//如果是点击刷新才清空集合,点击下一页不清空集合
								worksAll.clear();
							worksAll.addAll(page);
							worksAdapter.setData(worksAll);
							worksAdapter.notifyDataSetChanged();
							loadDialog.dismiss();
						}
					});
				}else if(result == 2){			//跳转到登录界面
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							GoToLoginUtils.gotoLogin(ChooseWorksActivity.this);
						}
					});
				}else if(result == 0){
					//判断没有加载数据时
					if("没有数据了".equals(message)){		
						//更新UI
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								worksAll.clear();
								worksAdapter.setData(worksAll);
								worksAdapter.notifyDataSetChanged();
								ToastUtils.showShot(activity, "暂时没有此类作品");
								loadDialog.dismiss();
							}
						});
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(activity, message);
								loadDialog.dismiss();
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
	
}
