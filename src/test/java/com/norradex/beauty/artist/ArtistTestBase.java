/*
 * Gives the artist-screen tests shared static steps: reaching the artist's home through log-in,
 * waiting for the profile data, reading and tapping adapter rows, paging a pull-to-refresh list,
 * and answering the gallery-then-crop photo flow through Robolectric's shadows. Most steps act on
 * views or shadows from the test thread. idle runs the main looper's queued work so that dialogs
 * and started activities can be read before the next step looks for them.
 */
package com.norradex.beauty.artist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.norradex.beauty.AppTestBase;
import com.norradex.beauty.R;
import com.norradex.beauty.artist.activity.ArtistClientActivity;
import com.norradex.beauty.artist.activity.ArtistPersonInfoActivity;
import com.norradex.beauty.view.PullToRefreshView;

import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for the artist's screens: the home screen after log-in, rows, photos, calls as a customer. */
public abstract class ArtistTestBase extends AppTestBase {

	/**
	 * Passes the screen that logIn returns for the ARTIST account to next, together with
	 * ArtistClientActivity, so the result is the screen the log-in started.
	 */
	protected static ArtistClientActivity artistHome() {
		return next(logIn(ARTIST, PASSWORD), ArtistClientActivity.class);
	}

	/** The profile screen once its data has come. */
	protected static ArtistPersonInfoActivity loaded(ArtistPersonInfoActivity info) {
		// The name field stays empty until the profile arrives, so a non-empty et_name is the sign
		// that the data has been bound to the screen.
		final EditText name = (EditText) info.findViewById(R.id.et_name);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		return info;
	}

	/** Comes back to a screen from the one it started. */
	protected static void back(ActivityController<?> screen) {
		// Pause then resume is the lifecycle a screen goes through when the screen it started
		// closes. No activity result is delivered this way.
		screen.pause().resume();
	}

	/** The texts a list row shows, joined by "|". */
	protected static String row(AdapterView<?> list, int position) {
		// Each TextView found depth-first adds its text and a '|', so a row showing A and B gives
		// "A|B|", with a trailing separator.
		StringBuilder texts = new StringBuilder();
		// A null convertView asks the adapter for a new row, so the texts come from the data at
		// this position rather than from a recycled view.
		collect(list.getAdapter().getView(position, null, (ViewGroup) list), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// EditText and Button are TextViews too, so their texts count. A TextView's own children
		// are never visited, because it is not a ViewGroup.
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			// Children are visited in index order, and that order fixes the order of the texts.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	protected static void waitForRows(final AdapterView<?> list, final int rows) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The check is exact equality, so a page that brings more rows than expected keeps
				// the wait going.
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	protected static void tapRow(AdapterView<?> list, int position) {
		// The row is built fresh, as row() builds it, and the position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
	}

	/** Pulls the list up for its next page; the page's rows must reach the list through the main thread. */
	protected static void pullUpForNextPage(PullToRefreshView view) throws Exception {
		final TextView footer = (TextView) view.findViewById(R.id.pull_to_load_text);
		// Child 1 of the PullToRefreshView must be the AdapterView, or the cast fails. The footer
		// text is read only to tell that the request for the page has gone out.
		pageComesThroughTheMainThread((AdapterView<?>) view.getChildAt(1), () -> pullUp(view),
				() -> "上拉加载更多".equals(footer.getText().toString()));	// the screen has asked for the page
	}

	/** After a tap on a picture slot: "相册" in the dialog, a photo from the gallery, its crop. */
	protected static void pickPhoto(Activity screen, int color) {
		// Flushes the main looper so that the dialog opened by the tap is showing before it is
		// fetched.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowActivity shadow = shadowOf(screen);
		// The gallery pick must be the next activity started for a result. The assertion fails at
		// once if the screen opened something else.
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answering the gallery request with a content URI makes the screen start the crop, which
		// is read next.
		shadow.receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop answers with a 300x300 bitmap filled with the given colour, so tests can tell
		// photos apart by colour.
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/**
	 * Magenta is the colour used when a test has no need to tell photos apart.
	 */
	protected static void pickPhoto(Activity screen) {
		pickPhoto(screen, Color.MAGENTA);
	}

	protected static void idle() {
		// Runs every task queued on the main looper now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
