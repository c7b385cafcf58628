/*
 * Stand-in for the Baidu map SDK's point of interest (the SDK is a map renderer).
 */
package com.baidu.mapapi.map;

public class MapPoi {
	public String strText;
}
