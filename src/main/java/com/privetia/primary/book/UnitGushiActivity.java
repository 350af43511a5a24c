/*
 * Shows the units of one lesson in a list, opens a downloaded unit in the player and otherwise
 * downloads its audio, charging coins for units not yet recorded in the download database.
 * Downloads run on a background DownloadTask thread through downloadUnit, fetchFile and
 * resumeDownload, which report progress and completion to the main thread as messageHandler
 * messages 1, 2 and 13. The counters successCount, failCount, pendingCount and currentBytes are
 * shared between that thread and the handler. On completion the handler settles coins, retries, or
 * asks the user whether to continue. initViews must run first, since the other methods rely on the
 * arrays, adapter, dialog and database it sets up.
 */
package com.privetia.primary.book;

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
import app.model.ScoreRecord;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DownloadDatabase;
import app.download.DownloadProgressDialog;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;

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

// Lists the units of a lesson and handles downloading their audio files
public class UnitGushiActivity extends BaseActivity {
	private String[] lessonNames;			// names of the units of this lesson
	private String serverPath;				// the relative path on server
	private ListView listView;
	private int pricePerUnit;
	private Button downloadButton;			// download-all button
	public static String baseDir;			// the folder on device
	/**
	 * Saved to preferences in onDestroy and used there to decide how far to scroll the list on the
	 * next visit.
	 */
	private int lastPosition;				// the last listview position user opened
	/**
	 * Indexed by lessonIndex; isAllDownloaded, computeRemainingSize and the download-all path all
	 * loop up to partCounts[lessonIndex].
	 */
	public int[] partCounts;					// the array to store the total unit count for each lesson 
	private UnitAdapter adapter;
	private int lessonIndex;				// the lesson index of the current list
	private DownloadDatabase unitRecord;
	/**
	 * Counts files fetched in the current run; the run's thread increments it and the handler
	 * clears it after settling coins.
	 */
	private int successCount;	
	private ApiClient dataService;
	private int startOffset;
	/**
	 * Expected byte size of each unit's audio, indexed by unit; a size of 0 marks a unit with no
	 * audio, which isPartDownloaded treats as already complete.
	 */
	private int[] partSizes;
	private DownloadProgressDialog progressDialog;
	private long totalBytes;
	private long currentBytes;
	private int failCount;  
	/**
	 * Counts successful downloads of units that were already recorded, so settleCoins can leave
	 * them out of the charge.
	 */
	private int pendingCount = 0;
	private boolean firstResume = true;
    /**
     * retryCount counts automatic restarts after a failed run; unitId is lessonIndex plus
     * termOffset and keys the download records.
     */
    private int retryCount, unitId, termOffset; 
    
	
	/**
	 * Created as a field while the activity is built, so its messages are handled on the main
	 * thread. That lets download threads touch the dialog and list only by posting messages here.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 opens the progress dialog; obj carries the expected total, either
				// totalBytes for the whole lesson or one unit's size.
				if (msg.obj != null) {
					progressDialog.setMax(Integer.valueOf(msg.obj.toString()));
				}
				if (progressDialog != null && !progressDialog.isShowing()) {
					// A currentBytes of zero means nothing is on disk yet, so a connecting message
					// is shown; otherwise the bar starts at the bytes already present.
					if (currentBytes == 0) {
						progressDialog.updateProgress(0);
						progressDialog.setMessage("\u670d\u52a1\u5668\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					} else {
						progressDialog.updateProgress((int) currentBytes);
						progressDialog.setMessage("\u6587\u4ef6\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					}
					progressDialog.show();
				}
				break;
			case 2:
				if (msg.obj != null) {
					progressDialog.updateProgress(Integer.valueOf(msg.obj.toString()) );
					progressDialog.setMessage("\u6587\u4ef6\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
				}
				break;
			// Message 5 opens the payment screen, passing the per-unit price.
			case 5:
				Bundle bdl = new Bundle();
				bdl.putString(AppConfig.keyPointsTip, getResources().getString(
						R.string.first_download_msg));
				bdl.putString(AppConfig.keyPointsTipValue, pricePerUnit + "");
				openActivity(bdl, WXPayEntryActivity.class, false);
				break;
			case 11:
				updateDownloadButton();
				break;
			// Message 13 ends a run: arg1 is the unit index and obj is the download-all flag.
			case 13:
				if (failCount==0&&successCount>0) {
					resetProgress();					
					showToast("\u4e0b\u8f7d\u6210\u529f");	
					settleCoins(successCount);					
					successCount = 0;
				} else {
					// A run with any failure, or with no success, is retried. retryCount goes 1
					// and 2 for two automatic restarts, and on the third failure it becomes 3, so
					// the user is asked instead.
					failCount = 0;
					retryCount++;
					if (retryCount > 2) {
						resetProgress();
						// Units that did succeed before giving up are still charged.
						if (successCount >0){
							settleCoins(successCount);
							successCount = 0;
						}
						retryCount=0;
						showResumeDialog(msg.arg1, Boolean.valueOf(msg.obj.toString()));
					} else {
						startDownload(msg.arg1, lessonIndex, Boolean.valueOf(msg.obj.toString()),false);
					}
				}
				updateDownloadButton();
				break;
				
			}
		}
	};
	
	// record downloaded files
	private void markDownloaded(int unitIndex) {
		if (unitRecord.exists(unitId, unitIndex)){
			pendingCount++;
		} else {
			unitRecord.insert(unitId, unitIndex);
		}
	}
	
	/**
	 * Turns a unit index within this lesson into the book-wide id passed to the player as the raw
	 * text id.
	 */
	private int toGlobalIndex(int unitIndex) {
		return startOffset + unitIndex;
	}
	
	
	// return how many units of this lesson are neither downloaded nor recorded yet
	private int countMissing() {
		int missing = 0;
		for (int i = 0; i < lessonNames.length; i++) {
			if (isPartDownloaded(lessonIndex, i)) {
				continue;
			} else {
				if (unitRecord.exists(unitId, i))
					continue;
				else 
					missing++;
			}
		}
		return missing;
	}
	
