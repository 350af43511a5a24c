/*
 * Fetches a URL with a plain GET, since no method is set, and returns the body as UTF-8 text
 * through HttpClient.readText. It gives null on a non-200 status or any exception and uses the
 * same 15 s connect and 20 s read timeouts as HttpClient.post.
 */
package app.api;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a small text file; null on any failure.
 */
public class HttpUtil {

	public static String fetchText(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpClient.readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
