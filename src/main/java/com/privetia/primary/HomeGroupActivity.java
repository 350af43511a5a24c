/*
 * Home screen Activity with four bottom tabs. onCreate shows a welcome dialog until privacy is
 * accepted. initServices then sets paths, starts a thread that loads the kaiti font and databases,
 * and posts message 111 after splashDelay. Handling 111 binds the tab bar views, compares the
 * signing certificate hash, version code and package name, and opens the first tab. A tab switch
 * clears the container, drops all four tab objects, restyles the bar through selectTab and adds a
 * newly built view for the chosen tab. Static fields such as the typeface, the stored count and
 * the deleted user list are shared with BaseActivity.
 */
package com.privetia.primary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import app.model.SessionRecord;
import app.model.TransferInfo;
import update.StatsAgent;
import app.term.SectionPageView;
import app.term.TextbookPage;
import app.term.ToneLessonView;

import java.util.ArrayList;

public class HomeGroupActivity extends Activity implements View.OnClickListener {
    /**
     * Delay in milliseconds before message 111. Every path in this class leaves it at 1600.
     */
    private int splashDelay = 1600;
    public static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Replaced as a whole by background threads, here and in BaseActivity.refreshData, not updated
     * in place.
     */
    public static ArrayList<String> deletedUsers=new ArrayList<String>();
    public static boolean exitConfirmed = false;
    public static int remoteConfigValue ;
    public static String lastLoadError;
    private TextView titleText;
    private RelativeLayout titleBar;
    private LinearLayout contentContainer;
    private LinearLayout tabCourse, tabExam, tabMandarin, tabMine;
    private ArrayList<LinearLayout> tabLayouts;
    private ArrayList<ImageView> tabIcons;
    private ArrayList<TextView> tabLabels;
    private TextbookPage textbookTab;
    private SectionPageView examTab;
    private ToneLessonView mandarinTab;
    private SettingsPanel mineTab;
    /**
     * Loaded on the startup thread and cleared in onDestroy. BaseActivity.loadFontSettings reads
     * it, so screens created before loading finishes get null.
     */
    public static Typeface kaitiTypeface;
    /**
     * Null unless the font type is 1. Copied from kaitiTypeface by updateFontSettings.
     */
    public static Typeface fontTypeface;
    private ImageView helpIcon;
    private ApiClient apiClient;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isAlive;
    private Context context;
    private ImageView badgeIcon;
    private ImageView nightModeIcon;//显示状态标识
    public static boolean hasPermission;
    public static boolean hasNewVersion;//有新版本（我的 页的标记）
    public static boolean permissionDenied;//下载因存储权限被拒而中断
    /**
     * Index 0 to 3 into the tab lists and icon arrays. It starts at 0, so the first selectTab
     * restores tab 0's normal look before marking the new tab.
     */
    private int currentTab;//当前选中的功能模块
    /**
     * These two arrays run parallel to tabLayouts: position i holds the icon for tab i.
     */
    private int[] normalIconIds = {R.drawable.bar_icon_index_1_normal, R.drawable.bar_icon_index_2_normal, R.drawable.bar_icon_index_3_normal, R.drawable.bar_icon_index_4_normal};
    private int[] selectedIconIds = {R.drawable.bar_icon_index_1_selected, R.drawable.bar_icon_index_2_selected, R.drawable.bar_icon_index_3_selected, R.drawable.bar_icon_index_4_selected};

    private void initAfterPermission() {
        initServices();
    }

