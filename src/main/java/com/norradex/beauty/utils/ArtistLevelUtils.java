/*
 * Turns a score into a row of up to five level icons, and picks the icon kind by the score's tier.
 */
package com.norradex.beauty.utils;

import android.view.View;
import android.widget.ImageView;

import com.norradex.beauty.R;

public class ArtistLevelUtils {
	public static void setLevel(int score,ImageView...iv){
		// Does nothing unless exactly five views are passed.
		if (iv.length==5) {
			int levelCount = 0;
			
			// There are three tiers, each split into five bands: 0 to 20 uses level_love, 21 to
			// 1000 uses level_jewel, and 1001 to 14000 uses level_max. For example, score 120
			// falls in the second tier, and since 50 < 120 <= 150, levelCount is 2. The first two
			// views then show level_jewel and the other three are set to GONE. Score 0 hides all
			// five views, and a negative score or one above 14000 leaves the views untouched.
			if (score>=0 && score<=20) {
				if (score==0) {
					levelCount = 0;
				}else if (score>0 && score<=2) {
					levelCount = 1;
				}else if (score>2 && score<=5) {
					levelCount = 2;
				}else if (score>5 && score<=9) {
					levelCount = 3;
				}else if (score>9 && score<=14) {
					levelCount = 4;
				}else if (score>14 && score<=20) {
					levelCount = 5;
				}
				
				for (int i = 0; i < iv.length; i++) {
					if (i<levelCount) {
						iv[i].setVisibility(View.VISIBLE);
						iv[i].setImageResource(R.drawable.level_love);						
					}else {
						iv[i].setVisibility(View.GONE);
					}
				}
			}else if ((score>=21 && score<=1000)) {
				if (score>20 && score<=50) {
					levelCount = 1;
				}else if (score>50 && score<=150) {
					levelCount = 2;
				}else if (score>150 && score<=300) {
					levelCount = 3;
				}else if (score>300 && score<=500) {
					levelCount = 4;
				}else if (score>500 && score<=1000) {
					levelCount = 5;
				}
				
				for (int i = 0; i < iv.length; i++) {
					if (i<levelCount) {
						iv[i].setVisibility(View.VISIBLE);
						iv[i].setImageResource(R.drawable.level_jewel);						
					}else {
						iv[i].setVisibility(View.GONE);
					}
				}
			}else if ((score>=1001 && score<=14000)) {
				if (score>1000 && score<=1800) {
					levelCount = 1;
				}else if (score>1800 && score<=3000) {
					levelCount = 2;
				}else if (score>3000 && score<=5000) {
					levelCount = 3;
				}else if (score>5000 && score<=8500) {
					levelCount = 4;
				}else if (score>8500 && score<=14000) {
					levelCount = 5;
				}
				
				for (int i = 0; i < iv.length; i++) {
					if (i<levelCount) {
						iv[i].setVisibility(View.VISIBLE);
						iv[i].setImageResource(R.drawable.level_max);						
					}else {
						iv[i].setVisibility(View.GONE);
					}
				}
			}
			
		}
	}
}
