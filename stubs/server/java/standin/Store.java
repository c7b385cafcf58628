package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's data: tables of JSON rows (as in seed.json), the access tokens and the SMS
 * codes, plus the shapes in which several scripts answer artists, works, orders and comments.
 * Callers hold the lock on this object.
 */
final class Store {

	static final int PAGE = 4;
	static final String NO_DATA = "没有数据了";
	static final String[] KIND_NAMES = { "", "美甲", "美容", "美体", "精油开背" };

	final Path seedFile;
	final Path pictures;
	final Path uploads;
	private final String base;
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** codes that can still be used, and the last code sent to each phone (for tests) */
	final Map<String, String> smsValid = new HashMap<String, String>();
	final Map<String, String> smsSent = new HashMap<String, String>();

	interface Shape {
		JSONObject of(JSONObject row) throws JSONException;
	}

	Store(Path seedFile, String base) throws IOException {
		this.seedFile = seedFile;
		this.pictures = seedFile.toAbsolutePath().getParent().resolve("pictures");
		this.base = base;
		this.uploads = Files.createTempDirectory("standin-uploads");
		load();
	}

	/** (Re)loads the seed; drops tokens, SMS codes and uploaded files. */
	void load() {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
			tables.clear();
			for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
				String table = keys.next();
				JSONArray rows = seed.getJSONArray(table);
				List<JSONObject> list = t(table);
				for (int i = 0; i < rows.length(); i++) {
					list.add(rows.getJSONObject(i));
				}
			}
			tokens.clear();
			smsValid.clear();
			smsSent.clear();
			try (DirectoryStream<Path> files = Files.newDirectoryStream(uploads)) {
				for (Path f : files) {
					Files.delete(f);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad seed " + seedFile, e);
		}
	}

	// ---- answers

	static JSONObject answer(int result, String message) throws JSONException {
		return obj("result", result, "message", message);
	}

	static JSONObject ok(String message) throws JSONException {
		return answer(1, message);
	}

	static JSONObject ok(String message, JSONObject data) throws JSONException {
		return answer(1, message).put("data", data);
	}

	static JSONObject fail(String message) throws JSONException {
		return answer(0, message);
	}

