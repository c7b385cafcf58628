/*
 * Builds and shows a dialog with three linked wheels (day, hour, minute) for picking an order
 * time, and writes the choice into the given TextView. chooseOrderTime reads the device clock,
 * fills hoursMap with hour labels per day index and minuteMap with minute labels per day and hour
 * index, then wires listeners that refill the hour and minute wheels through updateDay and
 * updateMinute. The shared scrolling flag holds off those refills while any wheel is being
 * dragged. Confirming rebuilds a full date from the stored year/month/day plus a day offset, and
 * may start a TimeOrderConnection thread.
 */
package com.norradex.beauty.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norradex.beauty.R;
import com.norradex.beauty.adapter.DateAdapter;
import com.norradex.beauty.connection.TimeOrderConnection;
import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.widget.OnWheelChangedListener;
import com.norradex.beauty.widget.OnWheelScrollListener;
import com.norradex.beauty.widget.WheelView;
import com.norradex.beauty.widget.adapters.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderTimeUtils {

	/**
	 * Each wheel gets a new adapter whenever an upper wheel changes, so hoursWv always reflects
	 * dateWv's item and minuteWv reflects both.
	 */
	private WheelView dateWv; // 日期
	private WheelView hoursWv; // 时
	private WheelView minuteWv; // 分

	private int year = 0; // 年
	private int month = 0; // 月
	private int day = 0; // 日
	private int hour = 0;// 小时
	private int minute = 0; // 分钟

	private DateAdapter dateAdapter;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, String[]> hoursMap = new HashMap<Integer, String[]>(); // 小时map
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Map<Integer, String[]>> minuteMap = new HashMap<Integer, Map<Integer, String[]>>(); // 根据日期求出当日小时对应的分钟数
	private String[] hoursNormal = { "10点", "11点", "12点", "13点", "14点", "15点",
			"16点", "17点", "18点", "19点", "20点" }; // 小时常规数据
	private String[] minuteNormal = { "00分", "10分", "20分", "30分", "40分", "50分" }; // 分钟常规数据

	private ArrayList<Integer> dayAl = new ArrayList<Integer>();
	
	private Activity context;
	/**
	 * Shared by all three wheels' scroll listeners; while true the change listeners skip
	 * refilling, and the refill happens once in onScrollingFinished instead.
	 */
	private boolean scrolling = false;
	private TextView tv;
	/**
	 * Days added to today's date when confirming; set from the selected day index in the OK
	 * handler.
	 */
	private int delayDay = 0;
	public OrderTimeUtils(Activity activity ,TextView tv){
		this.context = activity ;
		this.tv = tv;
	}


	/**
	 * Must run on the UI thread since it inflates views and shows the dialog; it reuses the
	 * fields, so each call overwrites the map entries for the current keys.
	 */
	@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
	public void chooseOrderTime() {
		// 获取当前设备时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String tt = sdf.format(System.currentTimeMillis());
		// Twelve digits means the "yyyyMMddHHmm" string parsed as expected; otherwise the fields
		// keep their earlier values.
		if (tt.length() == 12) {
			year = Integer.parseInt(tt.substring(0, 4));
			month = Integer.parseInt(tt.substring(4, 6));
			day = Integer.parseInt(tt.substring(6, 8));
			hour = Integer.parseInt(tt.substring(8, 10));
			// Clamping keeps hour in 6..17, so delayHour below is 10..21 and today's hour list
			// never starts before 10 or runs past 20.
			if (hour <= 6) {
				hour = 6;
			} else if (hour > 17) {
				hour = 17;
			}
			minute = Integer.parseInt(tt.substring(10, 12));
		}
		View wheelView = LayoutInflater.from(context).inflate(R.layout.norradex_wheel_dialog, null);
		Button bt_sure = (Button) wheelView.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) wheelView.findViewById(R.id.bt_cancel);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(wheelView, 0, 0, 0, 0);
		alertDialog.show();
		dateWv = (WheelView) wheelView.findViewById(R.id.date1);
		hoursWv = (WheelView) wheelView.findViewById(R.id.date_hours);
		minuteWv = (WheelView) wheelView.findViewById(R.id.date_minute);
		
		dateAdapter = new DateAdapter(context);
		
		// 获取wheelview日期
		int delayHour = hour + TimeConstant.DELAY_ORDER_HOUR;
		int hoursArraySize = TimeConstant.MAXSERVICE_TIME - delayHour;
		// Example: hour 17 gives delayHour 21, so today is dropped and only the three later days
		// are offered; hour 14 gives delayHour 18 and today offers "18点","19点","20点".
		if(delayHour >= TimeConstant.MAXSERVICE_TIME ){
			dateAdapter.setData(TimeConstant.DATATIME_FOR3);
			for (int i = 0; i < TimeConstant.DATATIME_FOR3.length; i++) {
				hoursMap.put(i, hoursNormal);
				dayAl.add(day + i);
			}
		}else{
			dateAdapter.setData(TimeConstant.DATATIME_FOR4);
			// 获取当天小时数据
			String[] hoursArray = new String[hoursArraySize];
			// In this branch hoursArraySize is at least 1, since delayHour is below
			// MAXSERVICE_TIME.
			if(hoursArraySize>0){
				for (int m = 0; m < hoursArraySize; m++) {
					hoursArray[m] = delayHour + m + "点";
				}
			}
			for (int j = 0; j < TimeConstant.DATATIME_FOR4.length; j++) {
				if (j == 0) {
					hoursMap.put(j, hoursArray);
				} else {
					hoursMap.put(j, hoursNormal);
				}
				dayAl.add(day + j);
			}
		}
		// 获取当天分钟数据
		String[] minutesArray = null;
		// minute is 0..59, so one of the six cases always matches; e.g. minute 37 gives case 3 and
		// today's first hour offers only 30, 40 and 50 minutes.
		switch (minute / 10) {
		case 0:
			minutesArray = new String[] { "00分", "10分", "20分", "30分", "40分", "50分" };
			break;
		case 1:
			minutesArray = new String[] { "10分", "20分", "30分", "40分", "50分" };
			break;
		case 2:
			minutesArray = new String[] { "20分", "30分", "40分", "50分" };
			break;
		case 3:
			minutesArray = new String[] { "30分", "40分", "50分" };
			break;
		case 4:
			minutesArray = new String[] { "40分", "50分" };
			break;
		case 5:
			minutesArray = new String[] { "50分" };
			break;
		}

		// 存储分钟的大Map
		
		for (int i = 0; i < dateAdapter.getItemsCount(); i++) {
			// With four days, only day 0's first hour uses the trimmed minutes; with three days,
			// today is absent, so every hour gets the full minute list.
			if(dateAdapter.getItemsCount() == 4 ){
				Map<Integer, String[]> minuteMap2 = new HashMap<Integer, String[]>();
				for (int j = 0; j < hoursMap.get(i).length; j++) {
					if (i == 0 && j == 0) {
						minuteMap2.put(j, minutesArray);
					} else {
						minuteMap2.put(j, minuteNormal);
					}
				}
				minuteMap.put(i, minuteMap2);
			}else if(dateAdapter.getItemsCount() == 3 ){
				Map<Integer, String[]> minuteMap2 = new HashMap<Integer, String[]>();
				for (int j = 0; j < hoursMap.get(i).length; j++) {
					minuteMap2.put(j, minuteNormal);
				}
				minuteMap.put(i, minuteMap2);
			}
		}

		// Selecting day 0 before attaching listeners keeps this initial selection from triggering
		// a refill.
		dateWv.setCurrentItem(0);

		dateWv.setViewAdapter(dateAdapter);
		dateWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// During a drag the refill is deferred to onScrollingFinished; resetting minutes
				// to hour 0 matches updateDay, which moves the hour wheel back to 0.
				if (!scrolling) {
					updateDay(newValue);
					updateMinute(dateWv.getCurrentItem(), 0);
				}
			}
		});
		dateWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateDay(dateWv.getCurrentItem());
				updateMinute(dateWv.getCurrentItem(), 0);
			}
		});
		// Fills the hour wheel for day 0 before updateMinute(0, 0) below, which reads minuteMap
		// for the same indices.
		updateDay(0);

		hoursWv.setCurrentItem(0);
		hoursWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateMinute(dateWv.getCurrentItem(), newValue);
				}
			}
		});
		hoursWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateMinute(dateWv.getCurrentItem(), hoursWv.getCurrentItem());
			}
		});
		
		updateMinute(0, 0);
		
		minuteWv.setCurrentItem(0);
		minuteWv.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int currentItem = dateWv.getCurrentItem();
				// A three-item list starts at tomorrow, so the offset is index plus one; a
				// four-item list starts at today, so the offset equals the index.
				if(dateAdapter.getItemsCount() == 3){
					switch (currentItem) {
					case 0:
						delayDay = 1;
						break;
					case 1:
						delayDay = 2;
						break;
					case 2:
						delayDay = 3;
						break;
					}
				}else if(dateAdapter.getItemsCount() == 4){
					switch (currentItem) {
					case 0:
						delayDay = 0;
						break;
					case 1:
						delayDay = 1;
						break;
					case 2:
						delayDay = 2;
						break;
					case 3:
						delayDay = 3;
						break;
					}
				}
				
				// Every hour label is two digits followed by "点", so the first two characters
				// parse as the hour.
				String hours = hoursMap.get(dateWv.getCurrentItem())[hoursWv.getCurrentItem()].substring(0, 2);
				String during = null;
				// Hours before 12 take the morning label, all others the afternoon label; it
				// replaces the space in the formatted string, giving "yyyy-MM-dd" + label +
				// "HH:mm".
				if(Integer.parseInt(hours)<12){
					during = "上午";
				}else{
					during = "下午";
				}
				String minute = minuteMap.get(dateWv.getCurrentItem()).get(hoursWv.getCurrentItem())[minuteWv.getCurrentItem()].substring(0, 2);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Calendar calendar = Calendar.getInstance();
				// Starts from the clock date read at dialog creation, then getDateAfter adds
				// delayDay, so a month or year rollover is handled by Calendar rather than by day
				// + delayDay.
				calendar.set(year, month-1,day,Integer.parseInt(hours),Integer.parseInt(minute),0);
				String orderTime = sdf.format(getDateAfter(calendar.getTime(),delayDay)).replace(" ", during);
				System.out.println("orderTime="+orderTime);
				tv.setText(orderTime);
				tv.setTextColor(Color.parseColor("#555555"));
				alertDialog.dismiss();
				DownOrder downOrder = DownOrder.getDownOrder();	
				System.out.println("是否先预约="+downOrder.isHasServiceTime());
				// Only when DownOrder reports no service time yet and has works is the chosen time
				// sent, on a new thread together with the works' user_artificer_id.
				if(!downOrder.isHasServiceTime() && downOrder.getWorks()!=null){
					String artistId = downOrder.getWorks().getUser_artificer_id();
					TimeOrderConnection conn = new TimeOrderConnection(context,orderTime,artistId); 
					new Thread(conn).start();	
				}	
				
			}
		});
	}

	/**
	 * Adds day to the DATE field and lets Calendar carry into month and year; e.g. the last day of
	 * a month plus 1 becomes the first of the next.
	 */
	private long getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTimeInMillis();
	}

	/**
	 * 更新小时option
	 * 
	 * @param selecteDay
	 *            日期位置
	 */
	private void updateDay(int selecteDay) {
		// Replaces the hour wheel's adapter with that day's hour labels and moves back to the
		// first hour, so callers must refresh minutes for hour 0 afterwards.
		ArrayWheelAdapter<String> modAdapter = new ArrayWheelAdapter<String>(
				context, hoursMap.get(selecteDay));
		modAdapter.setTextSize(18);
		modAdapter.setTextColor(Color.parseColor("#999999"));
		hoursWv.setViewAdapter(modAdapter);
		hoursWv.setCurrentItem(0);
	}

	/**
	 * 更新分钟option
	 * 
	 * @param datePosition
	 *            日期位置
	 * @param hourPosition
	 *            小时位置
	 */
	private void updateMinute(int datePosition, int hourPosition) {
		// Looks up the minute labels for the day and hour pair; both indices must exist in
		// minuteMap or the inner get fails.
		ArrayWheelAdapter<String> modAdapter = new ArrayWheelAdapter<String>(
				context, minuteMap.get(datePosition).get(hourPosition));
		modAdapter.setTextSize(18);
		modAdapter.setTextColor(Color.parseColor("#999999"));
		minuteWv.setViewAdapter(modAdapter);
		minuteWv.setCurrentItem(0);
	}
	
	/**
	 * Nulls the maps and arrays, so chooseOrderTime and its open dialog's listeners must not run
	 * after this call.
	 */
	public void clear() {
		hoursMap.clear();
		hoursMap = null;
		hoursNormal = null;
		minuteNormal = null;
		minuteMap.clear();
		minuteMap = null;
		dayAl.clear();
		dayAl = null;
	}
	
}