	private void openPart(int unitIndex) {
		// Without storage permission nothing is opened or downloaded; the dialog's accept button
		// requests it with request code 10.
		if (!AppUtils.canWriteStorage(context)) {
			new PrivacyDialog(context) {
				public void onAccept(final Dialog dialog) {
					dialog.cancel();
					ActivityCompat.requestPermissions((Activity) UnitGushiActivity.this.context,new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 10);
				}
			}.showTextDialog("\u63d0\u793a", getResources().getString(R.string.must_allow_storage_permission), "\u53bb\u6388\u6743", "\u53d6\u6d88", false);
			return;
		}
		if (isPartDownloaded(lessonIndex, unitIndex)) {
			Bundle bdl = new Bundle();
			bdl.putInt(AppConfig.keyTermIndex, lessonIndex);
			bdl.putInt(AppConfig.keyUnitIndex, unitIndex);
			// get unit title
			String s = lessonNames[unitIndex];
			int position = s.indexOf("z");
			if (position != -1) {
				s = s.substring(0, position);
			}
			bdl.putString(AppConfig.keyUnitName, s);			
			bdl.putInt("termAddValue", termOffset);
			String text = baseDir + lessonIndex + "_" + unitIndex;
			bdl.putString(AppConfig.keyWordMp3Path, text);
			bdl.putInt(AppConfig.keyRawTextId, toGlobalIndex(unitIndex));
			openActivity(bdl, PlayerGushiActivity.class, false);
			// Remembered so onDestroy can save the list position near the last opened unit.
			lastPosition = unitIndex;
		} else {	
			// The second argument false means an existing partial file is continued rather than
			// deleted.
			confirmDownload(unitIndex,false);  // just click to download the specific one
		}
	}

	
	// long click to redownload a file
	private void redownloadPart(int unitIndex){
		// Only units that have audio and are already complete can be downloaded again.
		if (partSizes[unitIndex] > 0  && isPartDownloaded(lessonIndex, unitIndex)) {
			confirmDownload(unitIndex,true);
		}
	}
	
