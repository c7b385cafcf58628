/*
 * Image-loading callback that, once a load succeeds, replaces the bitmap in the target ImageView
 * with a circular copy made by BitmapUtils.toRoundBitmap.
 */
package com.norradex.beauty.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载完成后以圆形显示
 */
public class RoundDisplayListener extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(BitmapUtils.toRoundBitmap(loadedImage));
		}
	}
}
