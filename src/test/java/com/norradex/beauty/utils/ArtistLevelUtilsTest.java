/*
 * Checks how ArtistLevelUtils.setLevel turns a score into icons on five ImageViews. Each check
 * gets fresh views, lets setLevel fill them, and reads back which views are visible and which
 * drawable resource each was made from. The result is a string with one letter per shown icon, so
 * a tier and its icon count can be compared in one assertion.
 */
package com.norradex.beauty.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.norradex.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtistLevelUtilsTest {
	private final ImageView[] views = new ImageView[5];

	/**
	 * New views are made on every call, so what one score set up cannot leak into the next check;
	 * the views stay in the field so a test can inspect them afterwards.
	 */
	private String levelOf(int score) {
		for (int i = 0; i < 5; i++) {
			views[i] = new ImageView(RuntimeEnvironment.getApplication());
		}
		ArtistLevelUtils.setLevel(score, views);
		StringBuilder shown = new StringBuilder();
		for (ImageView view : views) {
			// A view counts only when it is visible and has a drawable. Any resource that is
			// neither level_love nor level_jewel is written as 'M'.
			if (view.getVisibility() == View.VISIBLE && view.getDrawable() != null) {
				int res = shadowOf(view.getDrawable()).getCreatedFromResId();
				shown.append(res == R.drawable.level_love ? 'L' : res == R.drawable.level_jewel ? 'J' : 'M');
			}
		}
		return shown.toString();
	}

	@Test
	public void eachTierShowsItsIconsUpToItsBound() {
		// Example: 2 gives one love icon and 3 gives two. The top of each tier fills all five
		// icons: 20 for love, 1000 for jewel and 14000 for the last tier.
		assertEquals("", levelOf(0));
		assertEquals("L", levelOf(2));
		assertEquals("LL", levelOf(3));
		assertEquals("LLLLL", levelOf(20));
		assertEquals("J", levelOf(21));
		assertEquals("JJJJJ", levelOf(1000));
		assertEquals("M", levelOf(1001));
		assertEquals("MMMMM", levelOf(14000));
	}

	@Test
	public void aScoreOutsideTheTiersLeavesTheViewsAlone() {
		assertEquals("", levelOf(14001));
		// The first view still has its default visibility and no drawable, which shows that
		// setLevel neither hid it nor filled it for this score.
		assertEquals(View.VISIBLE, views[0].getVisibility());
	}
}
