/*
 * Exercises the login screen against the server started by AccountTestSupport. A wrong password
 * must show the server's message in a dialog; the right one must close the screen and store the
 * account, and the settings panel must then show that account. A second test checks that the help
 * link's dialog copies the support WeChat id to the clipboard. Server calls finish on worker
 * threads, so each step waits on a condition through AccountTestSupport.waitFor.
 */
package com.privetia.primary.more;

import static com.privetia.primary.more.AccountTestSupport.clickDialogOk;
import static com.privetia.primary.more.AccountTestSupport.dialogText;
import static com.privetia.primary.more.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.primary.R;
import com.privetia.primary.SettingsPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.download.AppUtils;
import app.download.PrefsHelper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started before each test and stopped after it, so accounts made in one test do not reach the
     * next.
     */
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
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsInForTheMinePanel() throws Exception {
        // The account is registered straight through ApiClient with the MD5 hex of the password,
        // the same form that the stored pair is checked against below.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).register("13800000002", AppUtils.md5Hex("secret1"));
        final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.et_login_account)).setText("13800000002");
        EditText pwd = a.findViewById(R.id.et_login_pwd);
        pwd.setText("wrong11");
        a.findViewById(R.id.btn_login).performClick();
        // The dialog appears only after the worker thread's reply, so the test waits for any
        // dialog text before comparing it.
        waitFor(() -> dialogText() != null);
        assertEquals("【登录失败】： 密码错误！", dialogText());
        clickDialogOk();

        pwd.setText("secret1");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(a::isFinishing);
        // the worker thread stores after telling the screen to close
        waitFor(() -> AppUtils.readStoredPair() != null && "13800000002".equals(AppUtils.readStoredPair()[0]));
        // The stored second element is the password's MD5 hex, not the typed text.
        assertEquals(AppUtils.md5Hex("secret1"), AppUtils.readStoredPair()[1]);

        // A new SettingsPanel built on a plain activity reads the stored login: it shows the
        // account name and a credit of 0 for the fresh account, and hides the login hint.
        View panel = new SettingsPanel(Robolectric.setupActivity(Activity.class)).getView();
        assertEquals("13800000002", ((TextView) panel.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals("0", ((TextView) panel.findViewById(R.id.user_credit_text)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.login_hint_layout).getVisibility());
    }

    @Test
    public void helpLinkCopiesTheSupportWeChatId() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.tv_help).performClick();
        assertEquals("注册、登录遇到问题？", dialogText());
        clickDialogOk();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the dialog's OK, the clipboard must hold exactly the support WeChat id from
        // PrefsHelper, followed by a copy-success toast.
        assertEquals(PrefsHelper.getSupportWechat(a), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
