/*
 * Drives the log-in, registration and artist application screens by view id, then waits on the
 * main looper for a toast or for the screen to finish. The server data is reset before each test,
 * so an account made in one test is absent in the next. Results are checked in the app's static
 * session state and, where no screen shows them, through direct server requests.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norradex.beauty.artist.activity.ArtistClientActivity;
import com.norradex.beauty.manage.UserInfo;
import com.norradex.beauty.utils.ConnectionUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Log in, register, and apply as an artist from the log-in screen. */
public class AccountTest extends AppTestBase {

	private static void pressUntilToast(View root, int button, String toast) {
		// Clearing toasts first keeps an identical toast from an earlier step from satisfying the
		// wait, which only looks at the latest toast.
		ShadowToast.reset();
		click(root, button);
		waitForToast(toast);
	}

	@Test
	public void logInOpensTheCustomerOrTheArtistSide() {
		LoginOrRegisterActivity login = logIn(CUSTOMER, PASSWORD);
		waitUntil(login::isFinishing);
		next(login, MainActivity.class);
		assertEquals(CUSTOMER, UserInfo.getUser().getPhoneNumber());

		login = logIn(ARTIST, PASSWORD);
		waitUntil(login::isFinishing);
		next(login, ArtistClientActivity.class);
		assertEquals(ARTIST, UserInfo.getUser().getPhoneNumber());
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStays() {
		LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
		type(root(login), R.id.et_number, CUSTOMER);
		type(root(login), R.id.et_password, "654321");
		pressUntilToast(root(login), R.id.ll_loginOrRegister2, "手机号或密码错误");
		// No token means no session was stored for the refused log-in.
		assertNull(ConnectionUtils.access_token);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithTheSmsCodeLogsInAsANewCustomer() {
		LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
		View root = root(login);
		// Switches the screen to registration, confirmed by the title text.
		click(root, R.id.rl_register_state);
		assertEquals("注册", text(root, R.id.tv_loginAndRegister));
		type(root, R.id.et_number, "13811112222");
		pressUntilToast(root, R.id.bt_getCode, "验证码已发送");
		// Types the code the server generated for this number, as the user would copy it from the
		// SMS.
		type(root, R.id.et_identify_code, server.lastSmsCode("13811112222"));
		type(root, R.id.et_password, "abc123");
		type(root, R.id.et_number_recommend, CUSTOMER);
		pressUntilToast(root, R.id.ll_loginOrRegister2, "注册成功");
		waitUntil(login::isFinishing);
		next(login, MainActivity.class);
		assertEquals("13811112222", UserInfo.getUser().getPhoneNumber());
		// The home screen sits in a static field; it is cleared before the second log-in here, as
		// freshData does between tests.
		MainActivity.mainActivity = null;

		// the server holds the account: it logs in again with its password
		ConnectionUtils.access_token = null;
		// The cleared token makes this a fresh log-in, not one using the registration's session.
		login = logIn("13811112222", "abc123");
		waitUntil(login::isFinishing);
		next(login, MainActivity.class);
	}

	@Test
	public void numbersStartingWith147Or177Or199GetTheirRegistrationCode() {
		LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
		View root = root(login);
		click(root, R.id.rl_register_state);
		// One screen serves all three numbers; the 61 s idle moves the looper clock past the
		// countdown before the next number.
		for (String phone : new String[] { "14711112222", "17711112222", "19911112222" }) {
			type(root, R.id.et_number, phone);
			pressUntilToast(root, R.id.bt_getCode, "验证码已发送");
			assertNotNull(server.lastSmsCode(phone));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));	// the button counts down
		}
	}

	/** Fills the application form; a null kind leaves the kind unchosen. */
	private static void fill(View root, String phone, String id, String email, Integer kind) {
		type(root, R.id.et_number_register_to, phone);
		type(root, R.id.et_password_register_to, "pass88");
		type(root, R.id.et_name_register_to, "李娜");
		type(root, R.id.et_ID_code, id);
		type(root, R.id.et_e_mail, email);
		type(root, R.id.et_address_register_to, "上海市静安区");
		// kind must be 2 to 5: it picks the row, e.g. kind 3 clicks ll_register_to3 in the dialog
		// the type selector opened last.
		if (kind != null) {
			click(root, R.id.rl_choose_art_art_type);
			int[] rows = { R.id.ll_register_to2, R.id.ll_register_to3, R.id.ll_register_to4, R.id.ll_register_to5 };
			ShadowDialog.getLatestDialog().findViewById(rows[kind - 2]).performClick();
		}
	}

