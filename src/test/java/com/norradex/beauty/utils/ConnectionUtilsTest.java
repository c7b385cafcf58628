package com.norradex.beauty.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUtilsTest {
	private HttpServer server;
	/**
	 * JUnit makes a new instance for every test, so this holds the property's value from before
	 * that test, which tearDown restores or clears.
	 */
	private final String setting = System.getProperty(ConnectionUtils.SERVER_SETTING);

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		if (setting == null) {
			System.clearProperty(ConnectionUtils.SERVER_SETTING);
		} else {
			System.setProperty(ConnectionUtils.SERVER_SETTING, setting);
		}
	}

	/** 记下每个请求的路径、查询和内容, 回答一个 JSON */
	private List<String> listen() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Port 0 makes the system pick a free port; the port actually bound is read back when the
		// property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// The whole request body is read before the answer is sent, so the recorded form
				// data is complete.
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				// Each entry is "METHOD URI BODY", the shape that the assertions below compare
				// against.
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
				byte[] answer = "{\"result\":1,\"message\":\"好\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.setProperty(ConnectionUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
		return seen;
	}

	@Test
	public void everyHostAndPrefixGoesToTheSettingsServer() throws Exception {
		List<String> seen = listen();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keyword", "美甲 法式"));
		JSONObject answer = ConnectionUtils.sendPost("http://forum.example/NorraDexApp/API/api_topic.php?act=query_topic_list", params);
		// This request uses another host, port and path prefix than the first one, yet it must
		// reach the same test server.
		ConnectionUtils.sendPost("http://app.example:8080/BeautyApp/API/api_user.php?act=action_user_login", params);

		assertEquals(1, answer.getInt("result"));
		assertEquals("好", answer.getString("message"));
		// The form body is URL-encoded in UTF-8: the two words become percent escapes and the
		// space between them becomes '+'.
		assertEquals("POST /API/api_topic.php?act=query_topic_list keyword=%E7%BE%8E%E7%94%B2+%E6%B3%95%E5%BC%8F", seen.get(0));
		assertEquals("POST /API/api_user.php?act=action_user_login keyword=%E7%BE%8E%E7%94%B2+%E6%B3%95%E5%BC%8F", seen.get(1));
	}

	@Test
	public void withoutTheSettingRequestsGoOverTlsToThisMachine() {
		System.clearProperty(ConnectionUtils.SERVER_SETTING);

		assertEquals("https://127.0.0.1:8090/API/api_user.php?act=query_user_info",
				ConnectionUtils.serverUrl("https://backend.example/App/API/api_user.php?act=query_user_info"));
	}

	@Test
	public void nothingListeningAnswersResultZeroWithAMessage() throws Exception {
		// A socket is bound to a free port and then closed, which leaves a port where nothing is
		// expected to be listening.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty(ConnectionUtils.SERVER_SETTING, "http://127.0.0.1:" + port);

		JSONObject answer = ConnectionUtils.sendPost("http://x/App/API/api_order.php?act=query_user_order_list",
				new ArrayList<NameValuePair>());

		// sendPost does not throw when it cannot connect; it returns a JSON object with result 0
		// and a message for the user.
		assertEquals(0, answer.getInt("result"));
		assertEquals("网络连接失败，请检查网络", answer.getString("message"));
	}
}
