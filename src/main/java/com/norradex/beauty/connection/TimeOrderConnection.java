/*
 * Checks whether an artist is free at a requested date and hour. The constructor reduces the order
 * time text to a date string and a whole hour. run() fetches the artist's schedule as rows: a date
 * followed by twelve slot flags for hours 10 to 21. match() then picks the row for the requested
 * date and reads the slot for that hour. The answer goes into the static isFree flag, which the
 * caller reads after run() has finished.
 */
package com.norradex.beauty.connection;

import android.app.Activity;

import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.utils.GoToLoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约时间的Connection
 */
public class TimeOrderConnection implements Runnable {

	private Activity activity;// 上下文
	private String artistId;
	/**
	 * Whole hour, already rounded up when the minutes are 30 or more.
	 */
	private int orderHours;// 预约的时间
	private String orderDate;// 预约的日期
	private ArrayList<ArrayList<String>> timeAl;
	/**
	 * Shared by all instances and true before any run; each run overwrites it, so concurrent runs
	 * race on it.
	 */
	public static boolean isFree = true;

	public TimeOrderConnection(Activity activity, String orderTime,
			String artistId) {
		this.activity = activity;
		this.artistId = artistId;
		// Only the marker is removed; the hour is not shifted for afternoon times.
		if (orderTime.contains("上午")) {
			orderTime = orderTime.replace("上午", "");
		} else if (orderTime.contains("下午")) {
			orderTime = orderTime.replace("下午", "");
		}
		// Fixed positions: the first 10 characters are the date, characters 10–11 are the hour,
		// and the last two are minutes. For example, "2016-03-0814:45" gives date "2016-03-08",
		// hour 14 and minute 45, so orderHours becomes 15.
		this.orderDate = orderTime.substring(0, 10);
		this.orderHours = Integer.parseInt(orderTime.substring(10, 12));
		int minute = Integer.parseInt(orderTime.substring(
				orderTime.length() - 2, orderTime.length()));
		if (minute >= 30) {
			this.orderHours++;
		}
	}

	@Override
	public void run() {
		String targetUrl = "https://app-server.example/NorraDexApp/API/api_artificer.php?act=query_artificer_schedule";
		// 定义上传的键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",
				ConnectionUtils.access_token));
		params.add(new BasicNameValuePair("user_artificer_id", artistId));
		JSONObject jsonObject = ConnectionUtils.sendPost(targetUrl, params);
		// Defaulting to false means any path that does not reach match() reports the artist as
		// busy.
		boolean free = false;// 请求或解析失败时不算空闲
		try {
			int result = jsonObject.getInt("result");
			if (result == 1) {
				timeAl = new ArrayList<ArrayList<String>>();
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray ja = data.getJSONArray("schedule_info_array");
				for (int i = 0; i < ja.length(); i++) {
					ArrayList<String> al = new ArrayList<String>();
					JSONObject json = ja.getJSONObject(i);
					// Index 0 holds the date, and indexes 1 to 12 hold the hours 10 to 21 in
					// order; match() relies on this layout.
					al.add(json.getString("date"));
					al.add(json.getString("time_10"));
					al.add(json.getString("time_11"));
					al.add(json.getString("time_12"));
					al.add(json.getString("time_13"));
					al.add(json.getString("time_14"));
					al.add(json.getString("time_15"));
					al.add(json.getString("time_16"));
					al.add(json.getString("time_17"));
					al.add(json.getString("time_18"));
					al.add(json.getString("time_19"));
					al.add(json.getString("time_20"));
					al.add(json.getString("time_21"));
					timeAl.add(al);
				}

				free = match(timeAl);
			} else if (result == 2) {
				// Called directly on the thread running run(), not posted to the UI thread.
				GoToLoginUtils.gotoLogin(activity);
			}
		} catch (Exception e) {
			System.out.println("解析出错:" + e.getMessage());
			e.printStackTrace();
		}
		isFree = free;
	}

	/**
	 * The schedule must have exactly four rows, or the result is false. Rows are tried in order,
	 * and the first row whose date is a suffix of orderDate wins. Slot "0" means free and "1"
	 * means busy. For example, orderHours 15 reads index 6, which holds time_15. An hour outside
	 * 10 to 21 gives an index outside 1 to 12 and throws; run() catches that, and the artist
	 * counts as busy.
	 */
	private boolean match(ArrayList<ArrayList<String>> al) {
		boolean isFree = false;
		if (al.size() != 4) {
			return isFree;
		}
		if (orderDate.endsWith(al.get(0).get(0))) {
			if ("0".endsWith(al.get(0).get(orderHours + 1 - 10))) {
				isFree = true;
			} else if ("1".endsWith(al.get(0).get(orderHours + 1 - 10))) {
				isFree = false;
			}
		} else if (orderDate.endsWith(al.get(1).get(0))) {
			if ("0".endsWith(al.get(1).get(orderHours + 1 - 10))) {
				isFree = true;
			} else if ("1".endsWith(al.get(1).get(orderHours + 1 - 10))) {
				isFree = false;
			}
		} else if (orderDate.endsWith(al.get(2).get(0))) {
			if ("0".endsWith(al.get(2).get(orderHours + 1 - 10))) {
				isFree = true;
			} else if ("1".endsWith(al.get(2).get(orderHours + 1 - 10))) {
				isFree = false;
			}
		} else if (orderDate.endsWith(al.get(3).get(0))) {
			if ("0".endsWith(al.get(3).get(orderHours + 1 - 10))) {
				isFree = true;
			} else if ("1".endsWith(al.get(3).get(orderHours + 1 - 10))) {
				isFree = false;
			}
		}
		return isFree;
	}
}
