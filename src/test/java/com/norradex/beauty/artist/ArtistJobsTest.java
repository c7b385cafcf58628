/*
 * Walks the artist's screens end to end against the test server: the home tiles and SOS, adding,
 * editing and deleting a works, moving a paid order on to finished, the profile with its pictures
 * and location, and the settings page. Each test starts from artistHome and checks its result
 * twice, on screen and through post calls made with a customer's token, so what the screens showed
 * is what the server holds. customersWorks, customersOrder and customersView are those
 * customer-side reads; they take the artist to be user 2.
 */
package com.norradex.beauty.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norradex.beauty.LoginOrRegisterActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.UpdatePassWordActivity;
import com.norradex.beauty.artist.activity.AristAddWorksActivity;
import com.norradex.beauty.artist.activity.ArtistAlterWorksActivity;
import com.norradex.beauty.artist.activity.ArtistClientActivity;
import com.norradex.beauty.artist.activity.ArtistOrderActivity;
import com.norradex.beauty.artist.activity.ArtistOrderDetailActivity;
import com.norradex.beauty.artist.activity.ArtistPersonInfoActivity;
import com.norradex.beauty.artist.activity.ArtistPersonSetActivity;
import com.norradex.beauty.artist.activity.ArtistSelectAppraiseActivity;
import com.norradex.beauty.artist.activity.WorksClientActivity;
import com.norradex.beauty.utils.LocationUtils;
import com.norradex.beauty.view.PullToRefreshView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The artist's side, from log-in through the app's own screens. */
public class ArtistJobsTest extends ArtistTestBase {

