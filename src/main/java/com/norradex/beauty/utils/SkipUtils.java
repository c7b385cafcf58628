/*
 * Maps a screen name string to its Activity, starts that screen if the name matches, and in every
 * case finishes the calling Activity.
 */
package com.norradex.beauty.utils;

import android.app.Activity;
import android.content.Intent;

import com.norradex.beauty.ChooseArtActivity;
import com.norradex.beauty.ChooseArtWorksActivity;
import com.norradex.beauty.ChooseChooseActivity;
import com.norradex.beauty.CollectActivity;

public class SkipUtils {
	public static void skip(Activity context,String backType){
		System.out.println("backType:"+backType);
		// Comparing with the literal first means a null backType matches nothing rather than
		// failing.
		if("ChooseArtActivity".equals(backType)){
			context.startActivity(new Intent(context,ChooseArtActivity.class));
		}else if("ChooseArtWorksActivity".equals(backType)){
			context.startActivity(new Intent(context,ChooseArtWorksActivity.class));
		}else if("ChooseChooseActivity".equals(backType)){
			context.startActivity(new Intent(context,ChooseChooseActivity.class));
		}else if("CollectActivity".equals(backType)){
			context.startActivity(new Intent(context,CollectActivity.class));
		}
		context.finish();
		
	}
	
	
}
