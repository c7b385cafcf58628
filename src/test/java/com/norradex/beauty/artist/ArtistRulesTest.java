/*
 * Covers the checks and failure paths behind the artist screens: validation in the works and
 * profile forms, a customer using an artist form, an order that cannot move on, a step taken twice
 * from two open details, rows tapped while a list reloads, lists closed before their page arrives,
 * and the one-picture-per-save rule. Most tests start screens directly after logIn rather than
 * from the artist home. check pairs each button with the toast it must raise, and server state is
 * read back through post with ConnectionUtils.access_token, the token logIn leaves there.
 */
package com.norradex.beauty.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norradex.beauty.R;
import com.norradex.beauty.artist.activity.AristAddWorksActivity;
import com.norradex.beauty.artist.activity.ArtistAlterWorksActivity;
import com.norradex.beauty.artist.activity.ArtistOrderActivity;
import com.norradex.beauty.artist.activity.ArtistOrderDetailActivity;
import com.norradex.beauty.artist.activity.ArtistPersonInfoActivity;
import com.norradex.beauty.artist.activity.ArtistSelectAppraiseActivity;
import com.norradex.beauty.artist.activity.WorksClientActivity;
import com.norradex.beauty.utils.ConnectionUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the artist's jobs rest on. */
public class ArtistRulesTest extends ArtistTestBase {

	private static void check(Activity screen, String button, String toast) {
		// Toasts are cleared before the click so one left from an earlier check with the same text
		// cannot meet the wait.
		ShadowToast.reset();
		clickText(screen, button);
		waitForToast(toast);
	}

	/** The works forms refuse what the code checks, and nothing reaches the server. */
	@Test
	public void worksFormChecks() throws Exception {
		logIn(ARTIST, PASSWORD);
		AristAddWorksActivity add = start(AristAddWorksActivity.class);
		View form = add.getWindow().getDecorView();
		type(form, R.id.et_name, "星空美甲");
		type(form, R.id.et_storePrice, "150");
		// Each check corrects the field the previous one failed on, so every toast is the first
		// rule broken: no discounted price, a price of 0.1 that is not above 0.1, a ten-character
		// name over nine, a six-character keyword over five.
		check(add, "提交", "请完善必填信息");
		type(form, R.id.et_nowPrice, "0.1");
		check(add, "提交", "优惠价格要大于0.1元");
		type(form, R.id.et_nowPrice, "99");
		type(form, R.id.et_name, "星空星空星空星空美甲");
		check(add, "提交", "作品名称不超过9个字");
		type(form, R.id.et_name, "星空美甲");
		type(form, R.id.et_keyword2, "星空星空星空");
		check(add, "提交", "关键字不超过5个字");

		WorksClientActivity list = start(WorksClientActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.gv_works);
		waitForRows(grid, 4);
		tapRow(grid, 0);
		ArtistAlterWorksActivity alter = next(list, ArtistAlterWorksActivity.class);
		// Clearing the name of an existing works must also be refused before anything is saved.
		type(alter.getWindow().getDecorView(), R.id.et_name, "");
		check(alter, "保存修改", "请完善必填信息");

		JSONObject data = post("api_artificer.php", "query_artificer_self_works_info", ConnectionUtils.access_token,
				"page_number", "2").getJSONObject("data");
		// Page 2 still holds two works out of two pages and page 1 still starts with the same
		// works, so none of the refused forms reached the server.
		assertEquals(2, data.getJSONArray("works_info_array").length());
		assertEquals(2, data.getInt("page_count"));
		assertEquals("法式美甲", post("api_artificer.php", "query_artificer_self_works_info", ConnectionUtils.access_token,
				"page_number", "1").getJSONObject("data").getJSONArray("works_info_array").getJSONObject(0).getString("name"));
	}

	/** A refused first step of adding shows the server's message. */
	@Test
	public void refusedAddShowsServerMessage() {
		logIn(CUSTOMER, PASSWORD);
		AristAddWorksActivity add = start(AristAddWorksActivity.class);
		View form = add.getWindow().getDecorView();
		type(form, R.id.et_name, "星空美甲");
		type(form, R.id.et_storePrice, "150");
		type(form, R.id.et_nowPrice, "99");
		// Logged in as a customer, the form passes its own checks, and the server's refusal
		// message becomes the toast.
		check(add, "提交", "只有技师才能使用此功能");
	}

