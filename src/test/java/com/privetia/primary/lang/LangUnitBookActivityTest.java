/*
 * Tests LangUnitBookActivity, the unit list of a lesson, reached the way the app reaches it.
 * Storage and the downloaded database are prepared, then a ToneLessonView cell is tapped and its
 * Intent started. Each test runs against a StandInServer started before it and stopped after it.
 * Rows are read from fresh adapter views, and accept presses OK on the latest dialog. The tests
 * cover a first download then opening the player, resuming a partial file, a whole file sent for a
 * range, the trial ending in recharge, free redownload, prices when logged in, and the stored
 * count ending the trial.
 */
package com.privetia.primary.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;
import app.download.PrefsHelper;
import app.term.ToneLessonView;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LangUnitBookActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StandInServer server;
    private LangUnitBookActivity list;

    /** Storage and downloaded.db as the app sets them up at start, then 普通话 → lesson 0. */
    static LangUnitBookActivity openLesson(int lesson) {
        Application app = RuntimeEnvironment.getApplication();
        // The external files directory is created before initStorage runs, so storage setup finds
        // it present.
        app.getExternalFilesDir("mounted").mkdirs();
        AppUtils.initStorage(app, true);
        DatabaseCopier.copyDownloadedDb(app);
        // remoteConfigValue is a static field, so each openLesson resets it from the stored count;
        // a value a test sets afterwards lasts until the next openLesson.
        HomeGroupActivity.remoteConfigValue = AppUtils.readStoredCount();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MyGridView grid = new ToneLessonView(home).getRootView().findViewById(R.id.grid_view);
        // lesson is the cell's adapter position; its click starts the unit list, whose Intent is
        // read from the host's shadow.
        grid.getAdapter().getView(lesson, null, grid).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(LangUnitBookActivity.class, intent).setup().get();
    }

    static View row(Activity list, int unit) {
        ListView lv = list.findViewById(R.id.listView);
        // Each call builds a new row view from the adapter, so it reflects current state, such as
        // the downloaded icon after a download; a view obtained earlier is not updated.
        return lv.getAdapter().getView(unit, null, lv);
    }

    static void accept() {
        // Expects the latest dialog to have a commondialog_ok button; idling then runs what the OK
        // posts.
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        list = openLesson(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** New user: download a unit on the free trial, then the unit opens the player. */
    @Test
    public void downloadUnitThenOpenPlayer() throws Exception {
        // For a new user the click asks first in a dialog; accepting starts the download, and the
        // success toast marks its end.
        row(list, 0).findViewById(R.id.rowLayout).performClick();
        accept();
        waitForToast();
        // The file name joins the lesson and unit indexes, 0_0 here; the >= check also passes a
        // longer file.
        assertTrue(new File(AppConfig.langPath + "0_0").length() >= 622581);
        assertEquals(1, PrefsHelper.getDownloadCount(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.downloadedIcon).getVisibility());

        // Once the file exists, the same click starts the player instead of asking again.
        row(list, 0).findViewById(R.id.rowLayout).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerLangActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(AppConfig.langPath + "0_0", player.getStringExtra(AppConfig.keyWordMp3Path));
        // The same raw text id goes out both as the lyric text and as the explanation source.
        assertEquals(R.raw.lang_unit_book00_00, player.getIntExtra(AppConfig.keyRawTextId, 0));
        assertEquals(R.raw.lang_unit_book00_00, player.getIntExtra(AppConfig.keyExplainRawId, 0));
        assertEquals("01_单韵母", player.getStringExtra(AppConfig.keyUnitName));
    }

    /** Leaves the first 100,000 bytes of lesson 0 on the phone, as an interrupted download does. */
    private static File partOfLesson0() throws Exception {
        // Writes 100000 zero bytes, so any nonzero byte found later in the file came from the
        // server.
        File part = new File(AppConfig.langPath + "0_0");
        FileOutputStream out = new FileOutputStream(part);
        out.write(new byte[100000]);
        out.close();
        return part;
    }

    /** An interrupted download resumes: the part on the phone stays and only the rest is fetched. */
    @Test
    public void partialUnitResumesWhereItStopped() throws Exception {
        File part = partOfLesson0();
        row(list, 0).findViewById(R.id.rowLayout).performClick();
        // The dialog for a partial file opens with the checked phrase before anything is fetched.
        assertTrue(dialogText().startsWith("你已下载部分文件"));
        // Clearing the toast history makes waitForToast wait for this download's toast, not an
        // older one.
        ShadowToast.reset();
        accept();
        waitForToast();
        // Unit 1, downloaded from scratch next, gives the full length the resumed file is compared
        // with; the check relies on both units being served at equal size.
        File whole = new File(AppConfig.langPath + "0_1");
        row(list, 1).findViewById(R.id.rowLayout).performClick();
        ShadowToast.reset();
        accept();
        waitForToast();
        assertEquals(whole.length(), part.length());
        java.io.FileInputStream in = new java.io.FileInputStream(part);
        byte[] head = new byte[1];
        in.read(head);
        in.close();
        // The first byte is still 0 from the kept part, so the download appended to the file
        // rather than rewriting it.
        assertEquals(0, head[0]);
    }

    /** A server that ignores the range sends the whole file: it replaces the part, not follows it. */
    @Test
    public void wholeFileForARangeReplacesThePart() throws Exception {
        File part = partOfLesson0();
        row(list, 0).findViewById(R.id.rowLayout).performClick();
        ShadowToast.reset();
        // The property is set only around accepting and waiting, and the finally block clears it
        // even when the wait fails, so later tests run without it.
        System.setProperty("standin.ignoreRange", "true");
        try {
            accept();
            waitForToast();
        } finally {
            System.clearProperty("standin.ignoreRange");
        }
        java.io.FileInputStream in = new java.io.FileInputStream(part);
        // A first byte of 0xFF shows the part's zeros were overwritten from the start rather than
        // appended to.
        assertEquals(0xFF, in.read());
        in.close();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg)).getText().toString();
    }

    static void waitForToast() throws InterruptedException {
        // Polls for up to 20 s, idling the main looper every 50 ms so the download's toast gets
        // posted; the final assert reports a timeout as a failure.
        long end = System.currentTimeMillis() + 20000;
        while (!"下载成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
    }

    /** Free trial used up and no coins: accepting the download opens recharge instead. */
    @Test
    public void trialEndOpensRecharge() {
        // A count of listSpan uses up the trial.
        PrefsHelper.setDownloadCount(list, AppConfig.listSpan);
        row(list, 1).findViewById(R.id.rowLayout).performClick();
        accept();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
        // The recharge screen gets "5", the same value shown as a row's price when logged in.
        assertEquals("5", next.getStringExtra(AppConfig.keyPointsTipValue));
        // The count stays at listSpan and no file is created, so going to recharge downloads
        // nothing.
        assertEquals(0, PrefsHelper.getDownloadCount(list) - AppConfig.listSpan);
        assertTrue(!new File(AppConfig.langPath + "0_1").exists());
    }

    /** Re-downloading a unit already on the phone (long press) is free, even after the trial. */
    @Test
    public void redownloadIsFree() throws Exception {
        // A full-size file already on the phone makes unit 0 count as downloaded.
        FileOutputStream out = new FileOutputStream(AppConfig.langPath + "0_0");
        out.write(new byte[622581]);
        out.close();
        PrefsHelper.setDownloadCount(list, AppConfig.listSpan);
        // Long press is the redownload path: even with the trial used up it downloads, and no
        // recharge screen is started.
        row(list, 0).findViewById(R.id.rowLayout).performLongClick();
        accept();
        waitForToast();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Logged in: prices and "download all" are shown; logged out they are hidden. */
    @Test
    public void pricesAndDownloadAllOnlyWhenLoggedIn() {
        // Logged out by default, both the price and the action button are GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.priceText).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.actionButton).getVisibility());
        PrefsHelper.setUserId(list, "zhangsan01");
        // Setting the user id does not refresh the screen by itself; updateDownloadButton applies
        // it to the button, and row() rebuilds the rows.
        list.updateDownloadButton();
        TextView price = row(list, 0).findViewById(R.id.priceText);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("5学币", price.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.actionButton).getVisibility());
    }

    /** More than 10 units downloaded on this phone (temp.txt) also ends the trial. */
    @Test
    public void fullTrialCounterOpensRecharge() {
        // Set after setUp so it overrides the value openLesson read; a value over 10 ends the
        // trial while the preference count is untouched.
        HomeGroupActivity.remoteConfigValue = 11;
        row(list, 2).findViewById(R.id.rowLayout).performClick();
        accept();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
    }
}