	/** The four tiles open their screens; SOS sends the location stand-in's fix and address. */
	@Test
	public void homeTilesAndSos() throws Exception {
		// The LocationUtils fields are static and shared across tests, so they are set to known
		// values before home starts.
		LocationUtils.latitude = 0;
		LocationUtils.longitude = 0;
		LocationUtils.locationAddress = "当前地址";
		ArtistClientActivity home = artistHome();
		View root = home.getWindow().getDecorView();
		int[] tiles = { R.id.ll_works_manager, R.id.ll_orders_manager, R.id.ll_personinfo_manager, R.id.ll_personset_manager };
		Class<?>[] screens = { WorksClientActivity.class, ArtistOrderActivity.class, ArtistPersonInfoActivity.class,
				ArtistPersonSetActivity.class };
		// Each tile's click is matched against the screen started next, in the same order as the
		// tiles array.
		for (int i = 0; i < tiles.length; i++) {
			click(root, tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// System.out is swapped for a UTF-8 buffer so the line the server side prints for the SOS
		// can be read; finally puts the old stream back even if the toast never comes.
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			clickText(home, "一键求救");
			waitForToast("求救成功");
		} finally {
			System.setOut(out);
		}
		// the stand-in keeps the SOS and prints it
		assertTrue(console.toString("UTF-8"), console.toString("UTF-8")
				.contains("SOS from 13900000002 at 39.9087,116.3975 北京市东城区东长安街"));
	}

	/** Add a works with a photo, edit its fields and picture, delete it. */
	@Test
	public void addEditDeleteWorks() throws Exception {
		ArtistClientActivity home = artistHome();
		click(home.getWindow().getDecorView(), R.id.ll_works_manager);
		// The controller is kept so the list can be brought back with back(list) and loaded again.
		ActivityController<WorksClientActivity> list = open(home, WorksClientActivity.class);
		GridView grid = (GridView) list.get().findViewById(R.id.gv_works);
		waitForRows(grid, 4);

		clickText(list.get(), "添加作品");
		AristAddWorksActivity add = next(list.get(), AristAddWorksActivity.class);
		View form = add.getWindow().getDecorView();
		// The plus tile is tapped before pickPhoto so the form has a photo to send with the works.
		click(form, R.id.rl_plus);
		pickPhoto(add);
		type(form, R.id.et_name, "星空美甲");
		type(form, R.id.et_storePrice, "150");
		type(form, R.id.et_nowPrice, "99");
		type(form, R.id.et_keyword1, "星空");
		type(form, R.id.et_cost_time, "60分钟");
		clickText(add, "提交");
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		back(list); // back on page 1; the new works is on page 2
		waitForRows(grid, 4);
		// onFooterRefresh is called directly with a null view to load page 2; the grid then holds
		// seven rows and the new works is the seventh, at index 6.
		list.get().onFooterRefresh(null);
		waitForRows(grid, 7);
		// Rows are compared as the '|'-joined text row() builds, with the name first.
		assertTrue(row(grid, 6), row(grid, 6).startsWith("星空美甲|"));
		// In the customer's view of page 2 the new works is the third entry, at index 2.
		JSONObject added = customersWorks().getJSONObject(2);
		assertEquals("星空美甲", added.getString("name"));
		String picture = added.getString("picture");
		// The picture field must be set to something other than the text "null", showing the photo
		// was stored with the works.
		assertNotEquals("null", picture);

		tapRow(grid, 6);
		ArtistAlterWorksActivity alter = next(list.get(), ArtistAlterWorksActivity.class);
		View edit = alter.getWindow().getDecorView();
		// The edit form shows the price with two decimals, so the 99 typed when adding reads back
		// as "99.00".
		assertEquals("99.00", text(edit, R.id.et_nowPrice));
		type(edit, R.id.et_name, "银河美甲");
		type(edit, R.id.et_nowPrice, "109");
		clickText(alter, "更换图片");
		// A different colour gives a different image, so the stored picture name must change
		// below.
		pickPhoto(alter, 0xff3366cc);
		clickText(alter, "保存修改");
		waitForToast("修改成功");
		back(list);
		waitForRows(grid, 4);
		list.get().onFooterRefresh(null);
		waitForRows(grid, 7);
		assertTrue(row(grid, 6), row(grid, 6).startsWith("银河美甲|"));
		JSONObject edited = customersWorks().getJSONObject(2);
		assertEquals("银河美甲", edited.getString("name"));
		// The 109 typed comes back from the server as "109.0".
		assertEquals("109.0", edited.getString("app_price"));
		assertNotEquals(picture, edited.getString("picture"));

		tapRow(grid, 6);
		ArtistAlterWorksActivity delete = next(list.get(), ArtistAlterWorksActivity.class);
		clickText(delete, "删除作品");
		waitForToast("删除成功");
		back(list);
		waitForRows(grid, 4);
		list.get().onFooterRefresh(null);
		// After the delete page 2 holds two works, so the grid shows six rows.
		waitForRows(grid, 6);
		assertEquals(2, customersWorks().length());
	}

	/** Page 2 of the artist's works as customers see them. */
	private JSONArray customersWorks() throws Exception {
		// Reads page 2 of artist 2's works with a customer token; that page is where the newly
		// added works lands, as the test above expects.
		return post("api_artificer.php", "query_artificer_works", token(CUSTOMER, PASSWORD), "user_artificer_id", "2",
				"page_number", "2").getJSONObject("data").getJSONArray("works_info_array");
	}

	/** The orders, a customer's new one among them; a paid order advanced step by step to finished. */
	@Test
	public void advancePaidOrderToFinished() throws Exception {
		String customer = token(CUSTOMER, PASSWORD);
		// A customer places an order for works 2 from artist 2 first, so it is the newest order at
		// the top of the artist's list.
		JSONObject placed = post("api_order.php", "action_user_add_order", customer, "order_kind_id", "1",
				"works_id", "2", "user_artificer_id", "2", "user_name", "小美", "user_phone", CUSTOMER,
				"location_address", "上海市静安区", "detail_address", "南京西路1266号", "service_time", "2030-01-08下午16:00",
				"user_coupons_id", "", "remark", "", "total_price", "88", "payment_price", "88");
		assertEquals(1, placed.getInt("result"));

		ArtistClientActivity home = artistHome();
		click(home.getWindow().getDecorView(), R.id.ll_orders_manager);
		ArtistOrderActivity orders = next(home, ArtistOrderActivity.class);
		ListView lv = (ListView) orders.findViewById(R.id.lv);
		waitForRows(lv, 4);
		String number = placed.getJSONObject("data").getString("order_number");
		// Row 0 is the new order, its number set between '|' separators and its state still
		// awaiting payment.
		assertTrue(row(lv, 0), row(lv, 0).contains("|" + number + "|") && row(lv, 0).contains("|待付款|"));
		// The paid order checked next is on page 2, reached by pulling up.
		pullUpForNextPage((PullToRefreshView) orders.findViewById(R.id.refreshView));
		waitForRows(lv, 6);
		// Row 5, the first row of page 2, is the seeded paid order.
		assertTrue(row(lv, 5), row(lv, 5).contains("|201506100001|") && row(lv, 5).contains("|付款成功|"));

		tapRow(lv, 5);
		ArtistOrderDetailActivity detail = next(orders, ArtistOrderDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		assertEquals("付款成功", text(root, R.id.tv_state));
		// Each confirmed step moves the order on one state, and the customer's view must agree:
		// status_id goes 3, 4, 5 and 6 over the four states.
		String[] states = { "技师已确认", "技师已出发", "技师已到达", "完成交易" };
		for (int step = 0; step < states.length; step++) {
			ShadowToast.reset();
			click(root, R.id.tv_sstate);
			// Each step asks for confirmation in a dialog whose sure button sends the change.
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
			waitForToast("状态更改成功");
			assertEquals(states[step], text(root, R.id.tv_state));
			assertEquals(step + 3, customersOrder(customer, "1").getInt("status_id"));
		}
		// After the finishing step the step area is hidden, since no further step is offered.
		assertEquals(View.GONE, root.findViewById(R.id.ll_state).getVisibility());
	}

	/**
	 * Scans the customer's order pages from 1 upward and returns the first row whose order_id
	 * matches; the loop ends only by returning or by an exception from a lookup.
	 */
	private JSONObject customersOrder(String customer, String orderId) throws Exception {
		for (int page = 1; ; page++) {
			JSONArray rows = post("api_order.php", "query_user_order_list", customer, "page_number", "" + page)
					.getJSONObject("data").getJSONArray("order_info_array");
			for (int i = 0; i < rows.length(); i++) {
				if (orderId.equals(rows.getJSONObject(i).getString("order_id"))) {
					return rows.getJSONObject(i);
				}
			}
		}
	}

	/** Info edits, the avatar and three pictures, the location, the own comments page by page. */
	@Test
	public void profilePicturesLocationAndComments() throws Exception {
		ArtistClientActivity home = artistHome();
		int[] slots = { R.id.rl_headPicture, R.id.rl_picture1, R.id.rl_picture2, R.id.rl_picture3 };
		// Each slot is saved in its own visit to the profile, because a save accepts only one new
		// picture, as ArtistRulesTest shows.
		for (int i = 0; i < slots.length; i++) {
			final ArtistPersonInfoActivity info = openProfile(home);
			View root = info.getWindow().getDecorView();
			// The text fields are changed only on the first pass, together with the avatar.
			if (i == 0) {
				type(root, R.id.et_name, "王丽美甲");
				type(root, R.id.et_servicesDistance, "15");
				type(root, R.id.et_selfDescription, "十年美甲经验");
			}
			click(root, slots[i]);
			// Each slot gets a distinct opaque colour: 0xff000040, 0xff000080, 0xff0000c0 and
			// 0xff000100 for i from 0 to 3.
			pickPhoto(info, 0xff000000 | (0x40 * (i + 1)));
			ShadowToast.reset();
			clickText(info, "保存修改");
			waitForToast("修改成功");
			// A successful save closes the profile, so the next pass opens it again.
			assertTrue(info.isFinishing());
		}
		JSONObject before = customersView();
		assertEquals("王丽美甲", before.getString("name"));
		assertEquals("十年美甲经验", before.getString("introduction"));
		for (String key : new String[] { "avatar", "picture1", "picture2", "picture3" }) {
			// Every picture must now be a .jpg under an uploads path, showing each slot was
			// replaced by an upload.
			assertTrue(key, before.getString(key).matches(".*/uploads/.*\\.jpg"));
		}

		ArtistPersonInfoActivity info = openProfile(home);
		final View root = info.getWindow().getDecorView();
		// The distance typed on the first pass shows again in a freshly opened profile.
		assertEquals("15", text(root, R.id.et_servicesDistance));
		// Waits for the loaded state in which tv_pic3 and iv_headPicture are both GONE, so the
		// location button is pressed on a settled form.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return root.findViewById(R.id.tv_pic3).getVisibility() == View.GONE
						&& root.findViewById(R.id.iv_headPicture).getVisibility() == View.GONE;
			}
		});
		clickText(info, "上传当前位置");
		waitForToast("设置成功");
		// Uploading the position must change the distance the customer sees.
		assertNotEquals(before.getString("distance"), customersView().getString("distance"));

