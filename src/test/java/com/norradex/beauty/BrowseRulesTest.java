/*
 * Checks the rules behind browsing and the ways loading fails: each kind and price filter, an
 * empty result, the end of paging, reopening the reviews tab, empty and unmatched keywords, and a
 * token the server doesn't know on two screens. Each test starts a screen, acts through the base
 * class's helpers and waits for the rows, toast or next activity that follows.
 */
package com.norradex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norradex.beauty.entiy.Works;
import com.norradex.beauty.utils.ConnectionUtils;
import com.norradex.beauty.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules and error paths the browsing jobs rest on. */
public class BrowseRulesTest extends BrowseTestBase {

	@Test
	public void eachKindShowsItsWorksAndEachPriceFilterOnlyWorksInItsRange() {
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, homeEntry(home(), 2));	// 全部作品
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_works);
		String[][] kinds = { { "纯色美甲", "精油开背", "深层清洁", "法式美甲" }, { "纯色美甲", "法式美甲", "法式渐变", "手绘美甲" },
				{ "深层清洁", "补水养颜", "美白护理", "进口护肤" }, { "纤体塑形", "肩颈放松", "全身护理" }, { "精油开背", "精油SPA", "芳香精油" } };
		// Kinds are tapped from the last to the first, so every expected list differs from the one
		// before it and a wait can't pass on the previous answer.
		for (int kind = 4; kind >= 0; kind--) {
			click(root(screen), R.id.ll_works_kind);
			tapRow((AdapterView<?>) screen.findViewById(R.id.lv_work_kind), kind);
			waitShown(grid, R.id.tv_works_name_item, kinds[kind]);
		}
		// Price rows 1 to 5 map to half-open ranges from a bound up to but not including the next,
		// so row 2 means 150 to below 300; the last top, 1e9, lies above any price.
		double[] from = { 0, 150, 300, 600, 900 }, to = { 150, 300, 600, 900, 1e9 };
		for (int p = 1; p <= 5; p++) {
			click(root(screen), R.id.ll_price_area);
			// Row 0 of the price list is all prices, so the rows tried here start at 1.
			tapRow((AdapterView<?>) screen.findViewById(R.id.lv_price_kind), p);
			final double low = from[p - 1], high = to[p - 1];
			// a list of the former filter never fits the new range, the ranges being apart
			waitUntil(() -> {
				List<String> prices = shown(grid, R.id.tv_works_price_item);
				for (String price : prices) {
					// For row 3 the bounds are 300 and 600: a price of 599 passes, while 600 fails
					// and keeps the wait going.
					if (Double.parseDouble(price) < low || Double.parseDouble(price) >= high) {
						return false;
					}
				}
				// An empty grid would pass the loop with nothing checked, so at least one price is
				// required.
				return !prices.isEmpty();
			});
		}
	}

	@Test
	public void aFilterWithoutWorksEmptiesTheGridWithTheCodesMessage() {
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, homeEntry(home(), 2));
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_works);
		// The first page of four arrives before any filter is chosen.
		waitCount(grid, R.id.tv_works_name_item, 4);
		click(root(screen), R.id.ll_works_kind);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_work_kind), 3);			// 美体作品
		// The body kind alone has three works.
		waitCount(grid, R.id.tv_works_name_item, 3);
		click(root(screen), R.id.ll_price_area);
		tapRow((AdapterView<?>) screen.findViewById(R.id.lv_price_kind), 1);			// 149以下
		waitForToast("暂时没有此类作品");
		// The grid is emptied rather than left showing the three works of the former filter.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void loadingPastTheLastPageSaysThereIsNoMore() {
		// Pages hold four works, so five make two pages, four and then one, and a third pull finds
		// none.
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, homeEntry(home(), 0));	// 美容作品: 5 works
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_works);
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.refreshView_works);
		waitCount(grid, R.id.tv_works_name_item, 4);
		pullUp(pull);
		waitCount(grid, R.id.tv_works_name_item, 5);
		pullUp(pull);
		waitForToast("没有更多啦");
		// The failed load leaves the five rows in place.
		assertEquals(5, shown(grid, R.id.tv_works_name_item).size());
	}

	@Test
	public void reopeningTheReviewsTabShowsItsFirstPageAgain() throws Exception {
		home();
		ChooseArtActivity artists = start(ChooseArtActivity.class);
		AdapterView<?> list = (AdapterView<?>) artists.findViewById(R.id.xListView_art);
		click(root(artists), R.id.tv_level_sort);
		waitUntil(() -> shown(list, R.id.tv_artist_name).contains("丽丽美甲"));
		settle();
		// Rows count the header, so the artist's index among the shown names plus one is its
		// position; at index 3 the tap goes to 4.
		tapRow(list, 1 + shown(list, R.id.tv_artist_name).indexOf("丽丽美甲"));
		ChooseArtWorksActivity page = next(artists, ChooseArtWorksActivity.class);
		AdapterView<?> reviews = (AdapterView<?>) page.findViewById(R.id.xlv_appraise);
		click(root(page), R.id.ll_appraise);
		waitCount(reviews, R.id.tv_visitor_appraise_content, 4);
		loadMore(reviews);
		waitCount(reviews, R.id.tv_visitor_appraise_content, 5);
		// Switching to the score tab and back reopens the reviews.
		click(root(page), R.id.ll_average_score);
		click(root(page), R.id.ll_appraise);
		waitUntil(() -> shown(reviews, R.id.tv_visitor_appraise_content).size() != 5);
		waitShown(reviews, R.id.tv_visitor_appraise_content, "手绘图案很漂亮，专业！", "迟到了半小时。", "很满意，下次还找她。", "还可以，稍微晚到了一点。");
	}

	@Test
	public void anEmptyKeywordShowsTheCodesMessageAndSearchesNothing() {
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, homeEntry(home(), 2));
		click(root(screen), R.id.iv_search);
		View pop = popup();
		type(pop, R.id.et_search_key, "");
		click(pop, R.id.iv_search_key);
		// The toast is read at once, without waiting, so the tap itself has shown it.
		assertEquals("输入关键字不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The popup stays open for another try, and no result screen was started.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aKeywordNothingMatchesSaysSo() {
		home();
		Intent intent = new Intent();
		// search_type 1 is what the works search puts in its intent, as the works tests check.
		intent.putExtra("search_type", "1");
		intent.putExtra("keyword", "无此作品");
		SearchWorksActivity search = start(SearchWorksActivity.class, intent);
		waitForToast("没有相关的作品");
		assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.gv_search_works)).getAdapter().getCount());
	}

	@Test
	public void anUnknownTokenLeadsToLogIn() {
		// The server doesn't recognise this token, so the screen must send the user to log in,
		// finish itself and say why.
		ConnectionUtils.access_token = "unknown";
		Intent intent = new Intent();
		intent.putExtra("position", 1);
		ChooseWorksActivity screen = start(ChooseWorksActivity.class, intent);
		// peek leaves the intent queued so the next line can take it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		waitForToast("异地登录，请重新登录");
	}

	@Test
	public void anUnknownTokenOnTheFavouriteToggleLeadsToLogIn() {
		ConnectionUtils.access_token = "unknown";
		// A works built by hand lets the detail open with no list before it.
		Works works = new Works();
		works.setWorksId("2");
		works.setWorksName("纯色美甲");
		works.setWorksNowPrice("88");
		works.setWorksStorePrice("128");
		works.setWorksPictureUrl("null");
		works.setUser_artificer_id("2");
		Intent intent = new Intent();
		intent.putExtra("type", 0);
		intent.putExtra("chooseType", 0);
		intent.putExtra("Works", works);
		WorksDetailActivity detail = start(WorksDetailActivity.class, intent);
		click(root(detail), R.id.fl_works_detail_collect);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		waitForToast("异地登录，请重新登录");
		assertTrue(detail.isFinishing());
	}
}
