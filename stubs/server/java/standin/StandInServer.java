package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's PHP server (API/api_user.php, api_artificer.php, api_order.php,
 * api_topic.php, api_salon.php), which can't be had. It also plays the SMS gateway (codes are
 * printed on the console) and serves uploaded and seed pictures at /uploads/. Payment is a billing
 * service and is not rebuilt: orders stay unpaid until a test calls {@link #markPaid(String)}.
 *
 * It listens on the host and port of the setting {@code beauty.server} (default
 * https://127.0.0.1:8090), over TLS when its scheme is https, with the certificate that the build
 * makes in target/standin-tls.p12 (password standin; the tests trust it). It routes on the script
 * name after /API/ and the {@code act} parameter, and keeps its data in memory, started from
 * stubs/server/seed.json (or {@code -Dbeauty.seed=...}).
 */
public final class StandInServer {

	/** Acts that are called without an access_token. */
	private static final Set<String> OPEN_ACTS = new HashSet<String>(Arrays.asList(
			"action_user_send_code", "action_user_register", "action_user_login",
			"action_user_reset_password", "action_artificer_apply"));

	private static StandInServer running;

	private final String base;
	private final Store store;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private HttpServer http;
	private ExecutorService executor;

	interface Api {
		/** The answer to an act, or null when the script has no such act. */
		JSONObject handle(String act, Req r) throws Exception;
	}

	private StandInServer() throws Exception {
		String setting = System.getProperty("beauty.server", "https://127.0.0.1:8090");
		base = setting.endsWith("/") ? setting.substring(0, setting.length() - 1) : setting;
		Path seed = Paths.get(System.getProperty("beauty.seed", "stubs/server/seed.json"));
		store = new Store(seed, base);
		apis.put("api_user.php", new UserApi(store));
		apis.put("api_artificer.php", new ArtificerApi(store));
		apis.put("api_order.php", new OrderApi(store));
		apis.put("api_topic.php", new TopicApi(store));
		apis.put("api_salon.php", new SalonApi(store));
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("Stand-in server listening on " + s.base + " (seed " + s.store.seedFile + ")");
		Thread.currentThread().join();
	}

	/** Starts the server on the setting's port with fresh (seed) data; reuses a running one. */
	public static synchronized StandInServer start() {
		try {
			if (running == null) {
				StandInServer s = new StandInServer();
				s.open();
				running = s;
			} else {
				running.reset();
			}
			return running;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	private void open() throws Exception {
		URI uri = URI.create(base);
		InetSocketAddress address = new InetSocketAddress(uri.getHost(), uri.getPort());
		if ("https".equals(uri.getScheme())) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("target/standin-tls.p12")) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 16);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			http = https;
		} else {
			http = HttpServer.create(address, 16);
		}
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Stops the server and frees the port. */
	public void stop() {
		synchronized (StandInServer.class) {
			http.stop(0);
			executor.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** Back to the seed data: tokens, SMS codes and uploads are dropped too. */
	public void reset() {
		synchronized (store) {
			store.load();
		}
	}

	/** The SMS code last sent to this phone (also printed as "SMS to phone: code"), or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.smsSent.get(phone);
		}
	}

	/** The billing service's part: marks an unpaid order paid (adds status 2). */
	public void markPaid(String orderId) {
		synchronized (store) {
			try {
				store.markPaid(orderId);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The back office's part: approves an artist's application, so the account can log in and is listed. */
	public void approve(String phone) {
		synchronized (store) {
			try {
				store.userByPhone(phone).put("approved", true);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				Path file = store.picture(path.substring("/uploads/".length()));
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = file.toString().endsWith(".png") ? "image/png" : "image/jpeg";
					send(ex, 200, type, Files.readAllBytes(file));
				}
				return;
			}
			int at = path.indexOf("/API/");
			Api api = at < 0 ? null : apis.get(path.substring(at + "/API/".length()));
			JSONObject answer;
			if (api == null) {
				answer = Store.fail("未知的接口");
			} else {
				Req r = Req.parse(ex, store.uploads);
				answer = dispatch(api, r);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					"{\"result\":0,\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject dispatch(Api api, Req r) throws Exception {
		synchronized (store) {
			if (!OPEN_ACTS.contains(r.act)) {
				r.user = store.userOfToken(r.s("access_token"));
				if (r.user == null) {
					return Store.answer(2, "登录已失效，请重新登录");
				}
			}
			JSONObject a = api.handle(r.act, r);
			return a != null ? a : Store.fail("未知的接口");
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
