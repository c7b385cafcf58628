package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.connection.UpLoadAddressConnection;
import com.norradex.beauty.utils.ConnectionUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

	/** Starts the screen the given one asked for last, keeping its controller (to come back to it). */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the control that holds the given label (for controls with an android:onClick and no id). */
	protected static void clickText(View root, String label) {
		View v = find(root, label);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the given view in each row the list's adapter makes. */
	protected static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return texts;
	}

	/** What the server holds: one call of an api_user.php act, as the app makes it. */
	protected static JSONObject ask(String act, String... keysAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", ConnectionUtils.access_token));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		return ConnectionUtils.sendPost("http://server/App/API/api_user.php?act=" + act, params);
	}
}
