/*
 * Tests the recharge screen against a server started for each test. A logged-out user is offered
 * the login screen, and a logged-in user sees the balance and four price tiers with the third one
 * chosen. An unpaid payment and a missing WeChat app credit nothing, while a paid order credits
 * the tier's coins. Each test opens the screen with no extras and waits for the tiers to load, and
 * balances are checked in three places that must agree: the server, the screen and the stored coin
 * count.
 */
package com.privetia.primary.wxapi;

import static com.privetia.primary.more.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privetia.primary.R;
import com.privetia.primary.more.AccountTestSupport;
import com.privetia.primary.more.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.download.PrefsHelper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The recharge screen as the Mine panel opens it (no extras), once the tiers have loaded. */
    private WXPayEntryActivity openLoaded() throws Exception {
        // The scroll content becomes visible only when loading ends, so polling its visibility
        // shows that the tiers are in place.
        final WXPayEntryActivity a = Robolectric.setupActivity(WXPayEntryActivity.class);
        waitFor(() -> a.findViewById(R.id.contentScroll).getVisibility() == View.VISIBLE);
        return a;
    }

    private String text(WXPayEntryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutOffersLogIn() throws Exception {
        WXPayEntryActivity a = openLoaded();
        // Without a login, the login button is shown and the account block is hidden; the button
        // starts LoginActivity.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loginedLayout).getVisibility());
        a.findViewById(R.id.btnLogin).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInShowsBalanceAndTheServersTiersWithTheDefaultChosen() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000021", "secret1");
        WXPayEntryActivity a = openLoaded();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginedLayout).getVisibility());
        assertEquals("0", text(a, R.id.scoreValue));
        GridView grid = a.findViewById(R.id.priceGrid);
        assertEquals(4, grid.getAdapter().getCount());
        // the second-to-last tier: 50 yuan at rate 1.2
        assertEquals("50 元", text(a, R.id.selectedPrice));
        // Tile 2 is the default tier. The asserted figures agree with 50 coins per yuan times the
        // rate: 50 × 50 × 1.2 = 3000, and the bonus is 3000 − 2500 = 500.
        View tile = grid.getAdapter().getView(2, null, grid);
        assertEquals("3000学币", ((TextView) tile.findViewById(R.id.coinCountText)).getText().toString());
        assertEquals("+500", ((TextView) tile.findViewById(R.id.bonusText)).getText().toString());
    }

    @Test
    public void unpaidAlipayAndMissingWeChatShowTheirMessagesAndCreditNothing() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000022", "secret1");
        WXPayEntryActivity a = openLoaded();
        // With no test answer set, the default payment path ends in the cancel toast.
        a.findViewById(R.id.btnRecharge).performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // After switching to WeChat, the recharge is refused at once with an install-WeChat-first
        // toast, so no wait is needed.
        a.findViewById(R.id.payType_wechat_layout).performClick();
        a.findViewById(R.id.btnRecharge).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Neither attempt may change the server balance.
        assertEquals(Integer.valueOf(0), server.getBalance("13800000022"));
    }

    @Test
    public void paidAlipayOrderCreditsTheChosenTiersCoins() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000023", "secret1");
        final WXPayEntryActivity a = openLoaded();
        // choose the 100-yuan tier (rate 1.25)
        GridView grid = a.findViewById(R.id.priceGrid);
        // performItemClick goes through the grid's item-click listener, as a tap would, and the
        // selected price follows.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        assertEquals("100 元", text(a, R.id.selectedPrice));
        PayTask.setTestAnswer("9000"); // the test itself marks this payment paid
        a.findViewById(R.id.btnRecharge).performClick();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // By the same reckoning, 100 × 50 × 1.25 = 6250 coins, which must be credited on the
        // server, shown on screen and stored.
        assertEquals(Integer.valueOf(6250), server.getBalance("13800000023"));
        assertEquals("6250", text(a, R.id.scoreValue));
        assertEquals(6250, PrefsHelper.getCoinCount(a));

        // refresh takes the balance from the server again
        PrefsHelper.setCoinCount(a, 0);
        // Zeroing the stored count first shows that the refreshed 6250 came from the server and
        // not from storage.
        a.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> "6250".equals(text(a, R.id.scoreValue)) && PrefsHelper.getCoinCount(a) == 6250);
    }
}
