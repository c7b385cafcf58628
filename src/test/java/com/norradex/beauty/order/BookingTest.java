/*
 * Drives the customer's booking flows end to end: choosing a work first or a time first, booking
 * for oneself or for someone else, applying or dropping a coupon on the confirm screen, and
 * placing the order. chooseAWork and bookFromHomeForOneself bring a test to the booking screen or
 * the confirm screen. The tests then check the screen texts, the orders tab, the artist's order
 * list, and coupon states read back with ask. Before any text that depends on a server answer is
 * read, worker threads get time through settle or waitUntil.
 */
package com.norradex.beauty.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norradex.beauty.ChooseChooseActivity;
import com.norradex.beauty.ChooseWorksActivity;
import com.norradex.beauty.MainActivity;
import com.norradex.beauty.OrderAskActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.SureOrderActivity;
import com.norradex.beauty.WorksDetailActivity;
import com.norradex.beauty.artist.activity.ArtistOrderActivity;
import com.norradex.beauty.connection.TimeOrderConnection;
import com.norradex.beauty.entiy.Order;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** Booking, confirming and placing an order, the artist's schedule and the pay price. */
public class BookingTest extends OrderingBase {

	/** From home's "all works": the fourth by sales (王丽's 法式美甲, 128元), chosen on its detail screen. */
	private static OrderAskActivity chooseAWork(MainActivity main) {
		// Entry 2 of the home grid opens the works list.
		entry(main, 2);
		ChooseWorksActivity works = next(main, ChooseWorksActivity.class);
		// The grid fills from a worker, so position 3 is tapped only once at least four items are
		// present.
		waitUntil(() -> ((GridView) works.findViewById(R.id.gv_works)).getCount() > 3);
		((GridView) works.findViewById(R.id.gv_works)).performItemClick(null, 3, 3);
		WorksDetailActivity detail = next(works, WorksDetailActivity.class);
		// Calls the choose handler directly instead of tapping its button.
		detail.onChooseWorks(null);
		return next(detail, OrderAskActivity.class);
	}

	@Test
	public void bookAWorkForSomeoneElseWithAPickedContactAndASavedAddress() {
		OrderAskActivity ask = chooseAWork(home());
		View root = ask.getWindow().getDecorView();
		// Passing the "give her" row to onChange switches the form to booking for someone else.
		ask.onChange(root.findViewById(R.id.rl_give_her));
		assertEquals("选中作品", text(root, R.id.tv_choose_art_right));

		click(root, R.id.iv_link_name);
		// Answers the contact picker that the tap started. The name and number fields then hold
		// the contact's data.
		pickContact(ask);
		assertEquals("李娜 13700000007", text(root, R.id.et_link_name) + " " + text(root, R.id.et_linkman_num));

		click(root, R.id.rl_order_time_her);
		pickTomorrow(16);
		// Lets the schedule check started by the time choice answer before the address step
		// begins.
		settle();
		click(root, R.id.tv_often_address_address);
		// Waits for both saved addresses. Position 1 is the second one.
		ListView addresses = dialogList(R.id.lv_often_address_order, 2);
		addresses.performItemClick(null, 1, 1);
		assertEquals("上海市徐汇区漕溪北路 88号圣爱大厦1202室",
				text(root, R.id.tv_location_address_her) + " " + text(root, R.id.et_detail_address_forher));

		click(root, R.id.ll_choose_art_right);
		View sure = next(ask, SureOrderActivity.class).getWindow().getDecorView();
		// The pay price equals the work's price, 128.00, because no coupon is applied.
		assertEquals("法式美甲|李娜|13700000007|" + tomorrow(16) + "|上海市徐汇区漕溪北路|88号圣爱大厦1202室|实付：￥128.00",
				text(sure, R.id.tv_sure_order_name) + "|" + text(sure, R.id.tv_link_name_sure) + "|"
						+ text(sure, R.id.tv_number_sure_order) + "|" + text(sure, R.id.tv_time_sure_order) + "|"
						+ text(sure, R.id.tv_location_address_sure) + "|" + text(sure, R.id.tv_detail_address_sure) + "|"
						+ text(sure, R.id.tv_order_sure_paymoney));
	}

