/*
 * Shows the lessons of one term as a list, downloads each lesson's audio file to local storage
 * with resume and retry, charges points for downloads, and opens the player for lessons already on
 * disk. Intent extras read in initViews supply the term index, storage directory, course code,
 * lesson titles and expected file sizes. A lesson counts as downloaded once its file on disk is at
 * least its expected size. Downloads run on a worker thread through DownloadTask, downloadUnit and
 * downloadFile, which update downloadedBytes, successCount and failCount and post messages to the
 * handler. The handler drives the progress dialog and, on the final message, charges points,
 * retries or offers to resume.
 */
package com.privetia.primary.lang;

import android.Manifest;
import android.app.Activity;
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

public class LangUnitBookActivity extends BaseActivity {

	/**
	 * Path segment placed between AppConfig.folderSuffix and the term index in every download URL.
	 */
	private String courseCode;
	/**
	 * Static directory prefix shared by all file paths here; lesson files are named term index,
	 * underscore, lesson index, plus a suffix.
	 */
	public static String saveDir;
	/**
	 * Holds the term index from the intent, while most method parameters with this same name are
	 * lesson positions within the term.
	 */
	private int unitIndex;
	/**
	 * Lesson count per term, indexed by the term index; it bounds the bulk download, the
	 * remaining-size sum and the all-downloaded check.
	 */
	public int[] lessonCounts;
	private String[] titles;
	private ListView listView;
	private UnitAdapter adapter;
	private Button actionButton;

	/**
	 * Points charged per lesson, set from AppConfig.maxRetries in initViews.
	 */
	private int unitPrice;
	/**
	 * Lesson last opened in the player; it is saved per term in onDestroy and used there to adjust
	 * the stored scroll position.
	 */
	private int lastPosition;
	private int baseId;
	/**
	 * Counts consecutive failed download rounds; it goes back to zero when the resume dialog is
	 * shown.
	 */
	private int retryCount;
	/**
	 * Expected byte total for a bulk download, used as the progress maximum and for the resume
	 * percentage.
	 */
	private long totalBytes;
	private boolean firstLaunch = true;
	/**
	 * Expected byte size of each lesson's file; zero marks a lesson without audio, which is
	 * treated as already downloaded.
	 */
	private int[] fileSizes;
	private ApiClient dataHelper;

	/**
	 * Term index plus termAddValue, used as the key for download records and saved list positions.
	 */
	private int progressKey;
	private DownloadDatabase record;
	private int termAddValue;

	private DownloadProgressDialog progressDialog;

	/**
	 * Number of lessons in the current run that already had a download record, so chargeDownload
	 * does not bill them again.
	 */
	private int cachedCount = 0;

	/**
	 * Called after each successful lesson download: a lesson already recorded is counted as
	 * cached, otherwise a record is inserted so later runs find it.
	 */
	private void increaseCachedCount(int unitIndex) {
		if (record.exists(progressKey, unitIndex)) {
			cachedCount++;
		} else
			record.insert(progressKey, unitIndex);
	}

	/**
	 * Maps a lesson to its text and explanation resource id, e.g. baseId 200 and lesson 3 give
	 * 203.
	 */
	private int baseIndex(int unitIndex) {
		return baseId + unitIndex;
	}

	/**
	 * Counts the lessons a bulk download would bill: those not on disk and without a download
	 * record; it walks the titles array, not lessonCounts.
	 */
	private int hasCount() {
		int count = 0;
		for (int i = 0; i < titles.length; i++) {
			if (!isUnitDownloaded(this.unitIndex, i)
					&& !record.exists(progressKey, i))
				count++;
		}
		return count;
	}

