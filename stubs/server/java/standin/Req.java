package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request to the stand-in server: the act, the text fields of a form-encoded or
 * multipart/form-data body (and of the query string), and the uploaded files, kept in the uploads
 * directory under a fresh name.
 */
final class Req {

	private static final AtomicInteger UPLOADS = new AtomicInteger();
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	String act = "";
	final Map<String, String> fields = new HashMap<String, String>();
	/** form field name to the stored file name (served at /uploads/<name>) */
	final Map<String, String> files = new HashMap<String, String>();
	/** the caller, from access_token (null for the acts called without one) */
	JSONObject user;

	/** The trimmed field, "" when absent. */
	String s(String key) {
		String v = fields.get(key);
		return v == null ? "" : v.trim();
	}

	int i(String key, int otherwise) {
		try {
			return Integer.parseInt(s(key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** page_number, counted from 1 (0 and junk mean the first page). */
	int page() {
		return Math.max(1, i("page_number", 1));
	}

	String uid() {
		return user.optString("id");
	}

	static Req parse(HttpExchange ex, Path uploads) throws IOException {
		Req r = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			r.form(query);
		}
		r.act = r.s("act");
		r.fields.remove("act");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			r.multipart(body, boundary(type), uploads);
		} else {
			r.form(new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private void form(String text) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String type) {
		String b = type.substring(type.toLowerCase().indexOf("boundary=") + "boundary=".length());
		int semi = b.indexOf(';');
		if (semi >= 0) {
			b = b.substring(0, semi);
		}
		return b.trim().replace("\"", "");
	}

	private void multipart(byte[] body, String boundary, Path uploads) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + blank.length;
			int to = Math.max(from, next - 2); // CRLF before the next delimiter
			Matcher name = NAME.matcher(head);
			Matcher filename = FILENAME.matcher(head);
			if (name.find()) {
				if (!filename.find()) {
					fields.put(name.group(1), new String(body, from, to - from, StandardCharsets.UTF_8));
				} else if (to > from) {
					String original = filename.group(1).toLowerCase();
					String ext = original.endsWith(".png") ? ".png" : ".jpg";
					String stored = "up" + UPLOADS.incrementAndGet() + ext;
					Files.write(uploads.resolve(stored), java.util.Arrays.copyOfRange(body, from, to));
					files.put(name.group(1), stored);
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
