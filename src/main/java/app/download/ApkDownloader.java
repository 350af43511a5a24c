/*
 * Downloads an APK to a local file on a worker thread, then opens the system package installer for
 * it. setDownloadInfo must run first to supply the URL, target path and name. startDownload checks
 * connectivity and asks for confirmation; on acceptance it creates the progress dialog and starts
 * a DownloadTask. The task posts message 1, runs downloadFile (which resumes when the file already
 * exists) and posts 13. The handler reads the byte counters, total length and success flag that
 * the worker writes, and then installs the APK or retries once.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.privetia.primary.R;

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

/**
 * 下载、安装APK
 */
public class ApkDownloader {
	/**
	 * Stays null until the user accepts the confirmation dialog, which is why message 1 checks it
	 * before showing.
	 */
	private DownloadProgressDialog progressDialog;
	private Context context;
	private String url;
	private String filePath;
	private String appName;
	private boolean downloadSucceeded;
	/**
	 * Counts consecutive failed attempts; it is cleared after the second failure, so a later
	 * download again gets one automatic retry.
	 */
	private int retryCount;
	private long downloadedBytes;  // 已下载的字节数
	/**
	 * Expected file size in bytes, written by the worker before it posts 102 so the handler can
	 * size the progress bar.
	 */
	private long totalLength;

