/*
 * Checks that values written in one place are read the same way elsewhere. A recharge's user and
 * balance are read by the settings panel and the FAQ screen, and night mode and font size by a
 * privacy dialog and the FAQ screen. Each test runs against the server from
 * AccountTestSupport.startServer(), which is stopped afterward.
 */
package com.privetia.primary;

import static com.privetia.primary.more.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.privetia.primary.more.AccountTestSupport;
import com.privetia.primary.more.ChangjianQuestionActivity;
import com.privetia.primary.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import standin.StandInServer;

/** A value one screen stores is the value every other screen reads (PrefsHelper's joins). */
@RunWith(RobolectricTestRunner.class)
public class SharedSettingsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUserAndTheBalanceARechargeStoresAreWhatTheMinePanelAndTheListsRead() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000041", "secret1");
        final WXPayEntryActivity pay = Robolectric.setupActivity(WXPayEntryActivity.class);
        // The pay screen shows its content only later, so waitFor holds until it is visible and
        // the price grid has items.
        waitFor(() -> pay.findViewById(R.id.contentScroll).getVisibility() == View.VISIBLE);
        GridView grid = pay.findViewById(R.id.priceGrid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // PayTask is given the result code to report before the recharge starts.
        PayTask.setTestAnswer("9000");
        pay.findViewById(R.id.btnRecharge).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // The coins are read from the server, so the panel and the FAQ screen must match what is
        // stored there, whatever the chosen price gave.
        int coins = server.getBalance("13800000041");
        assertTrue(coins > 0);

        View panel = new SettingsPanel(Robolectric.setupActivity(Activity.class)).getView();
        assertEquals("13800000041", ((TextView) panel.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals(String.valueOf(coins), ((TextView) panel.findViewById(R.id.user_credit_text)).getText().toString());
        assertEquals(coins, Robolectric.setupActivity(ChangjianQuestionActivity.class).getBalance());
    }

    @Test
    public void nightModeAndFontSizeChosenInOneScreenAreReadByTheOthers() {
        Activity host = Robolectric.setupActivity(Activity.class);
        new SettingsPanel(host).getView().findViewById(R.id.theme_layout).performClick();
        // PrivacyDialog requires onAccept; an empty body is enough, since only its night-mode
        // reading is checked.
        PrivacyDialog dialog = new PrivacyDialog(host) {
            @Override
            public void onAccept(Dialog dialog) {
            }
        };
        assertTrue(dialog.isNightMode());

        // the players' settings dialogs store the chosen row 0..3; screens read it in points
        PrefsHelper.setFontSize(host, 2);
        // Row 2 reads back as 18 points on the FAQ screen.
        assertEquals(18, Robolectric.setupActivity(ChangjianQuestionActivity.class).textSize);
    }
}
