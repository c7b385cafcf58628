package com.norradex.beauty.manage;

import android.app.Activity;

import java.util.ArrayList;

public class ManageApplication {

	private static ManageApplication ma = null;
	

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	private ManageApplication() {

	}

	public static ManageApplication getApplication() {
		if (ma == null) {
			ma = new ManageApplication();
		}
		return ma;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity() {
		
		System.out.println("activities大小："+activities.size());
		
		for (int i = 0; i < activities.size(); i++) {
			if(activities.get(i)!=null && !activities.get(i).isFinishing()){
				System.out.println("执行几次:"+i);
				activities.get(i).finish();
			}
			
		}
	}
}
