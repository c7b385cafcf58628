/*
 * Checks saved addresses through the list screen, the add form, the row dialog for setting a
 * default or deleting, and the booking screen's picker dialog. The seed's starting data is two
 * addresses, with the first as default. openAddresses keeps the list screen's controller in
 * addresses, so tests can drive its lifecycle by hand. One test also checks that a reload's result
 * reaches the list only on the main thread, and that a reload answering after the screen is
 * destroyed raises no uncaught exception.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Saved addresses, from the "我的" tab; and the booking screen's saved-address picker. */
public class OftenAddressTest extends MainTabsBase {
	private static final String HOME = "上海市静安区南京西路1266号恒隆广场15楼";
	private static final String WORK = "上海市徐汇区漕溪北路88号圣爱大厦1202室";

	private ActivityController<OftenAddressActivity> addresses;

	private ListView openAddresses() {
		click(openTab(R.id.ll_my), R.id.ll_often_address);
		addresses = open(main, OftenAddressActivity.class);
		final ListView list = (ListView) addresses.get().findViewById(R.id.lv_often_address);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static List<String> shown(ListView list) {
		return rows(list, R.id.tv_often_address_detail);
	}

	/** Taps a row, then "删除" (rows other than the default ask first) and confirms. */
	private static void delete(ListView list, int row) {
		list.performItemClick(null, row, row);
		// When the latest dialog has no delete entry, its bt_sure is pressed directly.
		if (dialog().findViewById(R.id.ll_delete_address) != null) {
			dialog().findViewById(R.id.ll_delete_address).performClick();
		}
		dialog().findViewById(R.id.bt_sure).performClick();
	}

	/** The booking screen's picker, opened as from the home tab's booking entry. */
	private static List<String> picker() {
		// The position extra "2" is what the booking screen is given when opened from the home
		// entry.
		Activity ask = start(OrderAskActivity.class, new Intent().putExtra("position", "2"));
		click(ask.getWindow().getDecorView(), R.id.tv_often_address_address);
		// The picker dialog appears only once the address list has answered, so the test waits for
		// both the dialog and its list.
		waitUntil(() -> dialog() != null && dialog().isShowing()
				&& dialog().findViewById(R.id.lv_often_address_order) != null);
		ListView list = (ListView) dialog().findViewById(R.id.lv_often_address_order);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return rows(list, R.id.tv_often_address_detail_order);
	}

	@Test
	public void addSetDefaultAndDeleteShowInTheListAndTheBookingPicker() {
		ListView list = openAddresses();
		assertEquals(Arrays.asList(HOME, WORK), shown(list));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.iv_defalt_address_choose).getVisibility());

		// add (AddOftenAddressActivity)
		clickText(addresses.get().getWindow().getDecorView(), "添加新地址");
		// The list screen is paused and stopped, as it would be while covered by the add form.
		addresses.pause().stop();
		Activity add = next(addresses.get(), AddOftenAddressActivity.class);
		View form = add.getWindow().getDecorView();
		type(form, R.id.et_location_address_add, "上海市黄浦区淮海中路");
		type(form, R.id.et_address_detail_add, "100号3楼");
		click(form, R.id.rl_add_new_address_sure);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		// Bringing it back reloads the list, which now has 3 rows.
		addresses.restart().start().resume();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// The shown text is the main address followed directly by the detail.
		String added = "上海市黄浦区淮海中路100号3楼";
		assertEquals(Arrays.asList(HOME, WORK, added), shown(list));

		// the new one becomes the default
		list.performItemClick(null, 2, 2);
		dialog().findViewById(R.id.ll_set_default_address).performClick();
		waitForToast("设置默认地址成功");
		// The new default moves to the top, and the former default goes to the end.
		assertEquals(Arrays.asList(added, WORK, HOME), shown(list));

		// the old default goes
		delete(list, 2);
		waitForToast("删除成功");
		assertEquals(Arrays.asList(added, WORK), shown(list));

		assertEquals(Arrays.asList(added, WORK), picker());
	}

	@Test
	public void theDefaultStaysWhileOthersExistAndTheLastOneCanGo() {
		ListView list = openAddresses();
		// The default cannot be removed while another address exists.
		delete(list, 0);
		waitForToast("不能删除默认地址");
		assertEquals(Arrays.asList(HOME, WORK), shown(list));

		delete(list, 1);
		waitForToast("删除成功");
		// The earlier success toast is cleared so that the next wait matches only the second
		// deletion.
		ShadowToast.reset();
		// Once it is the only address left, the default can be deleted.
		delete(list, 0);
		waitForToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());

		Activity ask = start(OrderAskActivity.class, new Intent().putExtra("position", "2"));
		click(ask.getWindow().getDecorView(), R.id.tv_often_address_address);
		// With no addresses, the picker raises a toast instead of showing a list.
		waitForToast("还没有添加常用地址");
	}

	@Test
	public void aReloadReachesTheListOnlyOnTheMainThreadAndNotOnceTheScreenIsGone() throws Exception {
		ListView list = openAddresses();
		// Adds a third address directly on the server, so the screen's next reload has new data.
		ask("api_user.php", "action_user_add_address", "address_main", "上海市黄浦区淮海中路", "address_detail", "100号3楼");	// from another phone
		// The reload is triggered by a pause and resume, and the check passed in reports whether
		// the main looper is idle.
		pageComesThroughTheMainThread(list, () -> addresses.pause().resume(), () -> shadowOf(Looper.getMainLooper()).isIdle());
		waitUntil(() -> list.getAdapter().getCount() == 3);

		// back on the screen and gone again before its reload has answered
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected in the list instead of stopping the
		// run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			Instrumentation screen = new Instrumentation();
			// The lifecycle callbacks are called directly, one after another, so the resume asks
			// for a reload and the screen is destroyed before the main looper runs anything.
			screen.callActivityOnPause(addresses.get());
			screen.callActivityOnResume(addresses.get());
			screen.callActivityOnPause(addresses.get());
			screen.callActivityOnStop(addresses.get());
			screen.callActivityOnDestroy(addresses.get());
			shadowOf(Looper.getMainLooper()).idle();	// the reload it asked for starts
			joinWorkersStartedSince(running);
			// Anything the workers posted runs only now, after the screen has been destroyed.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The previous handler is restored even if a step above throws.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void anAddressWithAnEmptyFieldIsNotSent() {
		openAddresses();
		clickText(addresses.get().getWindow().getDecorView(), "添加新地址");
		Activity add = next(addresses.get(), AddOftenAddressActivity.class);
		type(add.getWindow().getDecorView(), R.id.et_address_detail_add, "100号3楼");
		click(add.getWindow().getDecorView(), R.id.rl_add_new_address_sure);
		waitForToast("物理地址不能为空");
		// The server still holds only the seed's two addresses.
		assertEquals(2, ask("api_user.php", "query_user_address_list").optJSONObject("data").optJSONArray("address_info_array").length());
	}
}
