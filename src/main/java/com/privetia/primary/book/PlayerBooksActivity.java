/*
 * Plays a lesson's audio next to its text in two pager tabs: page 0 lists the main text lines and
 * page 1 lists word entries, and mode follows the selected page. loadContent reads the current
 * page's raw resource on a worker thread. That read refills the index-aligned timestamps list, and
 * on the first word-tab load it also builds pinyinFlags. It then posts MSG_loadLines so the
 * handler binds the matching adapter and sizes the seek bar on the UI thread. MSG_seekTo messages
 * carrying a position in milliseconds move the highlight (currentPosition) and scroll the list,
 * while row and word clicks seek the player to a line's start time. The play button's tag records
 * play or pause state and is read by the click and dialog handlers, so showPlayButton must run
 * before any of them.
 */
package com.privetia.primary.book;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyPlaySeekbar;
import com.privetia.primary.common.MyTextView;
import com.privetia.primary.practice.PracticeActivity;

import file.OfflineStore;

import media.AudioPlayer;

import resource.RawLoader;

import app.download.AppConfig;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Screen holding the player, both list adapters and the handler; every view and player field is
 * set up in initViews, which onCreate calls after setContentView.
 */
public class PlayerBooksActivity extends BaseActivity implements View.OnClickListener {
	private MyPlaySeekbar seekBar;
	private ListView listView;

	private ImageButton playButton;
	private ImageButton settingsButton;
	private ImageButton stopButton;
	private ImageButton practiceButton;

	private TextView tabFirst;
	private TextView tabSecond;
	private ImageView indicatorFirst;
	private ImageView indicatorSecond;

	/**
	 * Indexed by page number, so updateTabStyle(position) can restyle the right tab and indicator
	 * pair directly.
	 */
	private TextView[] tabViews = new TextView[2];
	private ImageView[] indicatorViews = new ImageView[2];

	/**
	 * Both colors are filled by applyTheme and read by updateTabStyle, so applyTheme has to run
	 * first.
	 */
	private int tabTextColor; // 主文字色
	private int highlightColor; // 突出色

	private NoteAdapter noteAdapter;
	private DetailAdapter detailAdapter;

	OfflineStore offlineStore;

	/**
	 * The play button's tag holds one of these two strings: playTag means audio is not playing and
	 * a click starts it, pauseTag means a click pauses it; the settings and word dialogs read it
	 * to decide whether to resume later.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";

	/**
	 * 1:词语 0:主课文
	 */
	private int mode;

	static class NoteViewHolder {
		MyTextView textView;
		TextView noteView;
		ImageView iconView;
	}

	static class DetailViewHolder {
		TextView hanziView;
		TextView pinyinView;
		MyTextView glossView;
		TextView wordsView;
		TextView radicalView;
		ImageView iconView;
	}

	/**
	 * These three lists share indices: timestamps[i] is the start time in milliseconds of
	 * lines[i], and in the word tab pinyinFlags[i] says whether the word on lines[i] is available
	 * from offlineStore.
	 */
	private ArrayList<Integer> timestamps;
	private ArrayList<String> lines;
	private ArrayList<Boolean> pinyinFlags;
	/**
	 * Set just before a dialog pauses or seeks, and read when that dialog closes to decide whether
	 * to call startPlayback again.
	 */
	private boolean wasPlaying;

	private AudioPlayer audioPlayer;

	/**
	 * Path the player uses for the current tab: unitAudioPath in mode 0, ciAudioPath otherwise;
	 * chosen at the start of loadContent.
	 */
	private String audioPath;

	/**
	 * 当前播放课文音频路径
	 */
	private String unitAudioPath;

	/**
	 * 当前播放词语音频路径
	 */
	private String ciAudioPath;

	/**
	 * 主课文资源id
	 */
	private int unitResId;

	/**
	 * 词语资源id
	 */
	private int ciResId;

	/**
	 * Index into lines of the highlighted row; loadContent resets it to 0 and the MSG_seekTo case
	 * moves it as positions arrive.
	 */
	private int currentPosition;

	/**
	 * 学期，不含偏移（termOffset）
	 */
	private int termIndex;
	private int unitIndex;
	/**
	 * 课程名称
	 */
	private String lessonTitle;

	/**
	 * 学期偏移量
	 */
	private int termOffset;
	/**
	 * 所属课是否有练习
	 */
	private boolean showPractice;
	private boolean autoPlay;

	/**
	 * True until preparePlayer hands the player its first source; after that, sources go through
	 * changeSource instead of load.
	 */
	private boolean firstLoad = true;

