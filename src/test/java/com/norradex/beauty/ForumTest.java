/*
 * Drives the forum end to end: logging in, opening the topic list from the home grid, paging
 * topics and replies, posting replies and topics (some with photos picked from the gallery and
 * cropped), rejecting empty input, reporting a lost network, and letting a closed topic be
 * collected. The static helpers find each list by id, count its data rows apart from header and
 * footer rows, and render rows through the adapter so assertions read bound data. Every test
 * starts from forum(), which waits until the first page of four topics is in. Screens are moved by
 * hand: once a child screen finishes, back() pauses and resumes the screen below, and that resume
 * is what makes it reload. Any assertion that depends on a server answer is preceded by waitUntil
 * or waitForToast.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum, reached from the home tab's forum entry. */
public class ForumTest extends AppTestBase {

	/** Logs in as the customer and opens a home entry (by its place in the grid). */
	static <T extends Activity> ActivityController<T> fromHome(int entry, Class<T> screen) {
		// Clicking the grid with position and id both set to entry selects that entry, and
		// open(...) turns the screen the click started into a controller the test can drive.
		MainActivity main = home();
		((GridView) main.findViewById(R.id.gv)).performItemClick(null, entry, entry);
		return open(main, screen);
	}

	/** The screen on top has finished: the one below shows again. */
	static void back(Activity top, ActivityController<?> below) {
		// The lower screen is resumed only after the top one has asked to finish, so its onResume
		// runs as it would on a device when the child closes.
		waitUntil(top::isFinishing);
		below.pause().resume();
	}

