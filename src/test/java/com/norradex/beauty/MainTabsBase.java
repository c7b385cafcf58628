/*
 * Base for tests that start from the launcher's bottom tabs. openTab logs in, drains the intents
 * the login screen started, builds a fresh MainActivity through its full setup and waits for the
 * location upload to have answered before tapping the tab, so that upload does not overlap the
 * test's own server calls. dialog() and rows() read the latest alert dialog and render every
 * adapter row for assertions.
 */
package com.norradex.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norradex.beauty.connection.UpLoadAddressConnection;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs run from the launcher's tabs, logged in as the seed's customer. */
public abstract class MainTabsBase extends AppTestBase {
	protected MainActivity main;

	/** Logs in, starts the launcher and taps a tab (R.id.ll_my, R.id.ll_set); returns the screen. */
	protected View openTab(int tab) {
		Activity login = logIn(CUSTOMER, PASSWORD);
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the launcher is started below
		}
		// Each call builds a new launcher and replaces main, so a second openTab shows the tab
		// freshly loaded from the server.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the launcher uploads the location after 3 s; let it answer first
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UpLoadAddressConnection.count > 0;
			}
		});
		View root = main.getWindow().getDecorView();
		click(root, tab);
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts of the given view in each row the list's adapter makes. */
	protected static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return texts;
	}

}
