/*
 * Stand-in for the Baidu map SDK's map controller (the SDK is a map renderer): it keeps the
 * zoom and the centre.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private float zoom;
	private GeoPoint center;
	private boolean clickEnabled;

	public float setZoom(float zoom) {
		this.zoom = zoom;
		return zoom;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/**
	 * Jumps at once; the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
