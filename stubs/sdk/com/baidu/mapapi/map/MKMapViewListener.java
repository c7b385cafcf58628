/*
 * Stand-in for the Baidu map SDK's map listener (the SDK is a map renderer).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();
}
