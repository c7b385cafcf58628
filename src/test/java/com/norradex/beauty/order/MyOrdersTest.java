/*
 * Checks the customer's orders tab and the comment screen reached from it. The first page must
 * list the seeded orders newest first with their states. Tapping a row either toasts that the
 * order is already commented or opens the comment screen with that order. The comment tests fill
 * in ratings, text and a photo, publish, then read the artist's newest comment and the user's
 * comment coupons back with ask.
 */
package com.norradex.beauty.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norradex.beauty.MainActivity;
import com.norradex.beauty.PublishCommentActivity;
import com.norradex.beauty.R;
import com.norradex.beauty.entiy.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, with their states, and commenting on a finished order. */
public class MyOrdersTest extends OrderingBase {

	/** The orders tab of the home screen, once its first page shows. */
	private static ListView ordersTab(MainActivity main) {
		// changePage is handed the orders tab view, as a tap on it would pass it.
		main.changePage(main.findViewById(R.id.ll_order));
		// The seeded first page has four rows.
		return list(main, R.id.lv, 4);
	}

	private static String numberAndState(ListView orders, int i) {
		return row(orders, i, R.id.tv_order_id) + " " + row(orders, i, R.id.tv_work_name) + " " + row(orders, i, R.id.tv_order_state);
	}

	@Test
	public void myOrdersShowTheUsersOrdersNewestFirstWithTheirStates() {
		MainActivity main = home();
		ListView orders = ordersTab(main);
		// Number, work and state are compared for all four rows at once, so a wrong order or state
		// shows in one message.
		assertEquals("201506110007 深层清洁 付款成功|201506110006 皮具护理 待付款|201506070004 足部美甲 完成交易|201506050003 手绘美甲 完成交易",
				numberAndState(orders, 0) + "|" + numberAndState(orders, 1) + "|" + numberAndState(orders, 2) + "|" + numberAndState(orders, 3));

		orders.performItemClick(null, 3, 3);	// finished and commented
		assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
		orders.performItemClick(null, 2, 2);	// finished, not commented yet
		// The comment screen gets the Order as a Serializable extra, and it must be seed order 4
		// of artist 2.
		Order order = (Order) next(main, PublishCommentActivity.class).getIntent().getSerializableExtra("order");
		assertEquals("4 2", order.getOrderId() + " " + order.getArtificerId());
	}

	@Test
	public void aRowReusedForALeatherCareOrderNoLongerWaitsForTheWorksPictureBefore() {
		ListView orders = ordersTab(home());
		// A fresh row for position 0 starts the load of its works picture.
		View row = orders.getAdapter().getView(0, null, orders);	// 深层清洁, its works picture loading
		ImageView picture = (ImageView) row.findViewById(R.id.iv_works_image);
		assertTrue(String.valueOf(ImageLoader.getInstance().getLoadingUriForView(picture))
				.startsWith(((Order) orders.getAdapter().getItem(0)).getWorkImageUrl() + "_"));	// uri_widthxheight
		// Passing the old row as convertView is how a ListView recycles. The leather row must
		// cancel the pending load, or the earlier picture could still land in it.
		orders.getAdapter().getView(1, row, orders);	// 皮具护理 shows its own drawable in the same row
		assertNull(ImageLoader.getInstance().getLoadingUriForView(picture));
	}

	/** From the orders tab, the comment screen of seed order 4 (finished, not commented). */
	private static PublishCommentActivity commentOnOrder4() {
		MainActivity main = home();
		// Row 2 of the tab is seed order 4.
		ordersTab(main).performItemClick(null, 2, 2);
		return next(main, PublishCommentActivity.class);
	}

	/** The artist 王丽's newest comment. */
	private static JSONObject newestComment() {
		JSONArray all = ask("api_artificer.php", "query_artificer_comment", "user_artificer_id", "2", "page_number", "1")
				.optJSONObject("data").optJSONArray("comment_info_array");
		// Index 0 of page 1 is taken as the newest comment.
		return all.optJSONObject(0);
	}

	private static int commentCoupons() {
		JSONArray all = ask("api_user.php", "query_coupons_list", "page_number", "0").optJSONObject("data").optJSONArray("coupons_info_array");
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			// Counts only coupons named 评论优惠券 with status 1, adding one per match.
			n += "评论优惠券".equals(all.optJSONObject(i).optString("coupons_name")) && all.optJSONObject(i).optInt("status_id") == 1 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aCommentWithStarsTextAndAPhotoReachesTheServerAndGrantsTheCommentCoupon() {
		PublishCommentActivity comment = commentOnOrder4();
		View root = comment.getWindow().getDecorView();
		click(root, R.id.iv_profession4);
		click(root, R.id.iv_communicate5);
		click(root, R.id.iv_timekeeping3);
		click(root, R.id.ll_middle);
		type(root, R.id.et_publish_comment_content, "做得很仔细，就是来晚了一点");
		click(root, R.id.add_comment_image1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// 相册
		// Runs the work the dialog's click posted so that the album request is started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent album = shadowOf(comment).getNextStartedActivityForResult().intent;
		shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// peek is enough, because receiveResult below answers the crop intent.
		Intent crop = shadowOf(comment).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(comment).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		// Counting before publishing measures a gain of exactly one, not an absolute number.
		int before = commentCoupons();
		click(root, R.id.bt_publish_comment);
		waitForToast("获得评论优惠券");
		assertTrue(comment.isFinishing());

		JSONObject c = newestComment();
		// This comment is stored with status 2. The comment with no ratings picked below is stored
		// with status 1.
		assertEquals("2 做得很仔细，就是来晚了一点", c.optInt("comment_status_id") + " " + c.optString("content"));
		// The photo must have been uploaded, leaving a URL in picture1.
		assertTrue(c.optString("picture1").startsWith("http"));
		assertEquals(before + 1, commentCoupons());
	}

	@Test
	public void aCommentWithoutPhotosClosesItsLoadingDialog() {
		PublishCommentActivity comment = commentOnOrder4();
		View root = comment.getWindow().getDecorView();
		click(root, R.id.bt_publish_comment);
		// Empty text is refused before any request.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_publish_comment_content, "很好");
		click(root, R.id.bt_publish_comment);
		waitUntil(() -> ShadowToast.showedToast("评论成功"));	// the coupon's toast may come right after it
		// The latest dialog here is the loading dialog. It must be dismissed even though there is
		// no photo to upload.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(comment.isFinishing());
		assertEquals("1 很好", newestComment().optInt("comment_status_id") + " " + newestComment().optString("content"));
	}
}
