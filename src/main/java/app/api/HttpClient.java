/*
 * Sends a URL-encoded form as a POST body and returns the reply as UTF-8 text. post builds the
 * body from the map, streams it with a fixed length, and passes the stream of a 200 reply to
 * readText, which HttpUtil.fetchText also uses for its GETs. A non-200 status or any exception
 * gives null, and the connection is disconnected on every path.
 */
package app.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the account server. Returns the reply body, or null on any failure (callers read
 * null as "连接超时").
 */
public class HttpClient {

	public static String post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with '&' in the map's iteration order, and an empty map sends a
			// zero-byte body. Example: {a=1, b=x y} becomes "a=1&b=x+y".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty value ("k="), not skipped, because
				// URLEncoder.encode cannot take null.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode needs the exact byte count, so the length comes from the encoded
			// UTF-8 bytes and not from the string's char count. The body is written and closed
			// before the response code is read.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads to the end in 4096-byte chunks, closes the stream, and decodes all the bytes as UTF-8
	 * at once, so a multibyte character split across two chunks still decodes correctly.
	 */
	static String readText(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		in.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
