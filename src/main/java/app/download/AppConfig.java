/*
 * Holds app-wide settings as mutable static fields: the storage root, file paths derived from it,
 * the current server address, key and action names, file suffixes and small numeric limits.
 * defaultBasePath and folderSuffix are computed once at class load from appFolderName. Changing
 * that field later does not update them. basePath and the derived paths stay null until
 * AppUtils.initStorage sets the root and calls AppUtils.initPaths, so code that reads them must
 * run after that.
 */
package app.download;

import android.os.Environment;

public class AppConfig {

	/**
	 * 直接使用外部存储的文件夹path名
	 */
	public static String appFolderName = "demo_xxyw";
	// 储存基础路径
	public static final String defaultBasePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ appFolderName;

	/**
	 * Null until AppUtils.initStorage assigns it. While it is null, initPaths and several AppUtils
	 * file helpers return early, so every derived path below also stays null.
	 */
	public static String basePath;
	// 系统文件
	public static String sysPath;
	/**
	 * Assigned with sysPath, desTempPath and listTempPath in AppUtils.initPaths. It holds the
	 * resume count, desTempPath the appended line list, and listTempPath the two-line pair.
	 */
	public static String tempCountPath;
	public static String desTempPath;
	/**
	 * Target of AppUtils.writeTempText, which writes the device key here the first time it is
	 * computed.
	 */
	public static String urlTempPath;
	public static String listTempPath;
	/**
	 * 默认使用的服务器
	 */
	public static String serverUrl = "http://203.0.113.1:8080";

	/**
	 * 当前使用的文件夹后缀
	 */
	public static String folderSuffix = "/" + AppConfig.appFolderName;
	/**
	 * These two values are not read anywhere.
	 */
	public static int statusCodeA = 301;
	public static int statusCodeB = 302;
	/**
	 * 文件重命名路径，区分不同手机型号
	 */
	public static String rjbPath;
	/**
	 * Like rjbPath, set by AppUtils.initPaths to a hidden name under basePath built from the
	 * device key, for example basePath + "/.ab12__gushi" for key ab12.
	 */
	public static String gushiPath;
	public static String langPath;
	public static String ywbPath;
	public static String sjbPath;
	/**
	 * Unlike the fields above, this is a name prefix ending in an underscore inside basePath/anim,
	 * not a whole file name.
	 */
	public static String animPath;

	/**
	 * 参数键名
	 */
	public static String keyDataSource = "dataSource";
	public static String keyMediaPosition = "mediaCurPosition";
	public static String keyClickPlayTime = "clickPlayTime";
	public static String keyTermIndex = "termIndex";
	public static String keyGridIndex = "gridIndex";
	public static String keyTermName = "termName";
	public static String keyUnitIndex = "unitIndex";
	public static String keyUnitName = "unitName";
	public static String keyExplainRawId = "explain_raw_id";
	public static String keyHavePractice = "havePractice";
	public static String keyStorePathDir = "storePathDir";
	public static String keyStorePathUnit = "storePathDir_unit";
	public static String keyStorePathCi = "storePathDir_ci";
	public static String keyWordMp3Path = "word_mp3_path";
	public static String keyRawTextId = "raw_text_id";
	public static String keyUrlDir = "urlDir";
	public static String keyTermCountArray = "termCountArray";
	public static String keyUnitNameArray = "unitNameArray";
	public static String keyFileSizeArray = "fileSizeArray";
	public static String keyBookFirstId = "bookFirstId";
	public static String keyCiFirstId = "ciFirstId";
	public static String keyPointsTip = "pointstip";
	public static String keyPointsTipValue = "pointstip_value";
	public static String keyUnitListPos = "unitlistpos";

	/**
	 * 文件相关参数
	 * 
	 */
	public static String txtSuffix = ".txt";
	public static String mp3Suffix = ".mp3";
	public static String blankText = "";
	/**
	 * 其他参数
	 * 
	 */
	public static int indexWidth = 4;
	public static int listSpan = 5;
	public static int pageSize = 10;
	public static int maxRetries = 5;

	/**
	 * Action名
	 * 
	 */
	public static String actionStartService = "complete.start.service";
	public static String actionItemPlayer = "click.item.player";
	public static String actionPause = "click.pause";
	public static String actionPlayer = "click.player";
	public static String actionMediaPlay = "complete.mediaplay";
	public static String actionMediaCur = "media.cur";
	public static String actionChangeSource = "btn.change.source";
	public static String actionSharePoints = "click.share.points";

}
