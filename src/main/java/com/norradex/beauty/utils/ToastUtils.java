/*
 * Small UI helpers: short toasts that may be requested from any thread, and reading trimmed text
 * from an EditText.
 */
package com.norradex.beauty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 提示工具: 在子线程里调用时也在主线程显示
 */
public class ToastUtils {

	public static void showShot(final Context context, final String text) {
		// Showing a toast needs a looper thread. On the main thread the toast is shown at once;
		// anywhere else the same toast is posted to the main looper through a Handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showShotNoInet(Context context) {
		showShot(context, "网络连接失败，请检查网络");
	}

	/** 访问令牌失效(异地登录) */
	public static void showAsstokenNoUse(Context context) {
		showShot(context, "异地登录，请重新登录");
	}

	public static String getText(EditText et) {
		return et.getText().toString().trim();
	}
}
