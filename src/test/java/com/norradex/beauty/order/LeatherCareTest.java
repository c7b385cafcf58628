/*
 * Exercises the leather care picker and its order form: which buttons combine into a service type,
 * what price each pick carries to the next screen, and which incomplete picks or missing fields
 * keep the screen from going on. The full path runs from home's entry to the confirm screen and
 * ends with the order at the top of the orders tab. The other tests start LeatherCareActivity
 * directly and read the started intent's serviceType and totalPrice extras.
 */
package com.norradex.beauty.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norradex.beauty.LeatherCareActivity;
import com.norradex.beauty.LeatherSureOrderActivity;
import com.norradex.beauty.MainActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.SureOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Leather care, from the picks to the order; the price of a pick; the code's messages. */
public class LeatherCareTest extends OrderingBase {

	@Test
	public void aLeatherCareOrderGoesOnWithThePickedServiceAndItsPrice() {
		MainActivity main = home();
		entry(main, 7);
		LeatherCareActivity care = next(main, LeatherCareActivity.class);
		View root = care.getWindow().getDecorView();
		// Picking the category and then the service makes the garment rows show their names and
		// prices.
		click(root, R.id.bt_leather_clothing);
		click(root, R.id.bt_base_clean);
		View skirts = root.findViewById(R.id.hiv_leather_clothing2);
		assertEquals("皮裙/皮裤 500元", text(skirts, R.id.tv_right_name) + " " + text(skirts, R.id.tv_right_price));
		// Picks the right-hand item of the second garment row.
		click(skirts, R.id.ll_right_shoose_items);
		click(root, R.id.tv_leather_care_next);

		LeatherSureOrderActivity form = next(care, LeatherSureOrderActivity.class);
		View f = form.getWindow().getDecorView();
		// The service type joins the category, the service and the item with '-'.
		assertEquals("奢侈品皮衣护理-基本清洁保养-皮裙/皮裤", text(f, R.id.tv_type_leather_order));
		click(f, R.id.iv_link_name_name);
		pickContact(form);
		assertEquals("李娜 13700000007", text(f, R.id.et_name_leather_order) + " " + text(f, R.id.et_mobile_leather_order));
		click(f, R.id.rl_order_time_leather);
		pickTomorrow(11);
		type(f, R.id.et_location_leather_order, "上海市黄浦区西藏中路");
		type(f, R.id.et_address_leather_order, "18号");
		// orderSure is called directly. With every field filled, it shows a hint with the
		// reference price instead of going on at once.
		form.orderSure(null);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次订单的参考支付金额为500元，实际支付金额需要在我们的工作人员上门取件是确定！",
				((TextView) hint.findViewById(R.id.tv_hint_message)).getText().toString());
		// Only confirming the hint starts the confirm screen.
		hint.findViewById(R.id.bt_sure).performClick();