	/** The data rows a list shows now (without its header and footer rows). */
	static int rows(ListView list) {
		// The adapter's count includes header and footer views, so both are subtracted: a count of
		// 6 with one header and one footer gives 4. A list with no adapter yet counts as 0, so a
		// wait can start before the first page arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of a view in a row of the list (position counts the header rows), as drawn. */
	static String rowText(ListView list, int position, int id) {
		// Passing null as the view to reuse makes the adapter build and bind a fresh row, so the
		// text reflects the adapter's current data even for rows that are off screen.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, id);
	}

	private static ListView topics(BBSActivity bbs) {
		return (ListView) bbs.findViewById(R.id.lv_bbs);
	}

	private static ListView replies(BBSTopicActivity topic) {
		return (ListView) topic.findViewById(R.id.xListView_topic_reply);
	}

	private static ActivityController<BBSActivity> forum() {
		// Grid position 6 is the one that starts BBSActivity, and waiting for four rows ensures
		// the first page has arrived before any test acts on the list.
		ActivityController<BBSActivity> c = fromHome(6, BBSActivity.class);
		final BBSActivity bbs = c.get();
		waitUntil(() -> rows(topics(bbs)) == 4);
		return c;
	}

	/** Opens the topic in that row (0 the first) of the forum's list. */
	private static ActivityController<BBSTopicActivity> open(BBSActivity bbs, int row) {
		// The position is row + 1 because the header row occupies position 0, while the id
		// argument is the data row itself: row 5 is clicked at position 6.
		topics(bbs).performItemClick(null, row + 1, row);
		return open(bbs, BBSTopicActivity.class);
	}

	private static int imageOf(View row, int id) {
		// Reads the resource id the drawable was created from via its Robolectric shadow, so the
		// placeholder resource can be compared by id with whatever the row shows.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A row drawn for a user with an avatar until it shows, then reused for a user without one: it shows the placeholder. */
	private static void assertAvatarGoes(ListView list, int withAvatar, int without, int id, int placeholder) {
		// The row is built fresh for the user with an avatar, and the test waits until its image
		// is no longer the placeholder, meaning the avatar has loaded.
		final View row = list.getAdapter().getView(withAvatar, null, list);
		waitUntil(() -> imageOf(row, id) != placeholder);
		// Handing that same row back as convertView for a user without an avatar checks that the
		// adapter resets the image instead of leaving the previous user's picture in place.
		assertEquals("the avatar of the row's last user is gone", placeholder,
				imageOf(list.getAdapter().getView(without, row, list), id));
	}

	@Test
	public void topicListPagesAndATopicShowsWithItsReplies() throws Exception {
		final BBSActivity bbs = forum().get();
		ListView list = topics(bbs);
		assertEquals("求推荐上门美容的技师", rowText(list, 1, R.id.tv_topic_title));	// newest first
		assertEquals("1", rowText(list, 1, R.id.tv_topic_reply_count));
		// a row that showed 小红's avatar, reused for 小美's topic (she has none), shows no one's avatar
		assertAvatarGoes(list, 2, 1, R.id.iv_bbs_user_image, R.drawable.user_photo_bg);
		// The second page adds two topics to the four already shown, for 6 rows.
		loadMore(list);
		waitUntil(() -> rows(topics(bbs)) == 6);
		// Row 6 is the last data row, the oldest topic of the two pages.
		assertEquals("大家平时怎么护理指甲？", rowText(list, 6, R.id.tv_topic_title));
		// A pull-down reloads only the first page, so the count falls back to 4; loading more
		// again shows paging starts over at page two.
		pullDown(list);
		waitUntil(() -> rows(topics(bbs)) == 4);
		loadMore(list);
		waitUntil(() -> rows(topics(bbs)) == 6);

		// Index 5 opens position 6, the same topic whose title was checked above.
		final BBSTopicActivity topic = open(bbs, 5).get();
		View root = topic.getWindow().getDecorView();
		assertEquals("大家平时怎么护理指甲？", text(root, R.id.tv_bbstopic_content_title));
		assertEquals("小美", text(root, R.id.tv_topic_content_user_name));
		assertEquals(View.VISIBLE, root.findViewById(R.id.iv_topic_content_works_image1).getVisibility());
		// The first page of this topic's replies is four rows; the next page adds a single one,
		// for 5.
		waitUntil(() -> rows(replies(topic)) == 4);
		assertEquals("平时多涂护甲油，少用洗洁精。", rowText(replies(topic), 1, R.id.tv_topic_reply_describe));
		// the first floor's row (丽丽美甲, with an avatar) reused for the fourth (小美, none) shows the placeholder
		assertAvatarGoes(replies(topic), 1, 4, R.id.iv_topic_reply_user_photo, R.drawable.photo11111);
		loadMore(replies(topic));
		waitUntil(() -> rows(replies(topic)) == 5);
		assertEquals("维生素E也有帮助。", rowText(replies(topic), 5, R.id.tv_topic_reply_describe));
		// As with topics, a pull-down returns the replies to their first page.
		pullDown(replies(topic));
		waitUntil(() -> rows(replies(topic)) == 4);
	}

	@Test
	public void aReplyShowsUnderTheTopicAndInTheList() {
		ActivityController<BBSActivity> forum = forum();
		// Index 2 is the third topic, which has no replies yet, so the topic screen raises its
		// empty-replies toast.
		ActivityController<BBSTopicActivity> topic = open(forum.get(), 2);
		assertEquals("第一次做精油开背的体验", text(topic.get().getWindow().getDecorView(), R.id.tv_bbstopic_content_title));
		waitForToast("还没有人回复");

		click(topic.get().getWindow().getDecorView(), R.id.tv_reply);
		BBSTopicReplyActivity reply = next(topic.get(), BBSTopicReplyActivity.class);
		// The spaces around the text are typed on purpose: the reply row below shows the text
		// without them.
		type(reply.getWindow().getDecorView(), R.id.et_reply_content, "  我也想试试  ");
		click(reply.getWindow().getDecorView(), R.id.tv_sure_reply);
		waitForToast("回复成功");
		back(reply, topic);
		final ListView replies = replies(topic.get());
		waitUntil(() -> rows(replies) == 1);
		assertEquals("我也想试试", rowText(replies, 1, R.id.tv_topic_reply_describe));
		assertEquals("小美", rowText(replies, 1, R.id.tv_topic_reply_user_name));

		// Closing the topic resumes the forum, which reloads its first page; the opened topic sits
		// at position 3 (index 2 plus the header), and its reply count now reads 1.
		topic.get().finish();
		back(topic.get(), forum);
		final ListView list = topics(forum.get());
		waitUntil(() -> rows(list) == 4 && "1".equals(rowText(list, 3, R.id.tv_topic_reply_count)));
	}

	/** Picks a photo for a picture slot the way the screen asks: the gallery, then the 1:1 crop. */
	private static void pickPhoto(BBSTopicPublishActivity publish, int slot) {
		click(publish.getWindow().getDecorView(), slot);
		// The chooser dialog appears on the slot click; its negative button is the album choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();	// 相册
		// Idling lets the button's handler run and start the gallery intent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(publish).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The content URI is built from the slot id, so each slot gets a distinct picture address.
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + slot)));
		// Only after the gallery result comes back does the screen start the crop intent.
		Intent crop = shadowOf(publish).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xffb891c6);
		// The crop result carries the 300 by 300 bitmap in the "data" extra, as the screen expects
		// a square 1:1 crop to arrive.
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	private static ActivityController<BBSTopicPublishActivity> publish(BBSActivity bbs, String title, String content) {
		// Fills the title and content but does not submit, so callers can add photos or test
		// validation first.
		click(bbs.getWindow().getDecorView(), R.id.tv_publish);
		ActivityController<BBSTopicPublishActivity> c = open(bbs, BBSTopicPublishActivity.class);
		type(c.get().getWindow().getDecorView(), R.id.et_topic_title, title);
		type(c.get().getWindow().getDecorView(), R.id.et_topic_content, content);
		return c;
	}

	@Test
	public void newTopicsWithAndWithoutPhotosShowAtTheTopOfTheList() {
		ActivityController<BBSActivity> forum = forum();
		final ListView list = topics(forum.get());
		BBSTopicPublishActivity plain = publish(forum.get(), "美甲能保持多久", "一般两到三周。").get();
		// Clearing earlier toasts ensures the wait below matches only the toast raised by this
		// publish.
		ShadowToast.reset();
		click(plain.getWindow().getDecorView(), R.id.tv_topic_sure_publish);
		waitForToast("发布成功");
		back(plain, forum);
		// The list stays at 4 rows because the reload shows only the first page, with the new
		// topic on top.
		waitUntil(() -> rows(list) == 4 && "美甲能保持多久".equals(rowText(list, 1, R.id.tv_topic_title)));
		assertEquals("一般两到三周。", rowText(list, 1, R.id.tv_topic_content));
		assertEquals("0", rowText(list, 1, R.id.tv_topic_reply_count));

		BBSTopicPublishActivity photos = publish(forum.get(), "新做的指甲", "大家看看怎么样").get();
		pickPhoto(photos, R.id.iv_add_topic_pic1);
		pickPhoto(photos, R.id.iv_add_topic_pic2);
		// Without this reset, the first publish's success toast would satisfy the second wait at
		// once.
		ShadowToast.reset();
		click(photos.getWindow().getDecorView(), R.id.tv_topic_sure_publish);
		waitForToast("发布成功");
		back(photos, forum);
		waitUntil(() -> rows(list) == 4 && "新做的指甲".equals(rowText(list, 1, R.id.tv_topic_title)));

		// the server holds both pictures: the topic shows them
		View root = open(forum.get(), 0).get().getWindow().getDecorView();
		assertEquals("大家看看怎么样", text(root, R.id.tv_topic_content_describe));
		assertEquals(View.VISIBLE, root.findViewById(R.id.iv_topic_content_works_image1).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.iv_topic_content_works_image2).getVisibility());
		// Only two slots were filled, so the third picture view stays gone.
		assertEquals(View.GONE, root.findViewById(R.id.iv_topic_content_works_image3).getVisibility());
	}

	@Test
	public void aTopicNeedsATitleAndContent() {
		ActivityController<BBSActivity> forum = forum();
		BBSTopicPublishActivity publish = publish(forum.get(), "", "内容").get();
		// The title is checked first; once it is filled, the empty content is refused next, and
		// the screen stays open after both.
		click(publish.getWindow().getDecorView(), R.id.tv_topic_sure_publish);
		waitForToast("话题标题不能为空");
		type(publish.getWindow().getDecorView(), R.id.et_topic_title, "标题");
		type(publish.getWindow().getDecorView(), R.id.et_topic_content, "");
		click(publish.getWindow().getDecorView(), R.id.tv_topic_sure_publish);
		waitForToast("话题内容不能为空");
		assertFalse(publish.isFinishing());
	}

	@Test
	public void theTopicListSaysWhenThereIsNoMore() throws Exception {
		final ListView list = topics(forum().get());
		loadMore(list);
		// Two pages bring the list to 6 rows; the third load finds nothing, raises its toast and
		// leaves the count at 6.
		waitUntil(() -> rows(list) == 6);
		loadMore(list);
		waitForToast("没有更多啦");
		assertEquals(6, rows(list));
	}

	@Test
	public void aBlankReplyShowsTheServersMessage() {
		ActivityController<BBSTopicActivity> topic = open(forum().get(), 0);
		click(topic.get().getWindow().getDecorView(), R.id.tv_reply);
		BBSTopicReplyActivity reply = next(topic.get(), BBSTopicReplyActivity.class);
		// A reply made only of spaces is refused, and the reply screen stays open.
		type(reply.getWindow().getDecorView(), R.id.et_reply_content, "   ");
		click(reply.getWindow().getDecorView(), R.id.tv_sure_reply);
		waitForToast("回复不能为空");
		assertFalse(reply.isFinishing());
	}

	/** The frame the loading dialog shows now. */
	private static int frame(AlertDialog loading) {
		// Comparing two reads of this id shows whether the progress animation has moved on between
		// them.
		return shadowOf(((ImageView) loading.findViewById(R.id.iv_progress)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLoadingClosedWithTheBackKeyStopsTurningOnceThePageIsIn() {
		// fromHome is used instead of forum() so the loading dialog is still showing when the test
		// starts.
		ActivityController<BBSActivity> forum = fromHome(6, BBSActivity.class);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		// A back key down followed by up closes the dialog, just as a user's press would.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(loading.isShowing());
		waitUntil(() -> rows(topics(forum.get())) == 4);
		// Idling 600 ms lets the screen run its own delayed close of the loading dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));	// the screen closes its loading
		int shown = frame(loading);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Over another 300 ms, the frame of the closed dialog must not change.
		assertEquals("the closed loading still turns", shown, frame(loading));
	}

	/** The screen has said it has no network and closed its loading; its list knows the rows it cleared are gone. */
	private static void saysNoNetwork(ListView list) {
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// ListView keeps its own item count, updated only when the adapter notifies it; equal
		// counts mean the cleared rows were announced to the list.
		assertEquals("the list knows its rows are gone", list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void withNoNetworkATopicAndTheForumSaySoAndCloseTheirLoading() {
		ActivityController<BBSActivity> forum = forum();
		ActivityController<BBSTopicActivity> topic = open(forum.get(), 0);
		// The first topic has exactly one reply, so one row means its replies have loaded.
		waitUntil(() -> rows(replies(topic.get())) == 1);
		ConnectivityManager cm = (ConnectivityManager) forum.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection from this point on.
		shadowOf(cm).setActiveNetworkInfo(null);

		click(topic.get().getWindow().getDecorView(), R.id.tv_reply);
		BBSTopicReplyActivity reply = next(topic.get(), BBSTopicReplyActivity.class);
		// Only toasts raised while offline can be the latest one checked in saysNoNetwork.
		ShadowToast.reset();
		reply.finish();
		back(reply, topic);	// shown again: the topic asks for its replies anew
		saysNoNetwork(replies(topic.get()));

		ShadowToast.reset();
		topic.get().finish();
		back(topic.get(), forum);	// and the forum for its first page
		saysNoNetwork(topics(forum.get()));
	}

	/** Opens the first topic, lets its replies load and closes it; only a weak hold on it is kept. */
	private static WeakReference<BBSTopicActivity> openAndClose(ActivityController<BBSActivity> forum) {
		ActivityController<BBSTopicActivity> topic = open(forum.get(), 0);
		waitUntil(() -> rows(replies(topic.get())) == 1);
		topic.get().finish();
		// Idling lets the loading's delayed close run before the screen is destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));	// its loading has closed
		topic.pause().stop().destroy();
		// The controller goes out of scope on return, so the weak reference is the only hold this
		// test keeps on the screen.
		return new WeakReference<BBSTopicActivity>(topic.get());
	}

	@Test
	public void aClosedTopicIsNotKeptInMemory() {
		ActivityController<BBSActivity> forum = forum();
		WeakReference<BBSTopicActivity> closed = openAndClose(forum);
		forum.pause().resume();
		// Waiting for the reloaded page lets the forum's pending work finish before the collection
		// checks begin.
		waitUntil(() -> rows(topics(forum.get())) == 4);
		ShadowDialog.reset();	// the host's own record of shown dialogs holds their screens; a device keeps none
		// Up to 20 rounds of garbage collection with 50 ms of looper time each, at most one second
		// in all, stopping as soon as the reference clears.
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertNull("the closed topic is still held", closed.get());
	}
}
