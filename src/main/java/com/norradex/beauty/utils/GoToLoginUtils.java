/*
 * Opens the login or register screen and shows a toast. It then closes the caller, the static
 * MainActivity instance and every activity registered with ManageApplication.
 */
package com.norradex.beauty.utils;

import android.app.Activity;
import android.content.Intent;

import com.norradex.beauty.LoginOrRegisterActivity;
import com.norradex.beauty.MainActivity;
import com.norradex.beauty.manage.ManageApplication;

public class GoToLoginUtils {
	public static void gotoLogin(Activity activity){
		activity.startActivity(new Intent(activity,LoginOrRegisterActivity.class));
		activity.finish();
		ToastUtils.showAsstokenNoUse(activity);
		
		if (MainActivity.mainActivity!=null) {
			MainActivity.mainActivity.finish();
		}
		if (ManageApplication.getApplication() != null) {
			ManageApplication.getApplication().finishActivity();
		}
	}
}
