/*
 * Shared helpers for the browsing tests, built on AppTestBase. They tap the home grid, read the
 * texts a list's adapter would show and wait until those texts match, let worker threads finish,
 * and tap rows by position. They also read the server's favourites, the latest popup and an
 * image's resource id. The wait helpers poll through waitUntil and then settle, so a test's next
 * step starts after the load that filled the list.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers for the browsing jobs: the home tab, what a list shows, loading more, tapping by text. */
public abstract class BrowseTestBase extends AppTestBase {

	/** Taps the home tab's entry at the position; returns the intent it started. */
	protected static Intent homeEntry(MainActivity main, int position) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv);
		// A view is built for the position so the click has a real row, and the position doubles
		// as the row id; getNextStartedActivity takes the intent off the queue for the caller to
		// start, or gives null if nothing was started.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The texts of the given view in each row the list shows (its data rows, not its header or footer). */
	protected static List<String> shown(AdapterView<?> list, int textId) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Header and footer rows live only in the wrapper, so the wrapped adapter gives just
			// the data rows.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with no convert view, so the texts follow the adapter's
			// data rather than the views on screen; an empty adapter gives an empty list.
			texts.add(text(adapter.getView(i, null, list), textId));
		}
		return texts;
	}

	protected static void waitShown(final AdapterView<?> list, final int textId, String... expected) {
		final List<String> want = Arrays.asList(expected);
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return want.equals(shown(list, textId));
				}
			});
		} catch (AssertionError e) {
			assertEquals(want, shown(list, textId));
		}
		settle();
	}

	protected static void waitCount(final AdapterView<?> list, final int textId, final int rows) {
		waitUntil(() -> shown(list, textId).size() == rows);
		settle();
	}

	/** Lets the worker thread that filled the list finish (it adds the rows before it sets the page). */
	protected static void settle() {
		// Five rounds each move the main looper 50 ms on and sleep 20 ms of real time, about 250
		// ms of posted work and 100 ms for other threads.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			SystemClock.sleep(20);
		}
	}

	/** Taps a row of a list (a filter's drop-down list, a grid of works). */
	protected static void tapRow(AdapterView<?> list, int position) {
		// No view is passed and the position serves as the id, so a listener must use only the
		// position; on a list with a header, data row i sits at position i + 1.
		list.performItemClick(null, position, position);
	}

	/** The ids the server holds as the user's favourites: array "works_info_array" (works_id) or "user_info_array" (user_id). */
	protected static List<String> favourites(String array, String idKey) throws Exception {
		JSONArray rows = ask("api_user.php", "query_user_favourite_list").getJSONObject("data").getJSONArray(array);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			// Each id is read as a string, so callers compare against texts such as [1, 11].
			ids.add(rows.getJSONObject(i).getString(idKey));
		}
		return ids;
	}

	/** The content of the popup the screen showed last (search, schedule). */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	protected static int imageOf(View root, int id) {
		// Robolectric records the resource a drawable was built from, so callers compare it with
		// R.drawable ids.
		return shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
