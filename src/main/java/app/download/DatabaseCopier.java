/*
 * Copies three bundled raw database resources onto storage once each: one into AppConfig.sysPath
 * and two into AppConfig.basePath. Those paths must therefore be set by AppUtils.initStorage
 * first. Each method is synchronized on the class. When the directory exists and the target file
 * is present, the method returns early. Otherwise it streams the resource in 1 KB chunks and
 * deletes the partial file after an IOException so a later call retries. The two basePath copies
 * also construct and init a file.PracticeLoader.
 */
package app.download;

import android.content.Context;

import com.privetia.primary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {
	/**
	 * 复制downloaded.db to sdcard
	 * 
	 * @param context
	 */
	public static synchronized void copyDownloadedDb(Context context) {
		String destPath = AppConfig.sysPath + "/downloaded.db";
		// sysPath must be set before this call, since new File(null) throws a NullPointerException
		// that is not caught here.
		File sysFile = new File(AppConfig.sysPath);
		if (!sysFile.exists()) {
			// mkdir creates only the last level. If the parent is missing, FileOutputStream fails
			// with FileNotFoundException, which is only printed and leaves no file.
			sysFile.mkdir();
		} else {
			if (new File(destPath).exists()) {
				return;
			}
		}
		// 打开原始资源
		InputStream is = context.getResources().openRawResource(
				R.raw.downloaded);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destPath);
			byte[] buffer = new byte[1024];
			int count = 0;
			// 开始复制数据库文件
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 复制未完成，删除残缺的文件，下次重新复制
			new File(destPath).delete();
		} finally {
			try {
				// Closing in finally releases both streams whether the copy finished, failed to
				// open or was cut short.
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return;
	}

	/**
	 * 复制语文练习数据库
	 * 
	 * @param context
	 */
	public static synchronized void copyChinesePracticeDb(Context context) {
		String destPath = AppConfig.basePath + "/chinese_practice_01_4.db";
		// The loader is initialised before the existence check, so it runs on every call, even when
		// no copy is needed.
		file.PracticeLoader loader = new file.PracticeLoader();
		loader.init(context);
		File sysFile = new File(AppConfig.basePath);
		// Same rule as the first copy: when the directory must be created, the copy always runs.
		// When it exists, an existing target file ends the call.
		if (!sysFile.exists()) {
			sysFile.mkdir();
		} else {
			if (new File(destPath).exists()) {
				return;
			}
		}
		// 打开原始资源
		InputStream is = context.getResources().openRawResource(
				R.raw.chinese_practice_01_4);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destPath);
			byte[] buffer = new byte[1024];
			int count = 0;
			// 开始复制数据库文件
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 复制未完成，删除残缺的文件，下次重新复制
			new File(destPath).delete();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return;
	}

	/**
	 * 生字列表数据库
	 * 
	 * @param context
	 */
	public static synchronized void copyShengziListDb(Context context) {
		// Follows the same steps as copyChinesePracticeDb, with a different resource and target
		// name under basePath.
		String destPath = AppConfig.basePath + "/shengzi_list_db.db";
		file.PracticeLoader loader = new file.PracticeLoader();
		loader.init(context);
		File sysFile = new File(AppConfig.basePath);
		if (!sysFile.exists()) {
			sysFile.mkdir();
		} else {
			if (new File(destPath).exists()) {
				return;
			}
		}
		// 打开原始资源
		InputStream is = context.getResources().openRawResource(
				R.raw.shengzi_list_db);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destPath);
			byte[] buffer = new byte[1024];
			int count = 0;
			// 开始复制数据库文件
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 复制未完成，删除残缺的文件，下次重新复制
			new File(destPath).delete();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return;
	}
}
