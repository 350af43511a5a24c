/*
 * Collects static helpers used across the app: choosing the storage root and deriving file paths,
 * small UTF-8 text files for a resume count, a two-line pair, the device key and an appended list
 * of lines, server rotation, hashing, formatting, and a few window and activity helpers. AppConfig
 * is the shared state: initStorage sets AppConfig.basePath and then calls initPaths to fill the
 * other paths, which the file helpers read later. Several of those helpers check basePath first
 * and quietly return 0, null or nothing when it is unset. The read and write helpers catch every
 * exception and print it instead of throwing.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.privetia.primary.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class AppUtils {

	/**
	 * 判断wifi是否连接，出错时视为已连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo(TYPE_WIFI) returns null on a device without Wi-Fi. The
			// NullPointerException that follows lands in the catch, so such a device counts as
			// connected.
			if (mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * 字符串md5加密
	 * 
	 * @param s
	 * @return
	 */
	public static String md5Hex(String s) {
		String result = "";
		MessageDigest md = null;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		}
		md.update(s.getBytes());
		byte[] digest = md.digest();

		StringBuffer hexString = new StringBuffer("");
		for (int i = 0; i < digest.length; i++) {
			// Java bytes are signed, so adding 256 maps -1 to 255. Without it, toHexString would
			// give "ffffffff" instead of "ff".
			int b = digest[i];
			if (b < 0) {
				b += 256;
			}
			// Pads single-digit values, for example 10 becomes "0a", so the 16 MD5 bytes always
			// give 32 hex characters.
			if (b < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(b));
		}
		result = hexString.toString();
		return result;
	}

	/**
	 * toast提示
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 读取本地储存的循环下载开始的地址
	 * 
	 * @return
	 */
	public static int readStoredCount() {
		try {
			if (AppConfig.basePath == null) {
				return 0;
			}
			String path = AppConfig.tempCountPath;
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// A missing file, an empty file (readLine returns null, so trim throws) and
			// non-numeric text all end in the catch and give 0, the same result as an unset
			// basePath. For example, a line " 12 " gives 12.
			String count = br.readLine().trim();
			br.close();
			isr.close();
			return Integer.valueOf(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 读取存储的列表地址
	 * 
	 * @return
	 */
	public static String[] readStoredPair() {
		try {
			if (AppConfig.basePath == null) {
				return null;
			}
			String path = AppConfig.listTempPath;
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// The two readLine calls run in order and match writeTwoLines, which joins its values
			// with "\n". A one-line file gives {line, null}.
			String[] nameAndPassword = new String[] { br.readLine(), br.readLine() };
			br.close();
			isr.close();
			return nameAndPassword;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 写入存储的列表地址
	 * 
	 * @param name
	 * @param password
	 */
	public static void writeTwoLines(String name, String password) {
		try {
			if (AppConfig.basePath == null) {
				return;
			}
			String temp = AppConfig.listTempPath;
			ensureParentDir(temp);

			FileOutputStream fos = new FileOutputStream(temp);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter br = new BufferedWriter(osw);
			// No trailing newline is written. A first value that itself contains a newline would
			// split across the two lines that readStoredPair reads back.
			String content = name + "\n" + password;
			br.write(content);
			br.flush();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;

	}

	/**
	 * 字符串省略显示
	 * 
	 * @param s
	 * @param len
	 * @return
	 */
	public static String ellipsize(String s, int len) {
		if (s == null) {
			return " ";
		}
		// A null input gives a single space. Otherwise the result is never longer than len. For
		// len 10 and a 12-character string, it keeps 7 characters plus "...", which makes exactly
		// 10. When s is longer, len must be at least 3, or substring throws.
		if (s.length() <= len)
			return s;
		else {
			return s.substring(0, len - 3) + "...";
		}
	}

	/**
	 * 初始化文件路径
	 * 
	 * @param context
	 */
	public static void initPaths(Context context) {
		try {
			// With no root, nothing is created and every derived path keeps its previous value.
			if (AppConfig.basePath == null) {
				return;
			}
			File file = new File(AppConfig.basePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File recFile = new File(AppConfig.basePath + "/record/");
			if (!recFile.exists()) {
				recFile.mkdirs();
			}
			// 外部存储根路径
			String extSdcard = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String storePath;
			// With the default root, which contains appFolderName, the shared text files and
			// sysPath go directly under the external storage root. With any other root they go
			// under basePath itself.
			if (AppConfig.basePath.contains(AppConfig.appFolderName)) {
				// 如果使用的是内部存储
				AppConfig.sysPath = extSdcard + "/.sys_li_ch_pr";
				AppConfig.tempCountPath = extSdcard
						+ "/qqbookxy/temp.txt";
				AppConfig.desTempPath = extSdcard + "/des_li/temp.txt";
				storePath = extSdcard + "/qqlodemo/temp.txt";
			} else {
				// 使用外部扩展
				AppConfig.sysPath = AppConfig.basePath
						+ "/.sys_li_ch_pr";
				AppConfig.tempCountPath = AppConfig.basePath
						+ "/qqbookxy/temp.txt";
				AppConfig.desTempPath = AppConfig.basePath
						+ "/des_li/temp.txt";
				storePath = AppConfig.basePath + "/qqlodemo/temp.txt";
			}
			AppConfig.listTempPath = storePath;
			// 文件重命名，通过手机型号MD5，前四位 区分不同手机型号
			String deviceKey = resolveDeviceKey(context);
			// deviceKey already ends with "_", so with key ab12 this gives basePath + "/.ab12__rjb".
			AppConfig.rjbPath = AppConfig.basePath + "/." + deviceKey
					+ "_rjb";
			AppConfig.gushiPath = AppConfig.basePath + "/." + deviceKey
					+ "_gushi";
			AppConfig.langPath = AppConfig.basePath + "/." + deviceKey
					+ "_lang";
			AppConfig.ywbPath = AppConfig.basePath + "/." + deviceKey
					+ "_ywb";
			AppConfig.sjbPath = AppConfig.basePath + "/." + deviceKey
					+ "_sjb";
			// The empty catch means a failure here leaves any fields not yet assigned at their old
			// values.
			AppConfig.animPath = AppConfig.basePath + "/anim/." + deviceKey + "_";
		} catch (Exception e) {
		}
	}

	public static String resolveDeviceKey(Context context) {
		// A cached key is returned with "_" appended. On first use, the key is the first four hex
		// characters of the MD5 of the URL-encoded model. md5Hex returns "" when MD5 is
		// unavailable, which fails the length check and keeps the literal fallback. The new key is
		// saved to preferences and written to urlTempPath only in this first-run branch.
		String deviceKey = PrefsHelper.getDeviceKey(context);
		if (deviceKey == null) {
			deviceKey = "0123";
			String deviceModel = getDeviceModel();
			try {
				// 获取md5，如果为空则使用默认值
				String md5 = md5Hex(deviceModel);
				if (md5 != null && md5.length() > 4) {
					deviceKey = md5.substring(0, 4);
				}
			} catch (Exception e) {
			}
			PrefsHelper.setDeviceKey(context, deviceKey);
			// 将设备标识写入临时文件
			writeTempText(deviceKey);
		}
		deviceKey = deviceKey + "_";
		return deviceKey;
	}

	/**
	 * 切换请求的服务器
	 * 
	 * @param context
	 */
	public static void switchServer(Context context) {
		// Cycles through three servers in a fixed order, first to second to third to first. Any
		// value it does not recognise resets to the first. The choice is saved to preferences.
		if (AppConfig.serverUrl.equals("http://203.0.113.1:8080")) {
			AppConfig.serverUrl = "http://203.0.113.4:8080";
		} else if (AppConfig.serverUrl.equals("http://203.0.113.4:8080")) {
			AppConfig.serverUrl = "http://203.0.113.2:8080";
		} else {
			AppConfig.serverUrl = "http://203.0.113.1:8080";
		}
		// 保存当前服务器地址
		PrefsHelper.setServerUrl(context, AppConfig.serverUrl);
	}

	/**
	 * 写入临时文件 默认路径存储
	 * 
	 * @param content
	 */
	public static void writeTempText(String content) {
		try {
			// Overwrites the file, since no append flag is passed. If urlTempPath is null, new
			// File(null) in ensureParentDir throws; the catch prints it and nothing is written.
			String temp = AppConfig.urlTempPath;
			ensureParentDir(temp);
			FileOutputStream fos = new FileOutputStream(temp);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter br = new BufferedWriter(osw);
			br.write(content);
			br.flush();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * 写入本地储存的循环下载开始的地址
	 * 
	 * @param count
	 */
	public static void writeStoredCount(int count) {
		try {
			if (AppConfig.basePath == null) {
				return;
			}
			String temp = AppConfig.tempCountPath;
			ensureParentDir(temp);

			FileOutputStream fos = new FileOutputStream(temp);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter br = new BufferedWriter(osw);
			// Written as decimal text with no newline so readStoredCount can trim and parse it
			// back.
			br.write("" + count);
			br.flush();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;

	}

	/**
	 * 追加写入一行地址
	 * 
	 * @param url
	 */
	public static void appendLine(String url) {
		try {
			String temp = AppConfig.desTempPath;
			ensureParentDir(temp);
			// Append mode: each call adds one line ending in "\n". readSavedList later drops short
			// lines.
			FileOutputStream fos = new FileOutputStream(temp, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter br = new BufferedWriter(osw);
			br.write(url + "\n");
			br.flush();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;

	}

	/**
	 * 获取保存的txt列表
	 * 
	 * @return
	 */
	public static ArrayList<String> readSavedList() {
		ArrayList<String> result = new ArrayList<String>();
		try {
			String temp = AppConfig.desTempPath;
			File f = new File(temp);
			// A missing file gives an empty list, never null.
			if (!f.exists()) {
				return result;
			}
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String temp_result = "";
			while ((temp_result = br.readLine()) != null) {
				// Lines of four characters or fewer, blank ones included, are skipped. "abcd" is
				// dropped and "abcde" is kept.
				if (temp_result.length() > 4) {
					result.add(temp_result);
				}
			}
			br.close();
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 确保目标文件所在文件夹已存在
	 * 
	 * @param storePath
	 */
	public static void ensureParentDir(String storePath) {
		// Only the part before the last "/" is created, so "a/b/c.txt" makes "a/b". A path with no
		// "/" makes substring(0, -1) throw, so callers must pass a path containing a separator.
		if (new File(storePath).exists()) {
			return;
		}
		int index = storePath.lastIndexOf("/");
		String sdPath = storePath.substring(0, index);
		File sdFile = new File(sdPath);
		if (!sdFile.exists()) {
			sdFile.mkdirs();
		}
	}

	// 解密使用的密钥
	public static final byte[] zeroPadding = "000000000000000000000000".getBytes();

	/**
	 * 解密方法
	 * 
	 * @param s
	 * @return
	 */
	public static String decryptHex(String s) {
		// The hex text is decoded two digits per byte into s.length()/2 bytes, so an odd trailing
		// digit is ignored. The result of ByteCipher.decrypt is turned into a String with the
		// platform default charset.
		byte[] temp_byte = ByteCipher.decrypt(zeroPadding,
				HexCodec.hexToBytes(s.getBytes(), s.length() / 2));
		String desStr = new String(temp_byte);
		return desStr;
	}

	/**
	 * 判断是否是一般用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRegularUser(Context context) {
		String user = PrefsHelper.getUserId(context);
		// False for a null id, for the fixed ids listed, or when PrefsHelper reports a privileged
		// user. True for everything else.
		if (user == null || (user.equals("10000000001") || user.equals("10000000002"))
				|| user.equals("test01") || PrefsHelper.isPrivilegedUser(context)) {
			return false;
		}
		return true;
	}

	/**
	 * 原样返回传入的值
	 * 
	 * @param value
	 * @return
	 */
	public static int passThrough(int value) {
		return value;
	}

	/**
	 * 当前固定返回false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		return false;
	}

	/**
	 * 获取设备Id
	 * 
	 * @return
	 */
	public static String getOrCreateDeviceId(Context context) {
		// 检测是否已保存
		String devId = PrefsHelper.getDeviceId(context);
		// An empty saved value counts as missing. The first call stores the current millisecond
		// time as text, and later calls return that same value.
		if (!TextUtils.isEmpty(devId)) {
			return devId;
		}
		long time = System.currentTimeMillis();
		devId = "" + time;
		PrefsHelper.setDeviceId(context, devId);
		return devId;
	}

	/**
	 * 获取显示的设备型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		try {
			// URL-encoding turns spaces into "+" and other characters into %XX escapes, so
			// resolveDeviceKey hashes the encoded form. If encoding fails, the raw model is
			// returned.
			model = URLEncoder.encode(model, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取百分比
	 * 
	 * @param done
	 * @param total
	 * @return
	 */
	public static String formatPercent(long done, long total) {
		// Uses float division before truncating: 512 of 1024 gives 50. With total 0, the cast
		// turns NaN (done 0) into 0, and positive infinity into Integer.MAX_VALUE.
		int ratio = (int) (done / (float) total * 100);
		// A finished transfer shows 99%, never 100%. Values above total pass through unchanged.
		ratio = ratio == 100 ? 99 : ratio;
		return ratio + "%";
	}

	/**
	 * 下载中断提示后附加的说明，lastError 为最后一次下载异常的文字
	 * 
	 * @param lastError
	 * @return 无异常时为空串
	 */
	public static String formatErrorTip(String lastError) {
		// The returned text starts with a newline so it can be appended after a tip. The check for
		// "denied" is case-sensitive and replaces the message with a fixed permission hint. Any
		// other message is wrapped in full-width parentheses.
		if (lastError == null || lastError.length() == 0) {
			return "";
		}
		if (lastError.contains("denied")) {
			return "\n（存储权限被拒绝，请在系统设置中允许本应用读写存储后再试）";
		}
		return "\n（" + lastError + "）";
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		// -1 is returned when the package lookup throws.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 状态栏字体颜色改变
	 * 
	 * @param activity
	 */
	public static void applyStatusBarStyle(Activity activity) {
		// -1 is the sentinel for "use the default header colour", so opaque white, which is also
		// -1 as an int, cannot be requested through applyStatusBarColor.
		applyStatusBarColor(activity, -1);
	}

	/**
	 * 状态栏改变颜色
	 * 
	 * @param activity
	 * @param color
	 */
	public static void applyStatusBarColor(Activity activity, int color) {
		try {
			// Below API 23 the window is left unchanged.
			if (Build.VERSION.SDK_INT >= 23) {
				Window window = activity.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if (PrefsHelper.isNightMode(activity)) {
					window.setStatusBarColor(activity.getResources().getColor(R.color.activity_hashtag));
					// setSystemUiVisibility replaces the whole flag set, so night mode also clears
					// the light-status-bar flag that the day branch sets.
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				} else {
					if (color != -1) {
						window.setStatusBarColor(color);
					} else {
						window.setStatusBarColor(activity.getResources().getColor(R.color.activity_header_default));
					}
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 启动新activity
	 * 
	 * @param fromActivity
	 * @param bundle
	 * @param classname
	 */
	public static void launchActivity(Activity fromActivity, Bundle bundle,
			Class classname) {
		launchActivityWithFlag(fromActivity, bundle, classname, false);
	}

	/**
	 * 启动activity
	 * 
	 * @param fromActivity
	 * @param bundle
	 * @param classname
	 * @param finish
	 */
	public static void launchActivityWithFlag(Activity fromActivity,
			Bundle bundle, Class classname, boolean finish) {
		Intent i = new Intent();
		i.setClass(fromActivity, classname);
		if (bundle != null) {
			i.putExtras(bundle);
		}
		fromActivity.startActivity(i);
		// Called right after startActivity so the slide animation applies to this transition.
		// finish comes afterwards, removing the caller from the back stack only when asked.
		fromActivity.overridePendingTransition(R.anim.animslide_in_left,
				R.anim.animslide_out_right);
		if (finish) {
			fromActivity.finish();
		}
	}

	/**
	 * 默认文件存储路径
	 * 
	 * @param context
	 * @param onResume
	 */
	public static void initStorage(Context context, boolean onResume) {
		// On resume, a saved path that does not contain appFolderName is kept; otherwise the
		// app-specific mounted directory is used. If that directory is unavailable, basePath
		// becomes null, null is saved, and initPaths does nothing.
		if (onResume) {
			String base = PrefsHelper.getBasePath(context);
			if (base == null || base.contains(AppConfig.appFolderName)) {
				AppConfig.basePath = AppUtils.getExternalMountDir(context);
			} else {
				AppConfig.basePath = base;
			}
			PrefsHelper.setBasePath(context, AppConfig.basePath);
		} else {
			// Otherwise, a saved root is reused, and defaultBasePath is used and saved only when
			// nothing is stored.
			String base = PrefsHelper.getBasePath(context);
			if (base == null) {
				AppConfig.basePath = AppConfig.defaultBasePath;
				PrefsHelper.setBasePath(context, AppConfig.basePath);
			} else {
				AppConfig.basePath = base;
			}
		}
		AppUtils.initPaths(context);
	}

	/**
	 * 判断权限
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int result = pm.checkPermission(permission, packageName);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 判断sd卡可写
	 * 
	 * @param context
	 * @return
	 */
	public static boolean canWriteStorage(Context context) {
		String base = PrefsHelper.getBasePath(context);
		// A saved custom root is treated as writable without a permission check. Before API 23
		// permissions are granted at install, so only newer versions query WRITE_EXTERNAL_STORAGE.
		if (base != null && !base.contains(AppConfig.appFolderName)) {
			return true;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return AppUtils.hasPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * 获取外部存储路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getExternalMountDir(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Returns the app-specific external "mounted" directory. It returns null below API 19,
			// or when the directory is unavailable or missing.
			File dir = context.getExternalFilesDir("mounted");
			if (dir != null && dir.exists()) {
				return dir.getAbsolutePath();
			}
		}
		return null;
	}

	public static boolean containsString(ArrayList<String> sList,
			String targetStr) {
		// A null list gives false. targetStr.equals is called on each entry, so null entries are
		// fine, but a null targetStr with a non-empty list throws.
		if (sList == null) {
			return false;
		}
		for (int i = 0; i < sList.size(); i++) {
			if (targetStr.equals(sList.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将地址替换
	 * 
	 * @param url
	 * @return
	 */
	public static String replaceIpLabels(String url) {
		if (url == null) {
			return "";
		}
		try {
			String result = url.replace("203.0.113.1", "ip1")
					.replace("203.0.113.2", "ip2")
					.replace("203.0.113.4", "ip4")
					.replace("demo_xxyw", "");
			int index = result.indexOf(":");
			if (index != -1) {
				result = result.substring(index);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
