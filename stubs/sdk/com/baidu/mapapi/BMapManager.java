/*
 * Stand-in for the Baidu map SDK's engine (the SDK is a map renderer, not rebuilt here). It
 * holds no key and grants none: the key check is the map service's, so every key is answered
 * with the SDK's "permission denied" state (300), and the stand-in map draws no tiles.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int PERMISSION_DENIED = 300;

	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_DENIED);
		}
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public void destroy() {
		started = false;
	}
}
