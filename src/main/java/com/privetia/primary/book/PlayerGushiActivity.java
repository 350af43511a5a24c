/*
 * Plays an audio track beside a lyric list whose rows are highlighted in step with playback. On
 * creation, initViews reads the intent extras and builds the player. loadContent then loads the
 * audio and starts a background thread that parses the timed lyric text into two parallel lists,
 * timePoints and the lyric lines. Results return to the UI thread through messageHandler: code 200
 * delivers the parsed lines, player position messages move the highlight and seekbar, and
 * completion either stops or restarts. The play button's tag records the play state, which the
 * click handler and the settings dialog read to decide what to do.
 */
package com.privetia.primary.book;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.PrefsHelper;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyPlaySeekbar;
import com.privetia.primary.common.MyTextView;

import media.AudioPlayer;

import resource.RawLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlayerGushiActivity extends BaseActivity implements OnClickListener {
	/**
	 * Tag values on playButton: playTag means playback is stopped and the play icon shows, and
	 * pauseTag means it is running; onClick and showSettingsDialog compare the tag against these.
	 */
	public String playTag ="play";
	public String pauseTag ="pause";
	private MyPlaySeekbar playSeekbar;
	private ListView lyricList;
 
	private ImageView playButton;	
	private AudioPlayer player;	

	private int contentId;
	private String audioPath;
	private int termIndex;
	private int unitIndex;
	private int termAddValue;
	private String title;
	private ArrayList<String> lyricLines;
	/**
	 * Index of the highlighted lyric row; the adapter draws this row in borderColor.
	 */
	private int currentIndex;
	/**
	 * Whether playback was running when the settings dialog opened, so OK (through message 8) or
	 * Cancel can resume it.
	 */
	private boolean wasPlaying;
	private LyricAdapter adapter;

	private ImageView settingsButton;
	/**
	 * Start times in ms, one per lyric line, at the same index as the line in lyricLines.
	 */
	private ArrayList<Integer> timePoints;
	/**
	 * Playing time summed over whole passes of the lyric, used by the stop timer.
	 */
	private long timerElapsed;
	/**
	 * True until the last line is reached in a pass; cleared there so each pass is added to
	 * timerElapsed once, and set again when the highlight returns to row 0 or 1.
	 */
	private boolean autoScrolling = true;
	
	/**
	 * Runs on the UI thread and receives messages from the loader thread, the player and the
	 * settings dialog; any exception inside a case is swallowed, so a failing case just stops part
	 * way.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				// Sent after the settings dialog's OK: applies the new font settings to the rows
				// and resumes if playback was on before.
				case 8:
					loadFontSettings();
					adapter.notifyDataSetChanged();
					if (wasPlaying)
						startPlayback();
					break;
				case 200:
					dismissProgress();
					onLinesLoaded();
					// When the player reports no duration, the seekbar range falls back to the
					// last stamp plus 10 s, so a last stamp of 170000 gives a max of 180000.
					if (player!=null&&player.getDuration() > 0)
						playSeekbar.setMax(player.getDuration());
					else {
						if (timePoints.size() > 0)
							playSeekbar.setMax(timePoints.get(timePoints.size()
									- 1) + 10000);
					}
					playSeekbar.setProgress(0);

					if (lyricLines.size() > 0)
						lyricLines.clear();
					
					// The list built by parseLyricsFile replaces the field; timePoints was already
					// filled by the same parse.
					ArrayList<String> tempLines = (ArrayList<String>) message.obj;
					if (tempLines != null)
						lyricLines = tempLines;
					adapter.notifyDataSetChanged();
					break;
				case AudioPlayer.MSG_POSITION:
					int playtime = (Integer) message.obj;
					playSeekbar.setProgress(playtime);

					// A row matches when playtime lies from 0 to 1000 ms past its stamp, and the
					// loop goes on through every point, so with close stamps the later one wins:
					// stamps 5000 and 5600 with playtime 5700 leave currentIndex at 1.
					for (int i = 0; i < timePoints.size(); i++) {
						int diff=playtime - timePoints.get(i);
						if ( diff>= 0
								&& diff <= 1000) {

							currentIndex = i;
							adapter.notifyDataSetChanged();
							if (currentIndex == 0)
								lyricList.setSelection(0);

							if (currentIndex < 2)
								autoScrolling = true;
							// Once the highlight reaches the bottom visible row, the list scrolls
							// so about three more rows come into view below it.
							if (lyricList!=null&&currentIndex == lyricList.getLastVisiblePosition()&&
							 lyricList!=null) {
								lyricList.smoothScrollToPosition(currentIndex + 3);
							}		

							if (autoScrolling&&currentIndex==adapter.getCount()-1) {
								autoScrolling=false;
								// A value of -1 means no stop timer. Each finished pass adds the
								// last stamp plus 10 s: with a last stamp of 170000 and a 10
								// minute timer (600000), the total is 540000 after three passes
								// and 720000 after four, so playback pauses at the end of the
								// fourth.
								int timerMinutes=PrefsHelper.getTimerMinutes(context);
								if(timerMinutes !=-1&&timePoints.size() > 0){
									timerElapsed += timePoints.get(timePoints
											.size() - 1) + 10000;
									if (timerElapsed >= timerMinutes * 60 * 1000) {
										showPlayIcon();
										pausePlayback();
										showToast("定时停止");
										timerElapsed = 0;
										// Returning skips the remaining points once playback has
										// been paused.
										return;
									}
								}	
							}
						}
					}
					break;
				case AudioPlayer.MSG_COMPLETE:
					// Mode 0 stops at the end; mode 1 jumps back to the top and plays again,
					// matching the loop flag preparePlayer passes to the player.
					int playMode = PrefsHelper.getPlayMode(context);
					if (playMode == 0) {
						showPlayIcon();
					} else if (playMode == 1) {
						lyricList.setSelection(0);
						startPlayback();
						showToast("重新循环播放");
					}
					break;
				// Sent by parseLyricsFile when no bytes could be read for contentId.
				case 109:
					dismissProgress();
					String errorMsg = HomeGroupActivity.lastLoadError;
					// The detailed error in lastLoadError is shown only when it is longer than two
					// characters. Otherwise a short toast is shown instead.
					if (errorMsg != null && errorMsg.length() > 2) {
						showConfirmDialog("加载失败:\n" + HomeGroupActivity.lastLoadError,
								"我知道了");
					} else {
						showToast("加载失败");
					}
					break;
				case 110:
					dismissProgress();
					loadFontSettings();
					break;
				}

			} catch (Exception e) {
				// errors while handling a message are ignored
			}
		}
	};

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player_lyrics);
		initViews();
	}

	public void initViews() {
		try {
			// Keeps the screen on while this screen is shown; a failure to set the flag is
			// ignored.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}

		// Both lists exist before the adapter is bound, so getCount and the handlers do not meet
		// null on first use.
		timePoints = new ArrayList<Integer>();
		lyricLines = new ArrayList<String>();
		
		playSeekbar=(MyPlaySeekbar)findViewById(R.id.seekBarPlay);
		lyricList = (ListView) findViewById(R.id.lyricsView);
		adapter = new LyricAdapter();
		lyricList.setAdapter(adapter);
		bindItemClickListener(lyricList);

		// The term, unit, name, audio path and content id extras are read here, so this code
		// depends on the intent carrying extras.
		Bundle bundle = getIntent().getExtras();
		termIndex = bundle.getInt(AppConfig.keyTermIndex);
		unitIndex = bundle.getInt(AppConfig.keyUnitIndex);
		title = bundle.getString(AppConfig.keyUnitName);

		String basePath = getIntent().getExtras().getString(AppConfig.keyWordMp3Path);
		// The path with blankText appended is preferred; if no such file exists, the mp3Suffix
		// variant is used without checking it in turn.
		audioPath = basePath + AppConfig.blankText;

		if (!new File(audioPath).exists())
			audioPath = basePath + AppConfig.mp3Suffix;

		termAddValue = getIntent().getExtras().getInt("termAddValue");

		contentId = bundle.getInt(AppConfig.keyRawTextId);

		playButton = (ImageView) findViewById(R.id.btnPlay);
		settingsButton = (ImageView) findViewById(R.id.btnSettings);

		// Sets the initial playTag before any click can read the tag.
		showPlayIcon();
		setupTitleBar(AppUtils.ellipsize(title, 23));
		applyThemeColors();
		bindClickListeners();
		timerElapsed = 0;
		// The player must exist before loadContent, since preparePlayer calls load on it.
		player = new AudioPlayer(this, messageHandler);
		loadContent();
	}
	@SuppressWarnings("deprecation")
	private void applyThemeColors(){
		View line1 = findViewById(R.id.line);
		ImageView volumCircle = (ImageView) this
				.findViewById(R.id.imageViewVolumn);
		// Only the night theme changes these views; the day look comes from the layout.
		if (isNightTheme) {
			volumCircle.setBackgroundColor(textColor);
			line1.setBackgroundColor(getResources().getColor(
					R.color.unableColor));
			settingsButton.setBackgroundResource(R.drawable.touch_white_bg);
			playButton.setBackgroundResource(R.drawable.touch_white_bg);
		} 
	}

	@SuppressWarnings("deprecation")
	private void showSettingsDialog() {
		// The tag is read before pausing, since pausePlayback resets it to playTag; this records
		// whether to resume afterwards.
		if (playButton.getTag().toString().equals(pauseTag))
			wasPlaying = true;
		else
			wasPlaying = false;
		pausePlayback();
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.settings_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.Dialog2);
		Button btnOK = (Button) dialogView.findViewById(R.id.buttonOK);
		Button btnCancel = (Button) dialogView.findViewById(R.id.buttonCancel);

		TextView textTitle = (TextView) dialogView
				.findViewById(R.id.textTitle);
		TextView textText = (TextView) dialogView
				.findViewById(R.id.textMessage);
		btnOK.setTypeface(typeface);
		btnCancel.setTypeface(typeface);
		textTitle.setTypeface(typeface);
		textText.setTypeface(typeface);
		
		View title = dialogView.findViewById(R.id.imageViewTitle);
		
		View viewLine = dialogView.findViewById(R.id.dialogLine);
		ImageView volumCircle = (ImageView) dialogView
				.findViewById(R.id.imageViewVolumnBottom);
		if (isNightTheme) {
			if(title!=null)
				title.setBackgroundResource(R.drawable.big_popup_title_bg_night);
			if(viewLine!=null)
				viewLine.setBackgroundColor(this.context.getResources().getColor(
					R.color.transColor));
			btnOK.setBackgroundResource(R.drawable.btn_bg_night_selector);
			btnCancel.setBackgroundResource(R.drawable.btn_bg_night_selector);

			if (volumCircle != null)
				volumCircle.setBackgroundColor(this.context.getResources()
						.getColor(R.color.day_bg));
		} else {
			if(title!=null)
			   title.setBackgroundResource(R.drawable.big_popup_title_bg);
			if(viewLine!=null)
				 viewLine.setBackgroundColor(this.context.getResources().getColor(
					R.color.grey_line));
			btnOK.setBackgroundResource(R.drawable.touch_black_bg);
			btnCancel.setBackgroundResource(R.drawable.touch_black_bg);

			if (volumCircle != null)
				volumCircle.setBackgroundColor(this.context.getResources()
						.getColor(R.color.white));
		}

		final RadioButton radioSmall = (RadioButton) dialogView
				.findViewById(R.id.radioTextSmall);
		final RadioButton radioMiddle = (RadioButton) dialogView
				.findViewById(R.id.radioTextMiddle);
		final RadioButton radioBig = (RadioButton) dialogView
				.findViewById(R.id.radioTextBig);
		final RadioButton radioSystem = (RadioButton) dialogView
				.findViewById(R.id.radioTextSystem);

		final RadioButton radioDay = (RadioButton) dialogView
				.findViewById(R.id.radioDay);
		final RadioButton radioNight = (RadioButton) dialogView
				.findViewById(R.id.radioNight);

		radioSmall.setTypeface(typeface);
		radioMiddle.setTypeface(typeface);
		radioBig.setTypeface(typeface);
		radioSystem.setTypeface(typeface);
		radioDay.setTypeface(typeface);
		radioNight.setTypeface(typeface);

		// Stored sizes 14, 16 and 18 preselect small, middle and big; any other value preselects
		// the system option.
		int textValue = PrefsHelper.getFontSize(this);
		RadioButton selectedTextRB = null;
		if (textValue == 14)
			selectedTextRB = (RadioButton) dialogView
					.findViewById(R.id.radioTextSmall);
		else if (textValue == 16)
			selectedTextRB = (RadioButton) dialogView
					.findViewById(R.id.radioTextMiddle);
		else if (textValue == 18)
			selectedTextRB = (RadioButton) dialogView
					.findViewById(R.id.radioTextBig);
		else
			selectedTextRB = (RadioButton) dialogView
					.findViewById(R.id.radioTextSystem);

		selectedTextRB.setChecked(true);

		int themeValue = PrefsHelper.isNightMode(this.context) ? 1 : 0;

		RadioButton selectedThemeR = null;
		if (themeValue == 0)
			selectedThemeR = (RadioButton) dialogView
					.findViewById(R.id.radioDay);
		else if (themeValue == 1)
			selectedThemeR = (RadioButton) dialogView
					.findViewById(R.id.radioNight);

		selectedThemeR.setChecked(true);

		// Saves the theme and text size choices, closes the dialog and posts message 8, which
		// reloads fonts, redraws the rows and resumes if needed.
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup radioTheme = (RadioGroup) dialogView
						.findViewById(R.id.radioGroupTheme);
				switch (radioTheme.getCheckedRadioButtonId()) {
				case R.id.radioDay:
					PrefsHelper.setNightMode(PlayerGushiActivity.this.context, false);
					break;
				case R.id.radioNight:
					PrefsHelper.setNightMode(PlayerGushiActivity.this.context, true);
					break;
				}

				RadioGroup radioText = (RadioGroup) dialogView
						.findViewById(R.id.radioGroupText);
				switch (radioText.getCheckedRadioButtonId()) {
				case R.id.radioTextSmall:
					PrefsHelper.setFontSize(PlayerGushiActivity.this.context, 0);
					break;
				case R.id.radioTextMiddle:
					PrefsHelper.setFontSize(PlayerGushiActivity.this.context, 1);
					break;
				case R.id.radioTextBig:
					PrefsHelper.setFontSize(PlayerGushiActivity.this.context, 2);
					break;
				case R.id.radioTextSystem:
					PrefsHelper.setFontSize(PlayerGushiActivity.this.context, 3);
					break;
				}

				dialog.cancel();
				messageHandler.sendEmptyMessage(8);
			}
		});

		// Cancel saves nothing and only resumes playback if it was running before.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (wasPlaying)
					startPlayback();
			}
		});

		dialog.setContentView(dialogView);

		dialog.show();
	}

	/**
	 * Resets the highlight, loads the audio, shows a progress message and parses the lyrics off
	 * the UI thread; the progress is dismissed by message 200 or 109.
	 */
	public void loadContent() {
		currentIndex = 0;

		preparePlayer();

		showProgressMessage("文件读取中，请稍候...");
		new Thread(new Runnable() {
			public void run() {
				loadFontSettings();
				loadLyricsTask();
			}
		}).start();
	}

	/**
	 * Called from message 200 after the progress is dismissed and before the new lines are swapped
	 * in; it does nothing here.
	 */
	public void onLinesLoaded() {

	}

	public void bindClickListeners() {
		playButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}

	public void bindItemClickListener(ListView listLyric) {
		listLyric.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes timePoints directly, which works because parsing adds a time
				// and a line together.
				seekToTime(timePoints.get(position));
			}
		});
	}

	public void loadLyricsTask() {
		parseLyricsFile();
	}

	public void parseLyricsFile() {
		ArrayList<String> tempList = new ArrayList<String>();
		if (timePoints != null)
			timePoints.clear();
		RawLoader resLoader = new RawLoader("aaa");
		byte[] bytes = resLoader.loadBytes(contentId, this);
		if (bytes == null)
			messageHandler.obtainMessage(109).sendToTarget();
		else {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(bais, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			BufferedReader content = new BufferedReader(isr);
			String line;
			try {
				// Each line is expected to start with a bracketed "mm:ss.xx" stamp, and the text
				// after "]" is the lyric; other lines (blank, or a tag such as [ti:...]) are
				// skipped. Time points and lyric lines are added in pairs, so index i in one
				// matches index i in the other. The item click handler relies on this to find a
				// row's time.
				while ((line = content.readLine()) != null) {
					if (!line.matches("[^\\[\\]]*\\[\\d+:\\d+\\.\\d+\\].*"))
						continue;
					// The text before the stamp holds no brackets, so the first [ and ] are the
					// stamp's; only that first stamp counts, so "[00:01.00][00:05.00]text" gives
					// time 700 and lyric "[00:05.00]text".
					int startIndex = line.indexOf("[");
					int endIndex = line.indexOf("]");
					String tempString = line.substring(startIndex + 1, endIndex);
					int time = parseTimeString(tempString);

					timePoints.add(time);
					String lyric = line.substring(endIndex + 1);
					tempList.add(lyric);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				content.close();
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The list is handed over even if reading stopped early on an IOException, holding
			// whatever lines were parsed so far.
			messageHandler.obtainMessage(200, tempList).sendToTarget();
		}
	}

	public void showPauseIcon() {
		playButton.setTag(pauseTag);
		playButton.setImageResource(R.drawable.btn_pause);
	}

	public void showPlayIcon() {
		playButton.setTag(playTag);
		playButton.setImageResource(R.drawable.btn_play);
	}

	public void seekToTime(int time) {
		showPauseIcon();
		// Seeks half a second before the given time, clamped at 0; with the 300 ms already taken
		// off in parseTimeString, a row stamped 01:23.45 (83150) seeks to 82650.
		time = (time - 500 < 0) ? 0 : (time - 500);
		player.seekTo(time);
	}

	public void pausePlayback() {
		// player is null after onDestroy, so a late pause does nothing.
		if (player == null)
			return;
		showPlayIcon();
		player.pause();
	}

	public void startPlayback() {
		showPauseIcon();
		player.play();
	}

	public void preparePlayer() {

		int playMode = PrefsHelper.getPlayMode(context);
		// Loop mode 1 is handed to the player when the audio is loaded.
		boolean playLoop = playMode == 1;
		player.load(audioPath,  playLoop);
	}

	// converts an "mm:ss.xx" timestamp to milliseconds, 300 ms early
	public int parseTimeString(String timeString) {
		int startIndex = timeString.indexOf(":");
		int endIndex = timeString.indexOf(".");

		int min = Integer.valueOf(timeString.substring(0, startIndex));
		int sec = Integer.valueOf(timeString.substring(startIndex + 1,
				endIndex));
		int mSec = Integer.valueOf(timeString.substring(endIndex + 1));

		// The part after the dot counts in hundredths: "01:23.45" gives 60000 + 23000 + 450 - 300
		// = 83150, and a stamp under 300 ms such as "00:00.10" gives -200.
		int time = min * 60 * 1000 + sec * 1000 + mSec * 10 - 300;
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.btnPlay:
			// The tag, not the player, decides whether this click starts or pauses.
			if (playButton.getTag().toString().equals(playTag))
				startPlayback();
			else
				pausePlayback();
			break;
		case R.id.btnSettings:
			showSettingsDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Released here, then nulled so pausePlayback skips it afterwards.
		player.release();
		player = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Rows come straight from lyricLines; getItem and getItemId return fixed placeholders, and the
	 * item click uses the position instead.
	 */
	class LyricAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (lyricLines == null)
				return 0;
			else
				return lyricLines.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LyricViewHolder holder = null;
			// New rows get their colours and touch background once when inflated; recycled rows
			// reuse the holder kept in the view's tag.
			if (view == null) {
				holder = new LyricViewHolder();
				view = getLayoutInflater().inflate(R.layout.lyric, parent,
						false);
				view.setTag(holder);
				holder.lyricText = (MyTextView) view
						.findViewById(R.id.textLyric);
				holder.bgImage = (ImageView) view
						.findViewById(R.id.textLyricBackground);
				
				holder.bgImage.setBackgroundColor(textColor);
				 
				view.setBackgroundResource(isNightTheme
						 ? R.drawable.touch_white_bg:R.drawable.touch_black_bg);
				
			} else {
				holder = (LyricViewHolder) view.getTag();
			}

			// Font and size are set on every bind so changes applied by message 8 reach recycled
			// rows too.
			holder.lyricText.setTypeface(typeface);
			 holder.lyricText.setTextSize(textSize);
			 holder.lyricText.getPaint().setFakeBoldText(false);
			// The current row is drawn in borderColor and every other row in subTextColor.
			if (position == currentIndex) {
				holder.lyricText.setTextColor(borderColor);
			} else {
				holder.lyricText.setTextColor(subTextColor);
			}
			holder.lyricText.setText(lyricLines.get(position));

			return view;
		}
	}

	/**
	 * Holds the row's views so getView can reuse them without repeated findViewById calls.
	 */
	static class LyricViewHolder {
		MyTextView lyricText;
		ImageView bgImage;
	}

}
