/*
 * Each test opens the tab through openTab and drives it with clicks, dialogs and simulated
 * activity results. It then checks both what the screens show and what the server reports through
 * ask(), confirming a change was saved and not only drawn. Picking a picture is played by hand:
 * the album button starts a pick intent whose result is fed back, which in turn starts a crop
 * whose bitmap is returned in the "data" extra. The coupon screen is built with a controller, one
 * lifecycle step at a time, so the test can check that its rows reach the list only on the main
 * thread. The points list is paged by a synthetic pull-up gesture.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.utils.ConnectionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Mine, coupons, points and share, from the launcher's "我的" tab. */
public class MineFragmentTest extends MainTabsBase {

	private static JSONObject userinfo() throws Exception {
		return ask("api_user.php", "query_user_info").getJSONObject("data").getJSONObject("userinfo");
	}

	private static void pressEnter(EditText field) {
		// Only a key-down is sent; the tests that follow expect that alone to trigger the nickname
		// save.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private void exchange(View mine, String code) {
		click(mine, R.id.ll_convert_red);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.et_coupon_code)).setText(code);
		// The outcome is shown only as a toast, so every caller waits for one.
		d.findViewById(R.id.bt_sure).performClick();
	}

	@Test
	public void mineShowsTheUserThenSavesANewAvatarAndNickname() throws Exception {
		View mine = openTab(R.id.ll_my);
		EditText name = (EditText) mine.findViewById(R.id.et_user_name);
		assertEquals("小美", name.getText().toString());

		// a picture from the album, cropped: handed back the way onActivityResult reads them
		click(mine, R.id.iv_user_photo);
		// The negative button is the album choice; idling lets its handler start the pick intent.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The bitmap is 300 px wide, so the check below can tell it from the smaller placeholder.
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitForToast("修改头像成功");
		Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_user_photo)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());	// the cropped picture, not the placeholder
		String avatar = userinfo().getString("avatar");
		// The avatar URL must begin with the server base plus /uploads/; the base is taken from
		// the beauty.server system property, falling back to ConnectionUtils.DEFAULT_SERVER.
		assertTrue(avatar, avatar.startsWith(System.getProperty("beauty.server", ConnectionUtils.DEFAULT_SERVER) + "/uploads/"));

		name.setText("美美");
		pressEnter(name);
		waitForToast("修改昵称成功");
		assertEquals("美美", userinfo().getString("name"));

		// the tab opened anew shows both from the stand-in; the picture loads in place of the 48 px placeholder
		mine = openTab(R.id.ll_my);
		assertEquals("美美", text(mine, R.id.et_user_name));
		final ImageView photo = (ImageView) mine.findViewById(R.id.iv_user_photo);
		// The saved picture loads asynchronously, so the test waits until the drawable is no
		// longer 48 px wide.
		waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 48);
	}

	/** A cleared nickname shows the prompt; the name then typed is saved as typed. */
	@Test
	public void aClearedNicknameShowsThePromptAndTheNextOneIsSavedAsTyped() throws Exception {
		View mine = openTab(R.id.ll_my);
		EditText name = (EditText) mine.findViewById(R.id.et_user_name);
		name.setText("");
		pressEnter(name);
		waitForToast("修改昵称成功");
		// After an empty name is saved, the server reports the name as the text "null".
		assertEquals("null", userinfo().getString("name"));

		mine = openTab(R.id.ll_my);
		name = (EditText) mine.findViewById(R.id.et_user_name);
		// The reopened tab shows the hint, which means the field is empty and does not display
		// that text.
		assertEquals("修改用户昵称", name.getHint().toString());
		name.performClick();
		// Because the name is inserted at the cursor, any text left in the field would end up in
		// the saved name; the equality below shows nothing else was there.
		name.getText().insert(name.getSelectionStart(), "阿美");	// typed at the cursor
		ShadowToast.reset();
		pressEnter(name);
		waitForToast("修改昵称成功");
		assertEquals("阿美", userinfo().getString("name"));
	}

	/** Opens the coupons; their rows must reach the list only through the main thread, as a layout coming first would check. */
	private ListView coupons(View mine) throws Exception {
		click(mine, R.id.ll_my_coupon);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), intent.getComponent().getClassName());
		// Threads are snapshotted before create so that only the workers started by the screen are
		// joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Only create runs here: its worker is started, but the main looper has not idled yet.
		ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class, intent).create();
		joinWorkersStartedSince(before);	// the coupons' worker is done; the main thread has not run since
		final ListView list = (ListView) screen.get().findViewById(R.id.lv_coupon);
		// Equal counts show the adapter was not filled behind the list's back while the main
		// thread had not run.
		assertEquals("coupons reached the list off the main thread", list.getCount(), list.getAdapter().getCount());
		screen.start().postCreate(null).resume().visible();
		// Once the screen is visible and the looper runs, the rows posted to the main thread
		// arrive.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void aCodeExchangedShowsWithTheUsableCoupons() throws Exception {
		View mine = openTab(R.id.ll_my);
		exchange(mine, "NDX2015A");
		waitForToast("兑换成功");
		ListView list = coupons(mine);
		// The two seed coupons come first, followed by the one just exchanged.
		assertEquals("[新人优惠券, 分享优惠券, 兑换优惠券]", rows(list, R.id.tv_coupon_name).toString());
		assertEquals("[￥20, ￥15, ￥30]", rows(list, R.id.tv_coupon_value).toString());
	}

	@Test
	public void aCodeExchangesOnceAndWrongOrEmptyCodesShowTheirMessage() throws Exception {
		View mine = openTab(R.id.ll_my);
		exchange(mine, "NDX2015B");
		waitForToast("兑换成功");
		exchange(mine, "NDX2015B");
		waitForToast("兑换码已被使用");
		exchange(mine, "NDX2099Z");
		waitForToast("兑换码无效");
		exchange(mine, "");
		waitForToast("兑换码不能为空");
		// Only the first exchange succeeded, so the list holds the seed's two coupons plus one.
		assertEquals(3, coupons(mine).getAdapter().getCount());
	}

	@Test
	public void sharingOpensTheChooserAndGrantsTheShareCoupon() throws Exception {
		View mine = openTab(R.id.ll_my);
		click(mine, R.id.ll_share);
		Activity share = next(main, ShareActivity.class);
		click(share.getWindow().getDecorView(), R.id.iv_share_to);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("美丽到家"));
		waitForToast("获得分享优惠券");
		// The seed already includes one share coupon, and sharing adds a second.
		assertEquals("[新人优惠券, 分享优惠券, 分享优惠券]", rows(coupons(mine), R.id.tv_coupon_name).toString());
	}

	private RedeemActivity redeemScreen(View mine) {
		click(mine, R.id.ll_integrate);
		final RedeemActivity screen = next(main, RedeemActivity.class);
		// Waits until the first page of the points history has loaded.
		waitUntil(() -> ((ListView) screen.findViewById(R.id.lv_redeem)).getAdapter().getCount() > 0);
		return screen;
	}

	/** Redeem, the first dialog (amount) then the confirmation. */
	private static void redeem(RedeemActivity screen, String amount) {
		click(screen.getWindow().getDecorView(), R.id.rl_redeem);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.et_redeem)).setText(amount);
		d.findViewById(R.id.bt_sure).performClick();
		// The confirmation dialog appears only when the amount passes the screen's checks. If the
		// latest dialog is still the amount dialog, there is nothing more to press: an empty
		// amount only raises its toast.
		if (dialog() != d) {
			dialog().findViewById(R.id.bt_sure).performClick();
		}
	}

	/** Scrolls the list to its end and pulls its footer up, as a user loads the next page. */
	private static void pullUp(ListView list) {
		// Selecting the last row brings the footer into view before the drag starts.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The gesture is sent to the list's parent, which receives the whole drag.
		View view = (View) list.getParent();
		long now = SystemClock.uptimeMillis();
		// Pressing at y 280, moving to 250, then to 10 and releasing makes a 270 px upward pull.
		float[] ys = { 280, 250, 10, 10 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is a down, the last an up, and the ones between are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one timestamp and the same x of 10; only y changes.
			MotionEvent e = MotionEvent.obtain(now, now, action, 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void pointsHistoryPagesOnAndARedemptionLowersThePoints() throws Exception {
		final RedeemActivity screen = redeemScreen(openTab(R.id.ll_my));
		View root = screen.getWindow().getDecorView();
		final ListView list = (ListView) screen.findViewById(R.id.lv_redeem);
		assertEquals("150", text(root, R.id.tv_integralnumber));
		// The first page holds four history entries, and the pull-up adds a fifth.
		assertEquals("[10, 20, 30, 40]", rows(list, R.id.tv_integralNumber).toString());
		pullUp(list);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("[10, 20, 30, 40, 50]", rows(list, R.id.tv_integralNumber).toString());

		redeem(screen, "100");
		// The confirmation shows 100 points as 100元.
		assertEquals("100元", ((TextView) dialog().findViewById(R.id.tv_redeemmoney)).getText().toString());
		waitForToast("兑换成功");
		// The total drops from 150 to 50 after redeeming 100.
		waitUntil(() -> "50".equals(text(root, R.id.tv_integralnumber)));
		// The history reloads to its first page, with the -100 redemption on top and the oldest of
		// the four dropped.
		assertEquals("[-100, 10, 20, 30]", rows(list, R.id.tv_integralNumber).toString());
		assertEquals("积分兑换", rows(list, R.id.tv_way).get(0));
		assertEquals("50", ask("api_user.php", "query_user_score", "page_number", "1").getJSONObject("data").getString("total_score"));
	}

	@Test
	public void redeemingMoreThanThePointsOrBelowTheMinimumShowsTheMessage() throws Exception {
		RedeemActivity screen = redeemScreen(openTab(R.id.ll_my));
		redeem(screen, "");
		waitForToast("积分数不能为空");
		// 151 is one more than the 150 held, so the screen reports insufficient points.
		redeem(screen, "151");
		waitForToast("您的积分不足");
		// The amount dialog is still open after a refusal; dismissing it makes the next redeem's
		// dialog() return the new one.
		dialog().dismiss();
		redeem(screen, "99999999999");		// more than an int holds
		waitForToast("请输入正确的积分数");
		// None of the refused attempts changed the server's total.
		assertEquals("150", ask("api_user.php", "query_user_score", "page_number", "1").getJSONObject("data").getString("total_score"));
		dialog().dismiss();
		redeem(screen, "60");
		waitForToast("兑换成功");
		// Redeeming 60 leaves 90 points, below the minimum of 100, so the next tap on the redeem
		// row is refused.
		waitUntil(() -> "90".equals(text(screen.getWindow().getDecorView(), R.id.tv_integralnumber)));
		click(screen.getWindow().getDecorView(), R.id.rl_redeem);
		waitForToast("满100积分才可以兑换");
	}
}
