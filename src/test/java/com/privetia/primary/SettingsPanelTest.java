/*
 * Tests the settings panel on its own: it is built in a plain Activity and set as that Activity's
 * content, while the server from AccountTestSupport.startServer() answers account calls and is
 * stopped after each test. Rows are clicked directly, and open() follows a row that starts a
 * screen by building that Activity from the recorded Intent. The tests cover logging out, deleting
 * an account and logging in again, releasing the deleted-accounts file, the night-mode toggle, and
 * the FAQ, about and policy pages.
 */
package com.privetia.primary;

import static com.privetia.primary.more.AccountTestSupport.clickDialogOk;
import static com.privetia.primary.more.AccountTestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.primary.more.AboutUsActivity;
import com.privetia.primary.more.AccountTestSupport;
import com.privetia.primary.more.ChangjianQuestionActivity;
import com.privetia.primary.more.LoginActivity;
import com.privetia.primary.more.YinsishengmingActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.PrefsHelper;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    private StandInServer server;
    private Activity home;
    /**
     * Set by showPanel; the theme test needs it to attach a listener.
     */
    private SettingsPanel panel;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startServer();
        // setupActivity gives a resumed host whose started Intents are recorded for open() to
        // read.
        home = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View showPanel() {
        panel = new SettingsPanel(home);
        home.setContentView(panel.getView());
        return panel.getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a panel row and starts the screen it asks for, with that Intent. */
    private <T extends Activity> T open(View root, int id, Class<T> screen) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the recorded Intent gives the new screen the extras exactly as the panel
        // set them.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void logOutAsksThenShowsTheLoggedOutRows() throws Exception {
        // Logging in comes before showPanel, and the new panel already shows that number as the
        // user name.
        AccountTestSupport.registerAndLogIn("13800000011", "secret1");
        View root = showPanel();
        assertEquals("13800000011", text(root, R.id.user_name_text));
        root.findViewById(R.id.logout_button).performClick();
        assertEquals("确定要退出登录吗？", dialogText());
        // Confirming clears the stored user id and swaps the user rows for the login hint.
        clickDialogOk();
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_hint_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.user_info_layout).getVisibility());
        assertEquals(null, PrefsHelper.getUserId(home));
    }

    @Test
    public void deletedAccountIsRefusedByLogIn() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000012", "secret1");
        View root = showPanel();
        root.findViewById(R.id.delete_account_button).performClick();
        // Deleting takes two confirmations, and only the second dialog's text is checked.
        clickDialogOk();
        assertEquals("注销操作无法恢复，确定要继续吗？", dialogText());
        clickDialogOk();
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_hint_layout).getVisibility());
        // The deleted number stays in the list that readSavedList returns.
        assertTrue(AppUtils.readSavedList().contains("13800000012"));

        // The login screen is reached through the panel's own login row, so it gets the panel's
        // Intent.
        final LoginActivity login = open(root, R.id.login_button, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("13800000012");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal appears as a dialog giving the deleted-user reason.
        assertEquals("【登录失败】： 该用户已被注销。", dialogText());
    }

    @Test
    public void deletingTheAccountClosesTheDeletedList() throws Exception {
        AccountTestSupport.registerAndLogIn("13800000013", "secret1");
        View root = showPanel();
        root.findViewById(R.id.delete_account_button).performClick();
        clickDialogOk();
        clickDialogOk();
        // Each entry of /proc/self/fd links to a file this process holds open; canonical files on
        // both sides let them compare equal, so 0 means no stream on the list was left open.
        File list = new File(AppConfig.desTempPath).getCanonicalFile();
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(list)) {
                open++;
            }
        }
        assertEquals(0, open);
    }

    @Test
    public void themeRowSwitchesNightModeAndBack() {
        View root = showPanel();
        final int[] told = {0};
        // The listener counts its calls, so one toggle each way must give 2.
        panel.setThemeListener(() -> told[0]++);
        assertEquals("夜间模式", text(root, R.id.theme_text));
        root.findViewById(R.id.theme_layout).performClick();
        // One click stores night mode and relabels the row to offer day mode.
        assertTrue(PrefsHelper.isNightMode(home));
        assertEquals("白天模式", text(root, R.id.theme_text));
        // other screens read it: their title bar turns dark
        AboutUsActivity about = open(root, R.id.about_us_layout, AboutUsActivity.class);
        // A screen created after the toggle reads the stored mode, so its header color and back
        // drawable are the dark ones.
        ColorDrawable header = (ColorDrawable) about.findViewById(R.id.layout_viewpager_home_layout_header).getBackground();
        assertEquals(home.getResources().getColor(R.color.color_272727), header.getColor());
        assertEquals(R.drawable.ensignia_title_back_dark,
                shadowOf(about.findViewById(R.id.title_textview_btn_back).getBackground()).getCreatedFromResId());
        // A second click clears the mode and restores the original label.
        root.findViewById(R.id.theme_layout).performClick();
        assertEquals(false, PrefsHelper.isNightMode(home));
        assertEquals("夜间模式", text(root, R.id.theme_text));
        assertEquals(2, told[0]);
    }

    /**
     * A request for a page's sub-resource: isForMainFrame is false, so it does not stand for the
     * page itself.
     */
    private static WebResourceRequest subResource(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void faqAboutAndPolicyPagesOpen() throws Exception {
        View root = showPanel();
        ChangjianQuestionActivity faq = open(root, R.id.question_layout, ChangjianQuestionActivity.class);
        // text() takes a View, so the FAQ screen passes its decor view.
        assertTrue(text(faq.getWindow().getDecorView(), R.id.tv_wechat).startsWith("客服微信："));

        AboutUsActivity about = open(root, R.id.about_us_layout, AboutUsActivity.class);
        int[] links = {R.id.tv_yinsi, R.id.tv_erto, R.id.tv_xieyi};
        // pages[i] is the file that links[i] should load, in the same order.
        String[] pages = {"privacy.html", "privacy_children.html", "user_agreement.html"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent next = shadowOf(about).getNextStartedActivity();
            // The About screen started this Intent, so shadowOf(about) holds it, not
            // shadowOf(home).
            YinsishengmingActivity policy = Robolectric.buildActivity(YinsishengmingActivity.class, next).setup().get();
            WebView web = policy.findViewById(R.id.webview);
            assertEquals("http://policy.example/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // a failing image of the page leaves the page
            shadowOf(web).getWebViewClient().onReceivedHttpError(web, subResource("http://policy.example/logo.png"),
                    new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
            // A failed sub-resource loads no fallback, so the online page stays.
            assertEquals(null, shadowOf(web).getLastLoadDataWithBaseURL());
            // offline: the bundled page
            String title = next.getStringExtra("unitName");
            // An error for the loaded URL itself makes the screen load bundled HTML whose h3 is
            // the title from the unitName extra.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>"));
        }
    }
}
