package standin;

import static standin.Store.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the server script API/api_topic.php: the forum's topics and replies. */
final class TopicApi implements StandInServer.Api {

	private final Store db;

	TopicApi(Store db) {
		this.db = db;
	}

	@Override
	public JSONObject handle(String act, Req r) throws Exception {
		switch (act) {
		case "query_topic_list":
			return page(newestFirst(new ArrayList<JSONObject>(db.t("topics"))), r.page(), "topic_info_array", this::topic);
		case "query_reply_list": return replies(r);
		case "action_user_add_topic": return addTopic(r);
		case "action_user_add_reply": return addReply(r);
		default: return null;
		}
	}

	/** Pictures and avatar are "" for none. */
	private JSONObject topic(JSONObject t) throws JSONException {
		JSONObject u = db.get("users", t.optString("user"));
		return obj("topic_id", t.optString("id"), "title", t.optString("title"), "content", t.optString("content"),
				"create_time", t.optString("create_time"), "user_name", u == null ? "" : u.optString("name"),
				"user_avatar", u == null ? "" : db.pic(u.optString("avatar"), ""),
				"reply_count", String.valueOf(db.where("replies", "topic", t.optString("id")).size()),
				"picture1", db.pic(t.optString("picture1"), ""), "picture2", db.pic(t.optString("picture2"), ""),
				"picture3", db.pic(t.optString("picture3"), ""));
	}

	/** Oldest first (floors); no replies is result 1 with "没有数据了", as the topic screen reads it. */
	private JSONObject replies(Req r) throws JSONException {
		if (db.get("topics", r.s("topic_id")) == null) {
			return fail("话题不存在");
		}
		List<JSONObject> rows = db.where("replies", "topic", r.s("topic_id"));
		JSONObject a = page(rows, r.page(), "reply_info_array", x -> {
			JSONObject u = db.get("users", x.optString("user"));
			return obj("content", x.optString("content"), "create_time", x.optString("create_time"),
					"user_name", u == null ? "" : u.optString("name"), "user_avatar", u == null ? "null" : db.pic(u.optString("avatar"), "null"));
		});
		return a.optInt("result") == 1 ? a : ok(NO_DATA);
	}

	/** Form fields title and content; multipart adds picture1..picture3. */
	private JSONObject addTopic(Req r) throws JSONException {
		if (r.s("title").isEmpty() || r.s("content").isEmpty()) {
			return fail("话题标题和内容不能为空");
		}
		JSONObject t = obj("user", r.uid(), "title", r.s("title"), "content", r.s("content"), "create_time", now());
		for (int i = 1; i <= 3; i++) {
			String file = r.files.get("picture" + i);
			t.put("picture" + i, file == null ? "" : file);
		}
		db.add("topics", t);
		return ok("发布成功");
	}

	private JSONObject addReply(Req r) throws JSONException {
		if (db.get("topics", r.s("topic_id")) == null) {
			return fail("话题不存在");
		}
		if (r.s("content").isEmpty()) {
			return fail("回复不能为空");
		}
		db.add("replies", obj("topic", r.s("topic_id"), "user", r.uid(), "content", r.s("content"), "create_time", now()));
		return ok("回复成功");
	}
}
