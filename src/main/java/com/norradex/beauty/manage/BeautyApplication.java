/*
 * Runs once per process before any activity and sets up the process-wide ImageLoader with its
 * default settings. Every later ImageLoader.getInstance().displayImage call relies on this.
 */
package com.norradex.beauty.manage;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化图片加载器, 所有页面显示图片前都已可用
 */
public class BeautyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