	// ask whether to continue an interrupted download
	private void showResumeDialog(final int unitIndex, final boolean resumeMode){
		// Accepting restarts the same kind of run. The percentage is measured against the whole
		// lesson's remaining size for a download-all, or against the unit's size otherwise.
		new PrivacyDialog(this) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				startDownload(unitIndex, lessonIndex, resumeMode,false);
			}
		}.showTextDialog("\u63d0\u793a", resumeMode ? "\u5df2\u4e0b\u8f7d\uff08" + AppUtils.formatPercent(currentBytes, totalBytes) + "\uff09\uff0c\u90e8\u5206\u6587\u4ef6\u4e0b\u8f7d\u4e2d\u65ad\uff0c\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\uff0c\u53ef\u4ee5\u7ee7\u7eed\u4e0b\u8f7d\u3002"
				: "\u5df2\u4e0b\u8f7d\uff08" + AppUtils.formatPercent(currentBytes ,partSizes[unitIndex]) + "\uff09\uff0c\u90e8\u5206\u6587\u4ef6\u4e0b\u8f7d\u4e2d\u65ad\uff0c\u70b9\u51fb\u4e0b\u65b9\u6309\u94ae\uff0c\u53ef\u4ee5\u7ee7\u7eed\u4e0b\u8f7d\u3002", "\u7ee7\u7eed\u4e0b\u8f7d", "\u53d6\u6d88", false);
	}
	
	/**
	 * Charges only newly recorded units. For example, 5 successes with pendingCount 2 at price 3
	 * gives 3 units and 9 coins. The local balance is lowered at once, clamped at 0, and the
	 * server is told on a background thread.
	 */
	private void settleCoins(int successCount) {
		int coinsLeft = PrefsHelper.getCoinCount(this);	
		int total = successCount + PrefsHelper.getDownloadCount(context);
		PrefsHelper.setDownloadCount(context, total);
		int spent_coins = successCount - pendingCount;
		pendingCount = 0;
		// With a balance of 0 or less, no charge or server call is made, but pendingCount is still
		// cleared.
		if (coinsLeft>0) { 
			final int pay_coins = spent_coins * pricePerUnit;
			coinsLeft = coinsLeft - pay_coins;
			PrefsHelper.setCoinCount(this, coinsLeft > 0 ? coinsLeft : 0);
			new Thread() {
				public void run() {				
					ScoreRecord response = dataService.redeemIntegral(pay_coins);
					// A failed or rejected redeem keeps the amount in pending coins. A success
					// replaces the local balance with the server's total.
					if (response ==null || response.getCount()!=1) {
						int coins = PrefsHelper.getPendingCoins(context);
						PrefsHelper.setPendingCoins(context, coins + pay_coins);
					} else {
						PrefsHelper.setCoinCount(context, response.getTotal());
					}
					try {
						// Reports the number of charged units, recovered by dividing the coin
						// amount by the price; any exception from the report is ignored.
						dataService.reportPageAccess("ch_pr_gushi", pay_coins / pricePerUnit);
					} catch (Exception ex) {}
				}
			}.start();
		}
	}
	
	public void resetProgress(){
		if (progressDialog != null) {
			progressDialog.updateProgress(0);
			progressDialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void refreshList(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs one download run off the main thread. Either it fetches every incomplete unit below
	 * unitIndex (download-all), or it fetches the single unit unitIndex.
	 */
	class DownloadTask implements Runnable {
		private int unitIndex, lessonIndex;
		private boolean downloadRemain, resume;
		public DownloadTask(int unit, int lesson, boolean download, boolean resume) {
			this.unitIndex = unit;
			this.downloadRemain = download;
			this.lessonIndex = lesson;
			this.resume = resume;
		}
		public void run() {
			// Cleared at the start so the completion message judges only this run.
			failCount = 0;	
			Message msg = new Message();
			msg.what = 1; //show progress dialog
			if (downloadRemain){
				msg.obj = totalBytes;
				messageHandler.sendMessage(msg);
				// For download-all, unitIndex holds the lesson's unit count, so this loop covers
				// every unit of the lesson.
				for(int i=0 ; i<unitIndex ; i++) {
					if (!isPartDownloaded(lessonIndex, i) ) 
					    downloadUnit(i, false);
				}
			} else {
				msg.obj = partSizes[unitIndex];
				messageHandler.sendMessage(msg);
				downloadUnit(unitIndex, resume);	
			}
			// Adds this run's successes to the shared count and stores it; hasCachedFiles later
			// reads this count.
			HomeGroupActivity.remoteConfigValue = HomeGroupActivity.remoteConfigValue + successCount;
			AppUtils.writeStoredCount(HomeGroupActivity.remoteConfigValue);  				
			Message msg2 = new Message();
			msg2.what = 13;
			msg2.arg1 = unitIndex;
			msg2.obj = downloadRemain;
			messageHandler.sendMessage(msg2);
		}
	}

	public void updateDownloadButton() {
		// Hidden when no user id is stored or every unit is complete. Otherwise a fresh click
		// listener is installed each time this is called.
		if (PrefsHelper.getUserId(context)==null ||isAllDownloaded()) {
			downloadButton.setVisibility(View.GONE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isNetworkConnected()) {
						showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
						return;
					}
					if (!AppUtils.canWriteStorage(context)) {
						new PrivacyDialog(context) {
							public void onAccept(final Dialog dialog) {
								dialog.cancel();
								ActivityCompat.requestPermissions((Activity) UnitGushiActivity.this.context,new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 10);
							}
						}.showTextDialog("\u63d0\u793a", getResources().getString(R.string.must_allow_storage_permission), "\u53bb\u6388\u6743","\u53d6\u6d88", false);
						return;
					}
					
					// Cost and balance are fixed when the dialog is built; on accept the balance
					// is read again and compared with that cost.
					final int missingDown = countMissing();
					final int balance = getBalance();
					final int cost = pricePerUnit * missingDown;
					PrivacyDialog privacyDialog = new PrivacyDialog(context) {
						@Override
						public void onAccept(Dialog dialog) {
							dialog.cancel();
							int remain = getBalance();
							if (remain >= cost) { // enough coins: download the whole lesson
								// Passing partCounts[lessonIndex] as the unit index makes
								// DownloadTask loop over all units.
								startDownload(partCounts[lessonIndex], lessonIndex, true,false);
							} else {
								new PrivacyDialog(UnitGushiActivity.this.context) {
									@Override
									public void onAccept(Dialog dialog) {
										dialog.cancel();
										messageHandler.sendEmptyMessage(5);
									}
								}.showTextDialog("\u63d0\u793a", "\u5168\u90e8\u4e0b\u8f7d\u5171\u9700\u8981 " + cost+ " \u5b66\u5e01,\u5f53\u524d\u4ec5\u5269\u4f59 " + balance+ "\u5b66\u5e01\uff0c\u662f\u5426\u5145\u503c\uff1f", "\u53bb\u5145\u503c", "\u53d6\u6d88", false);
							}
						}
					};
					
					// Sets the progress total for the run and restarts the byte count; the handler
					// uses both for the bar and the resume dialog.
					totalBytes = computeRemainingSize();
					currentBytes = 0;
					String currentHint = "";
					if (isWifiConnected() ) {
						currentHint = "\u5269\u4f59\u7684\u8bfe\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize((int)totalBytes) + "\uff0c\u4e0b\u8f7d\u5171\u9700\u82b1\u8d39 " + cost;
					} else {
						currentHint = "\u5269\u4f59\u7684\u8bfe\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize((int)totalBytes) + "\uff08\u8bf7\u7559\u610f\u624b\u673a\u6d41\u91cf\uff09\uff0c\u4e0b\u8f7d\u5171\u9700\u82b1\u8d39 " + cost;
					}	
					currentHint = currentHint + " \u5b66\u5e01\uff0c\u5f53\u524d\u5e10\u53f7\u4f59\u989d\u4e3a " + balance + " \u5b66\u5e01\u3002";
					privacyDialog.showTextDialog("\u63d0\u793a", currentHint, "\u4e0b\u8f7d\uff08" +cost+ "\u5b66\u5e01\uff09", "\u53d6\u6d88", false);
				}
			});
		}
	}

	/**
	 * Appends to an existing partial file by asking the server for the bytes after its current
	 * length. It counts a success and returns true when the stream ends, and returns false on any
	 * exception.
	 */
	public boolean resumeDownload(String fileUrl, String savePath) {
		long remains = 0;
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		try {
			File temp = new File(savePath);
			if (!temp.exists()) {
				temp.createNewFile();
			}
			raf = new RandomAccessFile(new File(savePath),"rw");
			// The current file length is both the write position and the start of the requested
			// range.
			remains = raf.length();
			raf.seek(remains);
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", "NetFox");
			conn.setRequestProperty("RANGE", "bytes=" + remains + "-");// continue from the end of the partial file
			byte[] buffer = new byte[1024];
			InputStream inputStream = conn.getInputStream();
			int len = 0;
			// This holds only when the reported content length is zero or negative. The file is
			// then taken as complete without reading, and successCount is not raised.
			if (remains >= conn.getContentLength() + remains) {
				return true;
			} 
			// A 200 reply ignores the range and carries the whole file, which then replaces the part.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				raf.setLength(0);
			while ((len = inputStream.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				// currentBytes keeps growing from the value set before the run, so progress covers
				// bytes already on disk plus new ones.
				currentBytes += len;
				Message msg = new Message(); 
				msg.obj = currentBytes;
				msg.what = 2; 
				messageHandler.sendMessage(msg); 
			}	
			inputStream.close();
			raf.close();
		    successCount++; 
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file or a missing remote resource (404) is a failure, like any other
			// exception.
			return false;
		} catch (Exception e) {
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
		return false;
	}

	/**
	 * Starts each run on its own new thread; gotoEnd selects download-all.
	 */
	public void startDownload(int unitIndex, int lessonIndex, boolean gotoEnd, boolean resume) {
		new Thread(new DownloadTask(unitIndex, lessonIndex, gotoEnd, resume)).start();
	}
	
	/**
	 * With mode false, an existing file is continued through resumeDownload; with mode true it is
	 * deleted and fetched again from the start. A missing file always gets a fresh download.
	 */
	public boolean fetchFile(String urlString, String filename,	boolean mode) {
		boolean isComplete = false;
		
		File file = new File(filename);
		if (file.exists()) {
			if (!mode) { //继续传送
				return resumeDownload(urlString, filename);
			} else {
				file.delete();
			}
		} 
	    BufferedOutputStream writer = null;
		BufferedInputStream reader = null;
		
		try {
		 
			URL url = new URL(urlString);
			URLConnection conexion = url.openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(20000);
			reader = new BufferedInputStream(conexion.getInputStream());
			writer = new BufferedOutputStream(new FileOutputStream(file, false));
			byte data[] = new byte[100*1024];
			int count;
			while ((count = reader.read(data, 0, 100*1024)) != -1) {
				writer.write(data, 0, count);
				currentBytes += count;
				Message msg = new Message(); 
				msg.obj = currentBytes;
				msg.what = 2; 
				messageHandler.sendMessage(msg); 
			}
			writer.flush();
						
			// A result under 500 bytes is treated as incomplete: the file is deleted and false is
			// returned.
			if (file.length()<500){   // high possibility interrupted
				file.delete();
				isComplete = false;
			} else {
				isComplete = true;
			}
			successCount++;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try{
			if(reader !=null) {
				  reader.close(); }
		   } catch(IOException e1) {}
			try{
			if(writer !=null) {
				       writer.close(); }
			} catch(IOException e2) {}
		}
			
	   return isComplete;
    }
	
	/**
	 * Returns true when the base folder holds at least 10 entries or the stored download count
	 * exceeds 10. For example, 3 files with a count of 12 gives true. A missing folder, or a path
	 * that is not a folder, gives false.
	 */
	public boolean hasCachedFiles() {
		File directory = new File(AppConfig.basePath);
	    if(!directory.exists())  {
	    	return false;
	    }
	    if(!directory.isDirectory()) {
	    	return false;
	    }
	    int filecount=0;
	    filecount = directory.listFiles() == null ? 0 : directory.listFiles().length;
	    if (filecount<10 && HomeGroupActivity.remoteConfigValue<=10) {
	    	return false;
	    } else  {
	    	return true;
	    }
	}
	
	// confirm user want to download
	public void confirmDownload(final int partIndex, final boolean resume) {
		if (!isNetworkConnected()) {
			showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			return;
		}
		PrivacyDialog privacyDialog = new PrivacyDialog(context) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
    	        int remains = getBalance();
    	        int count = PrefsHelper.getDownloadCount(UnitGushiActivity.this.context);		
    	        // A download starts for a re-download, when the balance covers one unit, or for a
    	        // user with no stored id who is under AppConfig.listSpan downloads and has no
    	        // cached files; otherwise the payment screen opens.
    	        if (resume || remains >= pricePerUnit || (PrefsHelper.getUserId(UnitGushiActivity.this.context)==null && count < AppConfig.listSpan && !hasCachedFiles())) {
    	           startDownload(partIndex, lessonIndex, false, resume);
    	        } else {
    	            messageHandler.sendEmptyMessage(5); 	        	
    	        }
			}
		};
		int remainSize = 0;
		String hint = "";
		String buttonText = "\u4e0b\u8f7d";
		// For a re-download the progress starts from zero, because fetchFile deletes the old file.
		if (resume==true) {
			currentBytes = 0;
			hint = "\u5982\u679c\u51fa\u73b0\u65e0\u6cd5\u64ad\u653e\u8bed\u97f3\u7684\u60c5\u51b5\uff0c\u53ef\u4ee5\u91cd\u65b0\u4e0b\u8f7d\u6587\u4ef6\u3002\u4f60\u786e\u5b9a\u8981\u91cd\u65b0\u4e0b\u8f7d\u5417?";
			buttonText = "\u91cd\u65b0\u4e0b\u8f7d";
		} else {
			String fileName = baseDir + lessonIndex + "_" + partIndex + AppConfig.blankText;
			File f = new File(fileName);
			currentBytes = 0;
			if (f.exists()==true) {
				// Progress starts at the partial file's size. For example, 300 of 1000 bytes on
				// disk leaves 700 to fetch.
				currentBytes = f.length();
				remainSize = partSizes[partIndex] - (int)currentBytes;
				hint = "\u4f60\u5df2\u4e0b\u8f7d\u90e8\u5206\u6587\u4ef6\uff08" + AppUtils.formatPercent(currentBytes, partSizes[partIndex]) + "\uff09\uff0c\u5269\u4f59\u6587\u4ef6\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize(remainSize);
			} else {   
				hint = "\u672c\u8bfe\u7684\u6717\u8bfb\u6587\u4ef6\u7684\u603b\u5927\u5c0f\u4e3a\uff1a" + formatFileSize(partSizes[partIndex]);
			}
			if (isWifiConnected()) {
				hint = hint + " ,\u5f53\u524d\u4e3awifi\u7f51\u7edc\uff0c\u53ef\u76f4\u63a5\u4e0b\u8f7d\u3002";
			} else {
				hint = hint + " \uff0c\u8bf7\u7559\u610f\u60a8\u7684\u624b\u673a\u6d41\u91cf\u3002";
			}
		}
		privacyDialog.showTextDialog("\u63d0\u793a", hint, buttonText, "\u53d6\u6d88", false);
	}

	public void downloadUnit(int unitIndex, boolean resume) {
		// The server folder is built from the base URL, the folder suffix, serverPath and the
		// lesson index; the unit file is named "unit" plus its index.
		String serverUrl = AppConfig.serverUrl + AppConfig.folderSuffix + serverPath + lessonIndex;
		String fileName = serverUrl + "/unit" + unitIndex + AppConfig.mp3Suffix;
		String saveName = baseDir + lessonIndex + "_" + unitIndex + AppConfig.blankText;
		// On failure the run's fail count rises and AppUtils.switchServer is called before any
		// later attempt; on success the unit is recorded or counted as pending.
		if (!fetchFile(fileName, saveName, resume)) {
			failCount++; 
			AppUtils.switchServer(this);
		} else {
			markDownloaded(unitIndex);
		}
	}
	
	public boolean isAllDownloaded() {
		for (int i = 0; i < partCounts[lessonIndex]; i++) {
			if (!isPartDownloaded(lessonIndex, i))
				return false;
		}
		return true;
	}
	
	/**
	 * Sums expected sizes minus the sizes of files already present. For example, sizes 100 and 200
	 * with a 60-byte partial first file gives 300 - 60 = 240. Only files with the blankText suffix
	 * are counted.
	 */
	public int computeRemainingSize(){
		long fileSize;
		int curSize = 0;
		int remains;
		int maxSize = 0;
		for(int i=0 ; i<partCounts[lessonIndex] ; i++) {
			String fileName = baseDir + lessonIndex + "_" + i + AppConfig.blankText;
			File f = new File(fileName);
			if (f.exists()==true) { 
				fileSize = f.length();
				curSize = curSize + (int)fileSize;
			}
			maxSize = maxSize + partSizes[i];
			
		}
		remains = maxSize - curSize;
		return remains;
	}
	
	public void initViews() {
		Bundle bdl = getIntent().getExtras();

		if (bdl != null) {
			lessonIndex = bdl.getInt(AppConfig.keyTermIndex);
			setupTitleBar(bdl.getString(AppConfig.keyTermName));
			baseDir = bdl.getString(AppConfig.keyStorePathUnit);
			serverPath = bdl.getString(AppConfig.keyUrlDir);
			partCounts = bdl.getIntArray(AppConfig.keyTermCountArray);
			lessonNames = bdl.getStringArray(AppConfig.keyUnitNameArray);
			partSizes = bdl.getIntArray(AppConfig.keyFileSizeArray);
			startOffset = bdl.getInt(AppConfig.keyBookFirstId);
			termOffset = bdl.getInt("termAddValue");
		}
		
		// This id keys both the download records and the saved list positions for the lesson.
		unitId = lessonIndex + termOffset;
		unitRecord = new DownloadDatabase();
		unitRecord.open(this);	
		lastPosition = PrefsHelper.getLastPosition(context, lessonIndex+termOffset);
		// The per-unit price is taken from AppConfig.maxRetries.
		pricePerUnit = AppConfig.maxRetries;
		downloadButton = (Button) findViewById(R.id.download);
		listView = (ListView) findViewById(R.id.music_fragment_target_frame);
		adapter = new UnitAdapter();
		listView.setAdapter(adapter);
		progressDialog = new DownloadProgressDialog(this,isNightMode());
	    listView.setSelection(PrefsHelper.getListPosition(context, lessonIndex+termOffset));	
		dataService = ApiClient.getInstance(this);
		downloadButton.setTypeface(typeface);
	}
	
	// compare the local file size and remote file size
	public boolean isPartDownloaded(int lesson, int unitIndex) {
		// Looks for a file with the blankText suffix first and falls back to the mp3Suffix name.
		// The unit counts as complete once the file is at least the expected size.
		if (partSizes[unitIndex]==0) { // the index file size is 0
			return true;
		} else {   
			long filesize = 0;
			String fileName = baseDir + lesson + "_" + unitIndex + AppConfig.blankText;
			File local = new File(fileName);
			if (local.exists()) {
				filesize = filesize + local.length();
			} else {
				fileName = baseDir + lesson + "_" + unitIndex + AppConfig.mp3Suffix;
				local = new File(fileName);
				if (local.exists()) {
					filesize = filesize + local.length();
				}
			}
			return filesize >= partSizes[unitIndex];
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_unitgushi);
		initViews();
		refreshList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateDownloadButton();
		// The first resume skips the refresh because onCreate has just refreshed the list.
		if (!firstResume) {
			adapter.notifyDataSetChanged();
		}
		firstResume = false;
		
	}

	@Override
	protected void onDestroy() {
		   super.onDestroy();
		    int firstOne = listView.getFirstVisiblePosition();
		    // If the last opened unit sat more than 3 rows below the first visible row, the saved
		    // position is moved down by 2. For example, first 10 and last 15 gives 5 > 3, so 12 is
		    // saved.
		    if (lastPosition != 0 && lastPosition-firstOne>3) {
			     PrefsHelper.setListPosition(context, lessonIndex+termOffset, firstOne + 2);
		    } else {
			     PrefsHelper.setListPosition(context, lessonIndex+termOffset, firstOne);
		    }
		    PrefsHelper.setLastPosition(context, lessonIndex+termOffset, lastPosition);
	}
	
	static class ViewHolder {
		TextView priceView, titleView, prefixView, subtitleView;
		ImageView doneIcon, dividerIcon, audioIcon, colorBar;
		RelativeLayout rowLayout;
	}
	
	/**
	 * Builds one row per unit name, showing completion, price and a title split into prefix, title
	 * and subtitle.
	 */
	class UnitAdapter extends BaseAdapter {
		public int getCount() {
			return lessonNames == null ? 0 : lessonNames.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.unit_listitem, parent, false);
				holder = new ViewHolder();
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rowLayout);
				holder.rowLayout.setBackgroundResource(isNightTheme? R.drawable.list_bg_night: R.drawable.list_bg); 
				holder.doneIcon = (ImageView) convertView.findViewById(R.id.doneIcon);
				holder.audioIcon = (ImageView) convertView.findViewById(R.id.audioIcon);
				holder.colorBar = (ImageView) convertView.findViewById(R.id.colorBar);
				holder.colorBar.setBackgroundColor(textColor);
				holder.titleView = (TextView) convertView.findViewById(R.id.unitTitle);
				holder.titleView.setTextColor(borderColor);
				holder.dividerIcon= (ImageView) convertView.findViewById(R.id.divider);
				holder.dividerIcon.setBackgroundColor(textColor);
				holder.prefixView = (TextView) convertView.findViewById(R.id.prefixTxt);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
				holder.priceView = (TextView) convertView.findViewById(R.id.unitPrice);
				holder.titleView.setTypeface(typeface);
				holder.priceView.setTypeface(typeface);
				holder.prefixView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden by default, because a recycled row may still show a price from another unit.
			holder.priceView.setVisibility(View.GONE);

			if (isPartDownloaded(lessonIndex, position)) {
				holder.doneIcon.setVisibility(View.VISIBLE);
			} else { 
				holder.doneIcon.setVisibility(View.INVISIBLE);
				if (PrefsHelper.getUserId(context)!=null) {
					holder.priceView.setVisibility(View.VISIBLE);
					// Units already recorded show a price of zero because settleCoins will not
					// charge for them again.
					if (unitRecord.exists(unitId, position)) {   	
						holder.priceView.setText("0 \u5b66\u5e01");
					} else {	
						holder.priceView.setText(pricePerUnit+"\u5b66\u5e01");
					}
				}
			}
			
			if (partSizes[position]==0)   // there is an index unit file
			   holder.audioIcon.setVisibility(View.GONE);
			else
			   holder.audioIcon.setVisibility(View.VISIBLE);
			String s = lessonNames[position];
			int i = s.indexOf("z");
			// A "z" after index 2 splits off a subtitle. For example, "ab_cdzxy" gives subtitle
			// "xy" and leaves "ab_cd", which the "_" then splits into prefix "ab" and title "cd".
			if (i != -1 && i > 2) {      
				holder.subtitleView.setText(s.substring(i + 1));
				s = s.substring(0, i);
			} else {
				holder.subtitleView.setText("");
			}
			holder.prefixView.setVisibility(View.GONE);
			holder.dividerIcon.setVisibility(View.GONE);
			if (s.indexOf("_") != -1) {
				String prefix = s.substring(0, s.indexOf("_"));
				String title = s.substring(s.indexOf("_") + 1);
				holder.prefixView.setText(prefix);
				holder.titleView.setText(title);
				holder.prefixView.setVisibility(View.VISIBLE);
				holder.dividerIcon.setVisibility(View.VISIBLE);
			} else {
				holder.titleView.setText(s);
			}
			
			// Listeners are set on every bind, since a recycled row would otherwise keep another
			// position's handlers.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					openPart(position);
				}
			});
			
			holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					redownloadPart(position);
					return true;
				}
			});
			
			return convertView;
		}
	}
}
