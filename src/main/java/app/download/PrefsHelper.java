/*
 * Reads and writes every stored setting through one private SharedPreferences file, one key per
 * value, and each getter has its own default for a missing key. All writes go through the three
 * put helpers, which apply asynchronously, so a read in the same process sees the new value while
 * the disk write may still be pending. The one-time flags default to true and their setters store
 * the value they are passed, so passing false turns a flag off. Keys built from an int argument
 * keep one value for each list.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings and state, all in one SharedPreferences file. Each value has one key; the
 * one-time flags read true until their setter is called with false.
 */
public class PrefsHelper {

	/**
	 * Renaming this file makes every getter read defaults from an empty file, so all stored values
	 * would appear lost.
	 */
	private static final String PREFS_NAME = "primary_prefs";
	// 客服微信号（无写入处时的内置值）
	private static final String DEFAULT_SUPPORT_WECHAT = "privetia_kefu";

	/**
	 * The instance is looked up on every call instead of cached; within a process the platform
	 * returns the same instance for a given name, so every call works on the same data.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * apply() updates the in-memory values at once, writes to disk in the background, and reports
	 * no success or failure.
	 */
	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Only fetches the instance, which starts the file loading early; it stores nothing.
	 */
	public static void initPrefs(Context context) {
		prefs(context);
	}

	// 登录用户（null = 未登录）
	public static String getUserId(Context context) {
		return prefs(context).getString("userId", null);
	}

	public static void setUserId(Context context, String userId) {
		// Passing null makes SharedPreferences remove the key, so getUserId then reads null again.
		putString(context, "userId", userId);
	}

	public static void savePassword(Context context, String password) {
		putString(context, "password", password);
	}

	// 学币余额
	public static int getCoinCount(Context context) {
		return prefs(context).getInt("coinCount", 0);
	}

	public static void setCoinCount(Context context, int count) {
		putInt(context, "coinCount", count);
	}

	// 扣除失败、待同步的学币
	public static int getPendingCoins(Context context) {
		return prefs(context).getInt("pendingCoins", 0);
	}

	public static void setPendingCoins(Context context, int coins) {
		putInt(context, "pendingCoins", coins);
	}

	// 课文免费下载计数：已下载的课文单元数
	public static int getPoints(Context context) {
		return prefs(context).getInt("points", 0);
	}

	public static void setPoints(Context context, int count) {
		putInt(context, "points", count);
	}

	// 古诗、普通话免费下载计数：已下载的单元数
	public static int getDownloadCount(Context context) {
		return prefs(context).getInt("downloadCount", 0);
	}

	public static void setDownloadCount(Context context, int count) {
		putInt(context, "downloadCount", count);
	}

	// 每个列表上次打开的行
	public static int getLastPosition(Context context, int key) {
		// Each list has its own key: key 3 reads "lastpos3", and a list never saved reads 0.
		return prefs(context).getInt("lastpos" + key, 0);
	}

	public static void setLastPosition(Context context, int key, int position) {
		putInt(context, "lastpos" + key, position);
	}

	// 每个列表的滚动位置
	public static int getListPosition(Context context, int key) {
		// The prefix is AppConfig.keyUnitListPos, so these values stay apart from the "lastpos"
		// and "scrollpos" keys only while that prefix differs from both.
		return prefs(context).getInt(AppConfig.keyUnitListPos + key, 0);
	}

	public static void setListPosition(Context context, int key, int position) {
		putInt(context, AppConfig.keyUnitListPos + key, position);
	}

	// 课文列表的滚动位置
	public static int readScrollPosition(Context context, int key) {
		// Same pattern with the prefix "scrollpos": key 2 reads "scrollpos2", with a default of 0.
		return prefs(context).getInt("scrollpos" + key, 0);
	}

	public static void saveScrollPosition(Context context, int key, int position) {
		putInt(context, "scrollpos" + key, position);
	}

	public static String getBasePath(Context context) {
		// Null until a path has been stored, so callers must handle the unset case.
		return prefs(context).getString("basePath", null);
	}

	public static void setBasePath(Context context, String path) {
		putString(context, "basePath", path);
	}

	public static boolean isNightMode(Context context) {
		return prefs(context).getBoolean("nightMode", false);
	}

	public static void setNightMode(Context context, boolean nightMode) {
		putBoolean(context, "nightMode", nightMode);
	}

	// 0 = 单曲, 1 = 列表循环
	public static int getPlayMode(Context context) {
		return prefs(context).getInt("playMode", 0);
	}

	public static void setPlayMode(Context context, int mode) {
		putInt(context, "playMode", mode);
	}

	public static int getLoopMode(Context context) {
		return prefs(context).getInt("loopMode", 0);
	}

	public static void setLoopMode(Context context, int mode) {
		putInt(context, "loopMode", mode);
	}

	// 定时停止（分钟），-1 = 不定时
	public static int getTimerMinutes(Context context) {
		return prefs(context).getInt("timerMinutes", -1);
	}

