/*
 * Drives the poem section from its entry point to the lyric player. setUp opens the section with
 * SectionPageView.openItem, then builds UnitBookActivity from the intent that call started, while
 * a local server answers the downloads. One test downloads the first poem and follows the player
 * through a lyric tap, the settings dialog and the end of the audio. The other marks the free
 * trial as used and checks that a poem then leads to the payment screen.
 */
package com.privetia.primary.book;

import static com.privetia.primary.book.BookTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrefsHelper;
import app.term.SectionPageView;

import com.privetia.primary.R;
import com.privetia.primary.common.MyPlaySeekbar;
import com.privetia.primary.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.StandInServer;

/** 小升初考试 → 必背古诗1: the poem list, a download, and the lyric player. */
@RunWith(RobolectricTestRunner.class)
public class GushiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private UnitBookActivity poems;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = StandInServer.start();
        // Every media source reports a 20000 ms duration and prepares with no delay, so the timing
        // checks below have fixed numbers to work from.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough to host the view; openItem only has to start the next
        // activity, which nextStarted then reads.
        new SectionPageView(home).openItem(1, 1, "必背古诗1");
        poems = Robolectric.buildActivity(UnitBookActivity.class, nextStarted(home)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        cleanStorage();
    }

    private ListView list() {
        return (ListView) poems.findViewById(R.id.units_listview);
    }

    @Test
    public void downloadsAPoemAndPlaysItsLyrics() throws Exception {
        assertEquals("江雪（柳宗元）", ((TextView) row(list(), 0).findViewById(R.id.item_title)).getText().toString());
        row(list(), 0).performClick();
        // The first tap on a poem that is not on disk opens a download dialog; tapping OK starts
        // the download.
        tapOk(latestDialog());
        // The poem list ends the download with this toast, so waiting for it means the file is on
        // disk.
        waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // Now that the poem is stored, the same row opens the player instead of the dialog.
        row(list(), 0).performClick();
        Intent intent = nextStarted(poems);
        assertEquals(PlayerGushiActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 maps to the first poem raw text; the 0 default makes a missing extra fail the
        // check.
        assertEquals(R.raw.unit_gushi00_00, intent.getIntExtra(AppConfig.keyRawTextId, 0));

        PlayerGushiActivity player = Robolectric.buildActivity(PlayerGushiActivity.class, intent).setup().get();
        ListView lyrics = (ListView) player.findViewById(R.id.lyricsView);
        // The lyric rows are loaded off the main thread, so the test polls until all 6 lines are
        // in the list.
        waitUntil(() -> lyrics.getCount() == 6);
        // Removes non-breaking spaces from the displayed line before the text is compared.
        assertEquals("千山鸟飞绝，", ((TextView) row(lyrics, 2).findViewById(R.id.textLyric)).getText().toString().replace("\u00A0", ""));
        player.findViewById(R.id.btnPlay).performClick();
        // The list needs the row view as well as its position before it will deliver the item
        // click.
        lyrics.performItemClick(row(lyrics, 4), 4, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // [00:11.00] is 10700 ms; the tap starts 500 ms earlier
        int progress = ((MyPlaySeekbar) player.findViewById(R.id.seekBarPlay)).getProgress();
        // Lower bound 10200 is the seek point (10700 − 500); one second of idling gives about
        // 11200, and 13000 leaves room for timer rounding.
        assertTrue("progress " + progress, progress >= 10200 && progress <= 13000);
        assertEquals(player.pauseTag, player.findViewById(R.id.btnPlay).getTag());

        player.findViewById(R.id.btnSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.radioNight).performClick();
        settings.findViewById(R.id.radioTextBig).performClick();
        settings.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.isNightMode(context));
        // Choosing the large text option in this dialog is expected to store a font size of 18.
        assertEquals(18, PrefsHelper.getFontSize(context));
        // playing before the dialog, so it plays on
        assertEquals(player.pauseTag, player.findViewById(R.id.btnPlay).getTag());

        // single play mode: the end of the poem shows the play button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // From about 11200 ms, 15 more seconds pass the 20000 ms duration, so completion has fired
        // and the button has gone back to its play tag.
        assertEquals(player.playTag, player.findViewById(R.id.btnPlay).getTag());
    }

    @Test
    public void afterTheFreeTrialAPoemCostsCoins() {
        // Sets the download count to listSpan to mark the free downloads as used, so the next poem
        // asks for payment.
        PrefsHelper.setDownloadCount(context, AppConfig.listSpan);
        row(list(), 1).performClick();
        tapOk(latestDialog());
        Intent pay = nextStarted(poems);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(context.getString(R.string.points_tips_gushi), pay.getStringExtra(AppConfig.keyPointsTip));
        // The poem price passed to the payment screen is 5, compared with 10 for a textbook unit
        // in UnitBookActivityTest.
        assertEquals("5", pay.getStringExtra(AppConfig.keyPointsTipValue));
    }
}
