package media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The players' MediaPlayer. It reports to the screen's handler: 201 with the position in ms
 * (an Integer in obj) every 200 ms while playing, and 202 when playback ends.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
	public static final int MSG_POSITION = 201;
	public static final int MSG_COMPLETE = 202;
	private static final int TICK_MS = 200;

	private Context context;
	private Handler handler;
	/**
	 * Ticks run on the main looper, whichever thread created the player.
	 */
	private Handler ticker = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	private boolean prepared;
	private boolean looping;

	private Runnable tick = new Runnable() {
		public void run() {
			// Stops rescheduling once playback pauses or ends; play starts the chain again.
			if (prepared && mediaPlayer.isPlaying()) {
				handler.obtainMessage(MSG_POSITION, Integer.valueOf(mediaPlayer.getCurrentPosition())).sendToTarget();
				ticker.postDelayed(this, TICK_MS);
			}
		}
	};

	public AudioPlayer(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Prepares the file without starting it; a file that cannot be opened leaves nothing loaded. */
	public void load(String path, boolean looping) {
		// The old player is released first, so only one MediaPlayer is held.
		release();
		this.looping = looping;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnCompletionListener(this);
			// A synchronous prepare blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			prepared = true;
		} catch (Exception e) {
			// mediaPlayer stays set but unprepared; the calls below check prepared before using
			// it.
			prepared = false;
		}
	}

	/** Loads another file with the current looping setting. */
	public void changeSource(String path) {
		load(path, looping);
	}

	/** Starts or resumes. */
	public void play() {
		if (!prepared) {
			return;
		}
		mediaPlayer.start();
		// Removing before posting keeps repeated play calls from running two tick chains.
		ticker.removeCallbacks(tick);
		ticker.post(tick);
	}

	public void pause() {
		ticker.removeCallbacks(tick);
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** Moves to ms and plays from there. */
	public void seekTo(int ms) {
		if (!prepared) {
			return;
		}
		mediaPlayer.seekTo(ms);
		// Starts playback even if the player was paused.
		play();
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	/** In ms; 0 when nothing is loaded. */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public void release() {
		ticker.removeCallbacks(tick);
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A looping MediaPlayer does not call onCompletion, so 202 is sent only when looping is
		// off.
		ticker.removeCallbacks(tick);
		handler.sendEmptyMessage(MSG_COMPLETE);
	}
}
