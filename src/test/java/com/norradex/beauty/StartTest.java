/*
 * Checks the launcher itself: tab switching and the highlight colour of the chosen label, the
 * location toast, the two-press exit, and the hand-over to log-in when there is no session. The
 * second Back calls System.exit, so the test installs a SecurityManager that turns the exit into
 * an exception and restores the previous manager in finally.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norradex.beauty.view.IndexViewPager;

import org.junit.Test;

import java.security.Permission;

public class StartTest extends AppTestBase {

	@Test
	public void theLauncherSwitchesTabsUploadsTheLocationAndExitsOnTheSecondBack() {
		logIn(CUSTOMER, PASSWORD);
		MainActivity main = start(MainActivity.class);
		View root = main.getWindow().getDecorView();
		IndexViewPager vp = (IndexViewPager) main.findViewById(R.id.vp);
		int[] tabs = { R.id.ll_order, R.id.ll_my, R.id.ll_set, R.id.ll_firstpage };
		int[] labels = { R.id.tv_order, R.id.tv_my, R.id.tv_set, R.id.tv_firstpage };
		for (int i = 0; i < tabs.length; i++) {
			click(root, tabs[i]);
			// Tabs are clicked as order, my, set, home, whose pages are 1, 2, 3 and then 0, which
			// is the sequence (i + 1) % 4 gives.
			assertEquals((i + 1) % 4, vp.getCurrentItem());
			assertEquals(Color.parseColor("#b891c6"), ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
		}
		waitForToast("定位成功");

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一下退出应用");
		assertTrue(!main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// checkPermission is overridden to allow everything, so the exit is the only thing
		// blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second Back returned without calling exit.
			fail("the second Back exits");
		} catch (SecurityException exit) {
			// The exit status, carried in the message, must be 0.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutASessionTheLocationUploadLeadsToLogIn() {
		MainActivity main = start(MainActivity.class);
		// Waits until the launcher has started another screen, which it does only after its
		// background work; next then checks that screen is log-in.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		next(main, LoginOrRegisterActivity.class);
		assertTrue(main.isFinishing());
	}
}
