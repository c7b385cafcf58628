/*
 * Resolves the launcher intent from the package manager, optionally logs in first, then builds,
 * runs and prints screens. If the log-in screen asks for something other than the launcher, that
 * is the artist side and the only screen shown. Otherwise the launcher runs four clock seconds,
 * must show one of two toasts and is printed, and the screen it asked for next, if any, is built
 * and printed too.
 */
package com.norradex.beauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher activity against the
 * server stand-in. With -Dphone=... -Dpasswd=... it logs in through the log-in screen first.
 * It lets each screen load and prints what it shows. Not part of the test suite:
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String phone = System.getProperty("phone");
		if (phone != null) {
			Activity login = logIn(phone, System.getProperty("passwd", ""));
			show(login);
			Intent home = shadowOf(login).getNextStartedActivity();
			if (!home.getComponent().equals(launcher.getComponent())) {	// an artist's own side
				Activity artistHome = Robolectric.buildActivity(launcherClass(home), home).setup().get();
				settle(1);
				show(artistHome);
				return;
			}
		}
		Activity screen = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
		// the launcher uploads the location three seconds after it shows
		settle(4);
		// its answer always shows one of these toasts, after it has asked for the log-in screen
		waitUntil(() -> ShadowToast.showedToast("定位成功") || ShadowToast.showedToast("异地登陆,请重新登陆"));
		show(screen);
		Intent moved = shadowOf(screen).getNextStartedActivity();
		if (moved != null) {
			System.out.println("== it moved on to " + moved.getComponent().getShortClassName());
			Activity next = Robolectric.buildActivity(launcherClass(moved), moved).setup().get();
			settle(1);
			show(next);
		}
	}

	/** Lets the app's clock run on for some seconds and its worker threads answer. */
	private static void settle(int seconds) {
		// Each round moves the looper clock 100 ms and sleeps 20 ms of real time so worker threads
		// can post their answers; 4 seconds is 40 rounds, about 0.8 s real.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set rather than dropping it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent intent) {
		try {
			// Loads the class named in the intent's component; a missing class becomes
			// IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName()
				+ (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Reset so the next show prints only toasts raised after this one.
		ShadowToast.reset();
	}

	private static void print(View view, String indent) {
		// Hidden or off-screen views are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Password fields print as asterisks, else the text, else an empty EditText's hint in
			// brackets; newlines are flattened and each level indents one space.
			String shown = tv.getTransformationMethod() instanceof PasswordTransformationMethod ? "******"
					: tv.getText().length() > 0 ? tv.getText().toString()
					: tv instanceof EditText && tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
			if (shown.length() > 0) {
				System.out.println(indent + shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}
}