	@Test
	public void applicationsOfEachKindAreApprovedAndLogInOnTheArtistSide() {
		String[] names = { "美甲师", "美容师", "美体师", "精油开背师" };
		for (int kind = 2; kind <= 5; kind++) {
			LoginOrRegisterActivity login = start(LoginOrRegisterActivity.class);
			click(root(login), R.id.ll_register_to_worker);
			final RegisterToActivity apply = next(login, RegisterToActivity.class);
			// Distinct data per kind, e.g. kind 4 gives phone 18600000004 and an 18-character ID
			// ending in 4.
			String phone = "1860000000" + kind;
			fill(root(apply), phone, "11010119900101123" + kind, "li" + kind + "@mail.example.com", kind);
			assertEquals(names[kind - 2], text(root(apply), R.id.tv_choose_art_art_type));
			pressUntilToast(root(apply), R.id.ll_register_to, "审核已经提交，请耐心等待");
			waitUntil(apply::isFinishing);

			if (kind == 2) {	// waiting for the back office
				// Checked once: before approval the log-in is refused and no token is stored.
				LoginOrRegisterActivity early = start(LoginOrRegisterActivity.class);
				type(root(early), R.id.et_number, phone);
				type(root(early), R.id.et_password, "pass88");
				pressUntilToast(root(early), R.id.ll_loginOrRegister2, "账号正在审核中");
				assertNull(ConnectionUtils.access_token);
			}
			server.approve(phone);
			ConnectionUtils.access_token = null;
			login = logIn(phone, "pass88");
			waitUntil(login::isFinishing);
			next(login, ArtistClientActivity.class);
			// what the server holds: the kind and the name (no screen shows the kind)
			JSONObject user = ConnectionUtils.sendPost("http://app.example/BeautyApp/API/api_user.php?act=action_user_login",
					Arrays.<NameValuePair>asList(new BasicNameValuePair("phone_number", phone),
							new BasicNameValuePair("passwd", "pass88"))).optJSONObject("data").optJSONObject("userinfo");
			// The stored type equals the number used for the row, so rows 2 to 5 map to types 2 to
			// 5.
			assertEquals(kind, user.optInt("user_type_id"));
			assertEquals("李娜", user.optString("nick_name"));
		}
	}

	@Test
	public void applicationFormChecksEachFieldInTurn() {
		RegisterToActivity apply = start(RegisterToActivity.class);
		View root = root(apply);
		// Each case breaks one field while later fields are valid, so the toast names the first
		// failing check: phone, ID, email. The last four pass these with prefixes 138, 147, 177
		// and 199 and a 15-digit ID, and stop at the unchosen kind.
		String[][] cases = {	// phone, ID number, email, the message
				{ "", "110101199001011234", "li@mail.example.com", "手机号码不能为空" },
				{ "12800000000", "110101199001011234", "li@mail.example.com", "请输入正确的手机号码" },
				{ "13800009999", "11010119900101", "li@mail.example.com", "请您输入正确的身份证号" },
				{ "13800009999", "11010119900101123X", "li@mail", "输入邮箱格式不正确" },
				{ "13800009999", "110101900101123", "li@mail.example.com", "请选择技师类型" },
				{ "14700009999", "110101900101123", "li@mail.example.com", "请选择技师类型" },
				{ "17700009999", "110101900101123", "li@mail.example.com", "请选择技师类型" },
				{ "19900009999", "110101900101123", "li@mail.example.com", "请选择技师类型" },
		};
		for (String[] c : cases) {
			fill(root, c[0], c[1], c[2], null);
			pressUntilToast(root, R.id.ll_register_to, c[3]);
		}
		// The kind is still unchosen, yet the address message comes first, so the address is
		// checked before the kind.
		type(root, R.id.et_address_register_to, "");
		pressUntilToast(root, R.id.ll_register_to, "地址输入不能为空");

		// a phone that already has an account: the server's message
		fill(root, CUSTOMER, "110101199001011234", "li@mail.example.com", 3);
		// Every local check passes, so this message can only come from the server, and the form
		// stays open.
		pressUntilToast(root, R.id.ll_register_to, "该手机号已注册");
		assertFalse(apply.isFinishing());
	}
}
