/*
 * Tests the textbook lesson player after opening it the way a user would. setUp puts unit 1's two
 * audio files on disk, builds the unit list from textbookBundle, taps row 1, and builds
 * PlayerBooksActivity from the intent that tap started. It then waits for the text page to fill
 * its 4 rows. The tests cover tapping a lesson line and following playback to its end, the word
 * page and its stroke-GIF dialog, saving the settings dialog to PrefsHelper, and the practice
 * button's extras. page() reads a page's list from the ViewPager child at the same index.
 */
package com.privetia.primary.book;

import static com.privetia.primary.book.BookTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;
import app.download.PrefsHelper;

import com.privetia.primary.R;
import com.privetia.primary.common.MyPlaySeekbar;
import com.privetia.primary.practice.PracticeActivity;
import com.zidingyi.view.GifView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/** The textbook lesson player: text and word pages, line taps, the stroke GIF, settings, practice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBooksActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private PlayerBooksActivity player;

    @Before
    public void setUp() throws Exception {
        freshStart();
        server = StandInServer.start();
        // Each media source reports a 20000 ms duration and no preparation delay; the progress
        // checks depend on those numbers.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // unit 1 of 一年级上册 already on disk, as a download leaves it
        AppUtils.initStorage(context, false);
        // unit0_1 and ci0_1 are term 0, unit 1, the unit that row 1 opens below.
        for (String file : new String[]{AppConfig.rjbPath + "unit0_1.mp3", AppConfig.rjbPath + "ci0_1.mp3"}) {
            FileOutputStream out = new FileOutputStream(file);
            // Two 600-byte files add up to 1200, the size the bundle gives unit 1, and the tap on
            // row 1 is then expected to start the player directly.
            out.write(new byte[600]);
            out.close();
        }
        UnitBookActivity list = Robolectric.buildActivity(UnitBookActivity.class,
                new Intent(context, UnitBookActivity.class).putExtras(textbookBundle(new int[]{1200, 1200, 1200}))).setup().get();
        row((ListView) list.findViewById(R.id.units_listview), 1).performClick();
        Intent intent = nextStarted(list);
        player = Robolectric.buildActivity(PlayerBooksActivity.class, intent).setup().get();
        // The text page fills its rows off the main thread; 4 rows is the complete lesson.
        waitUntil(() -> page(0).getCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
        cleanStorage();
    }

    private ListView page(int i) {
        // Relies on the pager's child views being in page order, with child 0 as the text page and
        // child 1 as the word page.
        return (ListView) ((ViewPager) player.findViewById(R.id.pager)).getChildAt(i).findViewById(R.id.listview);
    }

    private Object playTag() {
        return player.findViewById(R.id.start).getTag();
    }

    @Test
    public void playsTheLessonAndJumpsToATappedLine() {
        assertEquals("静夜思", ((TextView) player.findViewById(R.id.title_text_view)).getText().toString());
        TextView note = (TextView) row(page(0), 2).findViewById(R.id.summary);
        // Row 2 carries a note and translation summary, and only the start of it is checked.
        assertTrue(note.getText().toString().startsWith("[注解]：疑：好像。\n[翻译]："));
        player.findViewById(R.id.start).performClick();
        // While the audio plays, the start button's tag switches to pauseTag.
        assertEquals(player.pauseTag, playTag());

        ListView lines = page(0);
        lines.performItemClick(row(lines, 3), 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // [00:09.00] is 8600 ms; the tap starts 500 ms earlier and the bar follows the player
        int progress = ((MyPlaySeekbar) player.findViewById(R.id.progress)).getProgress();
        // The lower bound 8100 is the seek point (8600 − 500); after one second playback is near
        // 9100, and 11000 leaves slack.
        assertTrue("progress " + progress, progress >= 8100 && progress <= 11000);
        TextView line = (TextView) row(page(0), 3).findViewById(R.id.textview);
        // The line being played is drawn in borderColor.
        assertEquals(player.borderColor, line.getCurrentTextColor());

        // the end of the audio shows the play button again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // About 9100 + 15000 ms runs past the 20000 ms duration, so completion has reset the
        // button.
        assertEquals(player.playTag, playTag());
    }

    @Test
    public void wordPageOpensTheStrokeGifOfAMarkedWord() throws Exception {
        DatabaseCopier.copyShengziListDb(context);
        // The player is built again after the database is copied, so the new instance reads the
        // copied word list when it is created.
        player = Robolectric.buildActivity(PlayerBooksActivity.class, player.getIntent()).setup().get();
        waitUntil(() -> page(0).getCount() == 4);
        // Switches the pager to the word page, whose rows load on their own; the wait expects 3.
        player.findViewById(R.id.second).performClick();
        waitUntil(() -> page(1).getCount() == 3);
        View word = row(page(1), 0);
        assertEquals("[拼音]  yuè", ((TextView) word.findViewById(R.id.pinyin)).getText().toString());
        assertEquals("[部首]  月", ((TextView) word.findViewById(R.id.radical)).getText().toString());
        View gloss = word.findViewById(R.id.gloss);
        // The ci_bg background marks a word whose gloss can be tapped for its stroke GIF.
        assertEquals(R.drawable.ci_bg, shadowOf(gloss.getBackground()).getCreatedFromResId());

        gloss.performClick();
        Dialog gif = ShadowDialog.getLatestDialog();
        assertTrue(gif.isShowing());
        GifView gifView = (GifView) gif.findViewById(R.id.gif1);
        // the word's span plays while the GIF is fetched from the server and shown over its cover
        assertEquals(player.pauseTag, playTag());
        // The GIF is fetched from the server, and its cover view is hidden once the image is
        // ready; waitUntil keeps the looper moving until then.
        waitUntil(() -> gif.findViewById(R.id.gif1_cover).getVisibility() == View.GONE);
        assertNotNull(gifView.getDrawable());
        gif.findViewById(R.id.commondialog_ok).performClick();
        // The OK button closes the dialog at once, without a looper idle.
        assertFalse(gif.isShowing());
    }

    @Test
    public void settingsAreSaved() {
        player.findViewById(R.id.settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The defaults on a fresh start are size 14 and no timer.
        assertTrue(((RadioButton) dialog.findViewById(R.id.size_14)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.timer_none)).isChecked());
        dialog.findViewById(R.id.list).performClick();
        dialog.findViewById(R.id.size_18).performClick();
        dialog.findViewById(R.id.loop_all).performClick();
        dialog.findViewById(R.id.timer_20).performClick();
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Choosing list play stores play mode 1, and choosing loop_all stores loop mode 1.
        assertEquals(1, PrefsHelper.getPlayMode(context));
        assertEquals(18, PrefsHelper.getFontSize(context));
        assertEquals(1, PrefsHelper.getLoopMode(context));
        assertEquals(20, PrefsHelper.getTimerMinutes(context));
        // Saving also applies the new text size to the open player, besides storing it in
        // preferences.
        assertEquals(18, player.textSize);
    }

    @Test
    public void practiceOpensForThisUnit() {
        assertEquals(View.VISIBLE, player.findViewById(R.id.practice).getVisibility());
        player.findViewById(R.id.practice).performClick();
        Intent practice = nextStarted(player);
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        // Term index 0 and unit index 1 come from the bundle and the row tapped in setUp; −1
        // defaults make a missing extra fail.
        assertEquals(0, practice.getIntExtra(AppConfig.keyTermIndex, -1));
        assertEquals(1, practice.getIntExtra(AppConfig.keyUnitIndex, -1));
    }
}