		info = openProfile(home);
		click(info.getWindow().getDecorView(), R.id.tv_viewComment);
		ActivityController<ArtistSelectAppraiseActivity> comments = open(info, ArtistSelectAppraiseActivity.class);
		ListView lv = (ListView) comments.get().findViewById(R.id.lv_appraise);
		// The comments' first page has four rows and pulling up adds one more.
		waitForRows(lv, 4);
		assertTrue(row(lv, 0), row(lv, 0).contains("手绘图案很漂亮，专业！"));
		pullUpForNextPage((PullToRefreshView) comments.get().findViewById(R.id.refreshView));
		waitForRows(lv, 5);
		assertTrue(row(lv, 4), row(lv, 4).contains("颜色很正，做得很仔细。"));
		back(comments); // shown again from the first page
		waitForRows(lv, 4);
	}

	private ArtistPersonInfoActivity openProfile(ArtistClientActivity home) {
		click(home.getWindow().getDecorView(), R.id.ll_personinfo_manager);
		// The screen is passed through loaded before it is returned, because callers read and type
		// into its fields at once.
		return loaded(next(home, ArtistPersonInfoActivity.class));
	}

	/** The artist as a customer sees her. */
	private JSONObject customersView() throws Exception {
		// Reads artist user 2's info as a customer sees it.
		return post("api_artificer.php", "query_artificer_info", token(CUSTOMER, PASSWORD), "user_id", "2")
				.getJSONObject("data").getJSONObject("user_info");
	}

	/** Change the password, call the service, log out (the next call leads to log in). */
	@Test
	public void passwordCallServiceLogOut() throws Exception {
		ArtistClientActivity home = artistHome();
		click(home.getWindow().getDecorView(), R.id.ll_personset_manager);
		ArtistPersonSetActivity set = next(home, ArtistPersonSetActivity.class);
		View root = set.getWindow().getDecorView();

		click(root, R.id.rl_art_update_password);
		UpdatePassWordActivity password = next(set, UpdatePassWordActivity.class);
		View form = password.getWindow().getDecorView();
		type(form, R.id.et_number_update, ARTIST);
		click(form, R.id.bt_getCode_Update);
		// Waits on the server's record rather than on a toast, so the code is typed only once it
		// exists.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastSmsCode(ARTIST) != null;
			}
		});
		type(form, R.id.et_identify_code_update, server.lastSmsCode(ARTIST));
		type(form, R.id.et_password_update, "654321");
		click(form, R.id.ll_update_password);
		waitForToast("密码修改成功");

		click(root, R.id.rl_art_call_service);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_link_us).performClick();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Here the whole data string is compared, scheme included, not only its end.
		assertEquals("tel://02100000000", call.getDataString());

		click(root, R.id.rl_exit_login_art);
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.bt_sure_exit).performClick();
		waitForToast("退出成功");
		assertTrue(set.isFinishing());
		// After log-out, the orders tile on the still-open home makes a request with the ended
		// session; the app answers with the toast and then starts log-in.
		click(home.getWindow().getDecorView(), R.id.ll_orders_manager);
		Activity orders = next(home, ArtistOrderActivity.class);
		waitForToast("异地登录，请重新登录");
		next(orders, LoginOrRegisterActivity.class);

		// Direct log-in calls confirm that the old password is refused and the new one accepted.
		assertFalse(logInAnswer(ARTIST, PASSWORD));
		assertTrue(logInAnswer(ARTIST, "654321"));
	}

	private static boolean logInAnswer(String phone, String password) throws Exception {
		// Sends an empty token, since log-in is made before any session, and counts only result 1
		// as success.
		return post("api_user.php", "action_user_login", "", "phone_number", phone, "passwd", password).getInt("result") == 1;
	}
}
