/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service that can't be had here).
 * It records nothing and sends nothing; it only lets the app's calls run.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
