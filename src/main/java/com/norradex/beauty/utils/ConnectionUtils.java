/*
 * Sends every request as an HTTP POST and always hands back a JSONObject. sendPost builds a
 * form-encoded body, and upLoadMutliImage builds a multipart one with the shared access_token
 * added. Both go through post, which points the url at the configured server via serverUrl and
 * parses the reply. Any I/O or parse failure becomes the object from failure, so callers can read
 * result and message without checking for null.
 */
package com.norradex.beauty.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络访问工具: 所有请求都发往设置 beauty.server 指定的服务器
 */
public class ConnectionUtils {
	/** 服务器地址的设置(系统属性), 没有设置时用本机 */
	public static final String SERVER_SETTING = "beauty.server";
	public static final String DEFAULT_SERVER = "https://127.0.0.1:8090";

	/** 访问令牌, 登录时赋值 */
	public static String access_token;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 把代码里的地址 https://主机/前缀/API/脚本?act=... 换成设置的服务器, 保留 /API/ 之后的部分 */
	public static String serverUrl(String url) {
		// The url must contain /API/; otherwise indexOf gives -1 and substring throws. For
		// example, a url ending in .../prefix/API/User.php?act=login becomes the setting's value
		// followed by /API/User.php?act=login.
		int api = url.indexOf("/API/");
		return System.getProperty(SERVER_SETTING, DEFAULT_SERVER) + url.substring(api);
	}

	public static JSONObject sendPost(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			// Pairs are joined in list order. A null value is sent as name=, and URLEncoder turns
			// spaces into '+', so (a, "x y") and (b, null) become a=x+y&b=. No access_token is
			// added here.
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(emptyIfNull(pair.getValue()), "UTF-8"));
			}
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8",
					body.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			return failure();
		}
	}

	public static JSONObject upLoadImage(String field, String url, File file) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		return upLoadMutliImage(new String[] { field }, url, new HashMap<String, String>(), files);
	}

	/** 多文件上传: fields[i] 是 files.get(i) 的表单字段名, 没有图片时 fields 可以为 null */
	public static JSONObject upLoadMutliImage(String[] fields, String url,
			HashMap<String, String> params, ArrayList<File> files) {
		String boundary = "----beauty" + System.currentTimeMillis();
		// This is a copy, so the token put below never changes the caller's map. The put also
		// replaces any access_token entry the caller passed.
		Map<String, String> texts = new HashMap<String, String>(params);
		texts.put("access_token", access_token);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> entry : texts.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + emptyIfNull(entry.getValue()) + "\r\n")
						.getBytes("UTF-8"));
			}
			// fields[i] is read for each file, so fields needs at least files.size() entries.
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// Every file part is labelled image/jpeg, whatever the file's real type.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ fields[i] + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with --, and the whole body is held in memory before post
			// connects.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return post(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		} catch (IOException e) {
			return failure();
		}
	}

	private static JSONObject post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// Only the part of the caller's url from /API/ onward is kept; the host always comes
			// from serverUrl.
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// For an error status (400 and up), getInputStream throws IOException, so such replies
			// also end in failure().
			InputStream in = conn.getInputStream();
			copy(in, answer);
			in.close();
			// The reply must be one JSON object; any other text raises the JSONException caught
			// below.
			return new JSONObject(answer.toString("UTF-8"));
		} catch (IOException e) {
			return failure();
		} catch (JSONException e) {
			return failure();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 请求失败时的回答, 调用处不判断 null */
	private static JSONObject failure() {
		JSONObject object = new JSONObject();
		try {
			object.put("result", 0);
			object.put("message", "网络连接失败，请检查网络");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