    /**
     * Removing the views and nulling all four tabs makes each show method build a new tab object,
     * so no tab state survives a switch.
     */
    private void clearTabViews() {
        contentContainer.removeAllViews();
        textbookTab = null;
        examTab = null;
        mandarinTab = null;
        mineTab = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down is consumed and opens the exit dialog. Every other event, including
        // back's key-up, goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PrivacyDialog dialog = new PrivacyDialog(context) {
                @Override
                public void onAccept(Dialog dialog) {
                    PrefsHelper.setExitPending(HomeGroupActivity.this, false);
                    // When exitConfirmed is true, it is reset and System.exit ends the whole
                    // process. Otherwise only this Activity finishes.
                    if (HomeGroupActivity.exitConfirmed) {
                        HomeGroupActivity.exitConfirmed = false;
                        System.exit(0);
                    } else {
                        HomeGroupActivity.this.finish();
                    }
                }
            };
            dialog.showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_main_home);
        context = this;
        contentContainer = findViewById(R.id.home_primary_container);
        isAlive = true;

        //初始化 preference
        PrefsHelper.initPrefs(this);
        AppUtils.applyStatusBarStyle(this);
        if (PrefsHelper.shouldShowPrivacy(context)) {
            final PrivacyDialog dialog = new PrivacyDialog(context) {
                @Override
                public void onAccept(Dialog dialog) {
                    // Accepting stores false and continues startup. Closing the dialog instead
                    // finishes the Activity, so initServices never runs.
                    PrefsHelper.setPrivacyAccepted(HomeGroupActivity.this.context, false);
                    initAfterPermission();
                }
            };
            dialog.setListener(new PrivacyDialog.DismissListener() {
                @Override
                public void onClose() {
                    finish();//关闭
                }
            });
            dialog.showWelcomeDialog();
        } else {
            initAfterPermission();
        }
    }

    public void showExamTab() {
        if (examTab == null) {
            examTab = new SectionPageView(this);
        }
        // Adds the tab's root view to the container. onClick clears the container first; without
        // that, views would stack.
        contentContainer.addView(examTab.getRootView());
    }

    public void showMandarinTab() {
        if (mandarinTab == null) {
            mandarinTab = new ToneLessonView(this);
        }
        contentContainer.addView(mandarinTab.getRootView());
    }

    public void showMineTab() {
        if (mineTab == null) {
            mineTab = new SettingsPanel(this);
            // The listener refreshes the night icon, status line and help icon whenever the
            // settings panel changes the theme.
            mineTab.setThemeListener(new SettingsPanel.ThemeListener() {
                @Override
                public void onThemeChanged() {
                    updateThemeState();//更新状态标识
                }
            });
        }
        contentContainer.addView(mineTab.getView());
    }

    /**
     * The help icon and badge show only on the first tab for a regular user. badgeIcon is bound
     * after updateThemeState, so this must not run before bindViews finishes.
     */
    private void updateHelpIcon() {
        if (currentTab == 0 && AppUtils.isRegularUser(this)) {
            helpIcon.setVisibility(View.VISIBLE);
            if(PrefsHelper.isBadgeVisible(context)) {
                badgeIcon.setVisibility(View.VISIBLE);
            }else{
                badgeIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            badgeIcon.setVisibility(View.INVISIBLE);
            helpIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void showTextbookTab() {
        if (textbookTab == null) {
            textbookTab = new TextbookPage(this);
        }
        contentContainer.addView(textbookTab.getRootView());
    }

    public void selectTab(int index) {
        // The previous tab is reset first, then index is styled. If index equals currentTab, the
        // selected look is applied last and wins.
        tabLayouts.get(currentTab).setBackgroundColor(getResources().getColor(R.color.transparent));
        tabIcons.get(currentTab).setImageResource(normalIconIds[currentTab]);
        tabLabels.get(currentTab).setTextColor(getResources().getColor(R.color.tab_label_normal));
        tabIcons.get(index).setImageResource(AppUtils.passThrough(selectedIconIds[index]));
        tabLabels.get(index).setTextColor(getResources().getColor(R.color.tab_label_selected));
        // currentTab is updated before updateHelpIcon, which reads it to decide whether the help
        // icon shows.
        currentTab = index;
        onTabRefresh();
        updateHelpIcon();
    }

    private void onTabRefresh() {
    }

    // 根据设置选择字体：仅为 1 时使用楷体
    public void updateFontSettings() {
        int fontType = PrefsHelper.getFontType(context);
        if (fontType != 1) {
            fontTypeface = null;
        } else {
            //楷体
            fontTypeface = kaitiTypeface;
        }
    }


    //更新夜间或是日间模式显示状态颜色
    public void updateThemeState() {
        // Needs helpIcon and nightModeIcon to be bound, so it is only safe after bindViews.
        View statusLine = findViewById(R.id.line_up_down);
        if (PrefsHelper.isNightMode(context)) {
            nightModeIcon.setVisibility(View.VISIBLE);
            if (statusLine != null) {
                statusLine.setBackgroundColor(getResources().getColor(R.color.color_2C2C2C));
            }
            helpIcon.setImageResource(R.drawable.icon_help_dark);
            helpIcon.setBackgroundResource(R.drawable.layer_help_round_dark);
        } else {
            nightModeIcon.setVisibility(View.GONE);
            if (statusLine != null) {
                statusLine.setBackgroundColor(getResources().getColor(R.color.white));
            }
            helpIcon.setImageResource(R.drawable.icon_help_light);
            helpIcon.setBackgroundResource(R.drawable.layer_help_round);
        }
        AppUtils.applyStatusBarStyle(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Each of the four tab cases uses the same order: clear the container, set the title
            // text, restyle the bar, then add the tab view.
            case R.id.tab_bar_course:
                clearTabViews();
                titleText.setText("教材课文");
                selectTab(0);
                showTextbookTab();
                break;
            case R.id.tab_bar_exam:
                clearTabViews();
                titleText.setText("小升初考试");
                selectTab(1);
                showExamTab();
                break;
            case R.id.tab_bar_mandarin:
                clearTabViews();
                titleText.setText("普通话");
                selectTab(2);
                showMandarinTab();
                break;
            case R.id.tab_bar_mine:
                clearTabViews();
                titleText.setText("我的");
                selectTab(3);
                showMineTab();
                break;
            case R.id.layout_viewpager_home_btn_classification_menu:
                // Tapping the help icon hides the badge at once and stores the flag, then shows a
                // grid dialog whose button only closes it.
                badgeIcon.setVisibility(View.INVISIBLE);
                PrefsHelper.setBadgeSeen(context, false);
                new PrivacyDialog(context) {
                    @Override
                    public void onAccept(Dialog dialog) {
                        dialog.cancel();
                    }
                }.showGridDialog("确定");
                break;
            default:
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared typeface makes other screens fall back to the default font until it
        // is loaded again.
        HomeGroupActivity.kaitiTypeface = null;
        StatsAgent.getInstance().release();
        // Drops a pending message 111 so bindViews does not run on a destroyed Activity.
        handler.removeCallbacksAndMessages(null);
        isAlive = false;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // mineTab is non-null only while the Mine tab was the last one shown, since tab switches
        // null it.
        if (mineTab != null) {
            mineTab.refresh();
        }
    }

    public void checkAppIntegrity() {
        // 版本号或包名不符时关闭页面
        try {
            // Finishes when the installed version code differs from the expected value. A lookup
            // failure is only logged, and the package name check still runs.
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            if (pi.versionCode != 15) {
                this.finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!this.getPackageName().equals("com.privetia.primary")) {
            this.finish();
        }
    }


    public void initServices() {
        apiClient = ApiClient.getInstance(context);

        // serverUrl always comes from preferences. basePath is replaced only when one is stored,
        // and before API 23 a missing path falls back to defaultBasePath. From API 23 basePath can
        // stay null, which skips the database copies and the re-login below.
        AppConfig.serverUrl = PrefsHelper.getServerUrl(this);
        String basePath = PrefsHelper.getBasePath(context); /* 获取路径 */
        if (basePath != null) {
            AppConfig.basePath = basePath;
        }
        if(AppConfig.basePath == null && Build.VERSION.SDK_INT < 23) {
            AppConfig.basePath = AppConfig.defaultBasePath;
        }
        AppUtils.initPaths(this.context);
        Thread startupThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The font loads first, so a later database failure still leaves the typeface
                    // set.
                    kaitiTypeface = Typeface.createFromAsset(getAssets(), "font/stkaiti.ttf");
                    if (AppConfig.basePath != null) {
                        DatabaseCopier.copyChinesePracticeDb(HomeGroupActivity.this);
                        DatabaseCopier.copyShengziListDb(HomeGroupActivity.this);
                        DatabaseCopier.copyDownloadedDb(HomeGroupActivity.this);

                        HomeGroupActivity.remoteConfigValue = AppUtils.readStoredCount();
                        HomeGroupActivity.deletedUsers = AppUtils.readSavedList();
                    }
                } catch (Exception ignored) {
                }
                // Both branches go on to schedule message 111. shouldDelaySplash only decides
                // whether the splash flag is stored.
                if (PrefsHelper.shouldDelaySplash(HomeGroupActivity.this)) {
                    PrefsHelper.setSplashDone(HomeGroupActivity.this, false);
                } else {
                    HomeGroupActivity.this.splashDelay = 1600;
                }
                // Sent only after the copies finish or fail, plus the delay, so views are bound
                // once this thread's startup work is done.
                HomeGroupActivity.this.handler.sendEmptyMessageDelayed(111, HomeGroupActivity.this.splashDelay);
            }
        });
        startupThread.start();
        try{
            // With no stored user id, the app tries to log in again with stored credentials. With
            // one, it refreshes the stored coin count from the server instead.
            if (PrefsHelper.getUserId(context) == null)
            {
                if (AppConfig.basePath != null) {
                    final String[] nameAndPassword=AppUtils.readStoredPair();
                    if(nameAndPassword!=null && nameAndPassword.length==2){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TransferInfo transferInfo = apiClient.login(nameAndPassword[0], nameAndPassword[1]);
                                if(transferInfo != null&&transferInfo.getCode()==1){
                                    // Message 120 is sent before the user id is stored. The
                                    // handler in this class acts only on 111.
                                    HomeGroupActivity.this.handler.sendEmptyMessage(120);
                                    PrefsHelper.setUserId(context,transferInfo.getUserId());
                                    PrefsHelper.setCoinCount(context,transferInfo.getCoinCount());
                                }
                            }
                        }).start();
                    }
                }
            }else{
                new Thread(new Runnable() {
                    public void run() {
                        SessionRecord record = apiClient.getIntegral();
                        if(record!=null&&record.getCode() == 1){//请求成功
                            // If the server total is not above the stored count, the count is
                            // first set to 0 and then to the total, so it always ends equal to the
                            // total. Example: stored 50 and server 30 gives 0, then 30.
                            if(record.getTotal()<=PrefsHelper.getCoinCount(HomeGroupActivity.this.context)) {
                                PrefsHelper.setCoinCount(HomeGroupActivity.this.context, 0);
                            }
                            PrefsHelper.setCoinCount(HomeGroupActivity.this.context, record.getTotal());
                        }
                    }
                }).start();
            }
            // The stats agent started here is released in onDestroy.
            StatsAgent.getInstance().start(this);
        }catch (Exception e){
        }
    }


    /**
     * Created during construction on the main thread, so messages sent from the worker threads are
     * handled there, where views can be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 111) {
                // Views are bound first because onClick and selectTab below need titleText and the
                // tab lists.
                bindViews();
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    // Only the first signature is hashed. On a mismatch finish is called, but the
                    // rest of this branch still runs, so the first tab is set up anyway.
                    int sigHash = packageInfo.signatures[0].hashCode();
                    String sing = sigHash + "";
                    // 签名哈希不符时关闭页面
                    if (!sing.equals("-1162568133")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                titleBar.setVisibility(View.GONE);
                // Passes the course tab to onClick as if it were tapped, making tab 0 the start
                // page.
                onClick(tabCourse);
                checkAppIntegrity(); // 校验版本号与包名
            }
        }
    };

    /**
     * Fills the three tab lists in the order course, exam, mandarin, mine. That order is the index
     * used by selectTab and the icon arrays.
     */
    public void bindViews() {
        titleBar = findViewById(R.id.home_primary_top_navbar);
        titleText = findViewById(R.id.title_text_view);

        tabCourse = findViewById(R.id.tab_bar_course);
        tabExam = findViewById(R.id.tab_bar_exam);
        tabMandarin = findViewById(R.id.tab_bar_mandarin);
        tabMine = findViewById(R.id.tab_bar_mine);
        tabCourse.setOnClickListener(this);
        tabExam.setOnClickListener(this);
        tabMandarin.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabLayouts = new ArrayList<>();
        tabLayouts.add(tabCourse);
        tabLayouts.add(tabExam);
        tabLayouts.add(tabMandarin);
        tabLayouts.add(tabMine);

        ImageView courseIcon = findViewById(R.id.tab_icon_course);
        ImageView examIcon = findViewById(R.id.tab_icon_exam);
        ImageView mandarinIcon = findViewById(R.id.tab_icon_mandarin);
        ImageView mineIcon = findViewById(R.id.tab_icon_mine);
        tabIcons = new ArrayList<>();
        tabIcons.add(courseIcon);
        tabIcons.add(examIcon);
        tabIcons.add(mandarinIcon);
        tabIcons.add(mineIcon);

        TextView courseLabel = findViewById(R.id.tab_label_course);
        TextView examLabel = findViewById(R.id.tab_label_exam);
        TextView mandarinLabel = findViewById(R.id.tab_label_mandarin);
        TextView mineLabel = findViewById(R.id.tab_label_mine);
        tabLabels = new ArrayList<>();
        tabLabels.add(courseLabel);
        tabLabels.add(examLabel);
        tabLabels.add(mandarinLabel);
        tabLabels.add(mineLabel);

        helpIcon = findViewById(R.id.layout_viewpager_home_btn_classification_menu);
        // Help icon taps are handled by onClick.
        helpIcon.setOnClickListener(HomeGroupActivity.this);
        nightModeIcon = findViewById(R.id.title_right_setting);
        updateThemeState();
        // The font choice is made here, before the typefaces are applied at the end of this
        // method.
        updateFontSettings();
        onTabRefresh();

        // Bound after updateThemeState and onTabRefresh, which do not use it. Anything that needs
        // badgeIcon must run after this line.
        badgeIcon = findViewById(R.id.layout_viewpager_home_btn_classification_img_bg);

        titleText.setTypeface(fontTypeface);
        courseLabel.setTypeface(fontTypeface);
        examLabel.setTypeface(fontTypeface);
        mandarinLabel.setTypeface(fontTypeface);
        mineLabel.setTypeface(fontTypeface);
    }
}
