package standin;

import static standin.Store.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the server script API/api_user.php: accounts, addresses, favourites, coupons, points, search. */
final class UserApi implements StandInServer.Api {

	private final Store db;
	private final Random random = new Random();

	UserApi(Store db) {
		this.db = db;
	}

	@Override
	public JSONObject handle(String act, Req r) throws Exception {
		switch (act) {
		case "action_user_send_code": return sendCode(r);
		case "action_user_register": return register(r);
		case "action_user_login": return login(r);
		case "action_user_reset_password": return resetPassword(r);
		case "action_user_logout":
			db.endToken(r.s("access_token"));
			return ok("退出成功");
		case "query_user_info": return ok("获取成功", obj("userinfo", userinfo(r.user)));
		case "action_user_modify_info": return modifyInfo(r);
		case "action_user_upload_location": return uploadLocation(r);
		case "query_user_address_list": return addresses(r);
		case "action_user_add_address": return addAddress(r);
		case "action_user_address_set_default": return setDefaultAddress(r);
		case "action_user_delete_address": return deleteAddress(r);
		case "query_user_favourite_list": return favourites(r);
		case "action_user_add_favourite": return toggleFavourite(r);
		case "query_coupons_list": return coupons(r);
		case "action_user_exchange_coupons": return exchangeCoupon(r);
		case "action_user_add_coupons": return addCoupon(r);
		case "query_user_score": return scores(r);
		case "action_user_score_redemption": return redeem(r);
		case "query_user_search": return search(r);
		default: return null;
		}
	}

	// ---- accounts

	private JSONObject sendCode(Req r) throws JSONException {
		String phone = r.s("phone_number");
		if (phone.isEmpty()) {
			return fail("手机号不能为空");
		}
		boolean known = db.userByPhone(phone) != null;
		if ("1".equals(r.s("type")) && known) {
			return fail("该手机号已注册");
		}
		if ("2".equals(r.s("type")) && !known) {
			return fail("该手机号未注册");
		}
		if (!"1".equals(r.s("type")) && !"2".equals(r.s("type"))) {
			return fail("验证码类型错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		db.smsValid.put(phone, code);
		db.smsSent.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送");
	}

	/** Takes the code if it is the one last sent to the phone. */
	private boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(db.smsValid.get(phone))) {
			return false;
		}
		db.smsValid.remove(phone);
		return true;
	}