	/**
	 * Home's booking entry for oneself (the located address with a typed detail, or a saved address),
	 * then an artist's work; returns the confirm screen, or null when the time is refused.
	 */
	private static SureOrderActivity bookFromHomeForOneself(MainActivity main, int hour, boolean saved) {
		// Entry 3 is home's booking entry.
		entry(main, 3);
		OrderAskActivity ask = next(main, OrderAskActivity.class);
		View root = ask.getWindow().getDecorView();
		// Nothing on the form is touched until the located address shows, so later steps do not
		// race the location fix.
		waitUntil(() -> "北京市东城区东长安街".equals(text(root, R.id.tv_location_address)));
		assertEquals("选技师", text(root, R.id.tv_choose_art_left));
		click(root, R.id.rl_order_time_self);
		pickTomorrow(hour);
		if (saved) {
			click(root, R.id.tv_often_address_address);
			dialogList(R.id.lv_often_address_order, 2).performItemClick(null, 0, 0);
			new Instrumentation().callActivityOnPause(ask);	// back on the screen, a new fix comes
			new Instrumentation().callActivityOnResume(ask);
			// Gives the fix requested on resume time to arrive. The caller's check that the saved
			// address still shows then means the fix did not overwrite it.
			settle();
		} else {
			// Without a saved address, the located address stays and only the detail line is
			// typed.
			type(root, R.id.et_detail_address, "3号楼502室");
		}
		click(root, R.id.ll_choose_art_left);
		ChooseChooseActivity choose = next(ask, ChooseChooseActivity.class);
		// Passing rl_choose_works1 to onChange switches the chooser to works.
		choose.onChange(choose.findViewById(R.id.rl_choose_works1));
		waitUntil(() -> ((GridView) choose.findViewById(R.id.gv_works)).getCount() > 3);
		((GridView) choose.findViewById(R.id.gv_works)).performItemClick(null, 3, 3);	// 法式美甲, fourth by sales
		WorksDetailActivity detail = next(choose, WorksDetailActivity.class);
		settle();	// the artist's schedule for the chosen time
		detail.onChooseWorks(null);
		// A refused time shows a toast and starts nothing, so an empty queue of started activities
		// means refusal and null is returned. peek leaves the intent in place for next to read.
		return shadowOf(detail).peekNextStartedActivity() == null ? null : next(detail, SureOrderActivity.class);
	}

	@Test
	public void bookFromHomeForOneselfAndPlaceItWithACouponAndARemark() {
		MainActivity main = home();
		SureOrderActivity sure = bookFromHomeForOneself(main, 16, true);
		View root = sure.getWindow().getDecorView();
		assertEquals("小美 13800000001 " + tomorrow(16) + " 上海市静安区南京西路 1266号恒隆广场15楼",
				text(root, R.id.tv_link_name_sure) + " " + text(root, R.id.tv_number_sure_order) + " "
						+ text(root, R.id.tv_time_sure_order) + " " + text(root, R.id.tv_location_address_sure) + " "
						+ text(root, R.id.tv_detail_address_sure));
		// The confirm screen shows the full price before any coupon is chosen.
		assertEquals("实付：￥128.00", text(root, R.id.tv_order_sure_paymoney));
		click(root, R.id.tv_choose_coupon_coupon);
		ListView coupons = dialogList(R.id.lv_choose_coupon, 2);
		assertEquals("新人优惠券 ￥20", row(coupons, 0, R.id.tv_coupon_name_order) + " " + row(coupons, 0, R.id.tv_coupon_price));
		coupons.performItemClick(null, 0, 0);
		// Coupon row 0 takes 20 off, so 128.00 − 20 = 108.00.
		assertEquals("实付：￥108.00", text(root, R.id.tv_order_sure_paymoney));
		type(root, R.id.et_remark_order_sure, "请带浅色甲油");
		click(root, R.id.rl_order_sure_paymoney);
		waitForToast("下单成功");

		// The orders list fills from the server. The new order must come first once four rows
		// show.
		ListView orders = list(main, R.id.lv, 4);	// the orders tab shows it first
		assertEquals("法式美甲 待付款 108.00元", row(orders, 0, R.id.tv_work_name) + " "
				+ row(orders, 0, R.id.tv_order_state) + " " + row(orders, 0, R.id.tv_payprice));
		// Coupon 1 was used by this order and must now read status 2. The coupon that was chosen
		// and dropped in the other test stays at 1.
		assertEquals(2, couponStatus("1"));
		logIn(ARTIST, PASSWORD);
		// Logs in as the artist and reads the placed Order from the artist's list. Its service
		// address has no space between the two address fields.
		Order placed = (Order) list(start(ArtistOrderActivity.class), R.id.lv, 4).getAdapter().getItem(0);
		assertEquals("小美 " + tomorrow(16) + " 上海市静安区南京西路1266号恒隆广场15楼 请带浅色甲油 128.00 108.00",
				placed.getUserName() + " " + placed.getServiceTime() + " " + placed.getServiceAddress() + " "
						+ placed.getRemark() + " " + placed.getWorkNowPrice() + " " + placed.getPayPrice());
	}

