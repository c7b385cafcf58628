package standin;

import static standin.Store.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the server script API/api_order.php: the customer's orders, placing an order (it
 * stays unpaid: payment is a billing service, see StandInServer.markPaid) and the artist's steps.
 */
final class OrderApi implements StandInServer.Api {

	private final Store db;

	OrderApi(Store db) {
		this.db = db;
	}

	@Override
	public JSONObject handle(String act, Req r) throws Exception {
		switch (act) {
		case "query_user_order_list":
			return page(newestFirst(db.where("orders", "user", r.uid())), r.page(), "order_info_array", db::orderJson);
		case "action_user_add_order": return addOrder(r);
		case "action_user_update_order": return updateOrder(r);
		default: return null;
		}
	}

	/** order_kind_id "5" is leather care (no works, no artist); otherwise the works fixes kind and artist. */
	private JSONObject addOrder(Req r) throws JSONException {
		boolean leather = "5".equals(r.s("order_kind_id"));
		JSONObject w = leather ? null : db.works(r.s("works_id"));
		if (!leather && (w == null || !r.s("user_artificer_id").equals(w.optString("artist")))) {
			return fail("作品或技师不存在");
		}
		for (String key : new String[] { "user_name", "user_phone", "service_time", "detail_address", "total_price", "payment_price" }) {
			if (r.s(key).isEmpty()) {
				return fail("订单信息不完整");
			}
		}
		if (price(r.s("total_price")) == null || price(r.s("payment_price")) == null) {
			return fail("订单金额不正确");
		}
		JSONObject coupon = db.get("user_coupons", r.s("user_coupons_id"));
		if (!r.s("user_coupons_id").isEmpty() && (coupon == null || !r.uid().equals(coupon.optString("user"))
				|| coupon.optInt("status") != 1 || coupon.optString("expired_date").compareTo(day(0)) < 0)) {
			return fail("优惠券不可用");
		}
		if (!leather && db.isBusy(db.artist(w.optString("artist")), r.s("service_time"))) {
			return fail("该时间已被预约，请重新选择预约时间");
		}
		if (coupon != null) {
			coupon.put("status", 2);
		}
		JSONObject o = db.add("orders", obj("user", r.uid(), "artist", leather ? "" : w.optString("artist"),
				"works", leather ? "" : w.optString("id"), "kind", leather ? 5 : w.optInt("kind"),
				"user_name", r.s("user_name"), "user_phone", r.s("user_phone"), "service_time", r.s("service_time"),
				"service_address", r.s("location_address") + r.s("detail_address"), "coupon", r.s("user_coupons_id"),
				"remark", r.s("remark"), "total_price", r.s("total_price"), "payment_price", r.s("payment_price"),
				"commented", 0, "create_time", now(), "status", new JSONArray()));
		o.put("number", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format("%04d", o.optInt("id")));
		addStatus(o, 1);
		return ok("下单成功", obj("order_id", o.optString("id"), "order_number", o.optString("number")));
	}

	/** The order's artist moves a paid order one step on: 3 confirmed, 4 departed, 5 arrived, 6 done. */
	private JSONObject updateOrder(Req r) throws JSONException {
		JSONObject o = db.get("orders", r.s("order_id"));
		if (o == null || !r.uid().equals(o.optString("artist"))) {
			return fail("订单不存在");
		}
		int now = status(o), next = r.i("order_status_kind_id", 0);
		if (now < 2) {
			return fail("订单尚未付款");
		}
		if (next != now + 1 || next > 6) {
			return fail("订单状态不能这样更改");
		}
		addStatus(o, next);
		return ok("状态更改成功");
	}
}
