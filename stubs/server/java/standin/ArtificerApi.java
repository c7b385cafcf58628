package standin;

import static standin.Store.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the server script API/api_artificer.php: artists and works for the customers
 * (lists, filters, detail, schedule, comments) and the artist's own side (works, orders, profile,
 * location, SOS, applying to become an artist).
 */
final class ArtificerApi implements StandInServer.Api {

	private final Store db;

	ArtificerApi(Store db) {
		this.db = db;
	}

	@Override
	public JSONObject handle(String act, Req r) throws Exception {
		switch (act) {
		case "action_artificer_apply": return apply(r);
		case "query_artificer_list": return artists(r);
		case "query_works_list": return worksList(r);
		case "query_artificer_info": return info(r);
		case "query_artificer_works": return artistWorks(r);
		case "query_artificer_comment": return comments(r.s("user_artificer_id"), r);
		case "query_artificer_schedule": return schedule(r);
		case "action_user_add_comment": return addComment(r);
		default: break;
		}
		if (!isArtist(r.user)) {
			return fail("只有技师才能使用此功能");
		}
		switch (act) {
		case "query_artificer_self_works_info":
			return page(ownWorks(r, false), r.page(), "works_info_array", w -> db.worksJson(w, null));
		case "action_artificer_add_works": return addWorks(r);
		case "action_artificer_modify_works": return modifyWorks(r);
		case "action_artificer_delete_works": return deleteWorks(r);
		case "query_artificer_self_order_list":
			return page(newestFirst(db.where("orders", "artist", r.uid())), r.page(), "order_info_array", db::orderJson);
		case "query_artificer_self_comment": return comments(r.uid(), r);
		case "query_artificer_self_info": return selfInfo(r);
		case "action_artificer_modify_self_info": return modifySelfInfo(r);
		case "action_artificer_upload_location": return uploadLocation(r);
		case "action_artificer_sos": return sos(r);
		default: return null;
		}
	}

	/** An application waits for the back office: the account can't log in until approved. */
	private JSONObject apply(Req r) throws JSONException {
		int type = r.i("user_type_id", 0);
		for (String key : new String[] { "phone_number", "passwd", "true_name", "identity_card_number", "email", "address" }) {
			if (r.s(key).isEmpty()) {
				return fail("请完善申请信息");
			}
		}
		if (type < 2 || type > 5) {
			return fail("请选择技师类型");
		}
		if (db.userByPhone(r.s("phone_number")) != null) {
			return fail("该手机号已注册");
		}
		db.add("users", obj("phone", r.s("phone_number"), "passwd", r.s("passwd"), "type", type, "approved", false,
				"name", r.s("true_name"), "true_name", r.s("true_name"), "identity_card_number", r.s("identity_card_number"),
				"email", r.s("email"), "address", r.s("address"), "avatar", "", "location", "", "service_distance", "",
				"introduction", "", "picture1", "", "picture2", "", "picture3", "", "served", 0, "base_score", 0));
		return ok("审核已经提交，请耐心等待");
	}

	// ---- for the customers

	/** user_type_id 0 all or 2..5; sort_type 0 distance, 11 average price, 21 level (total_score). */
	private JSONObject artists(Req r) throws JSONException {
		int type = r.i("user_type_id", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : db.t("users")) {
			if (isArtist(a) && (type == 0 || a.optInt("type") == type)) {
				rows.add(db.artistJson(a, r.user));
			}
		}
		int sort = r.i("sort_type", 0);
		Comparator<JSONObject> order;
		if (sort == 11) {
			order = Comparator.comparingDouble(a -> num(a.optString("average_price")));
		} else if (sort == 21) {
			order = Comparator.comparingInt(a -> -a.optInt("total_score"));
		} else {
			order = Comparator.comparingDouble(a -> a.optString("distance").isEmpty() ? Double.MAX_VALUE : num(a.optString("distance")));
		}
		rows.sort(order.thenComparingInt(a -> a.optInt("user_id")));
		return page(rows, r.page(), "user_info_array", a -> a);
	}

