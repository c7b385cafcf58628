/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so findViewById runs once
 * per id per row instead of on every call.
 */
package com.norradex.beauty.entiy;

import android.util.SparseArray;
import android.view.View;

/**
 * 万能的ViewHolder的工具类
 * 
 */
public class ViewHolder {
	
	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View v,int id){
		
		// The row's tag must be empty or this cache; any other tag object makes this cast throw.
		SparseArray<View> vh = (SparseArray) v.getTag();
		if (vh == null) {
			vh=new SparseArray<View>();
			v.setTag(vh);
		}
		View childview = vh.get(id);
		// A null lookup result is stored too, so a missing id is searched again on every call.
		if (childview == null) {
			childview =v.findViewById(id);
			vh.put(id, childview);
		}
		return (T) childview;
	}
	
	

}
