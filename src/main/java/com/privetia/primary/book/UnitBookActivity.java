/*
 * Lists the units of one term, plays units whose audio is on disk, and downloads missing audio on
 * background threads while charging coins for it. A tap goes through playUnit, which opens a
 * player activity or a download dialog. Confirming starts a DownloadTask thread; it calls
 * downloadUnit, which fetches each file through downloadFile or resumeDownload. Worker threads
 * report to downloadHandler with message 1 (open progress), 2 (byte progress) and 13 (run
 * finished), and message 13 either retries the run or charges through settleDownloadCoins. The
 * counters failCount, successFileCount, downloadedUnitCount, alreadyPaidCount and downloadedBytes
 * are shared by the worker thread and the handler, and readIntentExtras must run first because it
 * creates the list, adapter, database and dialog.
 */
package com.privetia.primary.book;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DownloadDatabase;
import app.download.DownloadProgressDialog;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import app.model.ScoreRecord;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.wxapi.WXPayEntryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UnitBookActivity extends BaseActivity {
	/**
	 * onResume skips the adapter refresh on its first call only.
	 */
	private boolean firstResume = true;
	/**
	 * Counts automatic restarts of a failing run; message 13 restarts up to three times, then
	 * resets it to 0 and asks the user.
	 */
	private int retryCount = 0;
	/**
	 * Unit tapped while storage permission was missing; onLoadComplete plays this index.
	 */
	private int pendingUnitIndex;
	/**
	 * Files finished in the current run, raised by downloadFile and resumeDownload; message 13
	 * counts a run as a success only when it is above 0 and failCount is 0.
	 */
	private int successFileCount;
	/**
	 * Units whose files all arrived; this is the count charged by settleDownloadCoins, and each
	 * DownloadTask also adds it to HomeGroupActivity.remoteConfigValue.
	 */
	private int downloadedUnitCount;
	/**
	 * Failed file fetches in the current run; DownloadTask.run sets it to 0 before fetching.
	 */
	private int failCount;
	private int unitPrice;
	/**
	 * Database key for this term and content kind, termIndex + termAddValue; for example term 3
	 * with termAddValue 100 gives 103.
	 */
	private int termKey;
	private String urlDir;
	private String lastError = "";
	/**
	 * Units in this run already present in the download database; settleDownloadCoins subtracts
	 * them so they are not charged twice, then clears it.
	 */
	private int alreadyPaidCount = 0;
	private ApiClient apiClient;
	/**
	 * Row drawn in the accent colour; saved per term in onDestroy and read back in
	 * readIntentExtras.
	 */
	private int lastPlayedIndex;
	/**
	 * Receives message 2 from the delete thread in confirmDeleteAll, so the list and the button
	 * are refreshed on the thread that owns the views.
	 */
	Handler deleteHandler = new Handler() {

		public void handleMessage(Message message) {
			if (message.what == 2) {
				dismissProgress();
				showToast("删除成功");
				adapter.notifyDataSetChanged();
				updateDownloadButton();
			}
		}

	};
	private DownloadDatabase downloadDatabase;
	private ListView listView;
	private String[] unitNames;
	private int termIndex;
	private UnitListAdapter adapter;
	/**
	 * Unit counts per term, indexed by termIndex; the loops that scan files, check completeness or
	 * download all use termCountArray[termIndex] as their bound.
	 */
	public int[] termCountArray;
	public static String storePathUnit;
	/**
	 * Selects the content kind: 0 fetches a unit file and a ci file per unit and opens
	 * PlayerBooksActivity, 100 and 200 fetch only the unit file and open PlayerGushiActivity;
	 * onDestroy sets it to -1.
	 */
	public static int termAddValue;
	public static String storePathCi;

	/**
	 * Expected bytes per unit for both files together; 0 marks a unit without audio, which
	 * isUnitDownloaded always reports as downloaded.
	 */
	private int[] fileSizeArray;
	/**
	 * Added to a unit index to give the raw resource id handed to the players; ciFirstId does the
	 * same for the ci file.
	 */
	private int bookFirstId;
	private int ciFirstId;

	private DownloadProgressDialog progressDialog;
	/**
	 * Running byte total of the current download, set by the dialogs before a run starts and
	 * raised by the worker thread after each read; it is the value sent in message 2.
	 */
	private long downloadedBytes;
	/**
	 * Remaining bytes for the whole term, set when the download-all dialog opens; used as the
	 * progress maximum in download-all mode.
	 */
	private long totalBytes;
	private Button downloadButton;
	/**
	 * Created with the activity, so its messages run on the thread that built it and can touch the
	 * dialog and the list, which the download threads cannot.
	 */
	Handler downloadHandler = new Handler() {

		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
				// Sets the progress maximum from obj and shows the dialog, at 0 with a connecting
				// message or, for a partial file, at downloadedBytes with a downloading message.
				case 1:
					if (message.obj != null) {
						progressDialog.setMax(Integer.valueOf(message.obj.toString()).intValue());
					}
					if (progressDialog != null && !progressDialog.isShowing()) {
						if (downloadedBytes == 0) {
							progressDialog.updateProgress(0);
							progressDialog.setMessage("服务器连接中，请稍候...");
						} else {

							progressDialog.updateProgress((int) downloadedBytes);
							progressDialog.setMessage("文件下载中，请稍候...");
						}
						progressDialog.show();
					}
					break;
				// obj is the cumulative byte count of the run, not the size of one read.
				case 2:
					if (message.obj != null) {

						progressDialog.updateProgress(Integer.valueOf(message.obj.toString()).intValue());
						progressDialog.setMessage("文件下载中，请稍候...");
					}
					break;
				// Opens the pay screen with a tip string chosen by termAddValue (null for other
				// values) and the unit price as text.
				case 5: {
					Bundle bundle = new Bundle();
					String tip;
					switch (termAddValue) {
					case 0:
						tip = getResources().getString(R.string.points_tips_book);
						break;
					case 200:
						tip = getResources().getString(R.string.points_tips_lang);
						break;
					case 100:
						tip = getResources().getString(R.string.points_tips_gushi);
						break;
					default:
						tip = null;
					}

					bundle.putString(AppConfig.keyPointsTip, tip);
					bundle.putString(AppConfig.keyPointsTipValue, "" + unitPrice);
					openActivity(bundle, WXPayEntryActivity.class, false);
					break;
				}
				case 11:
					updateDownloadButton();
					break;
				// Arrives once per DownloadTask run; arg1 is the run's unit index (the unit count
				// in download-all mode) and obj its downloadAll flag, so a retry repeats the same
				// run.
				case 13:
					/**
					 *  如果没有失败的文件，进行学币的计算
					 *
					 */
					if (failCount == 0 && successFileCount > 0) {
						resetDownloadState();
						showToast("下载成功");
						settleDownloadCoins(downloadedUnitCount);
						downloadedUnitCount = 0;
						successFileCount = 0;
					} else {
						// failCount is cleared before the next retry starts, so that run counts
						// its failures afresh.
						failCount = 0;//失败的复位
						// Example: failing runs leave retryCount at 1, 2 and 3 and restart each
						// time; the fourth failing run makes it 4, stops, charges for any units
						// that did arrive over all the runs and offers the resume dialog.
						retryCount++;
						if (retryCount > 3) {
							resetDownloadState();

							if (successFileCount > 0) {
								settleDownloadCoins(downloadedUnitCount);
								downloadedUnitCount = 0;
								successFileCount = 0;
							}

							retryCount = 0;
							showResumeDialog(message.arg1, Boolean.valueOf(message.obj.toString()));
						}
						else {
							startDownload(message.arg1, termIndex, Boolean.valueOf(message.obj.toString()).booleanValue(), false);
						}
					}

					// Refreshed after every run because finished units can make isAllDownloaded
					// true and hide the button.
					updateDownloadButton();
					break;
			}
		}
	};


	/**
	 * Book mode (termAddValue 0) reads the points store, the other kinds read the download count;
	 * savePoints writes the same pair.
	 */
	private int getPoints() {
		if (termAddValue == 0)
			return PrefsHelper.getPoints(context);
		else
			return PrefsHelper.getDownloadCount(context);
	}

	/**
	 * Keeps the text between the first underscore and the last "z". Example: "01_Springz3" gives
	 * "Spring"; "Springz3" gives "Spring"; "01_Spring" gives "Spring"; a name with neither is
	 * returned unchanged.
	 */
	private String parseUnitName(String name) {
		int zIndex = name.lastIndexOf("z");
		int underscoreIndex = name.indexOf("_");
		if (zIndex != -1 && underscoreIndex != -1) {
			//存在，截断
			name = name.substring(underscoreIndex + 1, zIndex);
		}
		if (zIndex != -1 && underscoreIndex == -1) {
			//截断后面的
			name = name.substring(0, zIndex);
		}
		if (zIndex == -1 && underscoreIndex != -1) {
			name = name.substring(underscoreIndex + 1);
		}
		return name;
	}

	private int getUnitRawId(int unitIndex) {
		return (unitIndex + bookFirstId);
	}

	private int getCiRawId(int unitIndex) {
		return (unitIndex + ciFirstId);
	}

	/**
	 * Runs after each unit that fully arrives; a unit already in the database is counted in
	 * alreadyPaidCount instead of being inserted again, so it is not charged twice.
	 */
	private void recordUnitDownload(int unitIndex) {
		if (downloadDatabase.exists(termKey, unitIndex)) {
			alreadyPaidCount++;
		} else {
			downloadDatabase.insert(termKey, unitIndex);
		}
	}

	/**
	 * Units that are neither on disk nor in the database, the ones download-all charges for.
	 * Example: 10 units, 4 on disk and 2 more already recorded gives 4.
	 */
	private int countUnpaidUnits() {
		int i1 = 0;
		for (int j = 0; j < unitNames.length; j++) {
			if (!isUnitDownloaded(termIndex, j) && !downloadDatabase.exists(termKey, j)) {
				i1++;
			}
		}
		return i1;
	}

	/**
	 * Cuts the display name at the first "z" only, and passes the audio path without the mp3
	 * suffix, unlike the book path in playUnit.
	 */
	private void openGushiPlayer(int unitIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(AppConfig.keyTermIndex, termIndex);
		bundle.putInt(AppConfig.keyUnitIndex, unitIndex);
		String fullName = unitNames[unitIndex];
		int zIndex = fullName.indexOf("z");
		String unitName = "";
		if (zIndex != -1) {
			unitName = fullName.substring(0, zIndex);
		} else {
			unitName = fullName;
		}
		bundle.putString(AppConfig.keyUnitName, unitName);
		bundle.putInt("termAddValue", termAddValue);
		String mp3Path = storePathUnit + termIndex + "_" + unitIndex;
		bundle.putString(AppConfig.keyWordMp3Path, mp3Path);
		bundle.putInt(AppConfig.keyRawTextId, getUnitRawId(unitIndex));
		openActivity(bundle, PlayerGushiActivity.class, false);
		lastPlayedIndex = unitIndex;
	}

	/**
	 * True only in book mode for term indexes 0, 12 and 14; the unit index does not change the
	 * result.
	 */
	private boolean hasPractice(int unitIndex) {
		if (termAddValue == 0 && (termIndex == 0 || termIndex == 12 || termIndex == 14)) {
			return true;
		}
		return false;
	}

	/**
	 * Without storage permission it asks for it with request code 10 and remembers the unit;
	 * otherwise it restores the base path if needed, then plays a unit that is on disk or offers
	 * to download it.
	 */
	private void playUnit(final int unitIndex) {
		if (!AppUtils.canWriteStorage(context)) {
			PrivacyDialog permissionDialog = new PrivacyDialog(context) {
				@Override
				public void onAccept(Dialog dialog) {
					dialog.cancel();
					pendingUnitIndex = unitIndex;
					ActivityCompat.requestPermissions(UnitBookActivity.this, HomeGroupActivity.storagePermissions, 10);
				}
			};
			permissionDialog.showTextDialog("提示", getResources().getString(R.string.tips_ask_for_storage_permission), "去授权",
					"取消", false);
			return;
		}
		// A null base path is restored from preferences, the paths rebuilt and the rows redrawn so
		// the file checks below look in the right place.
		if (AppConfig.basePath == null) {
			String path = PrefsHelper.getBasePath(context);
			if (path != null) {

				AppConfig.basePath = path;
				AppUtils.initPaths(context);
				updateUnitStorePaths();
				adapter.notifyDataSetChanged();
			} else {
				refreshData(false, false);
			}
		}
		if (isUnitDownloaded(termIndex, unitIndex)) {
			switch (termAddValue) {
			case 0:
				Bundle bundle = new Bundle();
				bundle.putInt(AppConfig.keyTermIndex, termIndex);
				bundle.putInt(AppConfig.keyUnitIndex, unitIndex);

				String fullName = unitNames[unitIndex];
				bundle.putString(AppConfig.keyUnitName, parseUnitName(fullName));
				bundle.putInt("termAddValue", termAddValue);
				// A unit without audio passes null paths, so the player gets only the raw resource
				// ids.
				if (fileSizeArray[unitIndex] > 0) {
					String unitMp3Path = storePathUnit + termIndex + "_" + unitIndex + AppConfig.mp3Suffix;
					String ciMp3Path = storePathCi + termIndex + "_" + unitIndex + AppConfig.mp3Suffix;
					bundle.putString("unitMp3Path", unitMp3Path);
					bundle.putString("ciMp3Path", ciMp3Path);
				} else {
					bundle.putString("unitMp3Path", null);
					bundle.putString("ciMp3Path", null);
				}
				bundle.putInt("unitRawId", getUnitRawId(unitIndex));
				bundle.putInt("ciRawId", getCiRawId(unitIndex));
				bundle.putBoolean(AppConfig.keyHavePractice, hasPractice(unitIndex));
				openActivity(bundle, PlayerBooksActivity.class, false);
				lastPlayedIndex = unitIndex;
				break;
			case 200:
			case 100:
				openGushiPlayer(unitIndex);
				break;
			}
		} else {
			showDownloadDialog(unitIndex, false);
		}
	}

	/**
	 * Long-press acts only on units that have audio and whose files are already complete.
	 */
	private void redownloadUnit(int unitIndex) {
		if (fileSizeArray[unitIndex] > 0 && isUnitDownloaded(termIndex, unitIndex)) {
			showDownloadDialog(unitIndex, true);
		}
	}


	private void savePoints(int i1) {
		if (termAddValue == 0) {
			PrefsHelper.setPoints(context, i1);
		} else {
			PrefsHelper.setDownloadCount(context, i1);
		}

	}

	/**
	 * Accepting restarts the same run; the percentage is measured against totalBytes for
	 * download-all and against the unit's size otherwise.
	 */
	private void showResumeDialog(final int unitIndex, final boolean resume) {
		PrivacyDialog resumeDialog = new PrivacyDialog(this) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				startDownload(unitIndex, termIndex, resume, false);
			}
		};
		String message;
		if (resume) {
			message = "已下载（" + AppUtils.formatPercent(downloadedBytes, totalBytes) + "），部分文件下载中断，点击下方按钮，可以继续下载。"
					+ AppUtils.formatErrorTip(lastError);
		} else {
			message = "已下载（" + AppUtils.formatPercent(downloadedBytes, fileSizeArray[unitIndex]) + "），部分文件下载中断，点击下方按钮，可以继续下载。"
					+ AppUtils.formatErrorTip(lastError);
		}

		// An error text containing "denied" sets HomeGroupActivity.permissionDenied.
		if (lastError != null && lastError.contains("denied")) {
			HomeGroupActivity.permissionDenied = true;
		}

		resumeDialog.showTextDialog("提示", message, "继续下载", "取消", false);
	}


	/**
	 * Charges for units fetched in this run. Example: 5 units downloaded, 2 already paid,
	 * unitPrice 3: points rise by 3 and the cost is 9. The coin balance is lowered at
	 * once (floored at 0) and then replaced by the server total when the redeem call reports a
	 * count of 1; otherwise the cost is queued as unsynced points.
	 */
	private void settleDownloadCoins(int successCount) {
		// Charging happens only when the stored coin balance is above 0; with 0 the points still
		// rise but nothing is deducted or sent.
		int i1 = PrefsHelper.getCoinCount(this);
		int keyPoints = getPoints();
		int i3 = successCount - alreadyPaidCount;
		savePoints(keyPoints + i3);
		alreadyPaidCount = 0;

		final int cost = unitPrice * i3;
		if (i1 > 0) {
			int j = i1 - cost;
			PrefsHelper.setCoinCount(this, j > 0 ? j : 0);

			// The redeem call and the usage report run on a new thread, so the charge is already
			// shown locally before the server replies.
			new Thread(new Runnable() {
				public void run() {
					ScoreRecord scoreRecord = apiClient.redeemIntegral(cost);

					if (scoreRecord != null && scoreRecord.getCount() == 1) {
						PrefsHelper.setCoinCount(context, scoreRecord.getTotal());
					} else {
						int i2 = PrefsHelper.getPendingCoins(context);
						PrefsHelper.setPendingCoins(context, i2 + cost);
					}
					try {
						// cost / unitPrice recovers the number of units charged; with cost 9 and
						// price 3 it reports 3. Book mode reports nothing.
						if (termAddValue == 100) {
							apiClient.reportPageAccess("ch_pr_gushi", cost / unitPrice);
						} else if (termAddValue == 200) {
							apiClient.reportPageAccess("ch_pr_lang", cost / unitPrice);
						}
					} catch (Exception localException) {
					}
				}
			}).start();
		}
	}

	/**
	 * Sums the on-disk sizes of the unit and ci files and compares them with the expected size.
	 * Example: expected 1000, unit file 600 and ci file 400 gives true; 600 alone gives false.
	 */
	public boolean isUnitDownloaded(int termIndex, int unitIndex) {
		if (fileSizeArray[unitIndex] == 0) {
			return true;
		}
		long fileSize = 0L;

		String unitFileName = storePathUnit + termIndex + "_" + unitIndex + AppConfig.mp3Suffix;
		File unitFile = new File(unitFileName);
		if (unitFile.exists()) {
			fileSize += unitFile.length();
		}

		String ciFileName = storePathCi + termIndex + "_" + unitIndex + AppConfig.mp3Suffix;
		File ciFile = new File(ciFileName);
		if (ciFile.exists()) {
			fileSize += ciFile.length();
		}
		if (fileSize >= fileSizeArray[unitIndex]) {
			return true;
		}
		return false;
	}

	/**
	 * Runnable for one download run, started by startDownload; it posts message 1 first and
	 * message 13 last.
	 */
	class DownloadTask implements Runnable {
		private int unitIndex;
		private int termIndex;
		private boolean downloadAll;
		private boolean reload;

		public DownloadTask(int unitIndex, int termIndex, boolean downloadAll, boolean reload) {
			this.unitIndex = unitIndex;
			this.downloadAll = downloadAll;
			this.termIndex = termIndex;
			this.reload = reload;
		}

		public void run() {
			int j = this.termIndex;
			int k = this.unitIndex;
			failCount = 0;
			Message localMessage = new Message();
			localMessage.what = 1;
			// In download-all mode unitIndex holds the unit count, so the loop visits indexes 0 to
			// count - 1 and fetches only incomplete units, never forcing a reload.
			if (this.downloadAll) {
				localMessage.obj = totalBytes;
				downloadHandler.sendMessage(localMessage);
				for (int i = 0; i < k; i++) {
					if (!isUnitDownloaded(j, i)) {
						downloadUnit(i, false);
					}
				}
			} else {
				localMessage.obj = fileSizeArray[k];
				downloadHandler.sendMessage(localMessage);
				downloadUnit(k, this.reload);
			}
			// Adds this run's units to HomeGroupActivity.remoteConfigValue and stores the result;
			// isCacheFull reads the same value.
			AppUtils.writeStoredCount(HomeGroupActivity.remoteConfigValue += downloadedUnitCount);
			Message localMessage2 = new Message();
			localMessage2.what = 13;
			localMessage2.arg1 = this.unitIndex;
			localMessage2.obj = Boolean.valueOf(this.downloadAll);
			downloadHandler.sendMessage(localMessage2);
		}
	}

	/**
	 * readIntentExtras must come first, since it creates the adapter that refreshUnitList redraws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_layout);
		readIntentExtras();
		refreshUnitList();
	}

	/**
	 * Scroll and last-played are saved under termIndex + termAddValue, the key readIntentExtras
	 * reads them with; termAddValue is reset only afterwards.
	 */
	protected void onDestroy() {
		super.onDestroy();
		int curSelected = listView.getFirstVisiblePosition();
		// When the last played row is more than 3 rows below the first visible row, the saved
		// position moves 2 rows down; first visible 10 and last played 15 saves 12.
		if (lastPlayedIndex != 0 && lastPlayedIndex - curSelected > 3) {
			PrefsHelper.saveScrollPosition(context, termIndex + termAddValue, curSelected + 2);
		} else {
			PrefsHelper.saveScrollPosition(context, termIndex + termAddValue, curSelected);
		}
		PrefsHelper.setLastPosition(context, termIndex + termAddValue, lastPlayedIndex);
		termAddValue = -1;
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes the button and, after the first resume, redraws the rows, since a player or the
	 * pay screen may have changed files or the balance.
	 */
	protected void onResume() {
		super.onResume();
		updateDownloadButton();
		if (!firstResume) {
			adapter.notifyDataSetChanged();
		}
		firstResume = false;
	}

	public void refreshUnitList() {
		adapter.notifyDataSetChanged();
	}



	/**
	 * The button is shown only for a signed-in user while some unit is incomplete; its listener
	 * checks permission with request code 12, then offers download-all priced at unitPrice times
	 * countUnpaidUnits.
	 */
	public void updateDownloadButton() {
		if (PrefsHelper.getUserId(context) != null && !isAllDownloaded()) {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!AppUtils.canWriteStorage(context)) {
						PrivacyDialog permissionDialog = new PrivacyDialog(context) {
							@Override
							public void onAccept(Dialog dialog) {
								dialog.cancel();
								ActivityCompat.requestPermissions(UnitBookActivity.this, HomeGroupActivity.storagePermissions, 12);
							}
						};
						permissionDialog.showTextDialog("提示", getResources().getString(R.string.tips_ask_for_storage_permission),
								"去授权", "取消", false);
						return;
					}
					if (AppConfig.basePath == null) {
						String path = PrefsHelper.getBasePath(context);
						if (path != null) {
							AppConfig.basePath = path;
							AppUtils.initPaths(context);
							updateUnitStorePaths();
							adapter.notifyDataSetChanged();
						} else {
							refreshData(false, false);
						}
					}
					// Count, balance and cost are fixed when the dialog opens; with 4 unpaid units
					// at price 2 the cost is 8, and accepting needs a balance of at least 8.
					final int count = countUnpaidUnits();
					final int balance = getBalance();
					final int totalCost = unitPrice * count;

					PrivacyDialog downloadDialog = new PrivacyDialog(context) {
						@Override
						public void onAccept(Dialog dialog) {
							dialog.cancel();
							if (balance >= totalCost) {
								// Passes the unit count as the unit index, which DownloadTask
								// reads as the loop bound in download-all mode.
								startDownload(termCountArray[termIndex], termIndex, true, false);
							} else {
								PrivacyDialog rechargeDialog = new PrivacyDialog(UnitBookActivity.this.context) {
									@Override
									public void onAccept(Dialog dialog) {
										dialog.cancel();
										downloadHandler.sendEmptyMessage(5);
									}
								};
								rechargeDialog.showTextDialog("提示", "全部下载共需要 " + totalCost + " 学币," + "当前帐号余额为 " + balance
										+ " 学币，余额不足，是否充值？", "去充值", "取消", false);
							}

						}
					};
					// totalBytes and downloadedBytes are reset here so progress starts from 0
					// toward the term's remaining size.
					totalBytes = getRemainingSize();
					downloadedBytes = 0;
					String s1;
					if (AppUtils.isWifiConnected(context)) {
						s1 = "剩余的课件总大小为：" + formatFileSize((int) totalBytes) + "，下载共需花费 ";
					} else {
						s1 = "剩余的课件总大小为：" + formatFileSize((int) totalBytes) + "（请留意手机流量）" + "，下载共需花费 ";
					}
					downloadDialog.showTextDialog("提示", s1 + totalCost +" 学币，当前帐号余额为 " +balance + " 学币。", "下载（" +totalCost + "学币）", "取消", false);
				}
			});
		} else
			downloadButton.setVisibility(View.GONE);
	}

	/**
	 * Two confirmations, then a thread deletes both files of every unit in the term and posts
	 * message 2 to deleteHandler.
	 */
	public void confirmDeleteAll() {
		PrivacyDialog warningDialog = new PrivacyDialog(context) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				PrivacyDialog confirmDialog = new PrivacyDialog(UnitBookActivity.this.context) {
					@Override
					public void onAccept(Dialog dialog) {
						dialog.cancel();
						showProgressMessage("文件删除中，请稍候...");

						new Thread(new Runnable() {
							public void run() {
								for (int i = 0; i < termCountArray[termIndex]; i++) {
									String fileName = storePathUnit + termIndex + "_" + i + AppConfig.mp3Suffix;
									File file = new File(fileName);
									if (file.exists()) {
										file.delete();
									}
									fileName = storePathCi + termIndex + "_" + i + AppConfig.mp3Suffix;
									file = new File(fileName);
									if (file.exists()) {
										file.delete();
									}
								}

								deleteHandler.sendEmptyMessage(2);
							}
						}).start();

					}
				};
				confirmDialog.showTextDialog("警告！！！", "确定删除吗？", "确定删除", "取消", false);
			}
		};
		warningDialog.showTextDialog("警告！！！", getResources().getString(R.string.tips_bookunit_delete), "确定删除", "取消", false);
	}

	/**
	 * Plays the unit stored in pendingUnitIndex.
	 */
	@Override
	public void onLoadComplete() {
		super.onLoadComplete();
		playUnit(pendingUnitIndex);
	}

	/**
	 * Bytes on disk for one unit, both files together; missing files count as 0.
	 */
	public long getDownloadedSize(int unitIndex) {
		long fileSize = 0L;
		File file = new File(storePathUnit + termIndex + "_" + unitIndex + AppConfig.mp3Suffix);
		if (file.exists()) {
			fileSize += file.length();
		}
		 file = new File(storePathCi + termIndex + "_" + unitIndex + AppConfig.mp3Suffix);
		if (file.exists()) {
			fileSize += file.length();
		}
		return fileSize;
	}

	/**
	 * Expected bytes of all units minus the bytes already on disk. Example: expected 3000 with
	 * 1200 on disk gives 1800.
	 */
	public int getRemainingSize() {
		int folderSize = 0;
		int fileSize = 0;

		for (int i = 0; i < termCountArray[termIndex]; i++) {
			File file = new File(storePathUnit + termIndex + "_" + i + AppConfig.mp3Suffix);
			if (file.exists()) {
				folderSize += file.length();
			}
			file = new File(storePathCi + termIndex + "_" + i + AppConfig.mp3Suffix);
			if (file.exists()) {
				folderSize += file.length();
			}
			fileSize += fileSizeArray[i];
		}
		return fileSize - folderSize;
	}

	/**
	 * Without extras the term fields keep their defaults, and termKey, unitPrice and the saved
	 * positions are still derived from them.
	 */
	public void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			termIndex = bundle.getInt(AppConfig.keyTermIndex);
			setupTitleBar(bundle.getString(AppConfig.keyTermName));

			storePathUnit = bundle.getString(AppConfig.keyStorePathUnit);
			storePathCi = bundle.getString(AppConfig.keyStorePathCi);
			urlDir = bundle.getString(AppConfig.keyUrlDir);
			termCountArray = bundle.getIntArray(AppConfig.keyTermCountArray);
			unitNames = bundle.getStringArray(AppConfig.keyUnitNameArray);
			fileSizeArray = bundle.getIntArray(AppConfig.keyFileSizeArray);

			bookFirstId = bundle.getInt(AppConfig.keyBookFirstId);
			ciFirstId = bundle.getInt(AppConfig.keyCiFirstId);
			termAddValue = bundle.getInt("termAddValue");
		}

		// termKey and the preference key below both use termIndex + termAddValue, so each content
		// kind of a term keeps its own records.
		termKey = termIndex + termAddValue;
		downloadDatabase = new DownloadDatabase();
		downloadDatabase.open(this);
		lastPlayedIndex = PrefsHelper.getLastPosition(context, termIndex + termAddValue);

		// Book mode is priced at AppConfig.pageSize per unit and the other kinds at
		// AppConfig.maxRetries.
		unitPrice = termAddValue == 0 ? AppConfig.pageSize : AppConfig.maxRetries;

		downloadButton = (Button) findViewById(R.id.download_button);
		listView = (ListView) findViewById(R.id.units_listview);
		adapter = new UnitListAdapter();
		listView.setAdapter(adapter);

		progressDialog = new DownloadProgressDialog(this, isNightMode());
		int scrolled = PrefsHelper.readScrollPosition(context, termIndex + termAddValue);

		listView.setSelection(scrolled);

		apiClient = ApiClient.getInstance(this);
		downloadButton.setTypeface(typeface);

		ImageView deleteIcon = (ImageView) findViewById(R.id.action_bar_right_image);
		deleteIcon.setVisibility(View.VISIBLE);
		deleteIcon.setImageResource(R.drawable.ic_delete);
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDeleteAll();
			}
		});

	}

	/**
	 * Stops at the first incomplete unit; a term with no units counts as all downloaded.
	 */
	public boolean isAllDownloaded() {
		for (int i = 0; i < termCountArray[termIndex]; i++) {
			if (!isUnitDownloaded(termIndex, i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears and closes the progress dialog and redraws the rows so the downloaded marks update.
	 */
	public void resetDownloadState() {
		if (progressDialog != null) {
			progressDialog.updateProgress(0);
			progressDialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * One row per entry of unitNames; getItem and getItemId are unused by the rows, which bind
	 * directly to the unit index.
	 */
	class UnitListAdapter extends BaseAdapter {
		public UnitListAdapter() {
		}

		public int getCount() {
			return unitNames == null ? 0 : unitNames.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(final int unitIndex, View convertView, ViewGroup parent) {
			UnitViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.unit_list_row_layout, parent, false);
				holder = new UnitViewHolder();
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.row_layout);
				holder.rowLayout.setBackgroundResource(isNightTheme ? R.drawable.list_row_selector_n : R.drawable.list_row_selector_d);
				holder.downloadedIcon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
				holder.audioIcon = (ImageView) convertView.findViewById(R.id.audio_icon);
				holder.leftStrip = ((ImageView) convertView.findViewById(R.id.item_left_strip));
				holder.leftStrip.setBackgroundColor(textColor);

				holder.titleView = ((TextView) convertView.findViewById(R.id.item_title));
				holder.titleView.setTextColor(accentColor);

				holder.priceView = ((TextView) convertView.findViewById(R.id.item_price));

				holder.titleStrip = ((ImageView) convertView.findViewById(R.id.item_title_strip));
				holder.titleStrip.setBackgroundColor(textColor);
				holder.subtitleView = ((TextView) convertView.findViewById(R.id.item_subtitle));
				holder.leftTitleView = ((TextView) convertView.findViewById(R.id.item_left_title));

				holder.titleView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);
				holder.leftTitleView.setTypeface(typeface);
				holder.priceView.setTypeface(typeface);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			// The price is shown only for an incomplete unit and a signed-in user; a unit already
			// in the database shows 0 coins.
			holder.priceView.setVisibility(View.GONE);
			if (isUnitDownloaded(termIndex, unitIndex)) {
				holder.downloadedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.downloadedIcon.setVisibility(View.INVISIBLE);
				if (PrefsHelper.getUserId(context) != null) {
					holder.priceView.setVisibility(View.VISIBLE);
					if (downloadDatabase.exists(termKey, unitIndex)) {
						holder.priceView.setText("0 学币");
					} else {
						holder.priceView.setText(unitPrice + "学币");
					}
				}
			}
			if (fileSizeArray[unitIndex] == 0) {
				holder.audioIcon.setVisibility(View.GONE);
			} else {
				holder.audioIcon.setVisibility(View.VISIBLE);
			}
			String text = unitNames[unitIndex];

			// A "z" past index 3 splits off a trailing number shown on the left. Example:
			// "ab_Lessonz07" shows "07" on the left, "ab" as subtitle and "Lesson" as title.
			String idx = "";
			int i = text.lastIndexOf("z");
			if (i != -1 && i > 3) {
				idx = text.substring(i + 1);
				text = text.substring(0, i);
			}
			holder.leftTitleView.setText(idx);

			holder.subtitleView.setVisibility(View.GONE);
			holder.titleStrip.setVisibility(View.GONE);
			int titleIdx = text.indexOf("_");
			String sub = "";
			if (titleIdx != -1) {
				sub = text.substring(0, text.indexOf("_"));
				text = text.substring(text.indexOf("_") + 1);
				holder.subtitleView.setText(sub);
				holder.titleView.setText(text);
				holder.subtitleView.setVisibility(View.VISIBLE);
				holder.titleStrip.setVisibility(View.VISIBLE);
			} else {
				holder.titleView.setText(text);
			}
			// The colour is reset on every bind because recycled rows may still carry the
			// highlight.
			holder.titleView.setTextColor(textColor);
			if (lastPlayedIndex == unitIndex) {
				holder.titleView.setTextColor(accentColor);
			}

			// Listeners are set on each bind so a recycled row acts on its current unit index.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playUnit(unitIndex);
				}
			});

			holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					redownloadUnit(unitIndex);
					return true;
				}
			});
			return convertView;
		}
	}

	static class UnitViewHolder {
		RelativeLayout rowLayout;
		TextView titleView;
		TextView leftTitleView;
		ImageView audioIcon;
		TextView priceView;
		ImageView leftStrip;
		TextView subtitleView;
		ImageView titleStrip;
		ImageView downloadedIcon;

		UnitViewHolder() {
		}
	}

	/**
	 * Reports full when the base directory holds twenty or more entries or
	 * HomeGroupActivity.remoteConfigValue is above 8; any exception counts as not full.
	 */
	public boolean isCacheFull() {
		try {
			if (AppConfig.basePath == null)
				return false;
			File saveFilePath = new File(AppConfig.basePath);
			if (!saveFilePath.exists() || !saveFilePath.isDirectory())
				return false;
			int fileNum = (saveFilePath.listFiles() == null) ? 0 : saveFilePath.listFiles().length;

			if (fileNum >= 20)
				return true;

			if (HomeGroupActivity.remoteConfigValue > 8)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * On accept a reload or a balance of at least unitPrice starts the run; otherwise a signed-in
	 * user, enough points or a full cache leads to the pay screen, and only then does the run
	 * start without payment.
	 */
	public void showDownloadDialog(final int unitIndex, final boolean reload) {
		final int pointsHave = getPoints();
		PrivacyDialog downloadDialog = new PrivacyDialog(context) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				int balance = UnitBookActivity.this.getBalance();

				if (reload || balance >= unitPrice) {
					startDownload(unitIndex, termIndex, false, reload);
				}
				else  {
					if (PrefsHelper.getUserId(UnitBookActivity.this.context) != null || pointsHave >= AppConfig.listSpan || isCacheFull()) {
						downloadHandler.sendEmptyMessage(5);
						return;
					}
					startDownload(unitIndex, termIndex, false, reload);

				}

			}
		};

		String s1;
		String buttonText;
		// A reload starts progress from 0; a normal download starts from the bytes already on
		// disk, so progress continues across resumes.
		if (reload) {
			downloadedBytes = 0;
			s1 = "如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?";
			buttonText = "重新下载";
		} else {
			long fileSize = getDownloadedSize(unitIndex);
			downloadedBytes = fileSize;
			if (fileSize > 0) {
				s1 = "你已下载该课文的部分文件（" + AppUtils.formatPercent(downloadedBytes, fileSizeArray[unitIndex])
						+ "），剩余文件总大小为：" + formatFileSize((int) (fileSizeArray[unitIndex] - fileSize));

			} else {
				s1 = "本课的课文、生字等朗读文件总大小为：" + formatFileSize(fileSizeArray[unitIndex]);
				downloadedBytes = 0;
			}
			if (AppUtils.isWifiConnected(context)) {
				s1 += " ,当前为wifi网络，可直接下载。";
			} else {
				s1 += " ，请留意您的手机流量。";
			}
			// The price appears on the button only when pointsHave is above AppConfig.listSpan.
			if (pointsHave > AppConfig.listSpan) {
				buttonText = "下载(" + unitPrice + "学币)";
			} else {
				buttonText = "下载";
			}
		}
		downloadDialog.showTextDialog("提示", s1, buttonText, "取消", false);
	}


	/**
	 * Each call starts a new thread.
	 */
	public void startDownload(int unitIndex, int termIndex, boolean downloadAll, boolean reload) {
		new Thread(new DownloadTask(unitIndex, termIndex, downloadAll, reload)).start();
	}

	/**
	 * Continues a partial file: it writes from the current end of the file and asks the server for
	 * the bytes from that offset on.
	 */
	public boolean resumeDownload(String url, String path) {
		HttpURLConnection conn = null;
		RandomAccessFile outputStream = null;
		try {
			File sdcardFile = new File(path);
			if (!sdcardFile.exists()) {
				sdcardFile.createNewFile();
			}
			outputStream = new RandomAccessFile(new File(path),"rw");
			long post = outputStream.length();
			outputStream.seek(post);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(1000 * 15);
			conn.setReadTimeout(1000 * 20);
			conn.setRequestProperty("User-Agent", "NetFox");
			conn.setRequestProperty("RANGE", "bytes=" + post + "-");
			byte[] buffer = new byte[1024];
			int offset = 0;
			InputStream input = conn.getInputStream();
			// Returns true without reading when the reported length is zero or negative, without
			// counting a success file.
			if (post >= conn.getContentLength() + post) {
				return true;
			}
			// A 200 reply ignores the range and carries the whole file, which then replaces the part.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				outputStream.setLength(0);
			while ((offset = input.read(buffer)) != -1) {
				outputStream.write(buffer, 0, offset);
				downloadedBytes += offset;
				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = 2;
				downloadHandler.sendMessage(msg);
			}
			input.close();
			outputStream.close();
			successFileCount++;
			return true;
		} catch (FileNotFoundException notfoundE) {
			lastError = notfoundE.toString() + "resume";
			notfoundE.printStackTrace();
			// A file the server does not have (404) is a failure, like any other exception.
			return false;
		} catch (Exception e) {
			lastError = e.toString() + "resume";
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * An existing file is resumed unless a reload is asked for, in which case it is deleted and
	 * fetched again from the start.
	 */
	public boolean downloadFile(String paramString1, String paramString2, boolean paramBoolean) {
		File localFile = new File(paramString2);
		if (localFile.exists()) {
			if (!paramBoolean) {
				return resumeDownload(paramString1, paramString2);
			}
			localFile.delete();
		}
		boolean result = true;
		BufferedInputStream bis = null;

		BufferedOutputStream bos = null;
		try {
			URL url = new URL(paramString1);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			InputStream input = conn.getInputStream();
			bis = new BufferedInputStream(input);

			bos = new BufferedOutputStream(new FileOutputStream(localFile, false));
			int readCount = 0;
			byte[] data = new byte[100 * 1024];
			while ((readCount = bis.read(data, 0, 100 * 1024)) != -1) {
				bos.write(data, 0, readCount);
				downloadedBytes += readCount;
				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = 2;
				downloadHandler.sendMessage(msg);
			}
			bos.flush();
			// A body under 500 bytes is deleted and the call returns false.
			if (localFile.length() < 500) {
				localFile.delete();
				result = false;
			}
			successFileCount++;
		} catch (Exception localException) {
			result = false;
			lastError = localException.toString();
			localException.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
			}
			try {
				if (bos != null)
					bos.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Book mode fetches the unit and ci files and counts the unit only when both succeed; the
	 * other two kinds fetch the unit file alone; any other termAddValue fetches nothing.
	 */
	public void downloadUnit(int paramInt, boolean paramBoolean) {
		if (termAddValue == 0) {
			String str1 = AppConfig.serverUrl + AppConfig.folderSuffix + urlDir + termIndex;
			boolean i = downloadFile(str1 + "/unit" + paramInt + AppConfig.mp3Suffix,
					storePathUnit + termIndex + "_" + paramInt +AppConfig.mp3Suffix, paramBoolean);
			if (!i) {
				failCount++;
				// After a failure the server is switched and the base URL rebuilt, so the ci file
				// is fetched from the new server.
				AppUtils.switchServer(this);
				str1 = AppConfig.serverUrl + AppConfig.folderSuffix + urlDir + termIndex;
			}
			boolean j = downloadFile(str1 + "/unit_ci" + paramInt + AppConfig.mp3Suffix,
					storePathCi + termIndex + "_" + paramInt + AppConfig.mp3Suffix, paramBoolean);
			if (!j) {
				failCount++;
				AppUtils.switchServer(this);
			}
			// A reload is never counted or recorded, so settleDownloadCoins does not charge for
			// it.
			if (paramBoolean) {
				return;
			}
			if ((!i) || (!j)) {
				return;
			}
		} else if ((termAddValue == 100) || (termAddValue == 200)) {
			String str2 = AppConfig.serverUrl + AppConfig.folderSuffix + urlDir + termIndex;
			boolean k = downloadFile(str2 + "/unit" + paramInt + AppConfig.mp3Suffix,
					storePathUnit + termIndex + "_" + paramInt + AppConfig.mp3Suffix, paramBoolean);
			if (!k) {
				failCount++;
				AppUtils.switchServer(this);
				return;
			}
		} else {
			return;
		}
		downloadedUnitCount++;
		recordUnitDownload(paramInt);
	}

}
