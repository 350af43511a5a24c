package update;

import android.app.Activity;

import app.api.ApiClient;
import app.download.ApkDownloader;
import app.download.AppUtils;
import app.update.UpdateInfo;

import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;

/**
 * Update checks: start runs the quiet one at launch, checkUpdate the one the 我的 tab asks for.
 * Both ask App012 with this versionCode; a newer number sets HomeGroupActivity.hasNewVersion.
 */
public class StatsAgent {
    /**
     * Created lazily under the class lock in getInstance, so all callers share one held activity.
     */
    private static StatsAgent instance;
    private Activity activity;

    public interface UpdateCallback {
        void onChecking();

        void onFinish();
    }

    public static synchronized StatsAgent getInstance() {
        if (instance == null) {
            instance = new StatsAgent();
        }
        return instance;
    }

    public void start(Activity activity) {
        check(activity, null);
    }

    public void checkUpdate(Activity activity, UpdateCallback callback) {
        // Runs on the caller's thread before the worker starts, so callback must not be null here;
        // start passes null to check directly instead.
        callback.onChecking();
        check(activity, callback);
    }

    /**
     * With the activity cleared, a pending answer is dropped: the worker sees null and returns
     * without touching the UI.
     */
    public void release() {
        activity = null;
    }

    /**
     * Asks on a worker thread and answers on the UI thread of the activity still held; a callback
     * (the manual check) also gets the download offer or the "up to date" note.
     */
    private void check(Activity activity, final UpdateCallback callback) {
        // Only the latest activity is held; a second check made before the first answers delivers
        // both answers to the newer one.
        this.activity = activity;
        final ApiClient apiClient = ApiClient.getInstance(activity);
        final int versionCode = AppUtils.getVersionCode(activity);
        new Thread(new Runnable() {
            public void run() {
                final UpdateInfo info = apiClient.queryCodeStatus(versionCode);
                // Read after the network call, so a release made during the query is seen.
                final Activity target = StatsAgent.this.activity;
                if (target == null) {
                    return;
                }
                target.runOnUiThread(new Runnable() {
                    public void run() {
                        // Needs code 1 and a strictly larger number; an equal number counts as up
                        // to date.
                        boolean newer = info != null && info.getCode() == 1 && info.getNumber() > versionCode;
                        if (newer) {
                            // Only ever set here, never cleared.
                            HomeGroupActivity.hasNewVersion = true;
                        }
                        if (callback == null) {
                            return;
                        }
                        // onFinish comes before the download offer or any toast.
                        callback.onFinish();
                        if (newer) {
                            ApkDownloader downloader = new ApkDownloader(target);
                            // The target file is named from the offered number, for example
                            // update_42.apk in the external mount directory.
                            downloader.setDownloadInfo(info.getDownloadUrl(),
                                    AppUtils.getExternalMountDir(target) + "/update_" + info.getNumber() + ".apk",
                                    target.getString(R.string.app_name) + " " + info.getDescription());
                            downloader.startDownload();
                        } else if (info == null) {
                            AppUtils.showToast(target, "检查失败，请检查网络");
                        } else {
                            AppUtils.showToast(target, "当前已是最新版本");
                        }
                    }
                });
            }
        }).start();
    }
}
