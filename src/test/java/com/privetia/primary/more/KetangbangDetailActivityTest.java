/*
 * Drives the course-app download flow end to end under Robolectric: from the home screen's help
 * grid to the detail screen, then through the confirm dialog, the background download and the
 * install guide, to the install intent. A second test calls ApkDownloader directly to resume a
 * download from a server that a system property tells to ignore the range. A third points the HTTP
 * proxy port at a closed port to check the failure toast. Because downloads run on another thread,
 * the tests poll: they sleep briefly and idle the main looper so that posted dialogs and toasts
 * can appear.
 */
package com.privetia.primary.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import app.download.ApkDownloader;
import app.download.AppListAdapter;
import app.download.PrefsHelper;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.HomeGroupActivityTest;
import com.privetia.primary.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KetangbangDetailActivityTest {

    /**
     * Reads the message text of a common dialog; it throws a NullPointerException if the dialog
     * has no commondialog_tipmsg view.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).getText().toString();
    }

    /** Idles the main looper while the download thread runs, until a new message dialog is shown. */
    static Dialog waitForDialogAfter(Dialog previous) throws InterruptedException {
        // Keeps waiting while the latest dialog is still the previous one, or is a dialog without
        // a message view. It runs at most 200 rounds, each 20 ms of real sleep plus 100 ms of
        // simulated looper time, so about 4 s of real time. On timeout it returns whatever dialog
        // is latest, and the caller's assertions report the failure.
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == previous
                || ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void helpGridAppPageDownloadsAndAsksToInstall() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The help icon shows for a logged-in regular user.
            PrefsHelper.setUserId(RuntimeEnvironment.getApplication(), "13800000001");
            HomeGroupActivity home = HomeGroupActivityTest.startHome();
            View help = home.findViewById(R.id.layout_viewpager_home_btn_classification_menu);
            assertEquals(View.VISIBLE, help.getVisibility());
            help.performClick();
            // The click opens a dialog whose grid lists 3 apps; clicking the item at position 1
            // starts the detail screen for the course named below.
            GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ketangbang_gridview);
            assertEquals(3, apps.getAdapter().getCount());
            apps.getAdapter().getView(1, null, apps).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(KetangbangDetailActivity.class.getName(), intent.getComponent().getClassName());

            // Robolectric records started activities without launching them, so the captured
            // intent is replayed into a freshly built detail activity.
            KetangbangDetailActivity detail = Robolectric.buildActivity(KetangbangDetailActivity.class, intent).setup().get();
            assertEquals("小学英语课堂", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
            TextView action = detail.findViewById(R.id.tv_action);
            assertEquals("下载安装（18.3M)", action.getText().toString());
            action.performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("确定要下载安装 [小学英语课堂] 吗？", message(ask));
            // Confirming starts the download off the main thread, so the next dialog must be
            // waited for rather than read at once.
            ask.findViewById(R.id.commondialog_ok).performClick();

            // First install: the unknown-sources guide comes before the install intent.
            Dialog guide = waitForDialogAfter(ask);
            assertNotSame(ask, guide);
            assertEquals(detail.getString(R.string.installation_guide), message(guide));
            guide.findViewById(R.id.commondialog_ok).performClick();
            // The detail screen starts the install intent only after the guide's OK. The checks
            // expect a content URI under the app's provider authority that ends in the APK file
            // name, with read permission granted so the installer can open it.
            Intent install = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.privetia.primary.provider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith("demo_englishprimary.apk"));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeWritesTheFileOnce() throws Exception {
        StandInServer server = StandInServer.start();
        // The property is set after the server starts and cleared in finally, so later tests get
        // normal range handling.
        System.setProperty("standin.ignoreRange", "true");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ApkDownloader downloader = new ApkDownloader(host);
            String url = "http://203.0.113.10:8080/upload/demo_englishprimary.apk";
            File whole = new File(host.getCacheDir(), "whole.apk");
            File part = new File(host.getCacheDir(), "part.apk");
            // A full download first gives the reference bytes; the first 100 of them are then
            // written as a partial file to resume from.
            assertTrue(downloader.downloadFile(url, whole.getPath()));
            byte[] apk = Files.readAllBytes(whole.toPath());
            Files.write(part.toPath(), Arrays.copyOf(apk, 100));
            assertTrue(downloader.downloadFile(url, part.getPath()));
            // If the downloader appended the whole body to the 100-byte prefix, the file would be
            // 100 bytes longer than the reference; equality shows the body was written once.
            assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        } finally {
            System.clearProperty("standin.ignoreRange");
            server.stop();
        }
    }

    @Test
    public void downloadFailingTwiceSaysSo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter item at position 2 gives the course named in the confirm text below; the
        // host activity records the intent that its click starts.
        new AppListAdapter(host).getView(2, null, new FrameLayout(host)).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        KetangbangDetailActivity detail = Robolectric.buildActivity(KetangbangDetailActivity.class, intent).setup().get();
        // The previous proxy port is saved so that finally can restore it exactly, or clear it if
        // it was unset.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            detail.findViewById(R.id.tv_action).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("确定要下载安装 [初中语文课堂] 吗？", message(ask));
            ask.findViewById(R.id.commondialog_ok).performClick();
            // Polls up to 200 rounds for the failure toast; the assertion after finally reports a
            // timeout.
            for (int i = 0; i < 200 && !"下载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            if (port == null) {
                System.clearProperty("http.proxyPort");
            } else {
                System.setProperty("http.proxyPort", port);
            }
        }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download must not be followed by an install intent.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