	/**
	 * Opens the player for a lesson already on disk, otherwise asks to download it; without write
	 * permission it only shows the permission prompt.
	 */
	private void itemClick(int unitIndex) {
		//判断写外部存储权限
		if (!AppUtils.canWriteStorage(context)) {
			new PrivacyDialog(context) {
				@Override
				public void onAccept(Dialog dialog) {
					dialog.cancel();
					ActivityCompat.requestPermissions((Activity) LangUnitBookActivity.this.context,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10);
				}
			}.showTextDialog("提示", getResources().getString(R.string.str_permission_need_write), "去授权", "取消",
					false);
			return;
		}
		// With no base path configured, data is refreshed and the storage prefix is switched to
		// AppConfig.langPath before any file check.
		if (AppConfig.basePath == null) {
			refreshData(false, false);
			saveDir = AppConfig.langPath;
		}

		if (this.isUnitDownloaded(this.unitIndex, unitIndex)) {
			Bundle data = new Bundle();
			data.putInt(AppConfig.keyTermIndex, this.unitIndex);
			data.putInt(AppConfig.keyUnitIndex, unitIndex);
			String title = titles[unitIndex];
			data.putString(AppConfig.keyUnitName, title);
			data.putInt("termAddValue", this.termAddValue);
			// The player gets the path without a file suffix.
			String saveFilePath= saveDir + this.unitIndex + "_" + unitIndex;
			data.putString(AppConfig.keyWordMp3Path, saveFilePath);
			data.putInt(AppConfig.keyRawTextId, this.baseIndex(unitIndex));
			data.putInt(AppConfig.keyExplainRawId, this.baseIndex(unitIndex));
			openActivity(data, PlayerLangActivity.class, false);
			lastPosition = unitIndex;
		} else
			confirmDownload(unitIndex, false);
	}

	/**
	 * A long press offers a redownload, but only for lessons that have audio and are already
	 * complete on disk.
	 */
	private void itemLongClick(int unitIndex) {
		if (this.fileSizes[unitIndex] > 0
				&& this.isUnitDownloaded(this.unitIndex, unitIndex)) {
			confirmDownload(unitIndex, true);
		}
	}