	public ApkDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Created without a looper argument, so it runs on the thread that constructed this object;
	 * the worker only posts messages, and every dialog and toast call happens here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only a hidden dialog is shown; on a retry downloadedBytes may already be
				// non-zero, so the bar starts from that count.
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
			case 2:
				if (msg.obj != null) {
					// obj carries the running byte count as a Long and is parsed back as an int,
					// so counts must stay within int range.
					progressDialog.updateProgress(Integer.valueOf(msg.obj.toString()));
					progressDialog.setMessage("文件下载中，请稍候...");
				}
				break;
			case 13:
				if (downloadSucceeded) {
					resetProgress();
					// On success the dialog is closed first; when authorization is required,
					// installation waits until the user accepts the guide dialog.
					if (PrefsHelper.needsAuthorization(context)) {
						new PrivacyDialog(context) {
							@Override
							public void onAccept(Dialog dialog_) {
								dialog_.cancel();
								PrefsHelper.setAuthorized(context, false);
								installApk();
							};
						}.showTextDialog("", context.getResources().getString(R.string.installation_guide), "去授权", "取消", false);
					} else {
						installApk();
					}

				} else {
					// 失败两次后，显示“下载失败”
					retryCount++;
					// Example: the first failure makes retryCount 1 and restarts the thread; the
					// second makes it 2, shows the toast and clears the counter.
					if (retryCount > 1) {
						resetProgress();
						showToast("下载失败");
						retryCount = 0;
					} else {
						startDownloadThread();
					}
				}
				break;
			case 102:
				// Narrowed to int because the progress bar takes an int maximum.
				progressDialog.setMax((int) totalLength);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * NEW_TASK is set because the context is not required to be an Activity.
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From API 24 a file URI handed to another app throws FileUriExposedException, so a
		// FileProvider content URI with a read grant is used; its authority must match a provider
		// declared for the app.
		if (Build.VERSION.SDK_INT < 23) {
			uri = Uri.fromFile(new File(filePath));
		} else if (Build.VERSION.SDK_INT == 23) {
			uri = Uri.fromFile(new File(filePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else if (Build.VERSION.SDK_INT >= 24) {
			// setFlags replaces the flags set earlier, so NEW_TASK is set again here and the read
			// grant is added after it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String authority = context.getPackageName() + ".provider";
			uri = FileProvider.getUriForFile(context, authority, new File(filePath));
		} else {
			return;
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 关闭进度对话框
	 */
	public void resetProgress() {
		if (progressDialog != null) {
			progressDialog.updateProgress(0);
			progressDialog.dismiss();
		}
	}

	/**
	 * 从上次下载停止的地方继续下载
	 */
	public boolean resumeDownload(String url, String filename) {
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		try {
			File file = new File(filename);
			if (!file.exists()) {
				file.createNewFile();
			}

			randomAccessFile = new RandomAccessFile(
					new File(filename), "rw");

			// Example: a 4000-byte partial file sends "bytes=4000-" and the write pointer sits at
			// byte 4000.
			long completeSize = randomAccessFile.length();
			// 移动文件指定到上次下载continue的地方
			randomAccessFile.seek(completeSize);

			URL cUrl = new URL(url);
			connection = (HttpURLConnection) cUrl.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("RANGE", "bytes=" + completeSize + "-");

			byte[] bytes = new byte[1024];
			// getInputStream throws for HTTP error statuses; that lands in the catch and the
			// method returns false.
			InputStream is = connection.getInputStream();
			// A 200 instead of 206 means the full body is coming, so the file is truncated and
			// written from the start.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 服务器不支持断点续传，从头写入
				completeSize = 0;
				randomAccessFile.setLength(0);
			}

			// getContentLength covers only this response; for example, 4000 bytes already stored
			// plus 6000 remaining gives 10000.
			totalLength = completeSize + connection.getContentLength();
			handler.sendEmptyMessage(102);
			if (completeSize >= totalLength) {
				// 已下载完成
				connection.disconnect();
				return true;
			}

			int length = -1;
			while ((length = is.read(bytes)) != -1) {
				randomAccessFile.write(bytes, 0, length);
				// Counts bytes received in this process only, and each chunk posts code 2 with
				// that total.
				downloadedBytes += length;

				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = 2;
				handler.sendMessage(msg);
			}
			is.close();
			randomAccessFile.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit path, including the early return, releasing the connection and
			// the file.
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * 开始下载线程
	 */
	public void startDownloadThread() {
		// A new thread per call; the handler calls this again for the automatic retry.
		DownloadTask downloadTask = new DownloadTask();
		Thread downloadWorkThread = new Thread(downloadTask);
		downloadWorkThread.start();
	}

	class DownloadTask implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);

			// The result is stored before message 13 is posted, so the handler reads this
			// attempt's outcome.
			downloadSucceeded = downloadFile(url, filePath);

			// 告诉主线程文件下载完毕
			Message msgFinish = new Message();
			msgFinish.what = 13;
			handler.sendMessage(msgFinish);
		}
	}

	/**
	 * Returns true only when the stream was fully copied and the file reached 500 bytes; any
	 * exception yields false.
	 */
	public boolean downloadFile(String url, String filename) {
		File file = new File(filename);

		// 如果文件存在，继续下载
		if (file.exists()) {
			// A partial file left by an earlier failed attempt is continued instead of fetched
			// again.
			return resumeDownload(url, filename);
		}

		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean flag = true;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);

			is = conn.getInputStream();
			totalLength = conn.getContentLength();
			handler.sendEmptyMessage(102);

			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(new FileOutputStream(file, false));

			int BUFFER_SIZE = 102400;
			byte[] buf = new byte[BUFFER_SIZE];
			int size = 0;
			while ((size = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
				bos.write(buf, 0, size);
				downloadedBytes += size;

				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = 2;
				handler.sendMessage(msg);
			}
			bos.flush();

			// 文件下载长度太小，视为下载失败
			long length = file.length();
			if (length < 500) {
				flag = false;
				// Deleting the short file sends the next attempt down the fresh path instead of
				// resuming from it.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
		}
		return flag;
	}

	/**
	 * 先显示对话框，要求用户点确定，然后再开始下载文件
	 */
	public void startDownload() {
		if (!isNetworkAvailable()) {
			showToast("网络连接失败");
			return;
		}

		PrivacyDialog privDialog = new PrivacyDialog(context) {
			@Override
			public void onAccept(Dialog dialog) {
				dialog.cancel();
				// Created before the thread starts, so the thread's first message finds a dialog
				// to show.
				progressDialog = new DownloadProgressDialog(context, false);
				// 开始下载文件
				startDownloadThread();
			};
		};

		String content = "确定要下载安装 [" + appName + "] 吗？";
		// Cleared for each new download so progress does not carry over from an earlier one.
		downloadedBytes = 0;
		privDialog.showTextDialog("提示", content, "下载", "取消", true);
	}

	/**
	 * 判断网络是否正确连接
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * 设置APP下载地址，保存文件位置，提示框名字
	 */
	public void setDownloadInfo(String url, String filePath, String appName) {
		this.url = url;
		this.filePath = filePath;
		this.appName = appName;
	}

	// 下面是辅助方法///////////////////////////////////////////////
	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
