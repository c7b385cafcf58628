/*
 * One server runs per test class and is reset before each test, together with the app's static
 * session state. All waiting idles Robolectric's main looper, because the app's requests run on
 * worker threads and answer through it; the @After step joins those threads so no answer lands in
 * the next test. Helpers type, click and find views by id or text, follow the intents screens
 * start, fake finger drags and call the server directly through post, ask and token.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.view.PullToRefreshView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import standin.StandInServer;

/** Runs the app's screens under Robolectric against the server stand-in, with fresh data per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Accounts the tests expect the reset server data to hold, one customer and one artist, both
	 * with PASSWORD.
	 */
	protected static final String CUSTOMER = "13800000001";
	protected static final String ARTIST = "13900000002";
	protected static final String PASSWORD = "123456";

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private Set<Thread> threadsBefore;

	@Before
	public void freshData() {
		server.reset();
		ConnectionUtils.access_token = null;
		MainActivity.mainActivity = null;	// a home screen left by an earlier test is not this one's
		// Snapshot of live threads, so the threads this test starts can be told apart afterwards.
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/** A request still going when a test ends answers in that test, not into the next test's screens. */
	@After
	public void requestsAnswered() throws InterruptedException {
		joinWorkersStartedSince(threadsBefore);
		// Runs the callbacks those threads posted now, rather than in the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run (worker threads answer through it) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		// A 15 s real-time deadline; each round advances the looper clock 50 ms, checks, then
		// sleeps 10 ms so workers progress, so virtual time runs ahead of real time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	protected static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; a matching toast followed by another one is
				// missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass points the intent at the screen; setup() runs it through create, start and
		// resume.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Starts the screen the given one asked for last, checking it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(from, screen).get();
	}

	/** Like next(...), keeping the screen's controller so that it can be resumed when the user comes back. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each request can be opened
		// once; a screen that asked for nothing fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	protected static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	/** Taps the view showing exactly this text, or its clickable frame (controls named by onClick only). */
	protected static void clickText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		// Climbs to the nearest clickable ancestor, for labels inside a clickable frame.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static void clickText(Activity screen, String text) {
		clickText(root(screen), text);
	}

	private static View find(View view, String text) {
		// Depth-first in child order; the first exact text match wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the grid or list to its end and pulls it up, as a user loads the next page. */
	protected static void pullUp(PullToRefreshView view) {
		// Expects the list or grid at child index 1; selecting the last row and idling 100 ms puts
		// it at its end before the finger moves up from 400 to 50.
		AdapterView<?> list = (AdapterView<?>) view.getChildAt(1);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		drag(view, 400, 300, 50, 50);
	}

	/** A finger down at the first height, moved through the others, lifted at the last. */
	private static void drag(View view, float... ys) {
		// All events share one timestamp and x 10; the first height is DOWN, the last UP and any
		// between MOVE, so at least two heights are needed.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(now, now, action, 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Does what the user does, runs the main thread only until the screen has asked for its page, lets that page's
	 * worker finish, then checks the list's count against its adapter's, as a frame's layout coming first would: the
	 * rows must reach the shown list only through the main thread.
	 */
	/** Waits for the worker threads (the app's requests) started since {@code before} to end. */
	protected static void joinWorkersStartedSince(Set<Thread> before) throws InterruptedException {
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			// Only threads with the default Thread- name count, leaving other named threads out;
			// each join waits at most 15 s.
			if (!before.contains(worker) && worker.getName().startsWith("Thread-")) {
				worker.join(15000);
			}
		}
	}

	protected static void pageComesThroughTheMainThread(AdapterView<?> list, Runnable user, Callable<Boolean> asked) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		user.run();
		// Runs main-thread tasks one at a time, at most 1000, and stops once the screen has asked,
		// so an answer posted afterwards has not run yet.
		for (int i = 0; i < 1000 && !asked.call(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		joinWorkersStartedSince(before);
		// Compares the list's count with its adapter's right after the workers end, before any
		// callback they posted runs.
		assertEquals("rows reached the list off the main thread", list.getCount(), list.getAdapter().getCount());
	}

	/** Presses an XListView's "查看更多" footer, as a user does; the next page's rows must reach the list through the main thread. */
	protected static void loadMore(AdapterView<?> list) throws Exception {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last position; getView returns it for that position.
		View footer = a.getView(a.getCount() - 1, null, (ViewGroup) list);
		View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		pageComesThroughTheMainThread(list, footer.findViewById(R.id.xlistview_footer_content)::performClick,
				() -> hint.getVisibility() == View.VISIBLE);	// loading is over
	}

	/**
	 * Drags an XListView down past its header and lets go, as a user refreshes: the header closes, and the first
	 * page's rows reach the list through the main thread.
	 */
	protected static void pullDown(AdapterView<?> list) throws Exception {
		list.setSelection(0);
		// Idling applies the selection before the drag.
		shadowOf(Looper.getMainLooper()).idle();
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		// Down at 20, through 120 to 300, up at 300: a 280 px pull; the wait ends when the hint
		// leaves the loading text, and it must then show the pull text again.
		pageComesThroughTheMainThread(list, () -> drag(list, 20, 120, 300, 300),
				() -> !"正在加载...".equals(hint.getText().toString()));
		assertEquals("the header closed", "下拉刷新", hint.getText().toString());
	}

	/** What the server holds: an act (e.g. "api_user.php", "query_user_info") as the app sends it, with a token. */
	/** Does the user's action while the server can't be reached, until the app says so; the setting is put back. */
	protected static void withTheServerUnreachable(Runnable user) {
		String setting = System.getProperty(ConnectionUtils.SERVER_SETTING);
		// Port 1 on the loopback address, where connecting fails; the old value is restored, or
		// cleared if there was none, even when the wait fails.
		System.setProperty(ConnectionUtils.SERVER_SETTING, "http://127.0.0.1:1");
		try {
			user.run();
			waitForToast("网络连接失败，请检查网络");
		} finally {
			if (setting == null) {
				System.clearProperty(ConnectionUtils.SERVER_SETTING);
			} else {
				System.setProperty(ConnectionUtils.SERVER_SETTING, setting);
			}
		}
	}

	protected static JSONObject post(String script, String act, String token, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", token));
		// fields are name/value pairs and must be even in number, e.g. phone_number, p, passwd, x
		// adds two params after access_token.
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return ConnectionUtils.sendPost("http://server/App/API/" + script + "?act=" + act, params);
	}

	/** A new session's token, as logging in on another phone gets it. */
	protected static String token(String phone, String password) throws Exception {
		// Logs in with an empty token; a reply without data.access_token throws JSONException.
		return post("api_user.php", "action_user_login", "", "phone_number", phone, "passwd", password)
				.getJSONObject("data").getString("access_token");
	}

	/** The same, with the logged-in user's token. */
	protected static JSONObject ask(String script, String act, String... fields) {
		// Uses whatever token the app holds at the moment of the call.
		return post(script, act, ConnectionUtils.access_token, fields);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Logs in as the customer through the log-in screen, which opens the launcher's home screen. */
	protected static MainActivity home() {
		return next(logIn(CUSTOMER, PASSWORD), MainActivity.class);
	}

	/** Logs in through the log-in screen as a user does; returns the screen, which has closed. */
	protected static LoginOrRegisterActivity logIn(String phone, String password) {
		LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
		View root = root(login);
		type(root, R.id.et_number, phone);
		type(root, R.id.et_password, password);
		click(root, R.id.ll_loginOrRegister2);
		waitUntil(login::isFinishing);	// it closes once the session is set and the next screen asked for
		return login;
	}
}
