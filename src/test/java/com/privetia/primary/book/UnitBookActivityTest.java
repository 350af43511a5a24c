/*
 * Tests the textbook unit list with real file transfers to a local server. Each test opens
 * UnitBookActivity from textbookBundle, usually with 50040 bytes for each unit. It then taps rows
 * and accepts dialogs, waits for the toast that ends a download or delete, and checks files under
 * rjbPath and counters in PrefsHelper. The cases cover the list's labels, a first download and the
 * extras handed to the player, the free limit and the recharge screen, redownload and delete-all,
 * resuming a partial file, and the last position saved on leaving. Server behaviour for one tap is
 * set through a system property that is always cleared in a finally block.
 */
package com.privetia.primary.book;

import static com.privetia.primary.book.BookTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.download.AppConfig;
import app.download.PrefsHelper;

import com.privetia.primary.R;
import com.privetia.primary.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import standin.StandInServer;

/** 教材课文: a textbook's unit list, downloads against the stand-in, the free trial and coins. */
@RunWith(RobolectricTestRunner.class)
public class UnitBookActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        cleanStorage();
    }

    private ActivityController<UnitBookActivity> open(int[] sizes) {
        Intent intent = new Intent(context, UnitBookActivity.class).putExtras(textbookBundle(sizes));
        // Returns the controller rather than the activity, so a test can pause, stop and destroy
        // it later.
        return Robolectric.buildActivity(UnitBookActivity.class, intent).setup();
    }

    private static ListView list(UnitBookActivity activity) {
        return (ListView) activity.findViewById(R.id.units_listview);
    }

    /** Taps a unit that is not on disk, accepts the download dialog, and waits for the result toast. */
    private void download(UnitBookActivity activity, int unit) throws Exception {
        row(list(activity), unit).performClick();
        tapOk(latestDialog());
        waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast so a later wait for the same "下载成功" text cannot pass on this download's
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void listShowsTheBooksUnits() {
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        assertEquals("一年级上册", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        View second = row(list(activity), 1);
        // Three units, matching the three entries in the size array.
        assertEquals(3, list(activity).getCount());
        assertEquals("静夜思", ((TextView) second.findViewById(R.id.item_title)).getText().toString());
        assertEquals("古诗", ((TextView) second.findViewById(R.id.item_subtitle)).getText().toString());
        // The left label shows the 1-based unit number, so position 1 shows "2".
        assertEquals("2", ((TextView) second.findViewById(R.id.item_left_title)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.audio_icon).getVisibility());
        // INVISIBLE rather than GONE keeps the row layout the same before and after a download.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.downloaded_icon).getVisibility());
    }

    @Test
    public void downloadsAUnitThenOpensItsPlayerWithTheSavedMp3Files() throws Exception {
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        row(list(activity), 1).performClick();
        Dialog dialog = latestDialog();
        // The failure message is the dialog text, so a failed check shows what the dialog actually
        // said.
        assertTrue(dialogText(dialog), dialogText(dialog).contains("本课的课文、生字等朗读文件总大小为"));
        // The download dialog mentions either wifi or 流量 (mobile data), depending on the
        // connection the app sees.
        assertTrue(dialogText(dialog), dialogText(dialog).contains("wifi") || dialogText(dialog).contains("流量"));
        tapOk(dialog);
        waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // A first download of a unit adds one to the points count, from 0 to 1.
        assertEquals(1, PrefsHelper.getPoints(context));
        assertEquals(View.VISIBLE, row(list(activity), 1).findViewById(R.id.downloaded_icon).getVisibility());

        row(list(activity), 1).performClick();
        Intent player = nextStarted(activity);
        assertEquals(PlayerBooksActivity.class.getName(), player.getComponent().getClassName());
        // the paths handed over are the files the download saved (with .mp3)
        String unitMp3 = player.getStringExtra("unitMp3Path");
        // The player gets the path with AppConfig.mp3Suffix added, and the file must exist there.
        assertEquals(AppConfig.rjbPath + "unit0_1" + AppConfig.mp3Suffix, unitMp3);
        assertTrue(new File(unitMp3).exists());
        assertTrue(new File(player.getStringExtra("ciMp3Path")).exists());
        assertEquals(R.raw.unit00_01, player.getIntExtra("unitRawId", 0));
        assertEquals(R.raw.unit_ci00_01, player.getIntExtra("ciRawId", 0));
        // A textbook unit comes with a practice section, and the player is told so through this
        // extra.
        assertTrue(player.getBooleanExtra(AppConfig.keyHavePractice, false));
    }

    @Test
    public void freeTrialRunsOutThenTheRechargeScreenOpens() throws Exception {
        // the poem and Mandarin trial, used up, is counted apart from the textbook's
        PrefsHelper.setDownloadCount(context, AppConfig.listSpan);
        // With points one short of listSpan, exactly one more free textbook download is allowed,
        // even though the poem trial count is already at listSpan.
        PrefsHelper.setPoints(context, AppConfig.listSpan - 1);
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        download(activity, 1);
        // That download brings points to listSpan, which uses up the textbook trial.
        assertEquals(AppConfig.listSpan, PrefsHelper.getPoints(context));

        row(list(activity), 2).performClick();
        tapOk(latestDialog());
        Intent pay = nextStarted(activity);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(context.getString(R.string.points_tips_book), pay.getStringExtra(AppConfig.keyPointsTip));
        // A textbook unit costs 10, passed to the payment screen as a string.
        assertEquals("10", pay.getStringExtra(AppConfig.keyPointsTipValue));
        // Going to the payment screen means nothing was downloaded for unit 2.
        assertFalse(new File(AppConfig.rjbPath + "unit0_2.mp3").exists());
    }

    @Test
    public void loggedInWithNoCoinsGoesToRecharge() {
        PrefsHelper.setUserId(context, "zhangsan01");
        PrefsHelper.setCoinCount(context, 0);
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        // When logged in, each row shows its price in coins (学币).
        assertEquals("10学币", ((TextView) row(list(activity), 0).findViewById(R.id.item_price)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_button).getVisibility());
        row(list(activity), 0).performClick();
        tapOk(latestDialog());
        assertEquals(WXPayEntryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void longPressRedownloadsAndDeleteAllRemovesTheFiles() throws Exception {
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        download(activity, 0);
        // A long press on a unit that is already stored offers to download it again.
        row(list(activity), 0).performLongClick();
        Dialog redownload = latestDialog();
        assertTrue(dialogText(redownload).contains("重新下载"));
        tapOk(redownload);
        waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // a reload is not counted again
        assertEquals(1, PrefsHelper.getPoints(context));

        activity.findViewById(R.id.action_bar_right_image).performClick();
        // Delete-all asks for confirmation twice, so OK is tapped on two dialogs in a row.
        tapOk(latestDialog());
        tapOk(latestDialog());
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both of unit 0's files, text and words, are removed.
        assertFalse(new File(AppConfig.rjbPath + "unit0_0.mp3").exists());
        assertFalse(new File(AppConfig.rjbPath + "ci0_0.mp3").exists());
    }

    /** Puts a part of unit 0 (both files) on the phone, as an interrupted download leaves it. */
    private static void partOfUnit0() throws Exception {
        for (String path : new String[]{AppConfig.rjbPath + "unit0_0.mp3", AppConfig.rjbPath + "ci0_0.mp3"}) {
            FileOutputStream out = new FileOutputStream(path);
            // 1000 zero bytes, far below the 50040 listed for unit 0, so the download resumes from
            // a partial file.
            out.write(new byte[1000]);
            out.close();
        }
    }

    @Test
    public void aPartTheServerNoLongerHasIsNotCountedAsDownloaded() throws Exception {
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        row(list(activity), 0).performClick();
        partOfUnit0();
        // The property is set only around the tap, and the finally block clears it even if the
        // wait times out, so it cannot affect later tests.
        System.setProperty("standin.noAudio", "true");
        try {
            // The partial files are written after the first tap but before OK, so the download
            // begins with them already on disk.
            tapOk(latestDialog());
            // the progress dialog shows until the retries are over and the resume dialog opens
            waitUntil(() -> latestDialog().findViewById(R.id.commondialog_tipmsg) != null
                    && dialogText(latestDialog()).contains("部分文件下载中断"));
        } finally {
            System.clearProperty("standin.noAudio");
        }
    }

    @Test
    public void aServerIgnoringTheRangeReplacesThePart() throws Exception {
        UnitBookActivity activity = open(new int[]{50040, 50040, 50040}).get();
        row(list(activity), 0).performClick();
        partOfUnit0();
        // Cleared in finally, like the property in the test above, so the next test sees the
        // server's default behaviour.
        System.setProperty("standin.ignoreRange", "true");
        try {
            tapOk(latestDialog());
            waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("standin.ignoreRange");
        }
        // the whole file as sent, not the old part with the file after it
        FileInputStream in = new FileInputStream(AppConfig.rjbPath + "unit0_0.mp3");
        // partOfUnit0 wrote only zero bytes, so a non-zero first byte shows the file was rewritten
        // from the start rather than appended to.
        assertEquals(0xFF, in.read());
        in.close();
    }

    @Test
    public void leavingSavesTheLastUnitUnderTheKeyTheListReads() {
        // unit 1 has no audio (size 0), so a tap opens it straight away
        ActivityController<UnitBookActivity> controller = open(new int[]{50040, 0, 50040});
        row(list(controller.get()), 1).performClick();
        assertEquals(PlayerBooksActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        // Running the rest of the lifecycle makes the activity save the last unit on the way out.
        controller.pause().stop().destroy();
        // The last position is stored per term, and 0 here is termIndex 0 from the bundle.
        assertEquals(1, PrefsHelper.getLastPosition(context, 0));

        UnitBookActivity again = open(new int[]{50040, 0, 50040}).get();
        TextView title = (TextView) row(list(again), 1).findViewById(R.id.item_title);
        // On reopening, the saved unit is drawn in accentColor, which shows the list reads the
        // same key the activity wrote.
        assertEquals(again.accentColor, title.getCurrentTextColor());
    }
}
