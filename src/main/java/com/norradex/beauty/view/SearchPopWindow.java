/*
 * Top-anchored search popup over an Activity that takes a keyword either from typed text and the
 * search icon, or from a tap on one of the fixed entries in searchKey shown in a grid. The
 * isSearchWorks flag, captured by the listeners, picks the target. Works searches start
 * SearchWorksActivity with search_type "1", and typed searches in the other mode start
 * SearchArtistActivity with "2". Each passes the keyword extra and then dismisses the popup. The
 * popup spans the full width and also closes on cancel or on a touch released below its panel.
 */
package com.norradex.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.SearchArtistActivity;
import com.norradex.beauty.SearchWorksActivity;
import com.norradex.beauty.utils.ToastUtils;

public class SearchPopWindow extends PopupWindow {
	private View mMenuView;
	/**
	 * Kept as an Activity because the listeners start activities and show toasts with it.
	 */
	private Activity context;
	private EditText et_search_key;
	private String[] searchKey = { "护肤", "护理", "减压", "纯色", "法式", "足部",
			"睫毛", "精油", "时尚", "养颜", "进口", "美体" };
	private GridView gv;
	private SearchAdapter searchAdapter;
	private ViewHolder vh = null;
	/**
	 * Last chosen keyword, set from the typed text or a grid tap just before the Intent is built.
	 */
	private String keyword;

	public SearchPopWindow(final Activity context,final  boolean isSearchWorks) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_search, null);

		et_search_key = (EditText) mMenuView.findViewById(R.id.et_search_key);
		ImageView iv_search_key = (ImageView) mMenuView
				.findViewById(R.id.iv_search_key);
		Button bt_cancel_search = (Button) mMenuView
				.findViewById(R.id.bt_cancel_search);

		iv_search_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a toast and keeps the popup open; only non-empty text
				// navigates and dismisses.
				if (!TextUtils.isEmpty(et_search_key.getText())) {
					keyword = ToastUtils.getText(et_search_key);
					String search_type = "";
					if (isSearchWorks) {
						System.out.println("跳转去选择作品");
						 search_type = "1";
						Intent intent = new Intent(context,SearchWorksActivity.class);
						intent.putExtra("search_type", search_type);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					} else {
						System.out.println("跳转去选择技师");
						 search_type = "2";
						Intent intent = new Intent(context,SearchArtistActivity.class);
						intent.putExtra("search_type", search_type);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					}
					dismiss();
				}else{
					ToastUtils.showShot(context, "输入关键字不能为空");
				}
			}
		});
		bt_cancel_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		gv = (GridView) mMenuView.findViewById(R.id.gv_search_table);
		searchAdapter = new SearchAdapter();
		gv.setAdapter(searchAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes searchKey directly because the adapter lists the array in
				// order, so position 2 sends the third entry. In artist mode a preset keyword is
				// refused with a toast and the popup stays open.
				keyword = searchKey[position];
				if (isSearchWorks) {
					System.out.println("跳转去选择作品");
					String search_type = "1";
					Intent intent = new Intent(context,SearchWorksActivity.class);
					intent.putExtra("search_type", search_type);
					intent.putExtra("keyword", keyword);
					context.startActivity(intent);
					dismiss();
				} else {
					ToastUtils.showShot(context, "技师没有这个关键词");
				} 
			}
		});
		// 设置SearchPopWindow的View
		this.setContentView(mMenuView);
		// 设置SearchPopWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SearchPopWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SearchPopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SearchPopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimTop);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SearchPopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to mMenuView, so releasing below the bottom edge of
				// search_pop_layout dismisses the popup. Returning true consumes every touch that
				// reaches the root view.
				int panelBottom = mMenuView.findViewById(R.id.search_pop_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > panelBottom) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Feeds the fixed searchKey array to the grid with one item layout per keyword, recycling rows
	 * through the ViewHolder stored as each row's tag.
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchKey.length;
		}

		@Override
		public Object getItem(int position) {

			return searchKey[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_table_items, null);
				vh = new ViewHolder();
				vh.tv_search_key = (TextView) convertView
						.findViewById(R.id.tv_search_key);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_search_key.setText(searchKey[position]);

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_search_key;
	}

}
