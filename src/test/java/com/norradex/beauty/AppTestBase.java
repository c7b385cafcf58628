package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norradex.beauty.utils.ConnectionUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the app's screens under Robolectric against the server stand-in, with fresh data per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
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

	@Before
	public void freshData() {
		server.reset();
		ConnectionUtils.access_token = null;
	}

	/** Lets the main looper run (worker threads answer through it) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) {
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
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Starts the screen the given one asked for last, checking it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Logs in through the log-in screen as a user does; returns the screen. */
	protected static LoginOrRegisterActivity logIn(String phone, String password) {
		LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
		View root = login.getWindow().getDecorView();
		type(root, R.id.et_number, phone);
		type(root, R.id.et_password, password);
		click(root, R.id.ll_loginOrRegister2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ConnectionUtils.access_token != null;
			}
		});
		return login;
	}
}