	public static void setTimerMinutes(Context context, int minutes) {
		putInt(context, "timerMinutes", minutes);
	}

	/** The stored index 0..3 read back as the point size 14, 16, 18 or 20. */
	public static int getFontSize(Context context) {
		// The mapping is linear for any stored value, so an index of 5 would read back as 24 and
		// -1 as 12.
		return 14 + 2 * prefs(context).getInt("fontSizeIndex", 0);
	}

	public static void setFontSize(Context context, int index) {
		// Stores the index, not the point size: passing 16 here would later read back as 46.
		putInt(context, "fontSizeIndex", index);
	}

	// 1 = 楷体
	public static int getFontType(Context context) {
		return prefs(context).getInt("fontType", 0);
	}

	public static boolean isShowTranslation(Context context) {
		return prefs(context).getBoolean("showTranslation", true);
	}

	public static String getSupportWechat(Context context) {
		// Falls back to the built-in support account when nothing has been stored under
		// "supportWechat".
		return prefs(context).getString("supportWechat", DEFAULT_SUPPORT_WECHAT);
	}

	public static String getServerUrl(Context context) {
		// A stored URL takes precedence; otherwise AppConfig.serverUrl is read at each call.
		return prefs(context).getString("serverUrl", AppConfig.serverUrl);
	}

	public static void setServerUrl(Context context, String url) {
		putString(context, "serverUrl", url);
	}

	public static String getDeviceKey(Context context) {
		return prefs(context).getString("deviceKey", null);
	}

	public static void setDeviceKey(Context context, String key) {
		putString(context, "deviceKey", key);
	}

	public static String getDeviceId(Context context) {
		return prefs(context).getString("deviceId", null);
	}

	public static void setDeviceId(Context context, String id) {
		putString(context, "deviceId", id);
	}

	public static boolean isPrivilegedUser(Context context) {
		// False unless true has been stored under "privilegedUser".
		return prefs(context).getBoolean("privilegedUser", false);
	}

	// 未确认的支付
	public static void saveSign(Context context, String sign) {
		// The sign, amount and channel are written by three separate calls, each with its own
		// apply, so they are not stored as one atomic edit.
		putString(context, "paySign", sign);
	}

	public static void saveAmount(Context context, int amount) {
		putInt(context, "payAmount", amount);
	}

	public static void savePayChannel(Context context, String channel) {
		putString(context, "payChannel", channel);
	}

	public static void saveRemoteConfigValue(Context context, String value) {
		putString(context, "remoteConfigValue", value);
	}

	// 评价提示
	public static int getPromptCount(Context context) {
		return prefs(context).getInt("promptCount", 0);
	}

	public static int getPromptDay(Context context) {
		return prefs(context).getInt("promptDay", 0);
	}

	public static void setPromptDay(Context context, int day) {
		putInt(context, "promptDay", day);
	}

	public static boolean isPromptDue(Context context) {
		// Reads true until setRated stores false.
		return prefs(context).getBoolean("promptDue", true);
	}

	public static void setRated(Context context, boolean promptDue) {
		// The argument is the new promptDue value, not a rated flag: setRated(context, false)
		// stops the prompt and setRated(context, true) turns it back on.
		putBoolean(context, "promptDue", promptDue);
	}

	// 一次性标记：未设为 false 之前读作 true
	public static boolean shouldShowPrivacy(Context context) {
		return prefs(context).getBoolean("showPrivacy", true);
	}

	public static void setPrivacyAccepted(Context context, boolean showPrivacy) {
		// Pass false once the policy is accepted; passing true makes shouldShowPrivacy read true
		// again.
		putBoolean(context, "showPrivacy", showPrivacy);
	}

	public static boolean isBadgeVisible(Context context) {
		return prefs(context).getBoolean("badgeVisible", true);
	}

	public static void setBadgeSeen(Context context, boolean badgeVisible) {
		// As with the other one-time flags, false hides the badge and true shows it again.
		putBoolean(context, "badgeVisible", badgeVisible);
	}

	public static boolean shouldDelaySplash(Context context) {
		return prefs(context).getBoolean("delaySplash", true);
	}

	public static void setSplashDone(Context context, boolean delaySplash) {
		// false ends the splash delay; the parameter is the stored value itself.
		putBoolean(context, "delaySplash", delaySplash);
	}

	public static boolean needsAuthorization(Context context) {
		return prefs(context).getBoolean("needsAuthorization", true);
	}

	public static void setAuthorized(Context context, boolean needsAuthorization) {
		// false records the authorization as given; true asks for it again.
		putBoolean(context, "needsAuthorization", needsAuthorization);
	}

	public static boolean isFirstLaunch(Context context) {
		return prefs(context).getBoolean("firstLaunch", true);
	}

	public static void setFirstLaunch(Context context, boolean firstLaunch) {
		putBoolean(context, "firstLaunch", firstLaunch);
	}

	public static void setExitPending(Context context, boolean exitPending) {
		putBoolean(context, "exitPending", exitPending);
	}
}