		View sure = next(form, SureOrderActivity.class).getWindow().getDecorView();
		// The description puts the type and the reference price on two lines. The pay price is the
		// full 500.00.
		assertEquals("皮具护理|奢侈品皮衣护理-基本清洁保养-皮裙/皮裤\n参考价：￥500.00|" + tomorrow(11) + "|实付：￥500.00",
				text(sure, R.id.tv_sure_order_name) + "|" + text(sure, R.id.tv_sure_order_describe) + "|"
						+ text(sure, R.id.tv_time_sure_order) + "|" + text(sure, R.id.tv_order_sure_paymoney));
		click(sure, R.id.rl_order_sure_paymoney);
		waitForToast("下单成功");
		ListView orders = list(main, R.id.lv, 4);
		// The new leather order leads the orders tab, with its type as the description.
		assertEquals("皮具护理 奢侈品皮衣护理-基本清洁保养-皮裙/皮裤 待付款 500.00元", row(orders, 0, R.id.tv_work_name) + " "
				+ row(orders, 0, R.id.tv_work_describe) + " " + row(orders, 0, R.id.tv_order_state) + " " + row(orders, 0, R.id.tv_payprice));
	}

	/** Taps the option, then Next: the price the option shows, the service and the price that go on. */
	private static String goOn(LeatherCareActivity care, View option, TextView price) {
		// getNextStartedActivity removes the intent from the queue, so each call reads the intent
		// started by this Next tap. totalPrice is a bare number without the unit the screen shows.
		option.performClick();
		click(care.getWindow().getDecorView(), R.id.tv_leather_care_next);
		Intent next = shadowOf(care).getNextStartedActivity();
		return price.getText() + " " + next.getStringExtra("serviceType") + " " + next.getStringExtra("totalPrice");
	}

	@Test
	public void eachPickGoesOnAtThePriceItShows() {
		LeatherCareActivity care = start(LeatherCareActivity.class);
		View root = care.getWindow().getDecorView();
		click(root, R.id.bt_luggage);
		click(root, R.id.bt_base_clean);
		click(root, R.id.bt_special_material);
		View small = root.findViewById(R.id.hiv_0_35cm);
		// Luggage, base cleaning, special material and the small size together go on at 560.
		assertEquals("560元 奢侈品箱包护理-基本清洁保养-特殊材质-20cm~35cm 560",
				goOn(care, small.findViewById(R.id.ll_right_shoose_items), (TextView) small.findViewById(R.id.tv_right_price)));
		// Changing the service to whole recolouring keeps luggage and special material. The
		// above-71cm item is a row of its own, read by its own ids.
		click(root, R.id.bt_all_change_color);
		assertEquals("2100元 奢侈品箱包护理-整体改色-特殊材质-71cm以上 2100",
				goOn(care, root.findViewById(R.id.ll_above_71cm), (TextView) root.findViewById(R.id.tv_above_71cm_price)));
		click(root, R.id.bt_part_lighty);
		click(root, R.id.bt_ordinary_material);
		View large = root.findViewById(R.id.hiv_36_70cm);
		// The per-place, per-colour price of 680 goes on as the plain total 680.
		assertEquals("680元/处/色 奢侈品箱包护理-局部补色-普通材质-21cm以上 680",
				goOn(care, large.findViewById(R.id.ll_right_shoose_items), (TextView) large.findViewById(R.id.tv_right_price)));
	}

	@Test
	public void anUnfinishedPickOrAMissingTimeShowsTheCodesMessage() {
		LeatherCareActivity care = start(LeatherCareActivity.class);
		View root = care.getWindow().getDecorView();
		click(root, R.id.bt_luggage);
		click(root, R.id.bt_base_clean);
		click(root, R.id.bt_special_material);
		click(root, R.id.ll_above_71cm);
		click(root, R.id.bt_ordinary_material);	// another material: its size is to be picked again
		// #555555 is the text colour the test takes for an item that is not picked. The same check
		// is used below for the first garment row.
		assertEquals(Color.parseColor("#555555"), ((TextView) root.findViewById(R.id.tv_above_71cm_price)).getCurrentTextColor());
		// Next must show the message and start nothing.
		noNextStep(care);
		// Picking the small row's left item completes luggage before the category switches below.
		click(root.findViewById(R.id.hiv_0_35cm), R.id.ll_left_shoose_items);
		click(root, R.id.bt_repair);	// no repair picked yet
		noNextStep(care);
		click(root, R.id.bt_leather_clothing);	// no garment picked yet
		noNextStep(care);
		click(root, R.id.bt_all_change_color);	// accessory care
		click(root, R.id.bt2_left);
		// The left item of hiv_double completes the accessory pick before the service is switched
		// away from it.
		click(root.findViewById(R.id.hiv_double), R.id.ll_left_shoose_items);
		click(root, R.id.bt_base_clean);	// the accessory is not a garment
		noNextStep(care);
		click(root.findViewById(R.id.hiv_leather_clothing1), R.id.ll_left_shoose_items);	// 马甲
		click(root, R.id.bt_repair);	// the garment is no repair: the row in its place (缝线) is not picked
		noNextStep(care);
		assertEquals(Color.parseColor("#555555"),
				((TextView) root.findViewById(R.id.hiv_leather_clothing1).findViewById(R.id.tv_left_name)).getCurrentTextColor());
		// Back to base cleaning: the garment row has to be picked again.
		click(root, R.id.bt_base_clean);

		click(root.findViewById(R.id.hiv_leather_clothing1), R.id.ll_left_shoose_items);
		// The pick is now complete, so Next opens the form.
		click(root, R.id.tv_leather_care_next);
		LeatherSureOrderActivity form = next(care, LeatherSureOrderActivity.class);
		View f = form.getWindow().getDecorView();
		type(f, R.id.et_name_leather_order, "李娜");
		type(f, R.id.et_mobile_leather_order, "13700000007");
		form.orderSure(null);
		// With no time chosen, the form shows a toast and no price hint dialog.
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void noNextStep(LeatherCareActivity care) {
		// Clears the toast record so the assertion cannot pass on an earlier toast with the same
		// text.
		ShadowToast.reset();
		click(care.getWindow().getDecorView(), R.id.tv_leather_care_next);
		assertEquals("请选择好服务类型", ShadowToast.getTextOfLatestToast());
		// No intent may have been started by the refused tap.
		assertNull(shadowOf(care).getNextStartedActivity());
	}
}
