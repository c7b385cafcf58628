/*
 * Stand-in for afinal's FinalBitmap (an outside image loader). The app only creates and
 * configures it and never displays through it, so it keeps the settings and does nothing else.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {
	private int loadThreadSize = 1;
	private boolean recycleImmediately;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		loadThreadSize = size;
		return this;
	}

	public FinalBitmap configRecycleImmediately(boolean recycle) {
		recycleImmediately = recycle;
		return this;
	}
}
