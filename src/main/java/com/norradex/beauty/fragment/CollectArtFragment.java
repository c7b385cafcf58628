/*
 * Lists the beauticians the user has saved as favourites, loaded in a single request sent with the
 * access token. Each resume or pull-down starts a CollectArtConnection on a new thread, which
 * parses every entry into an Artist. It then posts a full replacement of the artists list to the
 * main thread. Tapping a row opens that artist's works, with positions shifted by one for the
 * list's header row.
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

import com.norradex.beauty.ChooseArtWorksActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.adapter.ArtistAdapter;
import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.ToastUtils;
import com.norradex.beauty.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏美容师的Fragment
 */
public class CollectArtFragment extends Fragment implements
		XListView.IXListViewListener {
	private View artView;
	/**
	 * Built for pull-down refresh and pull-up loading, but both actions only restart the full
	 * fetch or stop the indicators.
	 */
	private XListView xListView_art;// 美容师名录
	private ArrayList<Artist> artists;// 美容师集合
	private ArtistAdapter artistAdapter;// 美容师适配器
	private Handler handler;// 主线程处理
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		artists = new ArrayList<Artist>();
		artView = inflater.inflate(R.layout.norradex_collect_art, null);
		initView();
		return artView;
	}

	private void initView() {
		xListView_art = (XListView) artView.findViewById(R.id.xListView_art_collect);
		artistAdapter = new ArtistAdapter(activity);
		xListView_art.setPullLoadEnable(true);// 上拉加载更多
		// Adds a header row above the data, so list positions run one ahead of indexes into
		// artists.
		xListView_art.addTopView(0);
		xListView_art.setAdapter(artistAdapter);
		xListView_art.setXListViewListener(this);
		xListView_art.setCacheColorHint(Color.TRANSPARENT);//去掉黑色背景
		xListView_art.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap on the header (position 0) opens the first artist. Position 3 opens
				// artists.get(2).
				if (position == 0) {
					position = 1;
				}
				System.out.println("点击位置:" + (position - 1));
				Intent intent = new Intent(activity, ChooseArtWorksActivity.class);
				intent.putExtra("adapterType", 1);
				intent.putExtra("artist", artists.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * 获取收藏的美容师
	 */
	public void getCollectArt(){
		if (ConnectionUtils.isNetworkConnected(activity)) {
			new Thread(new CollectArtConnection()).start();
		} else {
			ToastUtils.showShotNoInet(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list, so the favourites shown track the server's current state.
		getCollectArt();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		getCollectArt();
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		xListView_art.stopRefresh();
		xListView_art.stopLoadMore();
		xListView_art.setRefreshTime("" + new Date().toLocaleString());
	}

	/**
	 * 收藏的美容师联网线程
	 */
	class CollectArtConnection implements Runnable {

		@Override
		public void run() {
			String targetUrl = "https://app-server.example/BeautyApp/API/api_user.php?act=query_user_favourite_list";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					ConnectionUtils.access_token));
			// Sends only the token, so the reply is treated as the complete list.
			JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
			try {
				int result = jsonObject.getInt("result");
				if (result == 1) {// 获取数据成功
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray user_info_array = data
							.getJSONArray("user_info_array");
					// 在主线程换掉列表, 列表只在主线程改变
					final ArrayList<Artist> page = new ArrayList<Artist>();
					for (int i = 0; i < user_info_array.length(); i++) {
						Artist artist = new Artist();
						JSONObject json = user_info_array.getJSONObject(i);
						String service_count = json.getString("service_count");// 服务订单数
						String total_score = json.getString("total_score");// 总分
						String distance = json.getString("distance");// 距离
						String average_price = json.getString("average_price");// 均价
						String nick_name = json.getString("name");// 昵称
						String avatar = json.getString("avatar");// 头像
						String user_type_id = json.getString("user_type_id");// 美容师类别id
						String picture1 = json.getString("picture1");// 照片1
						String picture2 = json.getString("picture2");// 照片2
						String picture3 = json.getString("picture3");// 照片3
						String communication_score = json
								.getString("communication_score");// 沟通分数
						String punctuality_score = json
								.getString("punctuality_score");// 准时度分数
						String professional_score = json
								.getString("professional_score");// 专业度分数
						String true_name = json.getString("true_name");// 真实姓名
						String user_id = json.getString("user_id");// 用户id
						String introduction = json.getString("introduction");// 简介
						int isFavourite = json.getInt("is_favourite");// 是否被收藏

						artist.setArtistFinishOrder(service_count);
						artist.setCommunicationScore(communication_score);
						artist.setPunctualityScore(punctuality_score);
						artist.setProfessionalScore(professional_score);

						artist.setArtistTrueName(true_name);

						artist.setArtistPic1(picture1);
						artist.setArtistPic2(picture2);
						artist.setArtistPic3(picture3);

						artist.setArtistId(user_id);

						artist.setArtistTypeId(user_type_id);

						artist.setArtistIntroduction(introduction);
						// The three comment counts are optional. When a key is missing, the Artist
						// keeps its default value for that count.
						if (json.has("comment_good_count")) {// 好评
							int comment_good_count = json
									.getInt("comment_good_count");
							artist.setGoodCommentCount(comment_good_count);
						}
						if (json.has("comment_common_count")) {// 中评
							int comment_common_count = json
									.getInt("comment_common_count");
							artist.setMiddleCommentCount(comment_common_count);
						}
						if (json.has("comment_bad_count")) {// 差评
							int comment_bad_count = json
									.getInt("comment_bad_count");
							artist.setBadCommentCount(comment_bad_count);
						}

						// Values other than 0 or 1 leave the Artist's default favourite state
						// unchanged.
						if (isFavourite == 0) {
							artist.setFavourite(false);
						} else if (isFavourite == 1) {
							artist.setFavourite(true);
						}
						// The literal text "null" becomes level 0. Any other value is parsed as a
						// whole number, so "4" gives level 4.
						if ("null".equals(total_score)) {
							artist.setArtistLevel(0);
						} else {
							artist.setArtistLevel(Integer.parseInt(total_score));
						}
						artist.setArtistDistance(distance);
						artist.setAveragePrice(average_price);
						artist.setArtistNickName(nick_name);
						artist.setArtistImageUrl(avatar);
						page.add(artist);
					}
					// The whole list is swapped on the main thread, so favourites removed on the
					// server disappear from the list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							artists.clear();
							artists.addAll(page);
							artistAdapter.setData(artists);
							artistAdapter.notifyDataSetChanged();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