	/**
	 * Tapping a row seeks to that row's start time. The early return covers text read without
	 * timing, where timestamps stays empty and get(position) would fail.
	 */
	public void bindItemClick(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (unitAudioPath == null) {
					return;
				}

				seekToPosition(timestamps.get(position));
			}
		});
	}

	public void bindControls() {
		playButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}

	/**
	 * Fires for tab taps (through switchTab and setCurrentItem) and for swipes; each selection
	 * detaches the old list, repoints listView and reloads data for the new page.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Keeps the value from the last setAutoPlay call, so a later swipe reuses whatever
		 * switchTab last passed; initViews starts it at false.
		 */
		private boolean autoPlay;

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Lines are emptied and the old adapter refreshed before it is detached, so the list
			// being left shows no rows while the new data loads.
			if (lines != null) {
				lines.clear();
			}

			if (noteAdapter != null) {
				noteAdapter.notifyDataSetChanged();
			}

			pausePlayback();
			listView.setAdapter(null);
			mode = position;
			updateTabStyle(position);
			// listView is repointed at the selected page's ListView, which the MSG_loadLines case
			// later binds to the adapter for the new mode.
			listView = null;
			listView = (ListView) pageViews.get(position).findViewById(
					R.id.listview);
			loadContent(autoPlay);
		}
	}

	/**
	 * Serves the two prebuilt views in pageViews instead of inflating per page; destroyItem only
	 * detaches a view, so the same instance can be added back later.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = pageViews.get(position);
			container.addView(pageView);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;

	private ArrayList<View> pageViews;

	private PageChangeListener pageChangeListener;

	/**
	 * 加载文本内容，在切换tab时用，即左右滑动了
	 */
	public void loadContent(final boolean autoPlay) {
		// Mode is read at call time; pausing and preparing the player happen on the calling thread
		// before the worker starts.
		audioPath = mode == 0 ? unitAudioPath : ciAudioPath;

		// The highlight starts again at the first row of the new list.
		currentPosition = 0;

		pausePlayback();
		preparePlayer();

		new Thread(new Runnable() {
			public void run() {
				// readLines both returns the text and refills timestamps, which the handler reads
				// once MSG_loadLines arrives.
				ArrayList<String> datalist = readLines();
				Message m = new Message();
				m.what = MSG_loadLines;
				Bundle b = new Bundle();
				b.putStringArrayList("datalist", datalist);
				b.putBoolean("autoplay", autoPlay);
				m.setData(b);
				// pinyinFlags is filled only once: the first word-tab load, while the list is
				// empty, adds one flag per line, and later loads reuse it unchanged. For a line
				// "word（pinyin）…", the text before the full-width "（" is looked up in
				// offlineStore; lines without "（" get false.
				if (mode == MODE_CI && pinyinFlags.size() == 0) {
					for (int i = 0; i < datalist.size(); i++) {
						String line = datalist.get(i);
						int s = line.indexOf("（");
						if (s != -1) {
							String word = line.substring(0, s);
							boolean flag = offlineStore.isAvailable(word);
							pinyinFlags.add(flag);
						} else {
							pinyinFlags.add(false);
						}
					}
				}
				// The message is sent only after the flag loop, so on the first word-tab load
				// DetailAdapter finds a flag for every line when it first draws.
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * These equal the page indices 0 and 1, which lets onPageSelected and switchTab assign mode =
	 * position directly.
	 */
	private final static int MODE_UNIT = 0;
	private final static int MODE_CI = 1;

	private final static int MSG_loadFontSetting = 8;

	/**
	 * Codes handled by the handler below; MSG_stopPlayback is also posted with a delay by a word
	 * click to stop at the next line's start.
	 */
	public final static int MSG_loadLines = 100;
	public final static int WHAT_dataError = 109;
	public final static int MSG_updateListView = 200;
	public final static int MSG_showPlayButton = 202;
	public final static int MSG_seekTo = 201;
	public final static int MSG_stopPlayback = 2232;

	/**
	 * Created on the activity's thread, so worker results reach the views here. Any exception
	 * inside handleMessage is caught and dropped, so a failure in one case leaves the screen as it
	 * was with no message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_loadFontSetting:
					loadFontSettings();
					noteAdapter.notifyDataSetChanged();
					detailAdapter.notifyDataSetChanged();
					break;
				case MSG_showPlayButton:
					showPlayButton();
					break;
				case MSG_seekTo:
					// msg.obj must be an Integer position in milliseconds, on the same scale as
					// timestamps.
					int p = (Integer) msg.obj;
					seekBar.setProgress(p);

					// A row becomes current when p falls 0 to 1000 ms after its timestamp; every
					// row is checked, so the last match wins. With timestamps 0, 5000, 5800 and p
					// = 5900, rows 1 (900 ms) and 2 (100 ms) both match and currentPosition ends
					// at 2. If none matches, the highlight stays where it was.
					for (int i = 0; i < timestamps.size(); i++) {
						int t = p - timestamps.get(i);
						if (t >= 0 && t <= 1 * 1000) {
							currentPosition = i;
							if (mode == 0) {
								noteAdapter.notifyDataSetChanged();
							} else {
								detailAdapter.notifyDataSetChanged();
							}
							if (currentPosition == 0) {
								listView.setSelection(0);
							}
							// When the current row is the last one visible, scrolling to the next
							// index brings the upcoming line into view.
							if (listView != null
									&& currentPosition == listView
											.getLastVisiblePosition()) {
								if (mode == 0) {
									if (listView != null) {
										listView.smoothScrollToPosition(
												currentPosition + 1);
									}
								} else {
									if (listView != null) {
										listView.smoothScrollToPosition(
												currentPosition + 1);
									}
								}
							}
						}
					}
					break;
				case MSG_stopPlayback:
					pausePlayback();
					break;
				case MSG_updateListView:
					// The current list is cleared even when msg.obj is null, in which case the
					// adapter then shows no rows.
					if (lines.size() > 0) {
						lines.clear();
					}
					if (msg.obj != null) {
						lines = (ArrayList<String>) msg.obj;
					}
					noteAdapter.notifyDataSetChanged();
					break;
				case MSG_loadLines:
					if (mode == 0) {
						showFirstTimeNotice();
					}
					onLinesLoaded();
					// The seek bar's max is the player's duration when positive, otherwise the
					// last timestamp plus 10 seconds: a last timestamp of 83050 gives 93050. With
					// neither, the old max stays.
					if (audioPlayer != null && audioPlayer.getDuration() > 0) {
						seekBar.setMax(audioPlayer.getDuration());
					} else if (timestamps.size() > 0) {
						seekBar.setMax(timestamps.get(timestamps.size() - 1)
								+ 10 * 1000);
					}
					seekBar.setProgress(0);
					Bundle b = msg.getData();
					// lines is replaced with the worker's list only after the seek bar is set;
					// bindAdapter then attaches the adapter matching mode and rebinds item clicks.
					lines = b.getStringArrayList("datalist");
					autoPlay = b.getBoolean("autoplay");
					bindAdapter(listView);
					if (mode == 0) {
						noteAdapter.notifyDataSetChanged();
					} else {
						detailAdapter.notifyDataSetChanged();
					}
					if (autoPlay) {
						startPlayback();
					}
					break;
				case WHAT_dataError:
					// Posted by both readers when the raw resource bytes can't be loaded; shows
					// HomeGroupActivity.lastLoadError when it is longer than two characters,
					// otherwise a short toast.
					dismissProgress();
					if (HomeGroupActivity.lastLoadError != null
							&& HomeGroupActivity.lastLoadError.length() > 2) {
						showConfirmDialog(
								"加载失败:\n" + HomeGroupActivity.lastLoadError, "我知道了");
					} else {
						showToast("加载失败");
					}
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Draws main-text rows (mode 0) straight from lines; getItem and getItemId return fixed values
	 * because clicks and highlighting work by position.
	 */
	class NoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (lines == null) {
				return 0;
			} else {
				return lines.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NoteViewHolder holder;
			View view;
			if (convertView == null) {
				// Styling that stays the same for every row is applied only when a row view is
				// first inflated; recycled views keep it.
				holder = new NoteViewHolder();
				view = getLayoutInflater().inflate(R.layout.item_list_one_text,
						parent, false);
				view.setTag(holder);
				holder.textView = (MyTextView) view.findViewById(R.id.textview);
				holder.noteView = (TextView) view.findViewById(R.id.summary);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.iconView.setBackgroundColor(textColor);

				view.setBackgroundResource(isNightTheme ? R.drawable.nav_nt
						: R.drawable.nav_dt);
			} else {
				holder = (NoteViewHolder) convertView.getTag();
				view = convertView;
			}

			// Font and size are reapplied on every bind so rows pick up new settings after
			// MSG_loadFontSetting refreshes the adapter.
			holder.textView.setTypeface(typeface);
			holder.textView.setTextSize(textSize);

			holder.noteView.setTypeface(typeface);
			holder.noteView.setTextSize(textSize - 2);

			holder.noteView.setVisibility(View.GONE);

			// The current row uses borderColor and the rest use subTextColor; the note line stays
			// hidden unless the line holds a "[".
			if (position == currentPosition) {
				holder.textView.setTextColor(borderColor);
				holder.noteView.setTextColor(borderColor);
			} else {
				holder.textView.setTextColor(subTextColor);
				holder.noteView.setTextColor(dividerColor);
			}

			String line = lines.get(position);
			// A line splits at its first and last "[": for "A[b[c" the main text is "A", the note
			// "b" and the translation "c"; with a single "[", as in "A[b", everything after it is
			// the note. readTimedLines has already cut off the leading time tag, so that tag never
			// counts here.
			int s = line.indexOf("[");
			if (s == -1) {
				holder.textView.setText(Html.fromHtml(line));
			} else {
				String mainText = line.substring(0, s);
				holder.textView.setText(Html.fromHtml(mainText));
				holder.noteView.setVisibility(View.VISIBLE);
				int e = line.lastIndexOf("[");
				if (e > s) {// 既有注解又有翻译
					String note = "[注解]：" + line.substring(s + 1, e);
					note += "\n";
					String translation = "[翻译]：" + line.substring(e + 1);
					holder.noteView.setText(note + translation);
				} else {// 只有注解
					String note = "[注解]：" + line.substring(s + 1);
					holder.noteView.setText(note);
				}
			}
			return view;
		}

	}

	/**
	 * Draws word-tab rows (mode 1), splitting each line into a head, a radical and a set of
	 * example words.
	 */
	class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (lines == null) {
				return 0;
			} else {
				return lines.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DetailViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new DetailViewHolder();
				view = getLayoutInflater().inflate(R.layout.item_zi_note,
						parent, false);
				view.setTag(holder);
				holder.hanziView = (TextView) view.findViewById(R.id.zi);
				holder.pinyinView = (TextView) view.findViewById(R.id.pinyin);
				holder.glossView = (MyTextView) view.findViewById(R.id.gloss);
				holder.wordsView = (TextView) view.findViewById(R.id.summary);
				holder.radicalView = (TextView) view.findViewById(R.id.radical);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.iconView.setBackgroundColor(textColor);

				view.setBackgroundResource(isNightTheme ? R.drawable.nav_nt
						: R.drawable.nav_dt);
			} else {
				holder = (DetailViewHolder) convertView.getTag();
				view = convertView;
			}

			// Each optional view is hidden first and shown only when its part is present, since a
			// recycled row may still show the previous line's parts.
			holder.hanziView.setVisibility(View.GONE);
			holder.hanziView.setTypeface(typeface);
			holder.hanziView.setTextSize(textSize + 2);
			holder.pinyinView.setTypeface(typeface);
			holder.pinyinView.setTextSize(textSize - 1);
			holder.glossView.setTypeface(typeface);
			holder.radicalView.setTypeface(typeface);
			holder.radicalView.setTextSize(textSize - 1);
			holder.wordsView.setTypeface(typeface);
			holder.wordsView.setTextSize(textSize - 1);
			if (position == currentPosition) {
				holder.pinyinView.setTextColor(borderColor);
				holder.glossView.setTextColor(borderColor);
				holder.radicalView.setTextColor(borderColor);
				holder.wordsView.setTextColor(borderColor);
			} else {
				holder.pinyinView.setTextColor(subTextColor);
				holder.glossView.setTextColor(subTextColor);
				holder.radicalView.setTextColor(dividerColor);
				holder.wordsView.setTextColor(dividerColor);
			}

			String line = lines.get(position);
			String head = line;
			String radical = "";
			String words = "";
			// The line format is head, then an optional "%radical", then an optional "[words"
			// part. The "%" part is expected to come before the "[" part, because radical is cut from
			// s+1 to e.
			int s = line.indexOf("%");
			int e = line.indexOf("[");
			if (s != -1) {
				if (e != -1) {
					head = line.substring(0, s);
					radical = line.substring(s + 1, e);
					words = line.substring(e + 1);
				} else {
					head = line.substring(0, s);
					radical = line.substring(s + 1);
				}
			} else {
				if (e != -1) {
					head = line.substring(0, e);
					words = line.substring(e + 1);
				}
			}

			String pinyin = "";
			// The head splits at the full-width "（" and "）": text before it is shown as the gloss
			// and text between as pinyin. A head without "（" is shown whole in hanziView instead.
			s = head.indexOf("（");
			e = head.indexOf("）");
			String gloss = "";

			holder.pinyinView.setVisibility(View.GONE);
			holder.glossView.setVisibility(View.GONE);
			if (s != -1) {
				gloss = head.substring(0, s);
				pinyin = head.substring(s + 1, e);
				holder.pinyinView.setText("[拼音]  " + pinyin);
				holder.glossView.setText(gloss);
				holder.pinyinView.setVisibility(View.VISIBLE);
				holder.glossView.setVisibility(View.VISIBLE);
				// Only words flagged in pinyinFlags get the ci_bg background and a working click;
				// the rest get a listener that does nothing, replacing any listener left on a
				// recycled view.
				if (pinyinFlags.get(position)) {
					holder.glossView.setBackgroundResource(R.drawable.ci_bg);
					final String word = gloss;
					holder.glossView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// wasPlaying must be read before seekToPosition, which switches the
							// tag to pauseTag. After seeking to this row, MSG_stopPlayback is
							// posted after the gap to the next row: timestamps 12000 and 15500
							// give a stop after 3500 ms. The last row has no next timestamp, so no
							// stop is scheduled.
							if (unitAudioPath != null) {
								if (playButton.getTag().toString()
										.equals(pauseTag)) {
									wasPlaying = true;
								} else {
									wasPlaying = false;
								}
								seekToPosition(timestamps.get(position));

								if (position < timestamps.size() - 1) {
									long delay = timestamps.get(position + 1)
											- timestamps.get(position);
									handler.sendEmptyMessageDelayed(
											MSG_stopPlayback, delay);
								}
							}
							// The dialog shows this word; on accept the pending stop is dropped
							// and playback resumes if it was running before the click.
							new PrivacyDialog(context) {
								@Override
								public void onAccept(Dialog dialog) {
									if (unitAudioPath != null) {
										handler.removeMessages(MSG_stopPlayback);
										if (wasPlaying) {
											startPlayback();
										}
									}
								}
							}.showGifDialog(word, "确定");
						}
					});
				} else {
					holder.glossView
							.setBackgroundResource(R.drawable.bg_shuoming);
					holder.glossView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else {
				holder.hanziView.setVisibility(View.VISIBLE);
				holder.hanziView.setText(head);
			}

			holder.wordsView.setVisibility(View.GONE);
			holder.radicalView.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(radical)) {
				holder.radicalView.setVisibility(View.VISIBLE);
				holder.radicalView.setText("[部首]  " + radical);
			}

			if (!TextUtils.isEmpty(words)) {
				holder.wordsView.setVisibility(View.VISIBLE);
				// Example words are separated by "_": "W1_W2" becomes two "[组词]" lines joined by
				// <br> and rendered as HTML.
				String[] ss = words.split("_");// 某个字的一组组词
				if (ss.length > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < ss.length; i++) {
						sb.append("[组词]  " + ss[i]);
						if (i != ss.length - 1) {
							sb.append("<br>");
						}
					}
					holder.wordsView.setText(Html.fromHtml(sb.toString()));
				}
			}
			return view;
		}
	}

	/**
	 * The notice appears only while the first-launch preference is set, and clearing it right
	 * after means it is shown once; the MSG_loadLines case calls this only in mode 0.
	 */
	public void showFirstTimeNotice() {
		if (PrefsHelper.isFirstLaunch(context)) {
			showConfirmDialog(getResources().getString(R.string.detailnotice),
					"我知道了");
			PrefsHelper.setFirstLaunch(context, false);
		}
	}

	public void onLinesLoaded() {

	}

	/**
	 * Gives the raw resource for the current mode to the readers on the worker thread; any mode
	 * other than 0 or 1 yields -1.
	 */
	public int getResId() {
		if (mode == MODE_UNIT) {
			return unitResId;
		} else if (mode == MODE_CI) {
			return ciResId;
		} else {
			return -1;
		}
	}

	public void stopPlayback() {
		pausePlayback();
	}

	/**
	 * Playback is paused before the practice screen opens.
	 */
	public void openPractice() {
		pausePlayback();

		Bundle b = new Bundle();
		// The practice screen gets the term including termOffset, while termIndex itself is
		// stored without the offset.
		b.putInt(AppConfig.keyTermIndex, termIndex + termOffset);
		b.putInt(AppConfig.keyUnitIndex, unitIndex);
		openActivity(b, PracticeActivity.class, false);
	}

	/**
	 * Order matters here: applyTheme fills the tab colors before updateTabStyle uses them,
	 * showPlayButton sets the button tag before any click reads it, and audioPlayer exists before
	 * loadContent, whose pausePlayback calls it.
	 */
	public void initViews() {
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e1) {
			
		}
		
		offlineStore = new OfflineStore();
		offlineStore.init(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing int extras read as 0 and missing strings as null; a null unitAudioPath hides the
		// seek bar and play button and makes readLines use the plain reader.
		termIndex = bundle.getInt(AppConfig.keyTermIndex);
		unitIndex = bundle.getInt(AppConfig.keyUnitIndex);
		lessonTitle = bundle.getString(AppConfig.keyUnitName);
		termOffset = bundle.getInt("termAddValue");
		showPractice = bundle.getBoolean(AppConfig.keyHavePractice);
		unitAudioPath = bundle.getString("unitMp3Path");
		ciAudioPath = bundle.getString("ciMp3Path");
		unitResId = bundle.getInt("unitRawId");
		ciResId = bundle.getInt("ciRawId");


		// timestamps is cleared and refilled by each read and pinyinFlags is only appended to,
		// while lines is replaced by the handler on each load.
		timestamps = new ArrayList<Integer>();
		lines = new ArrayList<String>();
		pinyinFlags = new ArrayList<Boolean>();

		tabFirst = (TextView) findViewById(R.id.first);
		tabSecond = (TextView) findViewById(R.id.second);

		tabFirst.setOnClickListener(this);
		tabSecond.setOnClickListener(this);

		tabFirst.setTypeface(typeface);
		tabSecond.setTypeface(typeface);

		tabViews[0] = tabFirst;
		tabViews[1] = tabSecond;

		indicatorFirst = (ImageView) findViewById(R.id.line_first);
		indicatorSecond = (ImageView) findViewById(R.id.line_second);

		indicatorViews[0] = indicatorFirst;
		indicatorViews[1] = indicatorSecond;

		mode = MODE_UNIT;
		seekBar = (MyPlaySeekbar) findViewById(R.id.progress);
		noteAdapter = new NoteAdapter();
		detailAdapter = new DetailAdapter();

		playButton = (ImageButton) findViewById(R.id.start);
		settingsButton = (ImageButton) findViewById(R.id.settings);
		stopButton = (ImageButton) findViewById(R.id.stop);
		practiceButton = (ImageButton) findViewById(R.id.practice);

		stopButton.setOnClickListener(this);
		practiceButton.setOnClickListener(this);
		if (showPractice) {
			practiceButton.setVisibility(View.VISIBLE);
		} else {
			practiceButton.setVisibility(View.GONE);
		}

		if (unitAudioPath == null) {
			seekBar.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
		}

		setupPlayer();

		LayoutInflater inflater = getLayoutInflater();
		// Both pages inflate the same layout, so each has its own ListView with id listview,
		// reached through its page view.
		View unitView = inflater.inflate(R.layout.item_list, null);
		View ciView = inflater.inflate(R.layout.item_list, null);

		pageViews = new ArrayList<View>();
		pageViews.add(unitView);
		pageViews.add(ciView);

		pagerAdapter = new ViewPagerAdapter();
		pageChangeListener = new PageChangeListener();
		// Tab switches start without autoplay; the pager starts on page 0, matching mode =
		// MODE_UNIT set above.
		pageChangeListener.setAutoPlay(false);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);// 设置当前的要显示的页面
		pager.setOnPageChangeListener(pageChangeListener);

		listView = (ListView) pageViews.get(0).findViewById(R.id.listview);

		showPlayButton();
		setupTitleBar(lessonTitle);
		applyTheme();
		bindControls();
		updateTabStyle(0);
		
		audioPlayer = new AudioPlayer(this,handler);
		firstLoad = true;
		
		// The first load doesn't start playback; audio begins only when play is pressed.
		loadContent(false);
	}
	

	/**
	 * The reader is chosen by unitAudioPath in both tabs, so with a unit audio path the word tab's
	 * text is parsed as timed text too.
	 */
	public ArrayList<String> readLines() {
		if (unitAudioPath == null) {
			return this.readPlainLines();
		} else {
			return this.readTimedLines();
		}
	}

	/**
	 * Runs on the worker thread. timestamps is cleared first so it is rebuilt for the current
	 * resource; on a load failure it posts WHAT_dataError and returns an empty list, leaving
	 * timestamps empty.
	 */
	public ArrayList<String> readTimedLines() {
		ArrayList<String> datalist = new ArrayList<String>();
		if (this.timestamps != null) {
			this.timestamps.clear();
		}

		RawLoader loader = new RawLoader("aaa");
		byte[] arrays = loader.loadBytes(this.getResId(), this);
		if (arrays == null) {
			handler.obtainMessage(WHAT_dataError).sendToTarget();
			return datalist;
		}
		ByteArrayInputStream fis = new ByteArrayInputStream(arrays);

		InputStreamReader isr = null;
		try {
			// "utf-8" is a charset every Java platform must support.
			isr = new InputStreamReader(fis, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		try {
			String line;
			String time = "";
			// Each line kept adds exactly one timestamp, so timestamps and the returned list stay
			// index-aligned. Item clicks and the highlight loop rely on that alignment. A line
			// with no "[" gets time 0 and keeps its full text; a line whose first bracket pair
			// holds no time (a tag such as [ti:...]) is skipped.
			while ((line = br.readLine()) != null) {
				int start = line.indexOf("[");
				int end = line.indexOf("]");
				if (start == -1) {
					time = "00:00.00";// 第一句歌词没有时间时设置0值
					this.timestamps.add(Integer.valueOf(parseTimestamp(time)));
				} else if (!line.matches("[^\\[\\]]*\\[\\d+:\\d+\\.\\d+\\].*")) {
					continue;
				} else {
					time = line.substring(start + 1, end);
					line = line.substring(end + 1);
					this.timestamps.add(Integer.valueOf(parseTimestamp(time)));
				}
				datalist.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			br.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datalist;
	}

	/**
	 * Loads the same way as readTimedLines but keeps every line whole and leaves timestamps empty,
	 * so rows have no start times to seek to.
	 */
	public ArrayList<String> readPlainLines() {
		ArrayList<String> datalist = new ArrayList<String>();
		if (this.timestamps != null) {
			this.timestamps.clear();
		}

		RawLoader loader = new RawLoader("aaa");
		byte[] arrays = loader.loadBytes(this.getResId(), this);
		if (arrays == null) {
			handler.obtainMessage(WHAT_dataError).sendToTarget();
			return datalist;
		}
		ByteArrayInputStream fis = new ByteArrayInputStream(arrays);

		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(fis, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		try {
			String line;
			while ((line = br.readLine()) != null) {
				datalist.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			br.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datalist;
	}

	public void showPauseButton() {
		playButton.setTag(pauseTag);
		playButton.setImageResource(R.drawable.pause);
	}

	public void showPlayButton() {
		playButton.setTag(playTag);
		playButton.setImageResource(R.drawable.play);
	}

	/**
	 * Tab taps go through switchTab with autoplay off; the start button toggles according to its
	 * current tag.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.first:
			prepareTabSwitch();
			switchTab(0, false);
			break;
		case R.id.second:
			prepareTabSwitch();
			switchTab(1, false);
			break;
		case R.id.start:
			if (playButton.getTag().toString().equals(playTag)) {
				startPlayback();
			} else {
				pausePlayback();
			}
			break;
		case R.id.stop:
			stopPlayback();
			break;
		case R.id.practice:
			openPractice();
			break;
		case R.id.settings:
			showSettingsDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns "mm:ss.xx" into milliseconds, treating the part after "." as hundredths and
	 * subtracting 400: "01:23.45" gives 60000 + 23000 + 450 - 400 = 83050, and "00:00.00" gives
	 * -400. Callers pass only times that contain both ":" and ".".
	 */
	public int parseTimestamp(String time) {
		int first = time.indexOf(":");
		int last = time.indexOf(".");
		return Integer.valueOf(time.substring(0, first)).intValue() * 60 * 1000
				+ Integer.valueOf(time.substring(first + 1, last)).intValue()
				* 1000
				+ Integer.valueOf(time.substring(last + 1)).intValue() * 10 - 400;
	}

	/**
	 * Seeks 500 ms before the given time, clamped at 0: 83050 goes to 82550, and the -400 of a
	 * "00:00.00" line goes to 0.
	 */
	public void seekToPosition(int position) {
		if (unitAudioPath == null) {
			return;
		}
		showPauseButton();
		int newPos = position - 500;
		newPos = newPos < 0 ? 0 : newPos;
		audioPlayer.seekTo(newPos);
	}

	public void pausePlayback() {
		showPlayButton();
		audioPlayer.pause();
	}

	public void startPlayback() {
		showPauseButton();
		this.audioPlayer.play();
	}

	/**
	 * Does nothing when the path is null or the file is absent, leaving the previous source in the
	 * player. The first successful call loads with the stored loop mode (1 means loop); later
	 * calls only change the source.
	 */
	public void preparePlayer() {
		if (audioPath == null) {
			return;
		}

		File f = new File(audioPath);
		if (!f.exists()) {
			return;
		}

		if(firstLoad){
			boolean loop = PrefsHelper.getLoopMode(context) == 1;
			this.audioPlayer.load(this.audioPath,loop);
		}else{
			this.audioPlayer.changeSource(this.audioPath);
		}
		firstLoad = false;
	}

	private void setupPlayer() {
		
	}

	/**
	 * Picks the adapter by mode, so mode must already match the page before the handler calls
	 * this.
	 */
	public void bindAdapter(ListView list) {
		list.setAdapter(mode == MODE_UNIT ? noteAdapter : detailAdapter);
		bindItemClick(list);
	}

	private void prepareTabSwitch() {

	}

	/**
	 * Resets both tabs, then highlights the one at position, which must be 0 or 1.
	 */
	public void updateTabStyle(int position) {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(tabTextColor);
			indicatorViews[i].setVisibility(View.INVISIBLE);
		}
		tabViews[position].setTextColor(highlightColor);
		indicatorViews[position].setVisibility(View.VISIBLE);
	}

	/**
	 * Sets mode and the listener's autoPlay before setCurrentItem, so the resulting onPageSelected
	 * reloads with them; tapping the current tab returns early and reloads nothing.
	 */
	public void switchTab(int position, boolean autoPlay) {
		if (mode == position) {
			return;
		}
		updateTabStyle(position);
		mode = position;

		pageChangeListener.setAutoPlay(autoPlay);
		pager.setCurrentItem(mode);
	}

	/**
	 * Night theme also recolors the lines, tab panel and buttons; the day branch only sets the tab
	 * colors and main backgrounds, leaving those views as the layout defines them.
	 */
	private void applyTheme() {
		View tabPanel = findViewById(R.id.tab_panel);
		ImageView lineTop = (ImageView) findViewById(R.id.line_top);
		ImageView lineBottom = (ImageView) findViewById(R.id.line_bottom);

		View mainView = findViewById(R.id.main);
		if (isNightTheme) {// 夜间
			tabTextColor = getResources().getColor(R.color.text_nt_secondary);
			highlightColor = getResources().getColor(R.color.highlight);
			mainView.setBackgroundColor(getResources().getColor(
					R.color.color_nt_main_bg));
			pager.setBackgroundColor(getResources().getColor(
					R.color.color_nt_main_bg));
			lineTop.setBackgroundColor(textColor);
			lineBottom.setBackgroundColor(textColor);
			tabPanel.setBackgroundColor(
					getResources().getColor(R.color.color_nt_tab_bg));

			stopButton.setBackgroundResource(R.drawable.nav_nt);
			practiceButton.setBackgroundResource(R.drawable.nav_nt);
			settingsButton.setBackgroundResource(R.drawable.nav_nt);
			playButton.setBackgroundResource(R.drawable.nav_nt);
		} else {// 日间
			tabTextColor = getResources()
					.getColor(R.color.text_dt_secondary);
			highlightColor = this.getResources().getColor(R.color.highlight);
			mainView.setBackgroundColor(getResources().getColor(
					R.color.color_dt_main_bg));
			pager.setBackgroundColor(getResources().getColor(
					R.color.color_dt_main_bg));
		}
	}

	/**
	 * Remembers the play state and pauses; Cancel resumes playback if it was playing, while Save
	 * stores the choices and leaves playback paused.
	 */
	private void showSettingsDialog() {
		if (playButton.getTag().toString().equals(pauseTag)) {
			wasPlaying = true;
		} else {
			wasPlaying = false;
		}
		pausePlayback();

		View dialogView = getLayoutInflater().inflate(R.layout.item_settings,
				null);
		final Dialog dialog = new Dialog(context, R.style.dialog_password);

		Button save = (Button) dialogView.findViewById(R.id.save);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);

		TextView playtext = (TextView) dialogView.findViewById(R.id.play_mode);
		TextView sizetext = (TextView) dialogView.findViewById(R.id.font_size);

		save.setTypeface(typeface);
		cancel.setTypeface(typeface);
		playtext.setTypeface(typeface);
		sizetext.setTypeface(typeface);

		View divider = dialogView.findViewById(R.id.divider);
		View popupview = dialogView.findViewById(R.id.popupview);
		ImageView titledivider = (ImageView) dialogView
				.findViewById(R.id.title_divider);
		if (isNightTheme) {
			if (popupview != null) {
				popupview.setBackgroundResource(R.drawable.shape_nt_card_corner);
			}
			if (divider != null) {
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.divider_nt));
			}
			save.setBackgroundResource(R.drawable.nt_button_bg);
			cancel.setBackgroundResource(R.drawable.nt_button_bg);
			if (titledivider != null) {
				titledivider.setBackgroundColor(context.getResources().getColor(
						R.color.list_divider_bg_nt));
			}
		} else {
			if (popupview != null) {
				popupview
						.setBackgroundResource(R.drawable.shape_dt_popup_corner);
			}
			if (divider != null) {
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.divider_common_dt));
			}
			save.setBackgroundResource(R.drawable.nav_dt);
			cancel.setBackgroundResource(R.drawable.nav_dt);
			if (titledivider != null) {
				titledivider.setBackgroundColor(context.getResources().getColor(
						R.color.list_divider_bg_dt));
			}
		}

		int fontSize = PrefsHelper.getFontSize(this);

		RadioButton tagSize14 = (RadioButton) dialogView
				.findViewById(R.id.size_14);
		RadioButton tagSize16 = (RadioButton) dialogView
				.findViewById(R.id.size_16);
		RadioButton tagSize18 = (RadioButton) dialogView
				.findViewById(R.id.size_18);
		RadioButton tagSize20 = (RadioButton) dialogView
				.findViewById(R.id.size_20);
		RadioButton tagSinglePlay = (RadioButton) dialogView
				.findViewById(R.id.single);
		RadioButton tagListPlay = (RadioButton) dialogView
				.findViewById(R.id.list);

		tagSize14.setTypeface(typeface);
		tagSize16.setTypeface(typeface);
		tagSize18.setTypeface(typeface);
		tagSize20.setTypeface(typeface);
		tagSinglePlay.setTypeface(typeface);
		tagListPlay.setTypeface(typeface);

		// The radio buttons are matched against 14, 16 and 18, with anything else checking 20.
		// Save stores the indices 0 to 3, and getFontSize gives back the matching point size
		// (0 = 14 ... 3 = 20).
		if (fontSize == 14) {
			tagSize14.setChecked(true);
		} else if (fontSize == 16) {
			tagSize16.setChecked(true);
		} else if (fontSize == 18) {
			tagSize18.setChecked(true);
		} else {
			tagSize20.setChecked(true);
		}

		int playMode = PrefsHelper.getPlayMode(this.context);
		RadioButton playModeButton = null;
		if (playMode == 0) {
			playModeButton = (RadioButton) dialogView
					.findViewById(R.id.single);
		} else if (playMode == 1) {
			playModeButton = (RadioButton) dialogView
					.findViewById(R.id.list);
		}
		playModeButton.setChecked(true);
		
		int loopMode = PrefsHelper.getLoopMode(this.context);
		RadioButton loopModeButton = null;
		if (loopMode == 0) {
			loopModeButton = (RadioButton) dialogView
					.findViewById(R.id.loop_none);
		} else if (loopMode == 1) {
			loopModeButton = (RadioButton) dialogView
					.findViewById(R.id.loop_all);
		}
		loopModeButton.setChecked(true);

		// Timer minutes of -1 mean no timer; any stored value other than -1, 10 or 20 checks the
		// 30 option.
		int timer = PrefsHelper.getTimerMinutes(this.context);
		RadioButton rb;
		if (timer == -1) {
			rb = (RadioButton) dialogView.findViewById(R.id.timer_none);
		} else if (timer == 10) {
			rb = (RadioButton) dialogView.findViewById(R.id.timer_10);
		} else if (timer == 20) {
			rb = (RadioButton) dialogView.findViewById(R.id.timer_20);
		} else {
			rb = (RadioButton) dialogView.findViewById(R.id.timer_30);
		}
		rb.setChecked(true);

		save.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each radio group is saved on its own; a group with nothing checked leaves its
				// stored value unchanged.
				RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.group1);
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.single:
					PrefsHelper.setPlayMode(context, 0);
					break;
				case R.id.list:
					PrefsHelper.setPlayMode(context, 1);
					break;
				}
				
				rg = (RadioGroup) dialogView.findViewById(R.id.group2);
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.size_14:
					PrefsHelper.setFontSize(context, 0);
					break;
				case R.id.size_16:
					PrefsHelper.setFontSize(context, 1);
					break;
				case R.id.size_18:
					PrefsHelper.setFontSize(context, 2);
					break;
				case R.id.size_20:
					PrefsHelper.setFontSize(context, 3);
					break;
				}
				
				rg = (RadioGroup) dialogView.findViewById(R.id.group3);
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.loop_none:
					PrefsHelper.setLoopMode(context, 0);
					// Loop mode goes to the player right away as well as to the preference, since
					// preparePlayer reads the preference only on the first load.
					audioPlayer.setLooping(false);
					break;
				case R.id.loop_all:
					PrefsHelper.setLoopMode(context, 1);
					audioPlayer.setLooping(true);
					break;
				}
				
				rg = (RadioGroup) dialogView.findViewById(R.id.group4);
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.timer_none:
					PrefsHelper.setTimerMinutes(context, -1);
					break;
				case R.id.timer_10:
					PrefsHelper.setTimerMinutes(context, 10);
					break;
				case R.id.timer_20:
					PrefsHelper.setTimerMinutes(context, 20);
					break;
				case R.id.timer_30:
					PrefsHelper.setTimerMinutes(context, 30);
					break;
				}

				dialog.cancel();
				// MSG_loadFontSetting reloads the font settings and redraws both lists with the
				// new size.
				handler.sendEmptyMessage(MSG_loadFontSetting);
			}
		});

		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (wasPlaying) {
					startPlayback();
				}
			}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_player);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity is torn down.
		audioPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
