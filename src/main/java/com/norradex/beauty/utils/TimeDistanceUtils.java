/*
 * Static helpers: one turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative-age label, the other
 * builds a timestamp-based name with six random digits.
 */
package com.norradex.beauty.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class TimeDistanceUtils {
	
	public static String getTimeDistance(String dateStr){
		// Spaces become "/", so the date and time split apart; the "/" form is also what is
		// returned for ages over 30 days.
		String content =dateStr.replace(" ", "/");
		String[] fors = content.split("/");
		String[] daystrs = fors[0].split("-");
		String[] timestrs = fors[1].split(":");
		int year = Integer.parseInt(daystrs[0]);
		int month = Integer.parseInt(daystrs[1]);
		int day = Integer.parseInt(daystrs[2]);
		int hours = Integer.parseInt(timestrs[0]);
		int minute = Integer.parseInt(timestrs[1]);
		int second = Integer.parseInt(timestrs[2]);
		long ntime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, hours, minute, second);
		long createTime = c.getTimeInMillis();
		long tc = (ntime - createTime);
		// Integer division truncates toward zero, so 90 minutes ago gives days 0, hours 1, minutes
		// 90, producing "1小时前".
		int timeDistanceSec = (int) (tc / 1000);
		int timeDistanceMinu = (int) (tc / (1000 * 60));
		int timeDistanceHours = (int) (tc / (1000 * 3600));
		int timeDistanceDays = (int)(tc / (1000 * 3600*24));
		
		// 超过30天时返回以"/"分隔日期和时间的原串
		String timeDescrip=content;
		if(timeDistanceDays>0&&timeDistanceDays<=30){
			timeDescrip = timeDistanceDays+"天前";
		}else if(timeDistanceDays<=30&&timeDistanceDays<=0){
			if(timeDistanceHours>0&&timeDistanceHours<24){
				timeDescrip = timeDistanceHours+"小时前";
			}else if(timeDistanceHours<=0){
				if(timeDistanceMinu>0&&timeDistanceMinu<60){
					timeDescrip = timeDistanceMinu+"分钟前";
				}else if(timeDistanceMinu<=0){
					if(timeDistanceSec<=0){
						timeDescrip = "刚刚";
					}else{
						timeDescrip = timeDistanceSec+"秒前";
					}
				}
			}
		}
		return timeDescrip;
	}
	
	public static String formatName(){
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
		String tt = sdf.format(System.currentTimeMillis());
		tt = tt.substring(0,tt.length()-1);
		StringBuffer sb = new StringBuffer(tt+"-");
		Random random = new Random();
		for(int i=0;i<6;i++){
			int a = random.nextInt(10);
			sb.append(a+"");
		}
		return sb.toString();
	}
}
