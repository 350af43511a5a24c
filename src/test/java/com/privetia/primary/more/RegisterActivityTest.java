/*
 * Drives the register screen. A three-character name is refused on the screen with a dialog. An
 * eleven-character name creates the account with a zero balance on the server and stores it
 * locally. A second registration of the same name is then refused by the server. Each test gets
 * its own server, started in setUp and stopped in tearDown.
 */
package com.privetia.primary.more;

import static com.privetia.primary.more.AccountTestSupport.clickDialogOk;
import static com.privetia.primary.more.AccountTestSupport.dialogText;
import static com.privetia.primary.more.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.privetia.primary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.AppUtils;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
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
    public void shortNameIsRefusedThenTheAccountIsMadeAndATakenNameIsRefusedByTheServer() throws Exception {
        final RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        EditText name = a.findViewById(R.id.register_username);
        EditText pwd = a.findViewById(R.id.register_password);
        name.setText("138");
        pwd.setText("secret1");
        a.findViewById(R.id.register_button).performClick();
        // Read without waiting, so the length rule is checked before any request is sent.
        assertEquals("【注册失败】： 用户名至少6位！", dialogText());
        clickDialogOk();

        name.setText("13800000001");
        a.findViewById(R.id.register_button).performClick();
        waitFor(a::isFinishing);
        // The server keeps a balance for the new account, starting at 0.
        assertEquals(Integer.valueOf(0), server.getBalance("13800000001"));
        // the worker thread stores after telling the screen to close
        waitFor(() -> AppUtils.readStoredPair() != null && "13800000001".equals(AppUtils.readStoredPair()[0]));
        assertEquals(AppUtils.md5Hex("secret1"), AppUtils.readStoredPair()[1]);

        // A fresh activity is used for the retry because the first one has finished.
        final RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) again.findViewById(R.id.register_username)).setText("13800000001");
        ((EditText) again.findViewById(R.id.register_password)).setText("secret1");
        again.findViewById(R.id.register_button).performClick();
        // The server's refusal reaches a dialog after the worker's reply, so the test waits for
        // text containing it rather than matching the whole line.
        waitFor(() -> dialogText() != null && dialogText().contains("该用户名已被注册"));
    }
}
