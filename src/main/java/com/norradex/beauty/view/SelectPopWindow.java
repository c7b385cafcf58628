/*
 * Bottom-anchored booking popup with four day buttons that share one caller-supplied click
 * listener, plus a grid of hourly slots for a day. Callers pass a list whose first two entries are
 * the numbers printed on the fourth button and whose remaining entries are slot states, 0 for open
 * and 1 for booked. setData binds that list to the grid, and showBusyOrFree labels one day button
 * busy or free from the same list. setButtonBg followed by setButtonBgWhite greys all buttons and
 * then whitens one. A touch released above the panel dismisses the popup.
 */
package com.norradex.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norradex.beauty.R;

import java.util.ArrayList;

public class SelectPopWindow extends PopupWindow {
	private View mMenuView;
	private Button bt_today, bt_tomorrow, bt_after_tomorrow, bt_big_tomorrow;
	private GridView gv;
	private TimeAdapter timeAdapter;
	private Activity context;

	/**
	 * All four buttons share itemsOnClick, so the caller tells them apart by view id. The adapter
	 * is created here but only attached to the grid in setData.
	 */
	public SelectPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_dialog, null);
		bt_today = (Button) mMenuView.findViewById(R.id.bt_today);
		bt_tomorrow = (Button) mMenuView.findViewById(R.id.bt_tomorrow);
		bt_after_tomorrow = (Button) mMenuView
				.findViewById(R.id.bt_after_tomorrow);
		bt_big_tomorrow = (Button) mMenuView.findViewById(R.id.bt_big_tomorrow);
		bt_today.setOnClickListener(itemsOnClick);
		bt_tomorrow.setOnClickListener(itemsOnClick);
		bt_after_tomorrow.setOnClickListener(itemsOnClick);
		bt_big_tomorrow.setOnClickListener(itemsOnClick);

		gv = (GridView) mMenuView.findViewById(R.id.gv_time_table);
		timeAdapter = new TimeAdapter();
		// 设置SelectPopWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPopWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPopWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to mMenuView, so a release above the top of pop_layout
				// counts as outside and dismisses the popup. Returning true consumes every touch
				// on the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The adapter stores the reference to al, and reattaching plus notifying redraws the grid for
	 * the new day.
	 */
	public void setData(ArrayList<Integer> al) {
		timeAdapter.setData(al);
		gv.setAdapter(timeAdapter);
		timeAdapter.notifyDataSetChanged();
	}

	private void setButtonBgGrey(Button... bt) {
		for (int i = 0; i < bt.length; i++) {
			bt[i].setBackgroundColor(Color.parseColor("#10000000"));
		}
	}

	public void setButtonBg() {
		setButtonBgGrey(bt_today, bt_tomorrow, bt_after_tomorrow,
				bt_big_tomorrow);
	}

	/**
	 * Index 0 to 3 maps to today, tomorrow, the day after and the fourth button, and any other
	 * value changes nothing. Call setButtonBg first so that only one button stays white.
	 */
	public void setButtonBgWhite(int position) {
		if (position == 0) {
			bt_today.setBackgroundColor(Color.WHITE);
		} else if (position == 1) {
			bt_tomorrow.setBackgroundColor(Color.WHITE);
		} else if (position == 2) {
			bt_after_tomorrow.setBackgroundColor(Color.WHITE);
		} else if (position == 3) {
			bt_big_tomorrow.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Counts booked slots (value 1) from index 2 on; six or more marks the day busy and fewer
	 * marks it free. Example: al = [3, 8, 1,1,1,1,1,1,0] gives count 6, so position 3 shows
	 * "3.8（忙）". Only the button at position changes, and a position outside 0 to 3 changes
	 * nothing.
	 */
	public void showBusyOrFree(ArrayList<Integer> al, int position) {
		int count = 0;
		for (int i = 2; i < al.size(); i++) {
			if (al.get(i) == 1) {
				count++;
			}
		}
		System.out.println("count=" + count);
		if (count >= 6) {
			if (position == 0) {
				bt_today.setText("今天（忙）");
			} else if (position == 1) {
				bt_tomorrow.setText("明天（忙）");
			} else if (position == 2) {
				bt_after_tomorrow.setText("后天（忙）");
			} else if (position == 3) {
				bt_big_tomorrow.setText(al.get(0) + "."
						+ al.get(1) + "（忙）");
			}
		} else if (count < 6) {
			if (position == 0) {
				bt_today.setText("今天（闲）");
			} else if (position == 1) {
				bt_tomorrow.setText("明天（闲）");
			} else if (position == 2) {
				bt_after_tomorrow.setText("后天（闲）");
			} else if (position == 3) {
				bt_big_tomorrow.setText(al.get(0) + "."
						+ al.get(1) + "（闲）");
			}
		}
	}

	/**
	 * Hides the first two list entries: getCount is size minus 2, each position reads index
	 * position + 2, and a null list yields 0 items.
	 */
	class TimeAdapter extends BaseAdapter {
		private ArrayList<Integer> al;
		public void setData(ArrayList<Integer> al) {
			this.al = al;
		}

		@Override
		public int getCount() {
			return al == null ? 0 : al.size() - 2;
		}

		@Override
		public Object getItem(int position) {

			return al.get(position + 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.timetable_items, null);
				vh = new ViewHolder();
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_time_state = (TextView) convertView
						.findViewById(R.id.tv_time_state);
				vh.fl_time = (FrameLayout) convertView.findViewById(R.id.fl_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Slots are labelled by hour starting at 10, so position 0 shows "10点" and position 3
			// shows "13点". A state other than 0 or 1 leaves a recycled row's previous text and
			// colour.
			vh.tv_time.setText((position + 10) + "点");

			if (al.get(position + 2) == 0) {
				vh.tv_time_state.setText("可预约");
				vh.fl_time.setBackgroundColor(Color.parseColor("#b891c6"));
			} else if (al.get(position + 2) == 1) {
				vh.tv_time_state.setText("被预约");
				vh.fl_time.setBackgroundColor(Color.parseColor("#eeeeeeee"));
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_time, tv_time_state;
		FrameLayout fl_time;
	}
}