	/** status_id of the customer's coupon with this user_coupons_id */
	private static int couponStatus(String id) {
		// optJSONObject returns null for a missing "data" key, so a failed query ends in a
		// NullPointerException rather than an empty loop.
		JSONArray all = ask("api_user.php", "query_coupons_list", "page_number", "0").optJSONObject("data").optJSONArray("coupons_info_array");
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.optJSONObject(i).optString("user_coupons_id"))) {
				return all.optJSONObject(i).optInt("status_id");
			}
		}
		// 0 means no listed coupon has this id, which fails the callers' asserts on 1 or 2.
		return 0;
	}

	@Test
	public void withoutACouponThePayPriceIsTheTotal() {
		MainActivity main = home();
		View root = bookFromHomeForOneself(main, 16, false).getWindow().getDecorView();
		assertEquals("北京市东城区东长安街 3号楼502室", text(root, R.id.tv_location_address_sure) + " " + text(root, R.id.tv_detail_address_sure));
		click(root, R.id.tv_choose_coupon_coupon);
		// Coupon row 1 gives 113.00, that is 128.00 − 15.
		dialogList(R.id.lv_choose_coupon, 2).performItemClick(null, 1, 1);
		assertEquals("实付：￥113.00", text(root, R.id.tv_order_sure_paymoney));
		click(root, R.id.tv_choose_coupon_coupon);
		dialogList(R.id.lv_choose_coupon, 2);
		// ll_cancle_coupon drops the coupon: the label changes and the price goes back to 128.00.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_cancle_coupon).performClick();
		assertEquals("不使用优惠券 实付：￥128.00", text(root, R.id.tv_choose_coupon_coupon) + " " + text(root, R.id.tv_order_sure_paymoney));
		click(root, R.id.rl_order_sure_paymoney);
		waitForToast("下单成功");
		assertEquals("128.00元", row(list(main, R.id.lv, 4), 0, R.id.tv_payprice));
		// Coupon 2 was chosen and then dropped before the order, so it must still read status 1.
		assertEquals(1, couponStatus("2"));
	}

	@Test
	public void aTimeTheArtistIsTakenIsRefusedWhenTheWorkComesFirst() {
		OrderAskActivity ask = chooseAWork(home());
		View root = ask.getWindow().getDecorView();
		click(root, R.id.rl_order_time_self);
		pickTomorrow(10);	// 王丽 is busy tomorrow 10:00-15:00
		// Lets the schedule check answer before the choose tap reads its outcome.
		settle();
		type(root, R.id.et_detail_address, "3号楼502室");
		click(root, R.id.ll_choose_art_left);
		waitForToast("该时间已被预约，请重新选择时间");
		// The refusal starts no screen.
		assertNull(shadowOf(ask).peekNextStartedActivity());
	}

	@Test
	public void aScheduleThatCannotBeReadLeavesNoSlotFree() {
		MainActivity main = home();
		// run() is called on the test thread, so the check has finished before the static isFree
		// is read. Each assertion therefore reads the result of the run just before it.
		new TimeOrderConnection(main, tomorrow(16), "2").run();
		assertTrue(TimeOrderConnection.isFree);
		// replace turns "…21:00" into "…21:30". The date part has no ":00", so only the time
		// changes.
		new TimeOrderConnection(main, tomorrow(21).replace(":00", ":30"), "2").run();	// past the last slot, 21:00
		assertFalse(TimeOrderConnection.isFree);
	}

	@Test
	public void leavingTheBookingScreenBeforeTheSavedAddressesComeShowsNoPicker() throws Exception {
		home();
		// The position extra is passed as the String "2".
		OrderAskActivity ask = start(OrderAskActivity.class, new Intent().putExtra("position", "2"));
		// Snapshots the running threads so that joinWorkersStartedSince waits only for threads the
		// taps below start.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		click(ask.getWindow().getDecorView(), R.id.tv_often_address_address);
		// Back is tapped before the saved addresses have returned.
		click(ask.getWindow().getDecorView(), R.id.fl_order_ask_back);
		joinWorkersStartedSince(running);
		// Runs the callbacks the workers posted, which is when a picker would be shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ask.isFinishing());
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Both no dialog and a dialog that is not showing pass.
		assertFalse(picker != null && picker.isShowing());
	}

	@Test
	public void aTimeTheArtistIsTakenIsRefusedWhenTheTimeComesFirst() {
		// Here the time comes first. Hour 15 is still refused, so the works detail starts nothing
		// and the helper returns null.
		assertNull(bookFromHomeForOneself(home(), 15, false));
		// This toast ends differently from the one on the work-first path, so the two refusal
		// paths are told apart.
		waitForToast("该时间已被预约，请重新选择预约时间");
	}
}