	/** An unpaid order shows as such, and its detail offers no step. */
	@Test
	public void unpaidOrderOffersNoStep() {
		logIn(ARTIST, PASSWORD);
		ArtistOrderActivity orders = start(ArtistOrderActivity.class);
		ListView lv = (ListView) orders.findViewById(R.id.lv);
		waitForRows(lv, 4);
		assertTrue(row(lv, 0), row(lv, 0).contains("|201506110005|") && row(lv, 0).contains("|待付款|"));
		tapRow(lv, 0);
		View detail = next(orders, ArtistOrderDetailActivity.class).getWindow().getDecorView();
		assertEquals("待付款", text(detail, R.id.tv_state));
		// An unpaid order's detail hides the step area altogether.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_state).getVisibility());
	}

	/**
	 * A step already taken (from a second detail of the same order) is refused with the server's message, and that
	 * detail still shows the state the server holds and offers the step again; so too for finishing.
	 */
	@Test
	public void stepTakenTwiceIsRefused() throws Exception {
		logIn(ARTIST, PASSWORD);
		takeStepTwice("技师已确认", "技师已出发");
		// After the first round, order 2 is row 3 of page 1 with status_id 4, the departed state
		// that advancePaidOrderToFinished also reaches on its second step.
		JSONArray rows = post("api_artificer.php", "query_artificer_self_order_list", ConnectionUtils.access_token,
				"page_number", "1").getJSONObject("data").getJSONArray("order_info_array");
		assertEquals("2", rows.getJSONObject(3).getString("order_id"));
		assertEquals(4, rows.getJSONObject(3).getInt("status_id"));

		// Moves order 2 on to 5 through the order API, so the second round starts from the arrived
		// state and takes the finishing step.
		assertEquals(1, ask("api_order.php", "action_user_update_order", "order_id", "2", "order_status_kind_id", "5")
				.getInt("result"));
		takeStepTwice("技师已到达", "完成交易");
	}

	/** Opens order 2 twice from the list; the first detail takes the next step, the second is refused. */
	private static void takeStepTwice(String state, String taken) {
		ArtistOrderActivity orders = start(ArtistOrderActivity.class);
		ListView lv = (ListView) orders.findViewById(R.id.lv);
		waitForRows(lv, 4);
		tapRow(lv, 3); // order 2
		ArtistOrderDetailActivity first = next(orders, ArtistOrderDetailActivity.class);
		// The same row is tapped again while the first detail is open, so both details load the
		// same state before either acts.
		tapRow(lv, 3);
		ArtistOrderDetailActivity second = next(orders, ArtistOrderDetailActivity.class);
		for (ArtistOrderDetailActivity detail : new ArtistOrderDetailActivity[] { first, second }) {
			View root = detail.getWindow().getDecorView();
			assertEquals(state, text(root, R.id.tv_state));
			String offered = text(root, R.id.tv_sstate);
			ShadowToast.reset();
			click(root, R.id.tv_sstate);
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
			// Only the first confirm succeeds; the second, sent for a step already taken, gets the
			// server's refusal message.
			waitForToast(detail == first ? "状态更改成功" : "订单状态不能这样更改");
			if (detail == second) {
				// The refused detail must not move on: its state, the step it offers and its
				// visible step area all stay as they were.
				assertEquals(state, text(root, R.id.tv_state));
				assertEquals(offered, text(root, R.id.tv_sstate));
				assertEquals(View.VISIBLE, root.findViewById(R.id.ll_state).getVisibility());
			}
		}
		// The first detail shows the state it moved to.
		assertEquals(taken, text(first.getWindow().getDecorView(), R.id.tv_state));
	}

	/** An order or works tapped while its list reloads (shown again) opens the one the row shows. */
	@Test
	public void rowTappedWhileReloadingOpensTheRowShown() throws Exception {
		logIn(ARTIST, PASSWORD);
		ActivityController<ArtistOrderActivity> orders = Robolectric.buildActivity(ArtistOrderActivity.class).setup();
		ListView lv = (ListView) orders.get().findViewById(R.id.lv);
		waitForRows(lv, 4);
		String order = row(lv, 2);
		// back(orders) makes the list load again, and row 2 is tapped at once, before that load
		// has ended.
		back(orders);
		tapRow(lv, 2);
		View detail = next(orders.get(), ArtistOrderDetailActivity.class).getWindow().getDecorView();
		// The order id on the detail must appear between '|' separators in the row text captured
		// before the reload.
		assertTrue(order, order.contains("|" + text(detail, R.id.tv_order_id_order_content) + "|"));

		ActivityController<WorksClientActivity> works = Robolectric.buildActivity(WorksClientActivity.class).setup();
		GridView grid = (GridView) works.get().findViewById(R.id.gv_works);
		waitForRows(grid, 4);
		String shown = row(grid, 2);
		back(works);
		tapRow(grid, 2);
		View alter = next(works.get(), ArtistAlterWorksActivity.class).getWindow().getDecorView();
		// The works name must head the captured row, and once the reload ends row 2 must still be
		// that same works.
		assertTrue(shown, shown.startsWith(text(alter, R.id.et_name) + "|"));
		waitForRows(grid, 4);
		assertEquals(shown, row(grid, 2));
	}

