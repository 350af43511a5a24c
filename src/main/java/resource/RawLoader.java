package resource;

import android.content.Context;

import com.privetia.primary.HomeGroupActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a raw resource (lesson texts, lyrics, explanation pages) whole.
 */
public class RawLoader {
	private String key;

	public RawLoader(String key) {
		this.key = key;
	}

	/**
	 * The resource's bytes as stored, or null when it cannot be read; the error text is then left
	 * in HomeGroupActivity.lastLoadError, which the screens show in their "加载失败" message.
	 */
	public byte[] loadBytes(int rawResId, Context context) {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawResId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// Returns the bytes without charset decoding; the caller picks the encoding.
			return bos.toByteArray();
		} catch (Exception e) {
			// A shared static, so it holds only the latest failure; a successful load does not
			// clear it.
			HomeGroupActivity.lastLoadError = e.toString();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