	static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** One page of rows as data.<array> with page_number and page_count; 0 "没有数据了" past the end. */
	static JSONObject page(List<JSONObject> rows, int page, String array, Shape shape) throws JSONException {
		int count = (rows.size() + PAGE - 1) / PAGE;
		if (page > count) {
			return fail(NO_DATA);
		}
		JSONArray a = new JSONArray();
		for (JSONObject row : rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE))) {
			a.put(shape.of(row));
		}
		return ok("获取成功", obj(array, a, "page_number", page, "page_count", count));
	}

	// ---- tables

	List<JSONObject> t(String table) {
		List<JSONObject> list = tables.get(table);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			tables.put(table, list);
		}
		return list;
	}

	JSONObject get(String table, String id) {
		for (JSONObject row : t(table)) {
			if (!id.isEmpty() && id.equals(row.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : t(table)) {
			if (value.equals(row.optString(key))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Adds the row with the next id. */
	JSONObject add(String table, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : t(table)) {
			max = Math.max(max, r.optInt("id"));
		}
		row.put("id", String.valueOf(max + 1));
		t(table).add(row);
		return row;
	}

	JSONObject userByPhone(String phone) {
		List<JSONObject> found = where("users", "phone", phone);
		return phone.isEmpty() || found.isEmpty() ? null : found.get(0);
	}

	JSONObject userOfToken(String token) {
		String id = tokens.get(token);
		return id == null ? null : get("users", id);
	}

	String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.optString("id"));
		return token;
	}

	void endToken(String token) {
		tokens.remove(token);
	}

	static boolean isArtist(JSONObject u) {
		int type = u.optInt("type");
		return type >= 2 && type <= 5 && u.optBoolean("approved", true);
	}

	JSONObject artist(String id) {
		JSONObject u = get("users", id);
		return u != null && isArtist(u) ? u : null;
	}

	/** A works that is listed: not deleted, filled in (not an empty draft), by a listed artist. */
	JSONObject works(String id) {
		JSONObject w = get("works", id);
		return w != null && isListed(w) ? w : null;
	}

	boolean isListed(JSONObject w) {
		return !w.optBoolean("deleted") && !w.optString("name").isEmpty() && artist(w.optString("artist")) != null;
	}

	// ---- pictures

	/** The URL of a stored picture, or the caller's text for none ("null" or ""). */
	String pic(String file, String none) {
		return file == null || file.isEmpty() ? none : base + "/uploads/" + file;
	}

	Path picture(String name) {
		if (name.contains("/") || name.contains("..")) {
			return null;
		}
		for (Path dir : new Path[] { uploads, pictures }) {
			if (Files.isRegularFile(dir.resolve(name))) {
				return dir.resolve(name);
			}
		}
		return null;
	}

	// ---- time and numbers

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
	}

	/** A price as the client writes it ("" is 0, "," may be the decimal point); null if not a number. */
	static Double price(String text) {
		if (text.isEmpty()) {
			return 0.0;
		}
		try {
			return Double.parseDouble(text.replace(',', '.').replace('，', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double num(String text) {
		Double d = price(text);
		return d == null ? 0 : d;
	}

	static String fmt(String pattern, double value) {
		return String.format(Locale.ROOT, pattern, value);
	}

	// ---- artists

	/** Scores from the artist's comments: total_score is the seed's base plus every comment's stars. */
	JSONObject stats(String artistId) throws JSONException {
		JSONObject a = get("users", artistId);
		int good = 0, common = 0, bad = 0, total = a == null ? 0 : a.optInt("base_score");
		double prof = 0, comm = 0, punct = 0;
		List<JSONObject> cs = where("comments", "artist", artistId);
		for (JSONObject c : cs) {
			int kind = c.optInt("status");
			good += kind == 1 ? 1 : 0;
			common += kind == 2 ? 1 : 0;
			bad += kind == 3 ? 1 : 0;
			prof += c.optInt("professional");
			comm += c.optInt("communication");
			punct += c.optInt("punctuality");
			total += c.optInt("professional") + c.optInt("communication") + c.optInt("punctuality");
		}
		int n = Math.max(1, cs.size());
		double sum = 0;
		int works = 0;
		for (JSONObject w : where("works", "artist", artistId)) {
			if (isListed(w)) {
				sum += num(w.optString("app_price"));
				works++;
			}
		}
		return obj("total", total, "good", good, "common", common, "bad", bad,
				"professional", fmt("%.1f", prof / n), "communication", fmt("%.1f", comm / n),
				"punctuality", fmt("%.1f", punct / n), "average_price", fmt("%.2f", works == 0 ? 0 : sum / works));
	}

	int finishedOrders(String artistId) {
		int n = 0;
		for (JSONObject o : where("orders", "artist", artistId)) {
			n += status(o) == 6 ? 1 : 0;
		}
		return n;
	}

	boolean isFavourite(JSONObject viewer, String key, String id) {
		for (JSONObject f : where("favourites", "user", viewer.optString("id"))) {
			if (id.equals(f.optString(key))) {
				return true;
			}
		}
		return false;
	}

	/** Kilometres from the viewer's last uploaded location, or -1 when either is unknown. */
	static double distance(JSONObject viewer, JSONObject artist) {
		double[] p = latLng(viewer.optString("location"));
		double[] q = latLng(artist.optString("location"));
		if (p == null || q == null) {
			return -1;
		}
		double dLat = Math.toRadians(q[0] - p[0]), dLng = Math.toRadians(q[1] - p[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static double[] latLng(String text) {
		String[] parts = text.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** An artist as the lists, search, favourites and query_artificer_info answer one. */
	JSONObject artistJson(JSONObject a, JSONObject viewer) throws JSONException {
		String id = a.optString("id");
		JSONObject st = stats(id);
		double km = distance(viewer, a);
		return obj("user_type_id", String.valueOf(a.optInt("type")), "user_id", id,
				"service_count", String.valueOf(a.optInt("served") + finishedOrders(id)),
				"total_score", String.valueOf(st.getInt("total")), "avatar", pic(a.optString("avatar"), "null"),
				"distance", km < 0 ? "" : fmt("%.1f", km), "average_price", st.getString("average_price"),
				"picture1", pic(a.optString("picture1"), "null"), "picture2", pic(a.optString("picture2"), "null"),
				"picture3", pic(a.optString("picture3"), "null"),
				"communication_score", st.getString("communication"), "punctuality_score", st.getString("punctuality"),
				"professional_score", st.getString("professional"), "true_name", a.optString("true_name"),
				"name", a.optString("name"), "introduction", a.optString("introduction"),
				"is_favourite", isFavourite(viewer, "artist", id) ? 1 : 0,
				"comment_good_count", st.getInt("good"), "comment_common_count", st.getInt("common"),
				"comment_bad_count", st.getInt("bad"));
	}

	// ---- works

	/** A works as the works lists, search and favourites answer one (picture "null" for none). */
	JSONObject worksJson(JSONObject w, JSONObject viewer) throws JSONException {
		String id = w.optString("id");
		int sold = w.optInt("sales");
		for (JSONObject o : where("orders", "works", id)) {
			sold += status(o) >= 2 ? 1 : 0;
		}
		int kind = w.optInt("kind");
		return obj("works_type_id", kind, "works_id", id, "name", w.optString("name"),
				"type_name", kind >= 1 && kind <= 4 ? KIND_NAMES[kind] : "", "sales_count", String.valueOf(sold),
				"app_price", w.optString("app_price"), "store_price", w.optString("store_price"),
				"keyword1", w.optString("keyword1"), "keyword2", w.optString("keyword2"),
				"keyword3", w.optString("keyword3"), "picture", pic(w.optString("picture"), "null"),
				"keep_time", w.optString("keep_time"), "cost_time", w.optString("cost_time"),
				"description", w.optString("description"), "user_artificer_id", w.optString("artist"),
				"is_favourite", viewer != null && isFavourite(viewer, "works", id) ? 1 : 0);
	}

	// ---- orders

	/** The last status kind of an order (1 placed unpaid, 2 paid, 3..6 the artist's steps). */
	static int status(JSONObject o) {
		JSONArray s = o.optJSONArray("status");
		return s == null || s.length() == 0 ? 0 : s.optJSONObject(s.length() - 1).optInt("kind");
	}

	static void addStatus(JSONObject o, int kind) throws JSONException {
		o.getJSONArray("status").put(obj("kind", kind, "time", now()));
	}

	JSONObject orderJson(JSONObject o) throws JSONException {
		JSONObject w = get("works", o.optString("works"));
		JSONObject a = get("users", o.optString("artist"));
		JSONArray steps = new JSONArray();
		JSONArray s = o.getJSONArray("status");
		for (int i = 0; i < s.length(); i++) {
			steps.put(obj("order_status_kind_id", String.valueOf(s.getJSONObject(i).optInt("kind")),
					"create_time", s.getJSONObject(i).optString("time")));
		}
		return obj("order_number", o.optString("number"), "order_id", o.optString("id"),
				"create_time", o.optString("create_time"),
				"works_picture", w == null ? "null" : pic(w.optString("picture"), "null"),
				"total_price", o.optString("total_price"), "payment_price", o.optString("payment_price"),
				"works_name", w == null ? o.optString("remark") : w.optString("name"),
				"user_name", o.optString("user_name"), "user_phone", o.optString("user_phone"),
				"service_time", o.optString("service_time"), "service_address", o.optString("service_address"),
				"works_description", w == null ? "" : w.optString("description"),
				"artificer_name", a == null ? "" : a.optString("true_name"), "remark", o.optString("remark"),
				"artificer_phone", a == null ? "" : a.optString("phone"), "works_id", o.optString("works"),
				"status_id", status(o), "order_status_info_array", steps,
				"user_artificer_id", o.optString("artist"), "order_kind_id", o.optInt("kind"),
				"comment_status_id", o.optInt("commented"));
	}

	/** Billing's part (test API only): an unpaid order becomes paid; the buyer's referrer gets 5% as points. */
	void markPaid(String orderId) throws JSONException {
		JSONObject o = get("orders", orderId);
		if (o == null || status(o) != 1) {
			throw new IllegalArgumentException("no unpaid order " + orderId);
		}
		addStatus(o, 2);
		JSONObject buyer = get("users", o.optString("user"));
		int points = (int) (num(o.optString("payment_price")) * 0.05);
		if (buyer != null && get("users", buyer.optString("recommend")) != null && points > 0) {
			add("scores", obj("user", buyer.optString("recommend"), "score", points, "type", "推荐奖励",
					"phone", buyer.optString("phone"), "create_time", now()));
		}
	}

	// ---- the artists' schedule

	/** Busy flags for hours 10..21 of the day fromToday: the seed's busy hours and the artist's orders. */
	int[] busyHours(JSONObject artist, int fromToday) {
		int[] busy = new int[12];
		JSONArray seeded = artist.optJSONArray("busy");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject b = seeded.optJSONObject(i);
			JSONArray hours = b.optJSONArray("hours");
			for (int j = 0; b.optInt("day") == fromToday && hours != null && j < hours.length(); j++) {
				mark(busy, hours.optInt(j));
			}
		}
		String date = day(fromToday);
		for (JSONObject o : where("orders", "artist", artist.optString("id"))) {
			Object[] slot = slot(o.optString("service_time"));
			if (slot != null && date.equals(slot[0])) {
				mark(busy, (Integer) slot[1]);
			}
		}
		return busy;
	}

	private static void mark(int[] busy, int hour) {
		if (hour >= 10 && hour <= 21) {
			busy[hour - 10] = 1;
		}
	}

	/** "yyyy-MM-dd上午HH:mm" (or with 下午 or a space) to {date, hour}; from :30 on it is the next hour. */
	static Object[] slot(String serviceTime) {
		String t = serviceTime.replace("上午", "").replace("下午", "").replace(" ", "");
		try {
			int hour = Integer.parseInt(t.substring(10, 12));
			int minute = Integer.parseInt(t.substring(t.length() - 2));
			return new Object[] { t.substring(0, 10), minute >= 30 ? hour + 1 : hour };
		} catch (RuntimeException e) {
			return null;
		}
	}

	boolean isBusy(JSONObject artist, String serviceTime) {
		Object[] slot = slot(serviceTime);
		if (slot == null) {
			return false;
		}
		for (int d = 0; d < 4; d++) {
			int hour = (Integer) slot[1];
			if (day(d).equals(slot[0]) && hour >= 10 && hour <= 21) {
				return busyHours(artist, d)[hour - 10] == 1;
			}
		}
		for (JSONObject o : where("orders", "artist", artist.optString("id"))) {
			Object[] other = slot(o.optString("service_time"));
			if (other != null && other[0].equals(slot[0]) && other[1].equals(slot[1])) {
				return true;
			}
		}
		return false;
	}

	// ---- comments

	JSONObject commentJson(JSONObject c) throws JSONException {
		JSONObject u = get("users", c.optString("user"));
		return obj("comment_id", c.optString("id"), "comment_status_id", c.optInt("status"),
				"picture1", pic(c.optString("picture1"), ""), "picture2", pic(c.optString("picture2"), ""),
				"picture3", pic(c.optString("picture3"), ""), "content", c.optString("content"),
				"user_name", u == null ? "" : u.optString("name"), "create_time", c.optString("create_time"),
				"user_avatar", u == null ? "null" : pic(u.optString("avatar"), "null"));
	}

	/** Rows newest first (by id). */
	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort((x, y) -> Integer.compare(y.optInt("id"), x.optInt("id")));
		return rows;
	}
}
