/*
 * Builds the home tab: a grid of eight entry points and a label showing the located address. A
 * grid tap goes to goTo. Before the shopping entries start their screen, goTo sets the
 * hasServiceTime flag on the shared DownOrder singleton, so the next screens know whether a
 * service time was already chosen. onResume shows the address at once and again after three
 * seconds. onDestroyView cancels that retry and nulls the label, so a late call does nothing.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.beauty.BBSActivity;
import com.norradex.beauty.ChooseArtActivity;
import com.norradex.beauty.ChooseWorksActivity;
import com.norradex.beauty.LeatherCareActivity;
import com.norradex.beauty.OrderAskActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.SalonActivity;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.utils.LocationUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页: 各功能入口(作品、预约、技师、沙龙、论坛、皮具护理)和当前位置
 */
public class FirstPageFragment extends Fragment {
	/**
	 * The root view is inflated in onCreateView with a null parent.
	 */
	private View firstView;
	private Activity activity;
	private TextView tv_city;
	/**
	 * Created in onCreateView, so it posts to the UI thread that inflated the view.
	 */
	private Handler handler;
	/**
	 * names and images are parallel arrays; the grid size comes from names.length, so both need
	 * the same length and order.
	 */
	private String[] names = { "美容作品", "美甲作品", "全部作品", "预约上门", "选技师", "美容沙龙", "美丽论坛", "皮具护理" };
	private int[] images = { R.drawable.works_image, R.drawable.work_picture, R.drawable.works_image,
			R.drawable.firstpage_click, R.drawable.art_image_bg, R.drawable.user_image,
			R.drawable.photo11111, R.drawable.works_care };

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		firstView = inflater.inflate(R.layout.norradex_firstpager, null);
		tv_city = (TextView) firstView.findViewById(R.id.tv_city);
		GridView gv = (GridView) firstView.findViewById(R.id.gv);
		gv.setAdapter(new GridAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goTo(position);
			}
		});
		return firstView;
	}

	/**
	 * 进入各入口
	 * @param position 入口位置
	 */
	private void goTo(int position) {
		Intent intent = null;
		DownOrder downOrder = DownOrder.getDownOrder();
		switch (position) {
		case 0:		//美容作品
		case 1:		//美甲作品
		case 2:		//全部作品
			// The three works entries open the same screen with hasServiceTime false, because the
			// work is chosen before the time.
			downOrder.setHasServiceTime(false);		//先选作品再选时间
			intent = new Intent(activity, ChooseWorksActivity.class);
			// The grid position is passed as an int extra, except that "全部作品" at 2 sends 3; for
			// example, tapping 1 sends 1 and tapping 2 sends 3.
			intent.putExtra("position", position == 2 ? 3 : position);
			break;
		case 3:		//预约上门: 先选时间地址再选技师
			downOrder.setHasServiceTime(true);
			intent = new Intent(activity, OrderAskActivity.class);
			// This extra is a String, unlike the int extra used for the works screen, so the
			// receiver has to read it as a String.
			intent.putExtra("position", "2");
			break;
		case 4:		//选技师
			downOrder.setHasServiceTime(false);
			intent = new Intent(activity, ChooseArtActivity.class);
			break;
		// Entries 5 to 7 do not change the DownOrder flag, so it keeps whatever an earlier entry
		// set.
		case 5:		//美容沙龙
			intent = new Intent(activity, SalonActivity.class);
			break;
		case 6:		//美丽论坛
			intent = new Intent(activity, BBSActivity.class);
			break;
		case 7:		//皮具护理
			intent = new Intent(activity, LeatherCareActivity.class);
			break;
		default:
			break;
		}
		// intent stays null only for positions outside 0 to 7, and then nothing starts.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 显示定位得到的地址
	 */
	private void showCity() {
		// The label can be null after onDestroyView, and the address can be null before location
		// arrives; in either case the text is left as it is.
		if (tv_city != null && LocationUtils.locationAddress != null) {
			tv_city.setText(LocationUtils.locationAddress);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FirstPageFragment");
		showCity();
		//定位结果稍后才到
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showCity();
			}
		}, 3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FirstPageFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This stops the delayed showCity; setting tv_city to null also makes any later call a
		// no-op.
		handler.removeCallbacksAndMessages(null);
		tv_city = null;
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new cell is inflated only when no recycled view is given; the image and text
				// are reset every time, so recycled cells show the right entry.
				convertView = LayoutInflater.from(activity).inflate(R.layout.norradex_firstpager_griditems, null);
			}
			ImageView iv_griditems = (ImageView) convertView.findViewById(R.id.iv_griditems);
			iv_griditems.setImageResource(images[position]);
			//图片下面的文字
			TextView tv_name = (TextView) ((LinearLayout) convertView).getChildAt(1);
			tv_name.setText(names[position]);
			return convertView;
		}
	}
}