	/**
	 * Offers to continue an interrupted download; the percentage is measured against totalBytes
	 * for a bulk run or the lesson's own size otherwise.
	 */
	private void showResumeDialog(final int unitIndex, final boolean isAll) {
		new PrivacyDialog(this) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				// 继续下载文件
				startDownload(unitIndex, LangUnitBookActivity.this.unitIndex,
						isAll, false);
			}
		}.showTextDialog(
				"提示",
				isAll ? "已下载（"
						+ AppUtils.formatPercent(this.downloadedBytes,  this.totalBytes)
						+ "），部分文件下载中断，点击下方按钮，可以继续下载。"
						: "已下载（"
								+ AppUtils.formatPercent(this.downloadedBytes,
										this.fileSizes[unitIndex])
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。", "继续下载",
				"取消", false);
	}

	/**
	 * Bills a finished run: the download counter always grows by total, but points are taken only
	 * for lessons not counted in cachedCount.
	 */
	private void chargeDownload(int total) {
		int balance = PrefsHelper.getCoinCount(this);
		int charged = PrefsHelper
				.getDownloadCount(this.context) + total;
		PrefsHelper.setDownloadCount(this.context,
				charged);
		// For example total 3 with cachedCount 1 gives value 2, so amount is twice unitPrice;
		// cachedCount is cleared for the next run.
		int value = total - this.cachedCount;
		this.cachedCount = 0;
		// With a zero balance nothing is deducted; otherwise the local balance is lowered at once,
		// clamped at zero, before the server is asked.
		if (balance > 0) {
			final int amount = this.unitPrice * value;
			int surplus = balance - amount;
			PrefsHelper.setCoinCount(this,
					surplus > 0 ? surplus : 0);
			// The server call runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ScoreRecord data = dataHelper.redeemIntegral(amount); 
					// A reply with count 1 replaces the local balance with the server total; any
					// other reply adds the amount to the pending coins.
					if (data != null && data.getCount() == 1)
						PrefsHelper.setCoinCount(context, data.getTotal());
					else {
						int points = PrefsHelper.getPendingCoins(context);
						PrefsHelper.setPendingCoins(context, points + amount);
					}
					try {
						dataHelper.reportPageAccess("ch_pr_lang",
								amount / unitPrice);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread and receives messages posted by the download worker: 1 opens the
	 * progress dialog, 2 updates progress, 5 opens the points activity, 11 refreshes the download
	 * button, 13 ends a run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// obj carries the expected byte total, used as the dialog maximum.
				if (msg.obj != null)
					progressDialog.setMax(Integer.valueOf(msg.obj
							.toString()));

				// When downloadedBytes is already above zero, as for a resumed lesson, the bar
				// starts there instead of at zero.
				if (progressDialog != null
						&& !progressDialog.isShowing())
				{
					if( downloadedBytes == 0 )
					{
						progressDialog.updateProgress( 0 );
						progressDialog.setMessage("服务器连接中，请稍候...");
					}
					else
					{
						progressDialog.updateProgress( (int)downloadedBytes );
						progressDialog.setMessage( "文件下载中，请稍候...");
					}
					progressDialog.show();
				}
				
			}
				break;
			// obj carries the running byte count from the download loops.
			case 2: {
				if (msg.obj != null) {
					progressDialog.updateProgress(Integer.valueOf(msg.obj
							.toString()));
					progressDialog.setMessage("文件下载中，请稍候...");
				}
			}
				break;
			// Opens WXPayEntryActivity with the points tip and the unit price.
			case 5:
				Bundle data = new Bundle();
				data.putString(AppConfig.keyPointsTip,
						getResources().getString(R.string.str_integral_tip));
				data.putString(AppConfig.keyPointsTipValue, unitPrice
						+ "");
				openActivity(data, WXPayEntryActivity.class, false);
				break;
			case 11:
				updateDownloadButton();
				break;
			// arg1 is the task's count (a lesson index or a lesson total) and obj tells whether it
			// was a bulk run; both are passed on to any retry.
			case 13:
				{
					
					// With no failures the run is billed if anything succeeded; a run with zero
					// successes calls AppUtils.switchServer.
					if (failCount == 0 ) {
						resetProgress();
						if (successCount > 0) {
							showToast("下载成功");
							chargeDownload(successCount);
						}
						else
						{
							AppUtils.switchServer( context );
						}
						successCount = 0;
					} else {
						//下载失败
						failCount = 0;
						retryCount++;
						
						// The first two failed rounds restart the same download at once; on the
						// third, retryCount 3, partial successes are billed and the resume dialog
						// appears.
						if (retryCount > 2) {
							resetProgress();
							
							if (successCount > 0) {
								chargeDownload(successCount);
								successCount = 0;
							}
							retryCount = 0;
							showResumeDialog(msg.arg1,
									Boolean.valueOf(msg.obj.toString()));
						} else{
							startDownload(msg.arg1, unitIndex,
									Boolean.valueOf(msg.obj.toString()), false);
						}
					}
					updateDownloadButton();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes the progress dialog and redraws the list so downloaded icons and prices update.
	 */
	public void resetProgress() {
		if (progressDialog != null) {
			progressDialog.updateProgress(0);
			progressDialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the bulk download button only for a signed-in user while some lesson of this term is
	 * incomplete.
	 */
	public void updateDownloadButton() {
		if (PrefsHelper.getUserId(context) != null
				&& !isAllDownloaded())
		{
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isNetworkConnected())
					{
						showToast("网络连接失败");
						return;
					}
					
					//判断写外部存储权限
					if (!AppUtils.canWriteStorage(context)) {
						new PrivacyDialog(context) {
							@Override
							public void onAccept(Dialog dialog) {
								dialog.cancel();
								ActivityCompat.requestPermissions((Activity) LangUnitBookActivity.this.context,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10);
							}
						}.showTextDialog("提示", getResources().getString(R.string.str_permission_need_write), "去授权", "取消",
								false);
						return;
					}
					
					// The price uses hasCount, so lessons with a download record cost nothing
					// again; e.g. 4 unbilled lessons at 5 points give 20.
					int value = hasCount();
					int point = getBalance();
					final int amount = unitPrice * value;
					
					
					PrivacyDialog dlgPurchase = new PrivacyDialog(
							context) {
						@Override
						public void onAccept(Dialog dialog) {
							dialog.cancel();
							
							// The balance is checked again when the dialog is accepted; a
							// shortfall leads to the top-up offer instead.
							if(getBalance() >= amount )
							{
								// Passes the term's lesson count as count and the term index, so
								// DownloadTask loops over every lesson.
								startDownload(lessonCounts[unitIndex],
										unitIndex, true, false);
							}
							else
							{
								PrivacyDialog dlgCharge = new PrivacyDialog(
										context) {
									@Override
									public void onAccept(Dialog dialog) {
										dialog.cancel();
										handler.sendEmptyMessage(5);
									}
								};
					
								dlgCharge.showTextDialog(
										"提示",
										"全部下载共需要 " + amount + " 学币,当前仅剩余 "
												+ point + " 学币，是否充值？",
										"去充值", "取消", false);
							}
						}
					};
					// Set before the dialog so the progress maximum and the resume percentage
					// refer to this bulk run.
					totalBytes = totalRemainingSize();
					downloadedBytes = 0;
					dlgPurchase.showTextDialog(
							"提示",
							isWifiConnected() ? "剩余的课件总大小为："+formatFileSize((int)totalBytes)
									+ "，下载共需花费 " + amount + " 学币，当前帐号余额为 "
									+ point + " 学币。" : "剩余的课件总大小为："+formatFileSize((int)totalBytes)
									+ "（请留意手机流量），下载共需花费 "
									+ amount + " 学币，当前帐号余额为 " + point + " 学币。",
							"下载（" + amount + "学币）", "取消", false);
				}
			});

		} else
			actionButton.setVisibility(View.GONE);
	}

	/**
	 * One row per title; getItem and getItemId carry no data.
	 */
	class UnitAdapter extends BaseAdapter {
		UnitAdapter() {
		}

		@Override
		public int getCount() {
			return titles == null ? 0 : titles.length;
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_unit_book_item, parent, false);
				holder = new ViewHolder();
				holder.rowLayout = (RelativeLayout) convertView
						.findViewById(R.id.rowLayout);
				holder.rowLayout
						.setBackgroundResource(isNightTheme ? R.drawable.listview_header_night
								: R.drawable.listview_header_day);
				holder.downloadedIcon = (ImageView) convertView
						.findViewById(R.id.downloadedIcon);
				holder.audioIcon = (ImageView) convertView
						.findViewById(R.id.audioIcon);
				holder.colorBar = (ImageView) convertView
						.findViewById(R.id.colorBar);
				holder.colorBar.setBackgroundColor(textColor);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.titleText.setTextColor(borderColor);
				holder.separatorIcon = (ImageView) convertView
						.findViewById(R.id.separatorIcon);
				holder.separatorIcon.setBackgroundColor(textColor);
				holder.codeText = (TextView) convertView
						.findViewById(R.id.codeText);
				holder.extraText = (TextView) convertView
						.findViewById(R.id.extraText);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.priceText);
				holder.titleText.setTypeface(typeface);
				holder.priceText.setTypeface(typeface);
				holder.codeText.setTypeface(typeface);
				holder.extraText.setTypeface(typeface);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			// Rows are reused, so every view state is reset before it is set for this position.
			holder.priceText.setVisibility(View.GONE);
			
			if (isUnitDownloaded(unitIndex, position)) {
				holder.downloadedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.downloadedIcon.setVisibility(View.INVISIBLE);
				if (PrefsHelper.getUserId(context) != null)
				{ 
					holder.priceText.setVisibility(View.VISIBLE);
					// A lesson with a download record shows a price of 0 points.
					if (record.exists(progressKey, position))
						holder.priceText.setText("0 学币");
					else
						holder.priceText.setText(unitPrice + "学币");
				}
			}
			
			//没有课文音频的文件不显示图标
			if( fileSizes[position] == 0)
				holder.audioIcon.setVisibility(View.GONE);
			else 
				holder.audioIcon.setVisibility(View.VISIBLE);
				
			String text = titles[position];
			holder.extraText.setText("");
			holder.codeText.setVisibility(View.GONE);
			holder.separatorIcon.setVisibility(View.GONE);
			
			// Splits the title at the first underscore, e.g. "3_Lesson" shows code "3" and title
			// "Lesson"; without one the whole text is the title.
			int index = text.indexOf("_" );
			if (index != -1) {
				//显示编号
				String code = text.substring(0, index);
				String title = text.substring(text.indexOf("_") + 1);
				holder.codeText.setText(code);
				holder.titleText.setText(title);
				holder.codeText.setVisibility(View.VISIBLE);
				holder.separatorIcon.setVisibility(View.VISIBLE);
			} else
				holder.titleText.setText(text);
			// Listeners are set on each bind so a reused row acts on its current position.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(position);
				}
			});
			holder.rowLayout
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							itemLongClick(position);
							return true;
						}
					});
			
			return convertView;
		}
	}

	static class ViewHolder {
		RelativeLayout rowLayout;
		ImageView downloadedIcon;
		ImageView audioIcon;
		ImageView colorBar;
		TextView titleText;
		ImageView separatorIcon;
		TextView codeText;
		TextView extraText;
		TextView priceText;
	}

	/**
	 * Written by the worker thread and read by the handler; they are reset at the start or end of
	 * each run.
	 */
	private int failCount, successCount;
	private long downloadedBytes;
	
	/**
	 * Appends to a partial file with an HTTP Range request starting at its current length, and
	 * returns true on success or when the server reports no content.
	 */
	public boolean downloadResumable(String fileURL, String fileSavePath) {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		boolean bResult = false ;
		try {
			File f = new File(fileSavePath);
			if (!f.exists()) {
				f.createNewFile();
			}
			raf = new RandomAccessFile(new File(fileSavePath),
					"rw");
			// Writing starts at the end of the bytes already saved.
			long finishedFileLen = raf.length();
			raf.seek(finishedFileLen);
			URL url = new URL(fileURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", "NetFox");
			conn.setRequestProperty("RANGE", "bytes=" + finishedFileLen + "-"); // 设置获取实体数据的范围
			byte[] buffer = new byte[1024];
			InputStream is = conn.getInputStream();
			// Holds only when the reported content length is positive; getContentLength returns -1
			// when unknown.
			if (finishedFileLen < finishedFileLen + conn.getContentLength()) {
				// 200 表示服务器忽略了范围、返回整个文件，此时从头写入
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					raf.setLength(0);

				// Each chunk adds to downloadedBytes and posts a progress message, so the bar
				// continues from the resumed total.
				int n = -1;
				while ((n = is.read(buffer)) != -1) {
					raf.write(buffer, 0, n);
					downloadedBytes += n;

					Message msg = new Message();
					msg.obj = downloadedBytes;
					msg.what = 2;
					handler.sendMessage(msg);
				}
				is.close();
				raf.close();
				successCount++;
				bResult = true;
			}
			else
			{
				// An empty or unknown-length reply counts as success without writing anything.
				bResult = true ;
			}
				

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			bResult = false;
		} catch (Exception e) {
			// Any other exception also leaves the result false.
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
			}
		}
		
		


		return bResult;
	}

	/**
	 * For a bulk run count is the number of lessons; otherwise count is the single lesson's index.
	 */
	class DownloadTask implements Runnable {
		private int count;
		private boolean downloadAll;
		private int unitIndex;
		private boolean resume;

		public DownloadTask(int itemCount, int index, boolean all, boolean isResume) {
			count = itemCount;
			downloadAll = all;
			unitIndex = index;
			resume = isResume;
		}

		@Override
		public void run() {

			// Clears failures from the previous round so message 13 sees only this run.
			failCount = 0;
			
			Message msg = new Message();
			msg.what = 1;

			if (downloadAll) {
				msg.obj = totalBytes;
				handler.sendMessage(msg);
				
				// Lessons already complete on disk are skipped, so a retry or resume fetches only
				// what is missing.
				for (int i = 0; i < count; i++) {
					if (!isUnitDownloaded(unitIndex, i)){
						downloadUnit(i, false);
					}
				}
			} else {
				// The single-lesson progress maximum is that lesson's expected size.
				msg.obj = fileSizes[count];
				handler.sendMessage(msg);
				downloadUnit(count, resume);
			}

			// 记录已下载数
			HomeGroupActivity.remoteConfigValue += successCount;
			// Adds this run's successes to the shared counter and stores it; isCacheFull reads
			// that counter.
			AppUtils.writeStoredCount(HomeGroupActivity.remoteConfigValue);

			// The final message carries count and the bulk flag so the handler can bill, retry
			// with the same arguments or show the resume dialog.
			msg = new Message();
			msg.what = 13;
			msg.arg1 = count;
			msg.obj = downloadAll;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Each call starts its own thread.
	 */
	public void startDownload(int index, int unitIndex, boolean isAll,
			boolean isResume) {
		
		DownloadTask r = new DownloadTask(index, unitIndex, isAll, isResume);
		new Thread(r).start();
	}

	/**
	 * Resumes an existing file unless a redownload is asked for, in which case the file is deleted
	 * and fetched whole.
	 */
	public boolean downloadFile(String url, String filePath, boolean isRedownload) {
		File f = new File(filePath);
		if (f.exists()) {
			if (!isRedownload) {
				return downloadResumable(url, filePath);
			}
			f.delete();
		}

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean bResult = false;
		try {
			URL link = new URL(url);
			URLConnection conn = link.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			in = new BufferedInputStream(is);
			out = new BufferedOutputStream(new FileOutputStream(f, false));
			// Reads in 100 KB chunks and posts the running byte total after each.
			byte[] data = new byte[102400];
			int count = 0;
			while ((count = in.read(data, 0, 102400)) != -1) {
				out.write(data, 0, count);
				downloadedBytes += count;

				Message msg = new Message();
				msg.obj = downloadedBytes ;
				msg.what = 2;
				handler.sendMessage(msg);
			}
			out.flush();
			// A finished file under 10000 bytes is deleted and returns false, yet successCount
			// still grows once the stream completes.
			int len = (int) f.length();

			// 通过文件大小检测是否成功下载
			if (len < 10000) {
				f.delete();
			} else
				bResult = true;

			successCount++;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ie) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ie) {
				}
			}
		}
		
		return bResult;
	}

	/**
	 * Reports true when the base directory holds 10 or more entries, or else when the stored
	 * download counter exceeds 10.
	 */
	public boolean isCacheFull() {
		File f = new File(AppConfig.basePath);
		if (!f.exists())
			return false;
		if (!f.isDirectory())
			return false;
		int count = 0;
		if (f.listFiles() != null)
			count = f.listFiles().length;

		if (count >= 10)
			return true;
		else
			return HomeGroupActivity.remoteConfigValue > 10;
	}

	/**
	 * Asks before a single-lesson download or redownload, and with no network only shows a toast.
	 */
	public void confirmDownload(final int unitIndex, final boolean isRedownload) {
		if(!isNetworkConnected())
		{
			showToast("网络连接失败");
			return ;
		}
		PrivacyDialog dlgPurchase = new PrivacyDialog(context) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();

				// The download proceeds for a redownload, a balance of at least one unit price, or
				// a guest under AppConfig.listSpan downloads whose cache is not full; otherwise
				// message 5 offers a top-up.
				int point = getBalance();
				int count = PrefsHelper
						.getDownloadCount(context);
				if (isRedownload || point >= unitPrice
						|| (PrefsHelper.getUserId(context) == null && count < AppConfig.listSpan && !isCacheFull())) {
					startDownload(unitIndex, LangUnitBookActivity.this.unitIndex, false, isRedownload);
				} else
					handler.sendEmptyMessage(5);
			} 
		};
		
		if( isRedownload)
		{
			// A redownload deletes the old file, so progress starts from zero.
			downloadedBytes = 0;
			dlgPurchase.showTextDialog(
					"提示",
					"如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?",
					"重新下载",
					"取消", false);
		}
		else
		{
			String tip="";
			// A partial file sets downloadedBytes so the dialog and progress continue from it,
			// e.g. size 1000000 with 400000 saved shows 600000 remaining.
			String path = saveDir + this.unitIndex + "_" + unitIndex
					+ AppConfig.blankText;
			File f = new File(path);
			if (f.exists()) {
				downloadedBytes = f.length();
				int size = (int)(fileSizes[unitIndex] - downloadedBytes);
				tip = "你已下载部分文件（" + AppUtils.formatPercent(this.downloadedBytes, fileSizes[unitIndex])
						+ "），剩余文件总大小为："+formatFileSize(  size);
			}
			else
			{
				tip = "该课的朗读文件总大小为："+formatFileSize( fileSizes[unitIndex] );
				downloadedBytes = 0;
			}
			
			 
			dlgPurchase.showTextDialog(
					"提示",
					isWifiConnected() ? tip + " ,当前为wifi网络，可直接下载。"
							: tip + " ，请留意您的手机流量。",
					"下载",
					"取消", false);
		}

	}

	/**
	 * Builds the URL and path from the activity's term index field, not from the task's, and
	 * counts a failure or records the lesson.
	 */
	public void downloadUnit(int index, boolean isRedownload){
		String urlfile = AppConfig.serverUrl
				+ AppConfig.folderSuffix
				+ courseCode + unitIndex + "/unit" + index + AppConfig.mp3Suffix;

		String fullPath = saveDir + unitIndex + "_" + index + AppConfig.blankText;

		// Every failed file also calls AppUtils.switchServer before the round ends.
		if( !this.downloadFile(urlfile, fullPath, isRedownload))
		{
			failCount++;
			AppUtils.switchServer( this );
		}
		else
			this.increaseCachedCount(index );
	}

	/**
	 * Sums the expected sizes of the term's lessons and subtracts the bytes already in partial
	 * files, e.g. sizes 300 and 500 with 100 saved give 700.
	 */
	public int totalRemainingSize() {
		int result = 0;
		int subtract = 0 ;
		for (int i = 0; i < this.lessonCounts[unitIndex]; i++) {
			String path = saveDir + this.unitIndex + "_" + i
					+ AppConfig.blankText;
			File f = new File(path);
			if (f.exists()) {
				subtract+= f.length();
			}
			result += fileSizes[i];
		}

		return result-subtract;
	}

	/**
	 * Reads all term data from the intent extras; without extras the arrays stay null.
	 */
	public void initViews() 
	{ 
		Bundle data = getIntent().getExtras();
		if (data != null) {
			unitIndex = data.getInt(AppConfig.keyTermIndex);
			setupTitleBar(data.getString(AppConfig.keyTermName));
			saveDir = data.getString(AppConfig.keyStorePathUnit);
			courseCode = data.getString(AppConfig.keyUrlDir);
			lessonCounts = data.getIntArray(AppConfig.keyTermCountArray);
			titles = data.getStringArray(AppConfig.keyUnitNameArray);
			fileSizes = data.getIntArray(AppConfig.keyFileSizeArray);
			baseId = data.getInt(AppConfig.keyBookFirstId);
			termAddValue = data.getInt("termAddValue");
		}

		// This key indexes the download records and the saved list and last positions.
		progressKey = unitIndex + this.termAddValue;
		record = new DownloadDatabase();
		record.open(this);
		this.lastPosition = PrefsHelper.getLastPosition(
				context, unitIndex + this.termAddValue);

		// The per-lesson price comes from AppConfig.maxRetries.
		unitPrice = AppConfig.maxRetries;

		actionButton = (Button) findViewById(R.id.actionButton);
		listView = (ListView) findViewById(R.id.listView);

		adapter = new UnitAdapter();
		listView.setAdapter(adapter);
		progressDialog = new DownloadProgressDialog(this, this.isNightMode());
		listView.setSelection(PrefsHelper.getListPosition(
				context, unitIndex + this.termAddValue));
		dataHelper = ApiClient.getInstance(
				this);
		this.actionButton.setTypeface( typeface );
		
	}

	/**
	 * Checks only the lessons counted in lessonCounts for this term.
	 */
	public boolean isAllDownloaded() {
		for (int index = 0; index < this.lessonCounts[unitIndex]; index++) {
			if (!isUnitDownloaded(unitIndex, index)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * First looks for the file with AppConfig.blankText and, if absent, for the one with
	 * AppConfig.mp3Suffix; the lesson is complete once that length reaches its expected size.
	 */
	public boolean isUnitDownloaded(int termIndex, int unitIndex) {
		
		// Lessons without audio count as downloaded, so they are never billed or fetched.
		if( fileSizes[unitIndex] == 0)
			return true;
		
		long len = 0;
		String path = saveDir + termIndex + "_" + unitIndex
				+ AppConfig.blankText;
		File f = new File(path);
		if (f.exists())
			len += f.length();
		else {
			path = saveDir + termIndex + "_" + unitIndex + AppConfig.mp3Suffix;
			f = new File(path);
			if (f.exists())
				len += f.length();
		}
		
		return len < fileSizes[unitIndex] ? false : true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_lang_unit_book);
		// Views and data must be set up before the first list refresh.
		initViews();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the last opened lesson is more than 3 rows below the first visible row, the stored
		// position moves 2 rows down, e.g. first row 10 and last lesson 15 store 12.
		int pos = listView.getFirstVisiblePosition();
		if (lastPosition != 0 && lastPosition - pos > 3)
			PrefsHelper.setListPosition(context,
					unitIndex + this.termAddValue, pos + 2);
		else
			PrefsHelper.setListPosition(context,
					unitIndex + this.termAddValue, pos);
		PrefsHelper.setLastPosition(context,
				unitIndex + this.termAddValue, lastPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		updateDownloadButton();
		// The first resume follows onCreate, which already refreshed the list.
		if (!firstLaunch)
			adapter.notifyDataSetChanged();
		firstLaunch = false;
	}
}
