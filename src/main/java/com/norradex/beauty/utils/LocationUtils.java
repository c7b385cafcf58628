/*
 * Wraps a Baidu LocationClient set for GPS, address results, a 1000 ms request interval and no
 * cache. Each received location overwrites static fields that other code reads. location() starts
 * the client only when it is not already running, and stop() halts it.
 */
package com.norradex.beauty.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {
	private LocationClient mLocationClient;
	/**
	 * Shared by all instances and 0 until the first fix arrives.
	 */
	public static double longitude = 0;// 经度
	public static double latitude = 0;// 纬度
	public static String locationAddress = "当前地址";// 地址

	public LocationUtils(Context context) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient = new LocationClient(context, option);
		mLocationClient.registerLocationListener(mLocationListener);
	}

	public void location() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	public void stop() {
		mLocationClient.stop();
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener is non-null
	 * when it is registered.
	 */
	BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result keeps the previous coordinates and address.
			if (location != null) {
				String address = location.getAddrStr();
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				locationAddress = address;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

}
