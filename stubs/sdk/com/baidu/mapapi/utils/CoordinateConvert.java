/*
 * Stand-in for the Baidu map SDK's coordinate conversion (the SDK is a map renderer): moves a
 * gcj02 point into Baidu's bd09 coordinates with the usual offset formula.
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint point) {
		double x = point.getLongitudeE6() / 1e6;
		double y = point.getLatitudeE6() / 1e6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double lng = z * Math.cos(theta) + 0.0065;
		double lat = z * Math.sin(theta) + 0.006;
		return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
	}
}
