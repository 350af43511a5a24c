package com.privetia.primary.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.primary.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.api.ApiClient;
import app.download.AppUtils;
import standin.StandInServer;

/** Shared steps of the account and recharge tests: the stand-in server and waiting for the app's threads. */
public class AccountTestSupport {

    /** A fresh stand-in (http.proxyPort set) and a fresh ApiClient, which otherwise keeps an earlier test's context. */
    public static StandInServer startServer() throws Exception {
        // Clearing the private singleton makes getInstance build a new client bound to this test's
        // application.
        Field f = ApiClient.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // the storage paths the app sets at start (BaseActivity.refreshData)
        AppUtils.initStorage(RuntimeEnvironment.getApplication(), false);
        return StandInServer.start();
    }

    /** Makes the account on the stand-in (App001) and logs in through LoginActivity. */
    public static void registerAndLogIn(final String name, String password) throws Exception {
        // The account is registered with the MD5 hex of the password; the login form gets the
        // plain text.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).register(name, AppUtils.md5Hex(password));
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done only when the screen closes and the stored pair names this user.
        waitFor(() -> login.isFinishing() && AppUtils.readStoredPair() != null && name.equals(AppUtils.readStoredPair()[0]));
    }

    /** Runs the main looper until the condition holds (the app's worker threads post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so work posted by worker threads has run when
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // The deadline (10 s) is checked after the condition, so a condition met on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping gives the app's worker threads time to run between idles.
            Thread.sleep(20);
        }
    }

    /** The message of the newest PrivacyDialog on screen, or null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so callers can
        // assert that nothing is on screen.
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = d.findViewById(R.id.commondialog_tipmsg);
        return tv == null ? null : tv.getText().toString();
    }

    /** Presses the positive button of the newest dialog. */
    public static void clickDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
