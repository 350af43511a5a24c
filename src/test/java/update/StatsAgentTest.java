/*
 * Checks StatsAgent's update check under Robolectric, with the check's request answered through an
 * HTTP proxy. Two tests start StandInServer, which sets http.proxyHost and http.proxyPort to
 * itself and answers App012 with its newest version: 15 by default, or the standin.newestVersion
 * property. The third test points the proxy port at a closed port so the request gets no answer.
 * Each test runs checkUpdate, then checks the callbacks recorded in calls and the toast or dialog
 * that followed.
 */
package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.more.AccountTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatsAgentTest {
    /**
     * Callback names in the order they arrived. JUnit makes a new instance per test, so each test
     * starts with an empty list.
     */
    final List<String> calls = new ArrayList<>();

    /** Runs the 我的 tab's check (SettingsPanel check_update_layout) and waits for its answer. */
    void checkUpdate(Activity activity) throws InterruptedException {
        StatsAgent.getInstance().checkUpdate(activity, new StatsAgent.UpdateCallback() {
            public void onChecking() {
                calls.add("checking");
            }

            public void onFinish() {
                calls.add("finish");
            }
        });
        // Waits for both callbacks, for at most 100 rounds. Each round sleeps 20 ms of real time
        // so other threads can run, then advances the main looper 100 ms to run what they posted.
        // If the callbacks never arrive, the loop just ends and the assertion on calls fails.
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void sameVersionOnTheServerIsUpToDate() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            checkUpdate(Robolectric.buildActivity(Activity.class).setup().get());
        } finally {
            // StandInServer.stop leaves the proxy properties pointing at the closed port, so later
            // requests are refused.
            server.stop();
        }
        assertEquals("[checking, finish]", calls.toString());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(HomeGroupActivity.hasNewVersion);
    }

    @Test
    public void newerVersionOnTheServerOffersTheDownload() throws Exception {
        // The server reads this property on each request. 99 is above the CodeNum the app sends,
        // so App012 answers "新版本".
        System.setProperty("standin.newestVersion", "99");
        StandInServer server = StandInServer.start();
        try {
            checkUpdate(Robolectric.buildActivity(Activity.class).setup().get());
            assertEquals("[checking, finish]", calls.toString());
            assertTrue(HomeGroupActivity.hasNewVersion);
            assertTrue(AccountTestSupport.dialogText().startsWith("确定要下载安装 [小学语文课堂"));
        } finally {
            server.stop();
            System.clearProperty("standin.newestVersion");
            // Reset here because the check set this flag to true.
            HomeGroupActivity.hasNewVersion = false;
        }
    }

    @Test
    public void noAnswerSaysTheCheckFailed() throws Exception {
        // Saved so the earlier proxy port can be put back afterwards, or cleared if there was
        // none.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            checkUpdate(Robolectric.buildActivity(Activity.class).setup().get());
        } finally {
            if (port == null) {
                System.clearProperty("http.proxyPort");
            } else {
                System.setProperty("http.proxyPort", port);
            }
        }
        assertEquals("[checking, finish]", calls.toString());
        assertEquals("检查失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