	private static final double[][] PRICES = { { 0, Double.MAX_VALUE }, { 0, 150 }, { 150, 300 }, { 300, 600 },
			{ 600, 900 }, { 900, Double.MAX_VALUE } };

	/**
	 * works_type_id 0 all or 1..4; price_type 0..5 (below 150, 150-299, 300-599, 600-899, 900 up);
	 * sort_type 0 by sales (most first; the app's 默认排序 and 销量排序 both send it), 1 newest.
	 */
	private JSONObject worksList(Req r) throws JSONException {
		int kind = r.i("works_type_id", 0);
		double[] range = PRICES[Math.max(0, Math.min(5, r.i("price_type", 0)))];
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : db.t("works")) {
			double price = num(w.optString("app_price"));
			if (db.isListed(w) && (kind == 0 || w.optInt("kind") == kind) && price >= range[0] && price < range[1]) {
				rows.add(w);
			}
		}
		if (r.i("sort_type", 0) == 1) {
			rows.sort(Comparator.comparing((JSONObject w) -> w.optString("create_time")).reversed()
					.thenComparingInt(w -> w.optInt("id")));
		} else {
			rows.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("sales")).reversed()
					.thenComparingInt(w -> w.optInt("id")));
		}
		return page(rows, r.page(), "works_info_array", w -> db.worksJson(w, r.user));
	}

	private JSONObject info(Req r) throws JSONException {
		JSONObject a = db.artist(r.s("user_id"));
		return a == null ? fail("技师不存在") : ok("获取成功", obj("user_info", db.artistJson(a, r.user)));
	}

	private JSONObject artistWorks(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : db.where("works", "artist", r.s("user_artificer_id"))) {
			if (db.isListed(w)) {
				rows.add(w);
			}
		}
		return page(rows, r.page(), "works_info_array", w -> db.worksJson(w, r.user));
	}

	private JSONObject comments(String artistId, Req r) throws JSONException {
		return page(newestFirst(db.where("comments", "artist", artistId)), r.page(), "comment_info_array", db::commentJson);
	}

	/** Today and the next 3 days; time_10..time_21 are 1 where the artist is busy. */
	private JSONObject schedule(Req r) throws JSONException {
		JSONObject a = db.artist(r.s("user_artificer_id"));
		if (a == null) {
			return fail("技师不存在");
		}
		JSONArray days = new JSONArray();
		for (int d = 0; d < 4; d++) {
			int[] busy = db.busyHours(a, d);
			JSONObject day = obj("date", day(d));
			for (int h = 10; h <= 21; h++) {
				day.put("time_" + h, busy[h - 10]);
			}
			days.put(day);
		}
		return ok("获取成功", obj("schedule_info_array", days));
	}

	/** A customer rates a finished order of theirs, once. */
	private JSONObject addComment(Req r) throws JSONException {
		JSONObject o = db.get("orders", r.s("order_id"));
		int kind = r.i("comment_status_id", 0);
		if (o == null || !r.uid().equals(o.optString("user")) || !o.optString("artist").equals(r.s("user_artificer_id"))) {
			return fail("订单不存在");
		}
		if (status(o) != 6) {
			return fail("订单完成后才能评价");
		}
		if (o.optInt("commented") == 1) {
			return fail("该订单已评价");
		}
		if (kind < 1 || kind > 3 || r.s("content").isEmpty()) {
			return fail("评论不能为空");
		}
		JSONObject c = obj("user", r.uid(), "artist", o.optString("artist"), "order", o.optString("id"), "status", kind,
				"content", r.s("content"), "create_time", now());
		for (String key : new String[] { "professional", "communication", "punctuality" }) {
			c.put(key, Math.max(0, Math.min(5, r.i(key + "_score", 0))));
		}
		for (int i = 1; i <= 3; i++) {
			String file = r.files.get("picture" + i);
			c.put("picture" + i, file == null ? "" : file);
		}
		db.add("comments", c);
		o.put("commented", 1);
		return ok("评论成功");
	}

	// ---- the artist's own side

	/** The artist's works, with drafts (an added works not yet filled in) when asked for by id. */
	private List<JSONObject> ownWorks(Req r, boolean drafts) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : db.where("works", "artist", r.uid())) {
			if (!w.optBoolean("deleted") && (drafts || !w.optString("name").isEmpty())) {
				rows.add(w);
			}
		}
		return rows;
	}

	private JSONObject ownWorks(Req r) {
		for (JSONObject w : ownWorks(r, true)) {
			if (w.optString("id").equals(r.s("works_id"))) {
				return w;
			}
		}
		return null;
	}

	/** Step 1 of adding: an empty works of the artist's kind; step 2 fills it with modify_works. */
	private JSONObject addWorks(Req r) throws JSONException {
		JSONObject w = db.add("works", obj("artist", r.uid(), "kind", r.user.optInt("type") - 1, "name", "",
				"app_price", "", "store_price", "", "keyword1", "", "keyword2", "", "keyword3", "", "description", "",
				"cost_time", "", "keep_time", "", "picture", "", "sales", 0, "create_time", now()));
		return ok("添加成功", obj("works_id", w.optString("id")));
	}

	private JSONObject modifyWorks(Req r) throws JSONException {
		JSONObject w = ownWorks(r);
		if (w == null) {
			return fail("作品不存在");
		}
		Double app = price(r.s("app_price")), store = price(r.s("store_price"));
		if (r.s("name").isEmpty() || app == null || app <= 0 || store == null) {
			return fail("作品名称和价格不正确");
		}
		for (String key : new String[] { "name", "app_price", "store_price", "keyword1", "keyword2", "keyword3",
				"description", "cost_time", "keep_time" }) {
			w.put(key, r.s(key));
		}
		if (r.files.containsKey("picture")) {
			w.put("picture", r.files.get("picture"));
		}
		return ok("修改成功");
	}

	private JSONObject deleteWorks(Req r) throws JSONException {
		JSONObject w = ownWorks(r);
		if (w == null) {
			return fail("作品不存在");
		}
		w.put("deleted", true); // orders keep showing it
		return ok("删除成功");
	}

	/** The profile as the artist's own screen reads it: "" for a missing picture. */
	private JSONObject selfInfo(Req r) throws JSONException {
		JSONObject a = r.user;
		JSONObject st = db.stats(r.uid());
		return ok("获取成功", obj("user_info", obj("name", a.optString("name"),
				"service_distance", a.optString("service_distance"), "introduction", a.optString("introduction"),
				"avatar", db.pic(a.optString("avatar"), ""), "picture1", db.pic(a.optString("picture1"), ""),
				"picture2", db.pic(a.optString("picture2"), ""), "picture3", db.pic(a.optString("picture3"), ""),
				"total_score", String.valueOf(st.getInt("total")), "average_price", st.getString("average_price"),
				"professional_score", st.getString("professional"), "communication_score", st.getString("communication"),
				"punctuality_score", st.getString("punctuality"), "comment_good_count", st.getInt("good"),
				"comment_common_count", st.getInt("common"), "comment_bad_count", st.getInt("bad"))));
	}

	/** Text fields, and at most one picture: avatar, picture1, picture2 or picture3. */
	private JSONObject modifySelfInfo(Req r) throws JSONException {
		if (r.s("name").isEmpty() || r.s("service_distance").isEmpty()) {
			return fail("姓名和服务距离不能为空");
		}
		r.user.put("name", r.s("name"));
		r.user.put("service_distance", r.s("service_distance"));
		r.user.put("introduction", r.s("introduction"));
		for (String key : new String[] { "avatar", "picture1", "picture2", "picture3" }) {
			if (r.files.containsKey(key)) {
				r.user.put(key, r.files.get(key));
			}
		}
		return ok("修改成功");
	}

	private JSONObject uploadLocation(Req r) throws JSONException {
		if (latLng(r.s("location")) == null) {
			return fail("定位信息无效");
		}
		r.user.put("location", r.s("location"));
		return ok("设置成功");
	}

	private JSONObject sos(Req r) throws JSONException {
		db.add("sos", obj("artist", r.uid(), "location", r.s("location"), "address", r.s("address"), "create_time", now()));
		System.out.println("SOS from " + r.user.optString("phone") + " at " + r.s("location") + " " + r.s("address"));
		return ok("求救信息已发送");
	}
}
