/*
 * Stand-in for the Baidu map SDK's engine listener (the SDK is a map renderer).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
