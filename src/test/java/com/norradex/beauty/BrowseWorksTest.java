/*
 * Tests the works screens: which screen each home entry starts and with what, and browsing works
 * by kind, sort and price with paging. It also covers a works' detail with its artist, favourite
 * and booking, the choosing screen's works tab including an unreachable server, and searching
 * works across pages. Expected rows are fixed lists except the sales order, which bySales derives
 * from the server's own answer. Next pages are pulled through nextPageComesThroughTheMainThread,
 * which requires their rows to reach the grid on the main thread.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norradex.beauty.entiy.DownOrder;
import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The home entries, the works lists, a works' detail, searching works. */
public class BrowseWorksTest extends BrowseTestBase {

	@Test
	public void homeEntriesOpenTheirScreensWithTheExtrasTheyRead() {
		MainActivity main = home();
		String[] kinds = { "美容作品", "美甲作品", "全部作品" };
		String[] firstWorks = { "深层清洁", "纯色美甲", "纯色美甲" };
		// Entries 0 to 2 all start ChooseWorksActivity, each setting its kind label and the first
		// works shown.
		for (int entry = 0; entry < 3; entry++) {
			Intent intent = homeEntry(main, entry);
			assertEquals(ChooseWorksActivity.class.getName(), intent.getComponent().getClassName());
			ChooseWorksActivity works = start(ChooseWorksActivity.class, intent);
			assertEquals(kinds[entry], text(root(works), R.id.tv_works_kind));
			waitCount((AdapterView<?>) works.findViewById(R.id.gv_works), R.id.tv_works_name_item, 4);
			assertEquals(firstWorks[entry], shown((AdapterView<?>) works.findViewById(R.id.gv_works), R.id.tv_works_name_item).get(0));
		}
		// Entry 3 starts the booking screen with position as the string 2, not an int.
		Intent booking = homeEntry(main, 3);
		assertEquals(OrderAskActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("2", booking.getStringExtra("position"));
		Class<?>[] others = { ChooseArtActivity.class, SalonActivity.class, BBSActivity.class, LeatherCareActivity.class };
		// Entries 4 to 7 start the other screens, in this order.
		for (int i = 0; i < others.length; i++) {
			assertEquals(others[i].getName(), homeEntry(main, 4 + i).getComponent().getClassName());
		}
	}

	@Test
	public void browsingWorksFiltersSortsAndLoadsMore() throws Exception {
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<ChooseWorksActivity> controller = Robolectric.buildActivity(ChooseWorksActivity.class, homeEntry(home(), 0)).setup();	// 美容作品
		ChooseWorksActivity screen = controller.get();
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_works);
		waitShown(grid, R.id.tv_works_name_item, "深层清洁", "补水养颜", "美白护理", "进口护肤");
		nextPageComesThroughTheMainThread(grid, (PullToRefreshView) screen.findViewById(R.id.refreshView_works));
		// The first page of four gains one works from the next page.
		waitShown(grid, R.id.tv_works_name_item, "深层清洁", "补水养颜", "美白护理", "进口护肤", "睫毛护理");

		click(root(screen), R.id.ll_works_kind);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_work_kind), 1);			// 美甲作品
		waitShown(grid, R.id.tv_works_name_item, "纯色美甲", "法式美甲", "法式渐变", "手绘美甲");
		click(root(screen), R.id.ll_default_kind);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_default_kind), 2);		// 时间排序
		// Sorting by time changes both the order and the first four works.
		waitShown(grid, R.id.tv_works_name_item, "美甲套餐", "进口甲油", "嫁接睫毛", "手部护理");
		click(root(screen), R.id.ll_default_kind);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_default_kind), 1);		// 销量排序
		// The expected order comes from the server's data for works_type_id 1, sorted by sales
		// here, so the test follows the served counts.
		waitShown(grid, R.id.tv_works_name_item, bySales("1").subList(0, 4).toArray(new String[0]));
		click(root(screen), R.id.ll_price_area);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_price_kind), 2);			// 150-299
		// Price row 2 keeps works from 150 to 299 and writes that range into the price label.
		waitShown(grid, R.id.tv_works_name_item, "手绘美甲", "光疗美甲", "足部美甲", "嫁接睫毛");
		assertEquals("150-299", text(root(screen), R.id.tv_price_area));

		// back on the screen, which loads its first page again: a row shown until then still opens its works
		controller.pause().resume();
		// Grid positions have no header, so 1 is the second works of the list shown before the
		// reload.
		tapRow(grid, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WorksDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("光疗美甲", ((Works) detail.getSerializableExtra("Works")).getWorksName());
	}

	@Test
	public void worksDetailShowsItsArtistTogglesTheFavouriteAndGoesOnToBooking() throws Exception {
		ChooseWorksActivity list = start(ChooseWorksActivity.class, homeEntry(home(), 1));	// 美甲作品
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gv_works);
		waitShown(grid, R.id.tv_works_name_item, "纯色美甲", "法式美甲", "法式渐变", "手绘美甲");
		tapRow(grid, 0);
		WorksDetailActivity detail = next(list, WorksDetailActivity.class);
		View r = root(detail);
		assertEquals("纯色美甲", text(r, R.id.tv_works_detail_name));
		// Prices carry the yuan suffix, and the duration reads in minutes.
		assertEquals("88元", text(r, R.id.tv_works_detail_now_price));
		assertEquals("128元", text(r, R.id.tv_works_detail_store_price));
		assertEquals("耗时：45分钟", text(r, R.id.tv_works_cost_time));
		// The artist is loaded after the detail opens, so its name is waited for; the scores match
		// that artist's own page.
		waitUntil(() -> "丽丽美甲".equals(text(r, R.id.works_detail_art_name)));
		assertEquals("专业：4.4 沟通：4.0 守时：3.8", text(r, R.id.tv_art_score));

		assertEquals(R.drawable.collect_grey, imageOf(r, R.id.iv_works_detail_collect));
		click(r, R.id.fl_works_detail_collect);
		waitForToast("收藏成功");
		assertEquals(R.drawable.collect_yellow, imageOf(r, R.id.iv_works_detail_collect));
		// Works 2 joins the two favourites already held, so the list goes from [1, 11] to [1, 11,
		// 2] and back.
		assertEquals("[1, 11, 2]", favourites("works_info_array", "works_id").toString());
		click(r, R.id.fl_works_detail_collect);
		waitForToast("取消收藏成功");
		assertEquals("[1, 11]", favourites("works_info_array", "works_id").toString());

		// Choosing the works stores it in the order from DownOrder.getDownOrder() and starts
		// OrderAskActivity.
		clickText(r, "选择此作品");
		assertEquals("2", DownOrder.getDownOrder().getWorks().getWorksId());
		assertEquals(OrderAskActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The artist's image opens that artist's page.
		click(r, R.id.works_detail_art_image);
		ChooseArtWorksActivity artist = next(detail, ChooseArtWorksActivity.class);
		assertEquals("丽丽美甲", text(root(artist), R.id.tv_artname_title));
	}

	@Test
	public void theChoosingScreensWorksTabFiltersAndOpensAWorks() throws Exception {
		home();
		// Started without extras, the works tab shows a first page of four.
		ChooseChooseActivity choose = start(ChooseChooseActivity.class);
		AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gv_works);
		waitShown(grid, R.id.tv_works_name_item, "纯色美甲", "精油开背", "深层清洁", "法式美甲");
		// the tab loads the list again: wait for that answer, lest it land after the kind's
		final int[] changes = { 0 };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		click(root(choose), R.id.rl_choose_works1);
		// At least one change means the reload the tab started has landed.
		waitUntil(() -> changes[0] > 0);
		settle();
		nextPageComesThroughTheMainThread(grid, (PullToRefreshView) choose.findViewById(R.id.refreshView_works));
		// The next page brings the grid to eight.
		waitCount(grid, R.id.tv_works_name_item, 8);
		click(root(choose), R.id.ll_works_kind);
		tapRow((AdapterView<?>) choose.findViewById(R.id.lv_work_kind), 3);			// 美体作品
		waitShown(grid, R.id.tv_works_name_item, "纤体塑形", "肩颈放松", "全身护理");
		click(root(choose), R.id.ll_price_area);
		tapRow((AdapterView<?>) choose.findViewById(R.id.lv_price_kind), 5);			// 900以上
		// Over 900 leaves a single works of the body kind.
		waitShown(grid, R.id.tv_works_name_item, "全身护理");
		// the server can't be reached: the user is told, the loading dialog closes, the grid keeps its works
		withTheServerUnreachable(() -> {
			click(root(choose), R.id.ll_price_area);
			tapRow((AdapterView<?>) choose.findViewById(R.id.lv_price_kind), 0);			// 全部价格
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitShown(grid, R.id.tv_works_name_item, "全身护理");
		tapRow(grid, 0);
		WorksDetailActivity detail = next(choose, WorksDetailActivity.class);
		// That works costs 980, inside the last range.
		assertEquals("980元", text(root(detail), R.id.tv_works_detail_now_price));
	}

	/** Pulls the grid up for its next page; the page's works must reach the grid through the main thread. */
	private static void nextPageComesThroughTheMainThread(AdapterView<?> grid, PullToRefreshView view) throws Exception {
		TextView footer = (TextView) view.findViewById(R.id.pull_to_load_text);
		pageComesThroughTheMainThread(grid, () -> pullUp(view),
				() -> "上拉加载更多".equals(footer.getText().toString()));	// the screen has asked for the page
	}

	/** A kind's works by the sales counts the server serves (read from its newest-first order), most sold first. */
	private static List<String> bySales(String kind) throws Exception {
		List<JSONObject> works = new ArrayList<JSONObject>();
		// pages starts at 1 and is replaced by each answer's page_count, so the loop walks every
		// page; with a page_count of 3 it asks for pages 1, 2 and 3.
		for (int page = 1, pages = 1; page <= pages; page++) {
			// Every page is fetched with the same kind, price_type and sort_type, and only
			// page_number changes.
			JSONObject data = ask("api_artificer.php", "query_works_list", "page_number", "" + page, "price_type", "0",
					"sort_type", "1", "works_type_id", kind).getJSONObject("data");
			pages = data.getInt("page_count");
			JSONArray rows = data.getJSONArray("works_info_array");
			for (int i = 0; i < rows.length(); i++) {
				works.add(rows.getJSONObject(i));
			}
		}
		// List.sort is stable, so works with equal sales keep the order the server gave; a missing
		// sales_count counts as 0.
		works.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("sales_count")).reversed());
		List<String> names = new ArrayList<String>();
		for (JSONObject w : works) {
			names.add(w.optString("name"));
		}
		return names;
	}

	@Test
	public void searchingWorksShowsTheWorksFoundPageByPage() {
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, homeEntry(home(), 2));
		click(root(screen), R.id.iv_search);
		View pop = popup();
		type(pop, R.id.et_search_key, "护理");
		click(pop, R.id.iv_search_key);
		// peek leaves the intent for open to start, and it shows the works search puts search_type
		// 1.
		Intent intent = shadowOf(screen).peekNextStartedActivity();
		assertEquals("1", intent.getStringExtra("search_type"));
		ActivityController<SearchWorksActivity> results = open(screen, SearchWorksActivity.class);
		SearchWorksActivity search = results.get();
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gv_search_works);
		waitShown(grid, R.id.tv_works_name_item, "足部美甲", "进口甲油", "手部护理", "进口护肤");
		// a favourite set on the detail shows when the same result is opened again
		tapRow(grid, 0);
		click(root(next(search, WorksDetailActivity.class)), R.id.fl_works_detail_collect);
		waitForToast("收藏成功");
		results.pause().resume();
		waitShown(grid, R.id.tv_works_name_item, "足部美甲", "进口甲油", "手部护理", "进口护肤");
		tapRow(grid, 0);
		assertEquals(R.drawable.collect_yellow, imageOf(root(next(search, WorksDetailActivity.class)), R.id.iv_works_detail_collect));
		// The second page adds three works for seven in all, so position 6 is the last.
		pullUp((PullToRefreshView) search.findViewById(R.id.refreshView_search_works));
		waitShown(grid, R.id.tv_works_name_item, "足部美甲", "进口甲油", "手部护理", "进口护肤", "美白护理", "睫毛护理", "全身护理");
		tapRow(grid, 6);
		assertEquals("全身护理", ((Works) next(search, WorksDetailActivity.class).getIntent().getSerializableExtra("Works")).getWorksName());
	}
}
