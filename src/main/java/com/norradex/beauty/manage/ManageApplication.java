/*
 * Keeps a process-wide list of activities, reached through one lazily created instance, so that
 * they can all be finished at once.
 */
package com.norradex.beauty.manage;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ManageApplication {

	private static ManageApplication ma = null;
	

	// 弱引用: 关闭了的页面不被这里留住
	private ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ManageApplication() {

	}

	public static ManageApplication getApplication() {
		if (ma == null) {
			ma = new ManageApplication();
		}
		return ma;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered activity that is still alive and not already finishing. References
	 * that have already been cleared stay in the list and are skipped.
	 */
	public void finishActivity() {
		
		System.out.println("activities大小："+activities.size());
		
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i).get();
			if(activity!=null && !activity.isFinishing()){
				System.out.println("执行几次:"+i);
				activity.finish();
			}
			
		}
	}
}
