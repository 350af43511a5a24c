/*
 * Drives the home screen: the privacy dialog and both of its answers, the four bottom tabs with
 * the page each puts in the shared container, a textbook cell's launch Intent, and the back-key
 * exit dialog. Each test builds a new activity, and its privacy dialog is the latest dialog, so
 * that dialog is answered first. startHome and waitForHome are public statics that return a home
 * screen whose first page is in place; grid reads views from the page of the current tab.
 */
package com.privetia.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrefsHelper;
import com.privetia.primary.book.UnitBookActivity;
import com.privetia.primary.more.YinsishengmingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeGroupActivityTest {

    /** Launches the home screen, agrees to the privacy dialog and waits for the first tab. */
    public static HomeGroupActivity startHome() throws InterruptedException {
        // setup() runs the activity up to resumed and visible, which puts up the privacy dialog
        // that getLatestDialog returns next.
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        return waitForHome(home);
    }

    /** The worker thread posts message 111 (bind views, open 教材课文) 1600 ms after its copies. */
    public static HomeGroupActivity waitForHome(HomeGroupActivity home) throws InterruptedException {
        ViewGroup container = home.findViewById(R.id.home_primary_container);
        // The page comes from a worker thread, so each round sleeps in real time and advances the
        // paused main looper by 200 ms. After at most 100 rounds (about 20 s of looper time) it
        // returns, even if the container is still empty.
        for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return home;
    }

    /**
     * Reads from the container's first child; eachTabShowsItsPage checks that the container holds
     * only one page after switching tabs.
     */
    static GridView grid(HomeGroupActivity home, int id) {
        ViewGroup container = home.findViewById(R.id.home_primary_container);
        return container.getChildAt(0).findViewById(id);
    }

    @Test
    public void firstRunShowsPrivacyThenTextbookGrid() throws Exception {
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertTrue(((TextView) welcome.findViewById(R.id.commondialog_tipmsg)).getText().toString().contains("隐私政策"));

        // Agreeing closes the dialog at once and records consent, which is why shouldShowPrivacy
        // is false below.
        welcome.findViewById(R.id.commondialog_ok).performClick();
        assertFalse(welcome.isShowing());
        waitForHome(home);
        assertEquals("教材课文", ((TextView) home.findViewById(R.id.title_text_view)).getText().toString());
        // On the textbook tab the top bar is hidden and the bottom label takes the selected color.
        assertEquals(View.GONE, home.findViewById(R.id.home_primary_top_navbar).getVisibility());
        assertEquals(home.getResources().getColor(R.color.tab_label_selected),
                ((TextView) home.findViewById(R.id.tab_label_course)).getCurrentTextColor());
        GridView books = grid(home, R.id.main_grid_view);
        assertEquals(12, books.getAdapter().getCount());
        assertFalse(PrefsHelper.shouldShowPrivacy(home));

        // 三年级上册 (term index 14) opens its unit list as a textbook (termAddValue 0).
        View cell = books.getAdapter().getView(4, null, books);
        // getView builds the cell with its click listener attached, so clicking it needs no
        // laid-out grid.
        assertEquals("三年级上册", ((TextView) cell.findViewById(R.id.item_group_main_tv)).getText().toString());
        cell.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UnitBookActivity.class.getName(), intent.getComponent().getClassName());
        // Cell 4 of 12 carries term index 14, so grid positions are not term indexes; the -1
        // default makes a missing extra fail.
        assertEquals(14, intent.getIntExtra(AppConfig.keyTermIndex, -1));
        assertEquals(0, intent.getIntExtra("termAddValue", -1));
        // The default 0 can never match a resource id, so each of these two checks fails if its
        // extra is absent.
        assertEquals(R.raw.unit14_00, intent.getIntExtra(AppConfig.keyBookFirstId, 0));
        assertEquals(R.raw.unit_ci14_00, intent.getIntExtra(AppConfig.keyCiFirstId, 0));
        assertEquals(AppConfig.rjbPath + "ci", intent.getStringExtra(AppConfig.keyStorePathCi));
        // The whole count array is sent and indexed by term, giving 3 units for term 14.
        assertEquals(3, intent.getIntArrayExtra(AppConfig.keyTermCountArray)[14]);
    }

    @Test
    public void tappingAPolicyLinkInThePrivacyDialogOpensThatPolicy() {
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg);
        Spanned text = (Spanned) message.getText();
        // Adding 2 lands two characters past the opening bracket, inside the link's title.
        int offset = text.toString().indexOf("《隐私政策》") + 2;
        // a tap there: LinkMovementMethod calls the first ClickableSpan at that offset
        text.getSpans(offset, offset, ClickableSpan.class)[0].onClick(message);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(YinsishengmingActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("隐私政策", policy.getStringExtra(AppConfig.keyUnitName));
    }

    @Test
    public void declinePrivacyClosesTheApp() throws Exception {
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        // Declining finishes the activity and leaves shouldShowPrivacy true, so no consent is
        // recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_cancel).performClick();
        assertTrue(home.isFinishing());
        assertTrue(PrefsHelper.shouldShowPrivacy(home));
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        HomeGroupActivity home = startHome();
        TextView title = home.findViewById(R.id.title_text_view);

        // Each tab click swaps the container's page and retitles the bar; the exam page holds two
        // grids of 4 cells each.
        home.findViewById(R.id.tab_bar_exam).performClick();
        assertEquals("小升初考试", title.getText().toString());
        assertEquals(4, grid(home, R.id.grid_view).getAdapter().getCount());
        assertEquals(4, grid(home, R.id.grid_second).getAdapter().getCount());

        home.findViewById(R.id.tab_bar_mandarin).performClick();
        assertEquals("普通话", title.getText().toString());
        assertEquals(7, grid(home, R.id.grid_view).getAdapter().getCount());
        assertEquals(home.getResources().getColor(R.color.tab_label_normal),
                ((TextView) home.findViewById(R.id.tab_label_exam)).getCurrentTextColor());

        home.findViewById(R.id.tab_bar_mine).performClick();
        assertEquals("我的", title.getText().toString());
        // With no one logged in, the 我的 page shows the login hint and hides the logout button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_hint_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.logout_button).getVisibility());

        home.findViewById(R.id.tab_bar_course).performClick();
        assertEquals("教材课文", title.getText().toString());
        assertEquals(12, grid(home, R.id.main_grid_view).getAdapter().getCount());
        // After four switches the container still holds one page, so a switch replaces the old
        // page rather than stacking it.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.home_primary_container)).getChildCount());
    }

    @Test
    public void backOpensExitDialogAndExitFinishes() throws Exception {
        HomeGroupActivity home = startHome();
        // Only ACTION_DOWN is sent, and the exit dialog is already showing after it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(home.isFinishing());

        // Cancel closes the dialog and keeps the activity, so the second back press opens a new
        // dialog that getLatestDialog returns.
        exit.findViewById(R.id.commondialog_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        assertTrue(home.isFinishing());
    }
}
