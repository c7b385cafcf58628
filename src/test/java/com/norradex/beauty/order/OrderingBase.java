/*
 * Collects helpers the ordering tests share: a fake contacts ContentProvider and the picker answer
 * that uses it, taps on home grid entries, turning the time wheel to tomorrow, formatting that
 * time as the screens show it, giving worker threads time, and reading list rows in screens and
 * dialogs once enough rows exist. They read Robolectric's latest dialog or the screen's started
 * intents. Each must therefore be called right after the step that opens the dialog or starts the
 * activity it answers.
 */
package com.norradex.beauty.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.AppTestBase;
import com.norradex.beauty.MainActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** What the ordering tests share: the home screen, the time wheel, list rows and the server's own answers. */
abstract class OrderingBase extends AppTestBase {

	/** The phone's contacts: the legacy people row the picker hands back, and the phone numbers. */
	public static class Contacts extends ContentProvider {
		// raw contact 2 (李娜) belongs to contact 1; raw contact 1 belongs to contact 2 (another person)
		private static final Object[][] PHONES = { { 1, 2, "13700000007" }, { 2, 1, "13600000006" } };

		/**
		 * A URI with the contacts authority gets the single person row. Every other URI gets the
		 * phone rows whose contact_id or raw_contact_id matches the selection.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("contacts".equals(uri.getAuthority())) {
				MatrixCursor people = new MatrixCursor(new String[] { "_id", "display_name" });
				people.addRow(new Object[] { 2, "李娜" });
				return people;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { "contact_id", "raw_contact_id", "data1" });
			// The selection must be one "column = id" pair. The id is compared as text, and args
			// are not read.
			String[] where = selection.split("=");	// "<column> = <id>"
			for (Object[] row : PHONES) {
				// Column 0 is used for contact_id and column 1 otherwise. For "raw_contact_id = 2"
				// the first row matches and its number comes back.
				if (String.valueOf(row["contact_id".equals(where[0].trim()) ? 0 : 1]).equals(where[1].trim())) {
					phones.addRow(row);
				}
			}
			return phones;
		}

		/**
		 * Only query is used. The other members are required overrides that give empty answers.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Hands the contact picker the screen started its pick of 李娜 (raw contact 2), as the phone's picker does. */
	static void pickContact(Activity screen) {
		// Registering the provider under both authorities serves the legacy people URI and the
		// phone lookups alike.
		Robolectric.setupContentProvider(Contacts.class, "contacts");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
		// people/2 matches the _id of the person row the provider returns.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/2")));
	}

	/** Taps an entry of the home tab (0 beauty works .. 3 booking .. 7 leather care). */
	static void entry(MainActivity main, int n) {
		((GridView) main.findViewById(R.id.gv)).performItemClick(null, n, n);
	}

	/** On the time wheel the screen opened: tomorrow at hour:00. */
	static void pickTomorrow(int hour) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Before 17:00 the wheel's second day is chosen. The hour wheel starts at 10, so hour 16
		// is item 6.
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 17) {	// from 17:00 the first day offered is tomorrow
			((WheelView) d.findViewById(R.id.date1)).setCurrentItem(1);
		}
		((WheelView) d.findViewById(R.id.date_hours)).setCurrentItem(hour - 10);
		// Confirming writes the chosen time to the screen that opened the wheel.
		d.findViewById(R.id.bt_sure).performClick();
	}

	/** The text the wheel writes for tomorrow at hour:00. */
	static String tomorrow(int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Hour 16 gives "yyyy-MM-dd下午16:00". Hours below 12 take 上午 and are not zero-padded, so
		// hour 9 ends in "9:00".
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + (hour < 12 ? "上午" : "下午") + hour + ":00";
	}

	/** Lets worker threads that change no screen (the schedule check) answer. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			// Twenty rounds of 50 ms of looper time and 25 ms of real sleep give about 1 s of
			// looper time and 0.5 s of wall time for workers to post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** What row i of a list shows in the view with the given id. */
	static String row(ListView lv, int i, int id) {
		// A null convertView builds the row fresh from the adapter's data.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/** The list of the given id once it shows at least n rows. */
	static ListView list(final Activity screen, int id, final int n) {
		final ListView lv = (ListView) screen.findViewById(id);
		// Waits for at least n rows, not an exact count, so extra rows do not stall the wait.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n);
		return lv;
	}

	/** The list of the given id in the dialog shown last, once it shows at least n rows. */
	static ListView dialogList(final int id, final int n) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog that is closed, or that has no such list, counts as not ready, so a
			// previous dialog still registered as latest is never read.
			ListView lv = d == null || !d.isShowing() ? null : (ListView) d.findViewById(id);
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() >= n;
		});
		// The dialog is fetched again after the wait, because the condition's local view is not
		// kept.
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

}