	private JSONObject register(Req r) throws JSONException {
		String phone = r.s("phone_number");
		JSONObject referrer = db.userByPhone(r.s("recommend_phone_number"));
		if (phone.isEmpty() || r.s("passwd").isEmpty()) {
			return fail("手机号和密码不能为空");
		}
		if (db.userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (!r.s("recommend_phone_number").isEmpty() && referrer == null) {
			return fail("推荐人手机号未注册");
		}
		if (!useCode(phone, r.s("identify_code"))) {
			return fail("验证码错误");
		}
		JSONObject u = db.add("users", obj("phone", phone, "passwd", r.s("passwd"), "type", 1, "name", "",
				"avatar", "", "location", "", "recommend", referrer == null ? "" : referrer.optString("id")));
		return ok("注册成功", loggedIn(u));
	}

	private JSONObject login(Req r) throws JSONException {
		JSONObject u = db.userByPhone(r.s("phone_number"));
		if (u == null || !u.optString("passwd").equals(r.s("passwd"))) {
			return fail("手机号或密码错误");
		}
		if (!u.optBoolean("approved", true)) {
			return fail("账号正在审核中");
		}
		return ok("登录成功", loggedIn(u));
	}

	private JSONObject loggedIn(JSONObject u) throws JSONException {
		return obj("access_token", db.newToken(u), "userinfo", userinfo(u));
	}

	/** user_type_id is a number; a nick name never set is "null", as the app writes it. */
	private JSONObject userinfo(JSONObject u) throws JSONException {
		String name = u.optString("name").isEmpty() ? "null" : u.optString("name");
		return obj("user_id", u.optString("id"), "user_type_id", u.optInt("type"), "phone_number", u.optString("phone"),
				"nick_name", name, "name", name, "avatar", db.pic(u.optString("avatar"), "null"));
	}

	private JSONObject resetPassword(Req r) throws JSONException {
		JSONObject u = db.userByPhone(r.s("phone_number"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (r.s("passwd").isEmpty()) {
			return fail("密码不能为空");
		}
		if (!useCode(r.s("phone_number"), r.s("identify_code"))) {
			return fail("验证码错误");
		}
		u.put("passwd", r.s("passwd"));
		return ok("密码修改成功");
	}

	/** A nick name (form field name) or an avatar (multipart file avatar). */
	private JSONObject modifyInfo(Req r) throws JSONException {
		if (r.files.containsKey("avatar")) {
			r.user.put("avatar", r.files.get("avatar"));
		} else if (r.fields.containsKey("name")) {
			r.user.put("name", r.s("name"));
		} else {
			return fail("没有修改的内容");
		}
		return ok("修改成功");
	}

	private JSONObject uploadLocation(Req r) throws JSONException {
		if (latLng(r.s("location_now")) == null) {
			return fail("定位信息无效");
		}
		r.user.put("location", r.s("location_now"));
		return ok("定位成功");
	}

	// ---- addresses

	/** The default address first (the booking screen's picker shows them in this order). */
	private JSONObject addresses(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		List<JSONObject> rows = db.where("addresses", "user", r.uid());
		rows.sort((x, y) -> y.optInt("is_default") - x.optInt("is_default"));
		for (JSONObject ad : rows) {
			a.put(obj("user_address_id", ad.optString("id"), "address_main", ad.optString("main"),
					"address_detail", ad.optString("detail"), "is_default", ad.optInt("is_default")));
		}
		return ok(a.length() == 0 ? "没有任何地址数据" : "获取成功", obj("address_info_array", a));
	}

	private JSONObject addAddress(Req r) throws JSONException {
		if (r.s("address_main").isEmpty() || r.s("address_detail").isEmpty()) {
			return fail("请填写完整的地址");
		}
		boolean first = db.where("addresses", "user", r.uid()).isEmpty();
		JSONObject ad = db.add("addresses", obj("user", r.uid(), "main", r.s("address_main"),
				"detail", r.s("address_detail"), "is_default", first ? 1 : 0));
		return ok("添加成功", obj("user_address_id", ad.optString("id")));
	}

	private JSONObject ownAddress(Req r) {
		JSONObject ad = db.get("addresses", r.s("user_address_id"));
		return ad != null && r.uid().equals(ad.optString("user")) ? ad : null;
	}

	private JSONObject setDefaultAddress(Req r) throws JSONException {
		JSONObject ad = ownAddress(r);
		if (ad == null) {
			return fail("地址不存在");
		}
		for (JSONObject other : db.where("addresses", "user", r.uid())) {
			other.put("is_default", other == ad ? 1 : 0);
		}
		return ok("设置默认地址成功");
	}

	/** The default address stays while others exist; deleting the last one answers 0 "没有任何地址数据". */
	private JSONObject deleteAddress(Req r) throws JSONException {
		JSONObject ad = ownAddress(r);
		if (ad == null) {
			return fail("地址不存在");
		}
		boolean last = db.where("addresses", "user", r.uid()).size() == 1;
		if (ad.optInt("is_default") == 1 && !last) {
			return fail("不能删除默认地址");
		}
		db.t("addresses").remove(ad);
		return last ? fail("没有任何地址数据") : ok("删除成功");
	}

	// ---- favourites

	private JSONObject favourites(Req r) throws JSONException {
		JSONArray artists = new JSONArray(), works = new JSONArray();
		for (JSONObject f : db.where("favourites", "user", r.uid())) {
			JSONObject a = db.artist(f.optString("artist"));
			JSONObject w = db.works(f.optString("works"));
			if (a != null) {
				artists.put(db.artistJson(a, r.user));
			} else if (w != null) {
				works.put(db.worksJson(w, r.user));
			}
		}
		return ok("获取成功", obj("user_info_array", artists, "works_info_array", works));
	}

	/** Adds or removes the favourite works (works_id) or artist (user_artificer_id). */
	private JSONObject toggleFavourite(Req r) throws JSONException {
		String key = r.s("works_id").isEmpty() ? "artist" : "works";
		String id = key.equals("works") ? r.s("works_id") : r.s("user_artificer_id");
		if (key.equals("works") ? db.works(id) == null : db.artist(id) == null) {
			return fail(key.equals("works") ? "作品不存在" : "技师不存在");
		}
		for (JSONObject f : db.where("favourites", "user", r.uid())) {
			if (id.equals(f.optString(key))) {
				db.t("favourites").remove(f);
				return ok("取消收藏成功", obj("is_favourite", 0));
			}
		}
		db.add("favourites", obj("user", r.uid(), key, id));
		return ok("收藏成功", obj("is_favourite", 1));
	}

	// ---- coupons and points

	/** All the user's coupons in one page: status_id 1 usable, 2 used, 3 expired. */
	private JSONObject coupons(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject uc : db.where("user_coupons", "user", r.uid())) {
			JSONObject c = db.get("coupons", uc.optString("coupon"));
			int status = uc.optInt("status") == 1 && uc.optString("expired_date").compareTo(day(0)) < 0 ? 3 : uc.optInt("status");
			a.put(obj("user_coupons_id", uc.optString("id"), "status_id", status,
					"coupons_price", c == null ? "0" : c.optString("price"), "effective_date", uc.optString("effective_date"),
					"expired_date", uc.optString("expired_date"), "coupons_name", c == null ? "" : c.optString("name")));
		}
		return ok(a.length() == 0 ? "还没有优惠券" : "获取成功", obj("coupons_info_array", a, "page_number", 1, "page_count", 1));
	}

	private void giveCoupon(String userId, JSONObject coupon) throws JSONException {
		db.add("user_coupons", obj("user", userId, "coupon", coupon.optString("id"), "status", 1,
				"effective_date", day(0), "expired_date", day(coupon.optInt("days", 30))));
	}

	private JSONObject exchangeCoupon(Req r) throws JSONException {
		List<JSONObject> codes = db.where("coupon_codes", "code", r.s("exchange_code"));
		if (r.s("exchange_code").isEmpty() || codes.isEmpty()) {
			return fail("兑换码无效");
		}
		JSONObject code = codes.get(0);
		if (!code.optString("used_by").isEmpty()) {
			return fail("兑换码已被使用");
		}
		code.put("used_by", r.uid());
		giveCoupon(r.uid(), db.get("coupons", code.optString("coupon")));
		return ok("兑换成功");
	}

	/** coupons_id "2" the comment coupon, "3" the share coupon. */
	private JSONObject addCoupon(Req r) throws JSONException {
		JSONObject c = db.get("coupons", r.s("coupons_id"));
		if (c == null) {
			return fail("优惠券不存在");
		}
		giveCoupon(r.uid(), c);
		return ok("领取成功");
	}

	private int points(String userId) {
		int total = 0;
		for (JSONObject s : db.where("scores", "user", userId)) {
			total += s.optInt("score");
		}
		return total;
	}

	private JSONObject scores(Req r) throws JSONException {
		List<JSONObject> rows = newestFirst(db.where("scores", "user", r.uid()));
		JSONObject a = page(rows, r.page(), "score_info_array", s -> obj("user_phone", s.optString("phone"),
				"score", String.valueOf(s.optInt("score")), "create_time", s.optString("create_time"),
				"score_type", s.optString("type")));
		if (a.optInt("result") == 1) {
			a.getJSONObject("data").put("total_score", String.valueOf(points(r.uid())));
		}
		return a;
	}

	private JSONObject redeem(Req r) throws JSONException {
		int amount = r.i("redemption_score_amount", 0);
		int total = points(r.uid());
		if (total < 100) {
			return fail("满100积分才可以兑换");
		}
		if (amount <= 0) {
			return fail("兑换的积分数无效");
		}
		if (amount > total) {
			return fail("您的积分不足");
		}
		db.add("scores", obj("user", r.uid(), "score", -amount, "type", "积分兑换",
				"phone", r.user.optString("phone"), "create_time", now()));
		return ok("兑换成功");
	}

	// ---- search

	/** search_type "1" works, "2" artists: the keyword is looked for in names, keywords and descriptions. */
	private JSONObject search(Req r) throws JSONException {
		String key = r.s("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if ("1".equals(r.s("search_type"))) {
			for (JSONObject w : db.t("works")) {
				String text = w.optString("name") + " " + w.optString("keyword1") + " " + w.optString("keyword2") + " "
						+ w.optString("keyword3") + " " + w.optString("description") + " " + KIND_NAMES[Math.max(0, Math.min(4, w.optInt("kind")))];
				if (db.isListed(w) && text.contains(key)) {
					found.add(w);
				}
			}
			return page(found, r.page(), "info_array", w -> db.worksJson(w, r.user));
		}
		if ("2".equals(r.s("search_type"))) {
			for (JSONObject a : db.t("users")) {
				String text = a.optString("name") + " " + a.optString("true_name") + " " + a.optString("introduction") + " "
						+ KIND_NAMES[Math.max(0, Math.min(4, a.optInt("type") - 1))];
				if (isArtist(a) && text.contains(key)) {
					found.add(a);
				}
			}
			return page(found, r.page(), "info_array", a -> db.artistJson(a, r.user));
		}
		return fail("搜索类型错误");
	}
}