	/** Orders, works and comments closed while their page is still coming: the late page is dropped quietly. */
	@Test
	public void listClosedWhileLoading() throws Exception {
		logIn(ARTIST, PASSWORD);
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions from any thread are collected instead of ending the run; the previous handler
		// is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			for (Class<? extends Activity> screen : Arrays.asList(ArtistOrderActivity.class, WorksClientActivity.class,
					ArtistSelectAppraiseActivity.class)) {
				// Threads alive before the screen starts are noted, so only the workers it starts
				// are joined.
				Set<Thread> before = Thread.getAllStackTraces().keySet();
				// The whole life cycle runs through to destroy at once, before the screen's first
				// page can arrive.
				Robolectric.buildActivity(screen).create().start().resume().pause().stop().destroy();
				joinWorkersStartedSince(before);
				// Idling the main looper for 200 ms lets any posted result run against the
				// destroyed screen.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				// The screen's name labels a failure, and any collected exception shows in the
				// string compared with "[]".
				assertEquals(screen.getSimpleName(), "[]", crashes.toString());
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	/** The profile's checks: the name's length and the required fields. */
	@Test
	public void profileFormChecks() throws Exception {
		logIn(ARTIST, PASSWORD);
		ArtistPersonInfoActivity info = loaded(start(ArtistPersonInfoActivity.class));
		View root = info.getWindow().getDecorView();
		type(root, R.id.et_name, "王丽丽美甲店");
		// A six-character name breaks the five-character limit; the next check keeps a valid name
		// and empties the distance instead.
		check(info, "保存修改", "姓名不超过5个字");
		type(root, R.id.et_name, "王丽");
		type(root, R.id.et_servicesDistance, "");
		check(info, "保存修改", "请完善必填信息");
		// The server's name is unchanged, so neither refused save reached it.
		assertEquals("丽丽美甲", selfInfo().getString("name"));
	}

	/**
	 * Two pictures at once are refused, after which one picture saves; it goes up in the field of
	 * the slot it was picked for, not of the slot tapped last.
	 */
	@Test
	public void onePictureASaveInItsOwnSlot() throws Exception {
		logIn(ARTIST, PASSWORD);
		ArtistPersonInfoActivity info = loaded(start(ArtistPersonInfoActivity.class));
		View root = info.getWindow().getDecorView();
		click(root, R.id.rl_headPicture);
		pickPhoto(info);
		click(root, R.id.rl_picture1);
		pickPhoto(info);
		// Two slots picked before one save are refused together.
		check(info, "保存修改", "只能同时上传一张图片");

		// The avatar is picked again; picture1 is then tapped, but its dialog is answered with the
		// negative button and the gallery request is cancelled, so only the avatar is waiting to
		// be saved.
		click(root, R.id.rl_headPicture);
		pickPhoto(info);
		click(root, R.id.rl_picture1);
		// idle lets the dialog show before its button is pressed and then lets that press start
		// the gallery request.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		check(info, "保存修改", "修改成功");

		JSONObject self = selfInfo();
		// The avatar is now an uploaded .jpg while picture1 keeps its earlier png, so the upload
		// went to the slot it was picked for even though picture1 was tapped last.
		assertTrue(self.getString("avatar"), self.getString("avatar").endsWith(".jpg"));
		assertTrue(self.getString("picture1"), self.getString("picture1").endsWith("/p1.png"));
	}

	private static JSONObject selfInfo() throws Exception {
		// Reads the logged-in artist's own info with the token logIn left in ConnectionUtils.
		return post("api_artificer.php", "query_artificer_self_info", ConnectionUtils.access_token)
				.getJSONObject("data").getJSONObject("user_info");
	}
}
