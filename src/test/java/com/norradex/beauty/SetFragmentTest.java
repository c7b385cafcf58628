/*
 * Exercises the settings tab of the main screen: each entry opens its page, the hotline dials
 * through a confirm dialog, a password change works with the sent SMS code and is refused with a
 * wrong one, and log-out makes a freshly built launcher hand over to log-in. main, openTab, next
 * and dialog come from MainTabsBase. server.lastSmsCode reads the code that the server side sent,
 * so each password test has to request a code and wait for the sent toast before typing it.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norradex.beauty.utils.ConnectionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The "设置" tab of the launcher, and the password reset reached from it. */
public class SetFragmentTest extends MainTabsBase {

	/**
	 * Clicks an entry in the settings view and returns the screen that main started in response,
	 * as next obtains it.
	 */
	private <T extends Activity> T page(View set, int entry, Class<T> screen) {
		click(set, entry);
		return next(main, screen);
	}

	@Test
	public void thePagesOpenAndTheHotlineDials() {
		View set = openTab(R.id.ll_set);
		Activity about = page(set, R.id.rl_about_us, AboutUsActivity.class);
		assertTrue(text(about.getWindow().getDecorView(), R.id.tv_aboutus1).contains("美丽到家"));
		click(about.getWindow().getDecorView(), R.id.fl_about_us_back);
		// Closing is checked through isFinishing, which is already set by finish() while the
		// activity has not yet been destroyed.
		assertTrue(about.isFinishing());
		// The VIP page is left open; the next entry is clicked from the same settings view.
		Activity vip = page(set, R.id.rl_vip, VipActivity.class);
		assertTrue(text(vip.getWindow().getDecorView(), R.id.tv_vip1).contains("推荐人"));
		Activity service = page(set, R.id.rl_service_center, ServiceCenterActivity.class);
		// The service and special-note pages are closed by their "返回" text rather than by a view
		// id.
		clickText(service.getWindow().getDecorView(), "返回");
		assertTrue(service.isFinishing());
		Activity note = page(set, R.id.rl_special_explain, SpecialNoteActivity.class);
		clickText(note.getWindow().getDecorView(), "返回");
		assertTrue(note.isFinishing());

		// The hotline asks for confirmation first; only the dialog's sure button starts the dial
		// intent.
		click(set, R.id.bt_set_call);
		dialog().findViewById(R.id.bt_sure_link_us).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Only the end of the dial URI is compared, with the whole URI as the failure message, so
		// any scheme prefix passes.
		assertTrue(call.getData().toString(), call.getData().toString().endsWith("02100000000"));
		// The dialog must have closed once the call was started.
		assertTrue(!dialog().isShowing());
	}

	/** Change password: a new SMS code from the stand-in, then the new password logs in. */
	@Test
	public void aChangedPasswordLogsIn() {
		View set = openTab(R.id.ll_set);
		Activity update = page(set, R.id.rl_update_password_set, UpdatePassWordActivity.class);
		View form = update.getWindow().getDecorView();
		type(form, R.id.et_number_update, CUSTOMER);
		click(form, R.id.bt_getCode_Update);
		waitForToast("验证码已发送");
		// The code is read from the server's record only after the sent toast, so it is there when
		// typed.
		type(form, R.id.et_identify_code_update, server.lastSmsCode(CUSTOMER));
		type(form, R.id.et_password_update, "654321");
		click(form, R.id.ll_update_password);
		waitForToast("密码修改成功");
		assertTrue(update.isFinishing());

		// The token is cleared first, so the non-null check after logIn shows that this log-in,
		// with the new password, produced a token.
		ConnectionUtils.access_token = null;
		logIn(CUSTOMER, "654321");
		assertNotNull(ConnectionUtils.access_token);
	}

	@Test
	public void aWrongCodeKeepsTheOldPassword() {
		View set = openTab(R.id.ll_set);
		Activity update = page(set, R.id.rl_update_password_set, UpdatePassWordActivity.class);
		View form = update.getWindow().getDecorView();
		type(form, R.id.et_number_update, CUSTOMER);
		click(form, R.id.bt_getCode_Update);
		waitForToast("验证码已发送");
		String code = server.lastSmsCode(CUSTOMER);
		// Picks a code that surely differs from the one sent: "111111" if the real code is
		// "000000", otherwise "000000".
		type(form, R.id.et_identify_code_update, code.equals("000000") ? "111111" : "000000");
		type(form, R.id.et_password_update, "654321");
		click(form, R.id.ll_update_password);
		waitForToast("验证码错误");
		// A refused change leaves the form open.
		assertTrue(!update.isFinishing());

		// A separate log-in screen tries the new password, which must be refused because the
		// change never took effect.
		Activity login = start(LoginOrRegisterActivity.class);
		type(login.getWindow().getDecorView(), R.id.et_number, CUSTOMER);
		type(login.getWindow().getDecorView(), R.id.et_password, "654321");
		click(login.getWindow().getDecorView(), R.id.ll_loginOrRegister2);
		waitForToast("手机号或密码错误");
	}

	@Test
	public void logOutEndsTheSessionSoTheLauncherLeadsToLogIn() {
		View set = openTab(R.id.ll_set);
		click(set, R.id.bt_exit);
		// Log-out also goes through a confirm dialog before it ends the session.
		dialog().findViewById(R.id.bt_sure_exit).performClick();
		waitForToast("退出成功");
		assertTrue(main.isFinishing());

		// A newly built launcher, now without a session, must finish itself and start the log-in
		// screen; waitUntil allows for work done before it gets there.
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> again.isFinishing());
		assertEquals(LoginOrRegisterActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Asks the server directly and expects result 2 from query_user_info, which shows the
		// session ended on the server and not only in the app.
		assertEquals(2, ask("api_user.php", "query_user_info").optInt("result"));
	}
}
