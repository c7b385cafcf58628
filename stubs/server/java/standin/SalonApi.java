package standin;

import static standin.Store.*;

import java.util.ArrayList;

import org.json.JSONObject;

/** Stand-in for the server script API/api_salon.php: salons (events) and enrolling in them. */
final class SalonApi implements StandInServer.Api {

	private final Store db;

	SalonApi(Store db) {
		this.db = db;
	}

	@Override
	public JSONObject handle(String act, Req r) throws Exception {
		switch (act) {
		case "query_salon_list":
			return page(newestFirst(new ArrayList<JSONObject>(db.t("salons"))), r.page(), "salon_info_array",
					s -> obj("salon_id", s.optString("id"), "name", s.optString("name"), "picture", db.pic(s.optString("picture"), ""),
							"is_enroll", enrolment(r, s.optString("id")) == null ? 0 : 1, "address", s.optString("address"),
							"create_time", s.optString("create_time"), "date", s.optString("date"),
							"apply_count", String.valueOf(db.where("enrolments", "salon", s.optString("id")).size()),
							"description", s.optString("description")));
		case "action_enroll_salon": return enroll(r);
		default: return null;
		}
	}

	private JSONObject enrolment(Req r, String salonId) {
		for (JSONObject e : db.where("enrolments", "salon", salonId)) {
			if (r.uid().equals(e.optString("user"))) {
				return e;
			}
		}
		return null;
	}

	/** Enrols or, when enrolled, cancels; is_enroll (the new state) is at the top level, as the caller reads it. */
	private JSONObject enroll(Req r) throws Exception {
		if (db.get("salons", r.s("salon_id")) == null) {
			return fail("沙龙不存在");
		}
		JSONObject e = enrolment(r, r.s("salon_id"));
		if (e != null) {
			db.t("enrolments").remove(e);
			return ok("取消报名").put("is_enroll", 0);
		}
		db.add("enrolments", obj("salon", r.s("salon_id"), "user", r.uid()));
		return ok("报名成功").put("is_enroll", 1);
	}
}
