/*
 * Checks the change-password screen in three steps: an empty old password is refused at once with
 * a toast, a wrong one gets the server's refusal, and the right one closes the screen and changes
 * the password on the server. Each test gets its own server, and the account is first registered
 * and logged in through AccountTestSupport.
 */
package com.privetia.primary.more;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.download.AppUtils;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {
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
    public void wrongOldPasswordShowsTheServersMessageAndTheRightOneChangesIt() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000003", "secret1");
        final ModifyPwdActivity a = Robolectric.setupActivity(ModifyPwdActivity.class);
        EditText oldPwd = a.findViewById(R.id.et_old_pwd);
        ((EditText) a.findViewById(R.id.et_new_pwd)).setText("secret2");
        a.findViewById(R.id.tv_submit).performClick();
        // This toast is asserted without waiting, so the empty-field check happens before any
        // server call.
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());

        oldPwd.setText("nope111");
        a.findViewById(R.id.tv_submit).performClick();
        // The wrong-password toast arrives from a worker thread, so the test polls for it.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        oldPwd.setText("secret1");
        a.findViewById(R.id.tv_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // Logging in again through ApiClient confirms the change: the new password gets code 1 and
        // the old one code 0.
        assertEquals(1, api.login("13800000003", AppUtils.md5Hex("secret2")).getCode());
        assertEquals(0, api.login("13800000003", AppUtils.md5Hex("secret1")).getCode());
    }
}
