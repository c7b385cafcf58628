/*
 * Tests the artist screens by driving them as a user would. Each test reaches a screen through the
 * home grid, a directly built activity or an earlier screen, then waits for the rows the server
 * answers with. It then sorts, filters, pages, refreshes or taps, and checks the rows, the next
 * screen's title or extras and the favourites the server holds. Rows are read through the base
 * class's helpers, which build every data row afresh from the adapter, so checks follow the
 * adapter's data. Where a test makes a screen reload by pausing and resuming it, it keeps the
 * ActivityController rather than only the activity.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.norradex.beauty.entiy.Artist;
import com.norradex.beauty.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The artist lists, an artist's page, searching artists, favourites. */
public class BrowseArtistsTest extends BrowseTestBase {

	@Test
	public void browsingArtistsSortsFiltersAndLoadsMore() throws Exception {
		// Home entry 4 is the one that starts ChooseArtActivity, as the works tests check; its
		// intent is used here to start the screen.
		ChooseArtActivity screen = start(ChooseArtActivity.class, homeEntry(home(), 4));
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.xListView_art);
		// Waiting for the first page of four lets it arrive before the sort asks for another.
		waitCount(list, R.id.tv_artist_name, 4);
		click(root(screen), R.id.tv_level_sort);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲");
		// The next page is appended after the first four, giving eight rows in the same sort.
		loadMore(list);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲", "娜娜", "静静", "婷婷", "芳芳");
		// a row scrolled out while its avatar loads comes back for 芳芳, who has none: the earlier load is dropped
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Position 0 of the wrapped adapter is the first data row; building it starts that
		// artist's avatar load into its ImageView.
		View row = rows.getView(0, null, list);
		// Handing the same row back as the convert view for position 7, the eighth and last loaded
		// artist, rebinds it as a recycled row would be.
		rows.getView(7, row, list);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv_artist_image)));
		// Pulling down reloads from the first page, so the second page's four rows go.
		pullDown(list);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲");
		click(root(screen), R.id.ll_artist_type_left);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_art_kind), 2);		// 美容师
		// The kind filter keeps the level sort and leaves three artists.
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "娜娜", "雪儿");
		click(root(screen), R.id.tv_price_sort);
		// Sorting by price reorders the same three artists.
		waitShown(list, R.id.tv_artist_name, "雪儿", "敏敏美容", "娜娜");
		// The list shows the average price with two decimals, unlike the one-decimal figure on an
		// artist's page.
		assertEquals("￥128.00", shown(list, R.id.tv_average_price).get(0));
		// Positions on this list count its header, so position 2 is the second data row, the
		// artist checked on the next line.
		tapRow(list, 2);
		ChooseArtWorksActivity artist = next(screen, ChooseArtWorksActivity.class);
		assertEquals("敏敏美容", text(root(artist), R.id.tv_artname_title));
	}

	@Test
	public void theChoosingScreensArtistTabFiltersAndOpensAnArtist() throws Exception {
		home();
		// The choosing screen is built from a bare intent with no extras; its controller is kept
		// so the test can pause and resume it later.
		ActivityController<ChooseChooseActivity> controller = Robolectric.buildActivity(ChooseChooseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChooseChooseActivity.class)).setup();
		ChooseChooseActivity choose = controller.get();
		AdapterView<?> list = (AdapterView<?>) choose.findViewById(R.id.xListView_art);
		waitCount(list, R.id.tv_artist_name, 4);
		click(root(choose), R.id.tv_level_sort);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲");
		loadMore(list);
		// Only the count is checked after loading more, since the first page's order was checked
		// just above.
		waitCount(list, R.id.tv_artist_name, 8);
		pullDown(list);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲");
		click(root(choose), R.id.ll_artist_type_left);
		tapRow((AdapterView<?>) choose.findViewById(R.id.lv_art_kind), 3);		// 美体师
		// The body kind leaves two artists.
		waitShown(list, R.id.tv_artist_name, "悦悦美体", "婷婷");
		// back on the screen, which loads its first page again: a row shown until then still opens its artist
		controller.pause().resume();
		// Position 2 is the second data row after the header, the artist checked below.
		tapRow(list, 2);
		ChooseArtWorksActivity artist = next(choose, ChooseArtWorksActivity.class);
		assertEquals("婷婷", text(root(artist), R.id.tv_artname_title));
		// getIntExtra falls back to 0, so this check also proves the extra was put at all.
		assertEquals(2, artist.getIntent().getIntExtra("adapterType", 0));
	}

	/** 丽丽美甲's page, opened from the artist list sorted by level (4th row). */
	private ActivityController<ChooseArtWorksActivity> lili() {
		ChooseArtActivity screen = start(ChooseArtActivity.class, homeEntry(home(), 4));
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.xListView_art);
		// Sorting by level puts the wanted artist fourth, and position 4 on the next tap is that
		// row because the header takes position 0.
		click(root(screen), R.id.tv_level_sort);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "倩倩精油", "悦悦美体", "丽丽美甲");
		tapRow(list, 4);
		// Returns a controller, not just the activity, so callers can pause and resume the page.
		return open(screen, ChooseArtWorksActivity.class);
	}

	@Test
	public void anArtistsPageShowsProfileWorksReviewsScheduleAndTogglesTheFavourite() throws Exception {
		ActivityController<ChooseArtWorksActivity> controller = lili();
		ChooseArtWorksActivity page = controller.get();
		View r = root(page);
		// Price and scores come from the artist passed in the intent, as the null-score test shows
		// by editing that extra.
		assertEquals("均价：￥193.0", text(r, R.id.tv_average_price_art_works));
		assertEquals("专业：4.4分", text(r, R.id.tv_major_score));
		assertEquals("守时：3.8分", text(r, R.id.tv_time_keep_score));
		// Good and bad review counts; the reviews tab below lists four on its first page.
		assertEquals("3条", text(r, R.id.tv_good_comment));
		assertEquals("1条", text(r, R.id.tv_bad_comment));

		AdapterView<?> works = (AdapterView<?>) page.findViewById(R.id.gv_art);
		// The works grid loads four per page.
		waitShown(works, R.id.tv_works_name_item, "法式美甲", "纯色美甲", "手绘美甲", "足部美甲");
		pullUp((PullToRefreshView) page.findViewById(R.id.refreshView_art));
		// Pulling the refresh view up appends the second page of two works, six in all.
		waitShown(works, R.id.tv_works_name_item, "法式美甲", "纯色美甲", "手绘美甲", "足部美甲", "嫁接睫毛", "进口甲油");
		// back on the page, which loads its first page of works again: a works shown until then still opens
		controller.pause().resume();
		// Grid positions have no header, so 5 is the sixth works.
		tapRow(works, 5);
		WorksDetailActivity detail = next(page, WorksDetailActivity.class);
		assertEquals("进口甲油", text(root(detail), R.id.tv_works_detail_name));
		// A works opened from its own artist's page hides the artist section of the detail.
		assertEquals(View.GONE, root(detail).findViewById(R.id.ll_works_detail_art).getVisibility());

		// Opening the description row shows the text and makes the two extra views visible.
		click(r, R.id.rl_person_describe);
		assertEquals("从事美甲八年，擅长法式和手绘，上门准时细致。", text(r, R.id.tv_art_person_describetion));
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_art_iv2).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_art_tv3).getVisibility());

		click(r, R.id.ll_appraise);
		AdapterView<?> reviews = (AdapterView<?>) page.findViewById(R.id.xlv_appraise);
		waitShown(reviews, R.id.tv_visitor_appraise_content, "手绘图案很漂亮，专业！", "迟到了半小时。", "很满意，下次还找她。", "还可以，稍微晚到了一点。");
		// Each review's type label, in the order the server returned them.
		assertEquals("[好评, 差评, 好评, 中评]", shown(reviews, R.id.tv_appraise_type).toString());
		// The second page holds one review; pulling down then returns to the first four.
		loadMore(reviews);
		waitCount(reviews, R.id.tv_visitor_appraise_content, 5);
		assertEquals("颜色很正，做得很仔细。", shown(reviews, R.id.tv_visitor_appraise_content).get(4));
		pullDown(reviews);
		waitCount(reviews, R.id.tv_visitor_appraise_content, 4);

		click(r, R.id.tv_timetable);
		// The schedule popup fills its day buttons after asking the server, so the test waits on
		// one label before reading the rest.
		View pop = popup();
		waitUntil(() -> "明天（忙）".equals(text(pop, R.id.bt_tomorrow)));
		// The fourth button is labelled with the month and day three days ahead; Calendar.MONTH
		// counts from 0, hence the + 1.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals("今天（闲）", text(pop, R.id.bt_today));
		assertEquals("后天（闲）", text(pop, R.id.bt_after_tomorrow));
		assertEquals((last.get(Calendar.MONTH) + 1) + "." + last.get(Calendar.DAY_OF_MONTH) + "（闲）", text(pop, R.id.bt_big_tomorrow));
		click(pop, R.id.bt_tomorrow);
		// Choosing tomorrow fills the hour grid with twelve slots, the first six booked and the
		// last six free.
		AdapterView<?> hours = (AdapterView<?>) pop.findViewById(R.id.gv_time_table);
		assertEquals("[被预约, 被预约, 被预约, 被预约, 被预约, 被预约, 可预约, 可预约, 可预约, 可预约, 可预约, 可预约]",
				shown(hours, R.id.tv_time_state).toString());

		// The artist starts as a favourite; each tap toggles it on the server, whose favourite
		// list then holds user id 2 only while it is set.
		assertEquals(R.drawable.collect_love_red, imageOf(r, R.id.iv_collect_art_art));
		click(r, R.id.fl_collect_art_art);
		waitForToast("取消收藏成功");
		assertEquals(R.drawable.collect_love_grey, imageOf(r, R.id.iv_collect_art_art));
		assertEquals("[]", favourites("user_info_array", "user_id").toString());
		click(r, R.id.fl_collect_art_art);
		waitForToast("收藏成功");
		assertEquals("[2]", favourites("user_info_array", "user_id").toString());
	}

	@Test
	public void searchingArtistsShowsTheArtistsFound() throws Exception {
		ChooseArtActivity screen = start(ChooseArtActivity.class, homeEntry(home(), 4));
		// The search icon opens a popup whose keyword starts SearchArtistActivity, and the result
		// screen echoes the keyword.
		click(root(screen), R.id.fl_search_art);
		View pop = popup();
		type(pop, R.id.et_search_key, "美容");
		click(pop, R.id.iv_search_key);
		ActivityController<SearchArtistActivity> results = open(screen, SearchArtistActivity.class);
		SearchArtistActivity search = results.get();
		assertEquals("美容", text(root(search), R.id.tv_search_art_key));
		AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.xListView_art_search);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "娜娜", "雪儿");
		// One matched artist is renamed on the server through that artist's own login; the
		// pull-down below must fetch the new name, so refreshing asks the server again.
		post("api_user.php", "action_user_modify_info", token("13900000007", PASSWORD), "name", "娜娜美容");
		pullDown(list);
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "娜娜美容", "雪儿");
		// Position 3 is the third data row after the header.
		tapRow(list, 3);
		assertEquals("雪儿", ((Artist) next(search, ChooseArtWorksActivity.class).getIntent().getSerializableExtra("artist")).getArtistNickName());

		// back on the results, which load again: the list is told that its rows went
		results.pause().resume();
		// AdapterView.getCount returns the count it last took from the adapter, so the two agree
		// only once the adapter has notified the list.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitShown(list, R.id.tv_artist_name, "敏敏美容", "娜娜美容", "雪儿");
		// the server can't be reached: the user is told and the loading dialog closes
		withTheServerUnreachable(() -> results.pause().resume());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anArtistWhosePriceAndScoresCameBackAsNullShowsZeros() {
		ChooseArtActivity screen = start(ChooseArtActivity.class, homeEntry(home(), 4));
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.xListView_art);
		waitCount(list, R.id.tv_artist_name, 4);
		// Position 1 is the first data row; the intent the list started is taken here before any
		// screen opens it, so its artist can be edited.
		tapRow(list, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		Artist artist = (Artist) intent.getSerializableExtra("artist");
		// The text null in each of these fields must show as zero on the page.
		artist.setAveragePrice("null");
		artist.setProfessionalScore("null");
		artist.setCommunicationScore("null");
		artist.setPunctualityScore("null");
		intent.putExtra("artist", artist);
		// The edited intent starts the page directly.
		View r = root(start(ChooseArtWorksActivity.class, intent));
		assertEquals("均价：￥0.0", text(r, R.id.tv_average_price_art_works));
		assertEquals("专业：0.0分", text(r, R.id.tv_major_score));
		assertEquals("沟通：0.0分", text(r, R.id.tv_communicate_score));
		assertEquals("守时：0.0分", text(r, R.id.tv_time_keep_score));
	}

	@Test
	public void favouritesShowTheArtistsAndWorksAddedEachOpeningItsDetail() throws Exception {
		MainActivity main = home();
		// The my tab holds the collection entry, which starts CollectActivity.
		click(root(main), R.id.ll_my);
		click(root(main), R.id.ll_collection);
		ActivityController<CollectActivity> opened = open(main, CollectActivity.class);
		CollectActivity collect = opened.get();
		AdapterView<?> artists = (AdapterView<?>) collect.findViewById(R.id.xListView_art_collect);
		waitShown(artists, R.id.tv_artist_name, "丽丽美甲");
		// Another artist, id 6, is added as a favourite on the server behind the screen's back, so
		// only the pull-down shows it.
		ask("api_user.php", "action_user_add_favourite", "user_artificer_id", "6");
		pullDown(artists);
		waitShown(artists, R.id.tv_artist_name, "丽丽美甲", "敏敏美容");
		// Position 1 is the first data row; an artist opened from the favourites shows the red,
		// favourited heart.
		tapRow(artists, 1);
		ChooseArtWorksActivity artist = next(collect, ChooseArtWorksActivity.class);
		assertEquals(R.drawable.collect_love_red, imageOf(root(artist), R.id.iv_collect_art_art));

		// The right tab switches to the favourite works.
		click(root(collect), R.id.rl_choose_right);
		AdapterView<?> works = (AdapterView<?>) collect.findViewById(R.id.gv_collect_works);
		waitShown(works, R.id.tv_works_name_item, "法式美甲", "深层清洁");
		// The grid has no header, so position 1 is the second works.
		tapRow(works, 1);
		WorksDetailActivity detail = next(collect, WorksDetailActivity.class);
		// The favourites screen is paused and stopped as it would be under the detail, so the
		// restart below runs the path of coming back.
		opened.pause().stop();
		assertEquals("深层清洁", text(root(detail), R.id.tv_works_detail_name));
		assertEquals(R.drawable.collect_yellow, imageOf(root(detail), R.id.iv_works_detail_collect));
		// Unfavouriting on the detail leaves one favourite works on the server.
		click(root(detail), R.id.fl_works_detail_collect);
		waitForToast("取消收藏成功");
		detail.finish();
		// back on the favourites: the grid reloads, its rows joining the shown list on the main thread
		pageComesThroughTheMainThread(works, () -> opened.restart().resume(), () -> true);
		waitShown(works, R.id.tv_works_name_item, "法式美甲");

		// A fresh favourites screen opened from home reads the same one works, so the change lives
		// on the server and not only in the first screen's grid.
		click(root(main), R.id.ll_collection);
		CollectActivity again = next(main, CollectActivity.class);
		click(root(again), R.id.rl_choose_right);
		waitShown((AdapterView<?>) again.findViewById(R.id.gv_collect_works), R.id.tv_works_name_item, "法式美甲");

		// a reload that fails (the session ended) leaves the grid and its rows as they were
		ask("api_user.php", "action_user_logout");
		// The same reload, now refused because the session has ended.
		pageComesThroughTheMainThread(works, () -> opened.pause().resume(), () -> true);
		// Running the main looper dry lets any posted update land before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[法式美甲]", shown(works, R.id.tv_works_name_item).toString());
	}
}
