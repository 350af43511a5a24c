/*
 * Tests PlayerLangActivity opened from the unit list for lesson 0, unit 0. The audio is a
 * zero-filled file that ShadowMediaPlayer registers as 4000 ms long. setUp waits until the lyric
 * list is filled. line builds a fresh view for a lyric row from its adapter, so its colour, text
 * and visibility reflect current state. The tests cover play and seek by tapping a line, the end
 * of playback, hiding notes, saving settings, call listening after destroy, and the explanation
 * and practice screens the player starts.
 */
package com.privetia.primary.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrefsHelper;
import com.privetia.primary.R;
import com.privetia.primary.explain.ExplainTabActivity;
import com.privetia.primary.practice.PracticeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerLangActivityTest {
    /**
     * player and lyrics are rebuilt in setUp for each test.
     */
    private PlayerLangActivity player;
    private ListView lyrics;

    /** Unit 0 of lesson 0 is on the phone; the user opens it from the unit list. */
    @Before
    public void setUp() throws Exception {
        LangUnitBookActivity list = LangUnitBookActivityTest.openLesson(0);
        // The audio is written where the unit list looks for unit 0_0, so the row click opens the
        // player instead of offering a download.
        String audio = AppConfig.langPath + "0_0";
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[622581]);
        out.close();
        // ShadowMediaPlayer needs media info for this data source before it can prepare it: a 4000
        // ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
        LangUnitBookActivityTest.row(list, 0).findViewById(R.id.rowLayout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayerLangActivity.class, intent).setup().get();
        lyrics = player.findViewById(R.id.listLyric);
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper until the adapter has
        // rows.
        for (int i = 0; i < 200 && (lyrics.getAdapter() == null || lyrics.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View line(int pos) {
        // Builds a new view on each call instead of using the on-screen child, so it shows the
        // adapter's current highlight and settings.
        return lyrics.getAdapter().getView(pos, null, lyrics);
    }

    /** Play, then tap a line: playback jumps there and that line is highlighted. */
    @Test
    public void playAndTapLine() {
        // Six lyric rows come from the unit's raw text.
        assertEquals(6, lyrics.getAdapter().getCount());
        assertEquals("a 啊", ((TextView) line(0).findViewById(R.id.cap_title)).getText().toString());
        player.findViewById(R.id.imgPlay).performClick();
        // The button's tag reads pause while playing and play otherwise.
        assertEquals("pause", player.findViewById(R.id.imgPlay).getTag());
        // line 3 is [00:02.25]: 2250 - 300, started 500 ms earlier
        lyrics.performItemClick(line(3), 3, 0);
        // Advancing the clock 1000 ms lets the shadow player run from the seek point of 2250 − 300
        // = 1950; the bounds allow 500 ms below that and 650 ms above it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int pos = ((SeekBar) player.findViewById(R.id.play_seekbar)).getProgress();
        assertTrue("position " + pos, pos >= 1450 && pos <= 2600);
        // The tapped line takes the day highlight colour.
        assertEquals(player.getResources().getColor(R.color.lang_highlight_day),
                ((TextView) line(3).findViewById(R.id.cap_title)).getCurrentTextColor());
        player.findViewById(R.id.imgPlay).performClick();
        assertEquals("play", player.findViewById(R.id.imgPlay).getTag());
    }

    /** Without loop mode, the end of the audio (4 s) turns the button back to "play". */
    @Test
    public void endOfPlaybackShowsPlay() {
        player.findViewById(R.id.imgPlay).performClick();
        lyrics.performItemClick(line(5), 5, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("play", player.findViewById(R.id.imgPlay).getTag());
    }

    /** The translation button hides and shows the note/translation rows. */
    @Test
    public void toggleTranslation() {
        TextView note = line(0).findViewById(R.id.cap_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        // The note and the translation share one TextView, joined by a newline.
        assertEquals("[注解]：开口度最大，舌位最低，唇形自然\n[翻译]：Open the mouth wide", note.getText().toString());
        // Each click flips the note's visibility, checked on a newly built row.
        player.findViewById(R.id.titleSpinner).performClick();
        assertEquals(View.GONE, line(0).findViewById(R.id.cap_note).getVisibility());
        player.findViewById(R.id.titleSpinner).performClick();
        assertEquals(View.VISIBLE, line(0).findViewById(R.id.cap_note).getVisibility());
    }

    /** Settings: a new font size and loop mode are saved and the lines are redrawn in that size. */
    @Test
    public void changeSettings() {
        player.findViewById(R.id.imgSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(R.id.radio_font_size_16)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.btnLoopOne)).setChecked(true);
        // The choices take effect through btn_ok, which saves them and closes the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertEquals(16, PrefsHelper.getFontSize(player));
        // Loop mode 1 is the value btnLoopOne stores.
        assertEquals(1, PrefsHelper.getLoopMode(player));
        // getTextSize is in pixels; comparing it with 16 holds at Robolectric's default density.
        assertEquals(16f, ((TextView) line(0).findViewById(R.id.cap_title)).getTextSize(), 0.01f);

        player.findViewById(R.id.imgSettings).performClick();
        // Reopening the dialog shows the saved size already checked.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_font_size_16)).isChecked());
    }

    /** A closed player no longer listens for calls, so a call does not reach the closed screen. */
    @Test
    public void closedPlayerStopsListeningForCalls() {
        // A second player built from the same Intent is started playing and then destroyed before
        // the call rings.
        ActivityController<PlayerLangActivity> second = Robolectric.buildActivity(PlayerLangActivity.class, player.getIntent()).setup();
        second.get().findViewById(R.id.imgPlay).performClick();
        second.pause().stop().destroy();
        shadowOf(second.get().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag staying pause shows that the ringing state did not reach the destroyed player.
        assertEquals("pause", second.get().findViewById(R.id.imgPlay).getTag());
    }

    /** The explanation button opens this unit's text in the explanation screen. */
    @Test
    public void openExplanation() throws Exception {
        // The explanation button passes the unit's raw id and name on.
        player.findViewById(R.id.titleIcon).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ExplainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.raw.lang_unit_book00_00, next.getIntExtra(AppConfig.keyExplainRawId, 0));
        assertEquals("01_单韵母", next.getStringExtra(AppConfig.keyUnitName));
        // Waits for pages the same way ExplainTabActivityTest.open does, but with 200 tries of 20
        // ms.
        ExplainTabActivity explain = Robolectric.buildActivity(ExplainTabActivity.class, next).setup().get();
        ViewPager pages = explain.findViewById(R.id.viewpager);
        for (int i = 0; i < 200 && pages.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This unit's text is expected to show as one page that holds its note text.
        assertEquals(1, pages.getAdapter().getCount());
        String html = shadowOf((WebView) pages.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("开口度最大，舌位最低，唇形自然"));
    }

    /** The practice button opens the practice of this lesson and unit. */
    @Test
    public void openPractice() {
        // Practice receives the lesson as term index and the unit index, both 0 here; the -1
        // defaults make a missing extra fail.
        player.findViewById(R.id.imgPractice).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(AppConfig.keyTermIndex, -1));
        assertEquals(0, next.getIntExtra(AppConfig.keyUnitIndex, -1));
    }
}
