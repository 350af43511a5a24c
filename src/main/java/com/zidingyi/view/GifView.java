package com.zidingyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * Plays an animated GIF (a character's stroke order). The cover view stays over it until the GIF
 * has been fetched and decoded.
 */
public class GifView extends ImageView {
	private ImageView coverIv;
	private Movie movie;
	private long movieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCoverIv(ImageView coverIv) {
		this.coverIv = coverIv;
	}

	/** Fetches on a worker thread; the result is shown on the UI thread. */
	public void loadGif(final String url, final String name) {
		// Each call starts its own thread and nothing is cancelled, so the load that finishes last
		// is shown.
		new Thread(new Runnable() {
			public void run() {
				final byte[] data = readGif(url);
				// On failure, the cover stays visible and nothing is drawn.
				if (data == null) {
					return;
				}
				// post runs show on the UI thread, which setImageDrawable and invalidate need.
				post(new Runnable() {
					public void run() {
						show(data);
					}
				});
			}
		}).start();
	}

	private byte[] readGif(String url) {
		InputStream is = null;
		try {
			// the word in the path is sent percent-encoded (UTF-8), as Android's HTTP stack does
			URLConnection conn = new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			return bos.toByteArray();
		} catch (Exception e) {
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

	/** Android 9 and later decode with ImageDecoder; older versions play the frames with Movie. */
	private void show(byte[] data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				// An animated GIF decodes to an AnimatedImageDrawable, which stays still until
				// start is called.
				Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
				setImageDrawable(drawable);
				if (drawable instanceof AnimatedImageDrawable) {
					((AnimatedImageDrawable) drawable).start();
				}
			} catch (Exception e) {
				// Returning here keeps the cover over a GIF that failed to decode.
				return;
			}
		} else {
			movie = Movie.decodeByteArray(data, 0, data.length);
			if (movie == null) {
				return;
			}
			// A value of 0 makes the next onDraw take the current time as frame zero.
			movieStart = 0;
			invalidate();
		}
		if (coverIv != null) {
			coverIv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// movie stays null on Android 9 and later. A zero size would make the scale infinite.
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// Some GIFs report a duration of 0. Using 1000 ms keeps the modulo from throwing
		// ArithmeticException.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		// Fits the whole frame; for example, a 300x200 view with a 100x100 GIF gives min(3, 2) =
		// 2.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Redraws about every 50 ms, roughly 20 frames per second.
		postInvalidateDelayed(50);
	}
}
