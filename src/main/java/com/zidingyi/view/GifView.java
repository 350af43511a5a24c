package com.zidingyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Plays an animated GIF (a character's stroke order). The cover view stays over it until the GIF
 * has been fetched and decoded.
 */
public class GifView extends View {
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
		new Thread(new Runnable() {
			public void run() {
				final byte[] data = readGif(url);
				if (data == null) {
					return;
				}
				post(new Runnable() {
					public void run() {
						movie = Movie.decodeByteArray(data, 0, data.length);
						if (movie != null) {
							movieStart = 0;
							if (coverIv != null) {
								coverIv.setVisibility(View.GONE);
							}
							invalidate();
						}
					}
				});
			}
		}).start();
	}

	private byte[] readGif(String url) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateDelayed(50);
	}
}
