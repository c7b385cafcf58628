/*
 * Shows a paged list of artists fetched from a server, with a pop-up kind filter and three sort
 * buttons. onAttach stores the activity, onCreateView builds the views and the main-thread
 * Handler, and every onResume reloads page 1. Sort clicks, kind picks, pull-to-refresh and
 * load-more all change the shared fields currentPage, sortType, user_type_id and refreshType, then
 * call sendPost. sendPost signs those values and starts a Connection, which reads the same fields
 * on a worker thread and parses the reply. Connection then posts the merge into artists back
 * through mHandler, where refreshType decides between replacing the list and appending to it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.ChooseArtWorksActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.adapter.ArtistAdapter;
import com.norradex.beauty.adapter.KindsAdapter;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.utils.AddCodeUtils;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;
import com.norradex.beauty.utils.LoadDialog;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseArtistFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private TextView tv_distanse_sort, tv_price_sort, tv_level_sort,
			tv_artist_type;
	private View view;
	private ImageView iv_left_arrow_artist;
	private ArtistAdapter artistAdapter;
	private XListView xListView_art;
	private ListView lv_art_kind;
	private LoadDialog loadDialog;
	private String app_sign;
	private Handler mHandler;
	private ArrayList<Artist> artists;
	private int currentPage = 1;
	/**
	 * Total page count from the last reply; it stays 0 until a reply arrives, so load-more before
	 * then only shows the "no more" toast.
	 */
	private int maxPage = 0;
	/** 排序方式：0-距离，11-价格，21-等级 */
	private int sortType = 0;
	// 刷新类型:0-加载更多，1-重新刷新
	private int refreshType = 0;
	
	/**技师类型*/
	private String[] artistKinds = new String[] { "全部技师", "美甲师", "美容师", "美体师",
			"精油开背师" };
	/**
	 * Server artist type sent with each request, derived from the kind list position in
	 * onItemClick; 0 means all kinds.
	 */
	private int user_type_id = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.norradex_choose_art_art, null);
		initView();
		return view;
	}

	/**
	 * Called from every onResume, so returning to the page restarts at page 1 with a fresh list
	 * while keeping the chosen sort and kind.
	 */
	public void initData() {
		currentPage = 1;
		artists = new ArrayList<Artist>();
		// The signed string uses the same three values, in the same order, as the parameters
		// Connection posts, so both must change together.
		app_sign = "page_number=" + currentPage + "&sort_type=" + sortType
				+ "&user_type_id=" + user_type_id;
		// 添加app_sign
		app_sign = AddCodeUtils.addCode(app_sign);
		loadDialog = new LoadDialog(activity);
		// Without a network only a toast is shown and no request is made, so the list stays as it
		// is.
		if (ConnectionUtils.isNetworkConnected(activity)) {
			// 有网络则请求数据
			new Thread(new Connection()).start();
		} else {
			// 网络未连接
			ToastUtils.showShotNoInet(activity);
		}
	}

	/**
	 * Relies on onAttach having set activity, which the adapters need; mHandler is created here,
	 * before onResume's first request can post to it.
	 */
	private void initView() {
		LinearLayout ll_artist_type = (LinearLayout) view
				.findViewById(R.id.ll_artist_type_left);
		iv_left_arrow_artist = (ImageView) view
				.findViewById(R.id.iv_left_arrow_artist);
		ll_artist_type.setOnClickListener(this);
		lv_art_kind = (ListView) view.findViewById(R.id.lv_art_kind);
		lv_art_kind.setAdapter(new KindsAdapter(activity, artistKinds));
		lv_art_kind.setOnItemClickListener(this);

		tv_artist_type = (TextView) view.findViewById(R.id.tv_artist_type_left);
		tv_distanse_sort = (TextView) view.findViewById(R.id.tv_distanse_sort);
		tv_price_sort = (TextView) view.findViewById(R.id.tv_price_sort);
		tv_level_sort = (TextView) view.findViewById(R.id.tv_level_sort);
		tv_distanse_sort.setOnClickListener(this);
		tv_price_sort.setOnClickListener(this);
		tv_level_sort.setOnClickListener(this);

		artistAdapter = new ArtistAdapter(activity);
		xListView_art = (XListView) view.findViewById(R.id.xListView_art);
		xListView_art.setPullLoadEnable(true);
		xListView_art.addTopView(0);
		xListView_art.setAdapter(artistAdapter);
		xListView_art.setXListViewListener(this);
		// 去掉整个listview的底色
		xListView_art.setCacheColorHint(Color.TRANSPARENT);
		// The code treats list position 0 as a row outside the adapter, so position 1 opens
		// adapter item 0.
		xListView_art.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(activity,
						ChooseArtWorksActivity.class);
				intent.putExtra("adapterType", 2);
				System.out.println("position="+position);
				intent.putExtra("artist", artistAdapter.getItem(position-1));// 列表显示的技师
				// Passes the last page number from the server reply, not the page the tapped row
				// came from.
				intent.putExtra("page_number", currentPage);
				startActivity(intent);
			}
		});

		mHandler = new Handler();
	}

	/**
	 * activity is stored before super so it is ready for initView and for Connection's callbacks.
	 */
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseArtistFragment"); // 统计页面
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseArtistFragment");
	}

	/**
	 * All four labels go grey and the arrow resets first, then only the clicked control is
	 * highlighted. Page 1 and replace mode are set even for the kind header, which sends nothing
	 * itself; a following kind pick relies on them.
	 */
	@Override
	public void onClick(View v) {
		tv_distanse_sort.setTextColor(Color.parseColor("#999999"));
		tv_price_sort.setTextColor(Color.parseColor("#999999"));
		tv_level_sort.setTextColor(Color.parseColor("#999999"));
		tv_artist_type.setTextColor(Color.parseColor("#999999"));

		iv_left_arrow_artist.setImageResource(R.drawable.arrow_down_grey);
		// 重新刷新
		refreshType = 1;
		currentPage = 1;

		switch (v.getId()) {
		case R.id.ll_artist_type_left:
			System.out.println("执行");
			tv_artist_type.setTextColor(Color.parseColor("#555555"));
			iv_left_arrow_artist.setImageResource(R.drawable.arrow_down_black);
			System.out.println("是否出现：" + lv_art_kind.getVisibility());
			changeVisable(lv_art_kind);
			break;
		case R.id.tv_distanse_sort:
			tv_distanse_sort.setTextColor(Color.parseColor("#555555"));
			// The chosen sort stays in sortType, so later refreshes and load-more pages keep it.
			sortType = 0;
			sendPost();
			break;
		case R.id.tv_price_sort:
			tv_price_sort.setTextColor(Color.parseColor("#555555"));
			sortType = 11;
			sendPost();
			break;
		case R.id.tv_level_sort:
			tv_level_sort.setTextColor(Color.parseColor("#555555"));
			sortType = 21;
			sendPost();
			break;

		default:
			break;
		}

	}

	/**
	 * Toggles only between VISIBLE and GONE; a list that is INVISIBLE is left unchanged.
	 */
	private void changeVisable(ListView lv) {
		if (lv.getVisibility() == View.VISIBLE) {
			lv.setVisibility(View.GONE);
		} else if (lv.getVisibility() == View.GONE) {
			lv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After a 2-second delay it requests page 1 in replace mode. onLoad stops the header right
	 * after the request starts, not when the reply arrives.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshType = 1;
				currentPage = 1;
				sendPost();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Append mode is set at once, before the delayed request, so the reply is added below the
	 * current rows.
	 */
	@Override
	public void onLoadMore() {
		// 更多类型
		refreshType = 0;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
				addMore();
			}
		}, 2000);
	}

	private void onLoad() {
		xListView_art.stopRefresh();
		xListView_art.stopLoadMore();
		xListView_art.setRefreshTime("" + new Date().toLocaleString());
	}

	/**
	 * Compares against values from the last reply. For example, on page 2 of 3 it requests page 3;
	 * on page 3 of 3 it shows the toast and sends nothing.
	 */
	private void addMore() {
		if (currentPage < maxPage) {
			currentPage++;
			sendPost();
		} else {
			ToastUtils.showShot(activity, "没有更多啦");
		}
	}

	/**
	 * Uses the current field values and never sets refreshType, so callers must choose replace or
	 * append mode first.
	 */
	private void sendPost() {
		loadDialog = new LoadDialog(activity);
		app_sign = "page_number=" + currentPage + "&sort_type=" + sortType
				+ "&user_type_id=" + user_type_id;
		// 生成app_sign
		app_sign = AddCodeUtils.addCode(app_sign);
		if (ConnectionUtils.isNetworkConnected(activity)) {
			// 有网络则请求数据
			new Thread(new Connection()).start();
		} else {
			// 网络未连接
			ToastUtils.showShotNoInet(activity);
		}
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		artists.clear();
		artists=null;
		mHandler=null;
		artistKinds = null;
	}

	/**
	 * Maps a kind row to a server type: position 0 gives 0, and any other position p gives p+1, so
	 * rows 1 to 4 send 2 to 5 and 1 is never sent. Page and mode are not reset here; it relies on
	 * the header click that opened the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (position == 0) {
			user_type_id = position;
		} else {
			user_type_id = position + 1;
		}
		
		sendPost();
		lv_art_kind.setVisibility(View.GONE);
		tv_artist_type.setText(artistKinds[position]);
	}

	/**
	 * 服务器连接
	 */
	class Connection implements Runnable {
		/**
		 * Runs on a worker thread and reads the shared fields when it sends, so a later click can
		 * change what an earlier thread sends.
		 */
		public void run() {
			String targetUrl = "https://app.example/BeautyApp/API/api_artificer.php?act=query_artificer_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));

			// 分页页码
			params.add(new BasicNameValuePair("page_number", currentPage + ""));

			// 技师类型
			params.add(new BasicNameValuePair("user_type_id", user_type_id + ""));

			// 排序条件
			params.add(new BasicNameValuePair("sort_type", sortType + ""));

			// Must be signed from the same page_number, sort_type and user_type_id sent above.
			params.add(new BasicNameValuePair("app_sign", app_sign));

			// A null reply makes getInt throw; the catch below logs it and nothing else happens.
			JSONObject jsonObject = ConnectionUtils
					.sendPost(targetUrl, params);
			try {
				// 1 means data and 2 means the login has expired; any other result is ignored.
				int result = jsonObject.getInt("result");
				if (result == 1) {
					JSONObject data = jsonObject.getJSONObject("data");

					JSONArray user_info_array = data
							.getJSONArray("user_info_array");
					// 在主线程加入列表, 列表只在主线程改变
					final ArrayList<Artist> page = new ArrayList<Artist>();

					for (int i = 0; i < user_info_array.length(); i++) {
						Artist artist = new Artist();
						JSONObject json = user_info_array.getJSONObject(i);
						System.out.println("json"+json);
						String user_type_id = json.getString("user_type_id");
						String user_id = json.getString("user_id");
						String service_count = json.getString("service_count");
						String total_score = json.getString("total_score");
						String avatar = json.getString("avatar");
						String distance = json.getString("distance");
						String average_price = json.getString("average_price");
						String picture1 = json.getString("picture1");
						String picture2 = json.getString("picture2");
						String picture3 = json.getString("picture3");
						String communication_score = json
								.getString("communication_score");
						String punctuality_score = json
								.getString("punctuality_score");
						String professional_score = json
								.getString("professional_score");
						String true_name = json.getString("true_name");
						String nick_name = json.getString("name");
						String introduction = json.getString("introduction");
						// A missing or non-integer field throws, and the whole page is dropped
						// through the catch.
						int isFavourite = json.getInt("is_favourite");
						int comment_good_count = json
								.getInt("comment_good_count");
						int comment_common_count = json
								.getInt("comment_common_count");
						int comment_bad_count = json.getInt("comment_bad_count");

						artist.setGoodCommentCount(comment_good_count);
						artist.setMiddleCommentCount(comment_common_count);
						artist.setBadCommentCount(comment_bad_count);
						artist.setArtistId(user_id);
						artist.setArtistTypeId(user_type_id);
						artist.setArtistFinishOrder(service_count);

						// A value other than 0 or 1 leaves favourite at the Artist default.
						if (isFavourite == 0) {
							artist.setFavourite(false);
						} else if (isFavourite == 1) {
							artist.setFavourite(true);
						}

						// A JSON null read by getString gives the text "null", shown as level 0; a
						// non-integer score such as "4.5" throws and the page is dropped.
						if ("null".equals(total_score)) {
							artist.setArtistLevel(0);
						} else {
							artist.setArtistLevel(Integer.parseInt(total_score));
						}

						artist.setArtistImageUrl(avatar);
						artist.setArtistDistance(distance);
						artist.setAveragePrice(average_price);

						artist.setCommunicationScore(communication_score);
						artist.setPunctualityScore(punctuality_score);
						artist.setProfessionalScore(professional_score);

						artist.setArtistTrueName(true_name);
						artist.setArtistNickName(nick_name);
						artist.setArtistIntroduction(introduction);

						artist.setArtistPic1(picture1);
						artist.setArtistPic2(picture2);
						artist.setArtistPic3(picture3);

						page.add(artist);
					}
					// The server's page number and page_count replace the local values that
					// addMore compares.
					currentPage = data.getInt("page_number");
					System.out.println("当前页="+currentPage);

					maxPage = data.getInt("page_count");

					// refreshType is read when this runs on the main thread: 1 clears the old rows
					// first, 0 appends this page.
					mHandler.post(new Runnable() {
						public void run() {
							if (refreshType == 1) {
								artists.clear();
							}
							artists.addAll(page);
							artistAdapter.setData(artists);
							artistAdapter.notifyDataSetChanged();
						}
					});
					// The dialog is dismissed half a second after the list update is posted.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							loadDialog.dismiss();
						}
					}, 500);

				} else if (result == 2) {
					// Login must be opened on the main thread, so it is posted through mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 跳转到登录界面重新登录
							GoToLoginUtils.gotoLogin(activity);
						}
					});
				}
			} catch (Exception e) {
				// On any failure the list and dialog are left unchanged and only a log line is
				// printed.
				System.out.println("解析出错:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
