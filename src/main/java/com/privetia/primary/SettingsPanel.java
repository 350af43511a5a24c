/*
 * Builds the settings screen as a standalone view: the constructor inflates the layout and
 * initViews binds every control, then shows the logged-in or logged-out section depending on
 * whether PrefsHelper holds a user id. Most taps go through the shared onClick switch, which
 * either launches an activity or handles the action in place: theme toggle, logout, update check,
 * WeChat sharing and the debug grid. Account deletion and About Us use their own listeners. State
 * is shared through PrefsHelper and static fields of HomeGroupActivity, so after the stored user
 * id changes elsewhere, the owner must call refresh to redraw the login section.
 */
package com.privetia.primary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AppUtils;
import app.download.BitmapUtil;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;

import com.privetia.primary.more.AboutUsActivity;
import com.privetia.primary.more.ChangjianQuestionActivity;
import com.privetia.primary.more.LoginActivity;
import com.privetia.primary.more.ModifyPwdActivity;
import com.privetia.primary.more.RegisterActivity;
import com.privetia.primary.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import update.StatsAgent;

import java.util.ArrayList;

public class SettingsPanel implements View.OnClickListener {

    /**
     * Context for every PrefsHelper read and write, every dialog and every activity launch, so it
     * must be set before initViews runs.
     */
    private Activity activity;
    private View rootView;
    /**
     * Its visibility is decided once, during initViews, from HomeGroupActivity.hasNewVersion;
     * later changes to that flag are not picked up.
     */
    private TextView newBadge;
    private RelativeLayout questionLayout;
    private TextView logoutButton;
    private RelativeLayout checkUpdateLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout shareTimelineLayout;
    private RelativeLayout debugLayout;
    private TextView deleteAccountButton;
    private RelativeLayout themeLayout;
    private ImageView themeIcon;
    private TextView themeText;
    private LinearLayout loggedOutLayout;
    private TextView loginButton;
    private TextView registerButton;
    private RelativeLayout userInfoLayout;
    private TextView userNameText;
    private TextView userCreditText;
    private RelativeLayout payLayout;
    private RelativeLayout modifyPwdLayout;
    /**
     * Optional; onClick checks for null before notifying, so a panel with no listener still
     * toggles the theme.
     */
    private ThemeListener themeListener;

    /**
     * The activity is assigned before inflating, because initViews immediately reads preferences
     * through it.
     */
    public SettingsPanel(Activity activity) {
        super();
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.settings_panel, null);
        initViews();
    }

    // Unique transaction id for a WeChat request
    private String buildTransaction(String prefix) {
        // With prefix "webpage" and a clock of 12345 ms this returns "webpage12345"; a null prefix
        // yields just "12345".
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * A null stored user id counts as logged out. Both branches set all four login-related views,
     * so calling this repeatedly always leaves a consistent state.
     */
    private void updateLoginState() {
        if (PrefsHelper.getUserId(activity) == null) {
            loggedOutLayout.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            deleteAccountButton.setVisibility(View.GONE);
        } else {
            loggedOutLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            deleteAccountButton.setVisibility(View.VISIBLE);
            userNameText.setText(PrefsHelper.getUserId(activity));
            // Appending "" turns the coin count into a String; passing a bare int to
            // TextView.setText would select the resource-id overload instead of showing the
            // number, for example 25 shown as "25".
            userCreditText.setText(PrefsHelper.getCoinCount(activity) + "");
        }
    }

    // i == 0 shares to the timeline, any other value to a chat
    private void shareToWeChat(int i) {
        // A new IWXAPI is created and registered on every share, so nothing about the API object
        // is kept between taps.
        IWXAPI api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetia.primary";
        WXMediaMessage media = new WXMediaMessage(webpageObj);
        media.title = "小学语文同步辅导讲解练习";
        media.description = "软件集成了教材的课文原文，并精心制作了与之相对应的课文朗诵等内容";
        media.thumbData = BitmapUtil.toByteArray(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_launcher), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = media;
        // shareToWeChat(1) from the friend row gives scene 0, the chat session; shareToWeChat(0)
        // from the timeline row gives scene 1.
        req.scene = (i != 0) ? 0 : 1;
        api.sendReq(req);
    }

    /**
     * The label names the mode a tap would switch to, so in night mode it offers day mode, with
     * the matching icon.
     */
    private void updateThemeState() {
        if (PrefsHelper.isNightMode(activity)) {
            themeText.setText("白天模式");
            themeIcon.setImageResource(R.drawable.ic_moresetting_dayliang);
        } else {
            themeText.setText("夜间模式");
            themeIcon.setImageResource(R.drawable.ic_moresetting_yejian);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Views are looked up before anything reads them: updateThemeState needs themeText and
     * themeIcon, and updateLoginState runs last because it touches the login views found
     * throughout.
     */
    protected void initViews() {
        loggedOutLayout = (LinearLayout) rootView.findViewById(R.id.login_hint_layout);
        loginButton = (TextView) rootView.findViewById(R.id.login_button);
        registerButton = (TextView) rootView.findViewById(R.id.register_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.user_info_layout);
        payLayout = (RelativeLayout) rootView.findViewById(R.id.pay_layout);
        modifyPwdLayout = (RelativeLayout) rootView.findViewById(R.id.modify_pwd_layout);
        userNameText = (TextView) rootView.findViewById(R.id.user_name_text);
        userCreditText = (TextView) rootView.findViewById(R.id.user_credit_text);
        modifyPwdLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        themeLayout = (RelativeLayout) rootView.findViewById(R.id.theme_layout);
        themeText = (TextView) rootView.findViewById(R.id.theme_text);
        themeIcon = (ImageView) rootView.findViewById(R.id.theme_icon);
        themeLayout.setOnClickListener(this);
        updateThemeState();
        logoutButton = (TextView) rootView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        checkUpdateLayout.setOnClickListener(this);
        newBadge = (TextView) rootView.findViewById(R.id.new_badge);
        if (HomeGroupActivity.hasNewVersion) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the badge appears.
            newBadge.setVisibility(View.INVISIBLE);
        }
        questionLayout = (RelativeLayout) rootView.findViewById(R.id.question_layout);
        questionLayout.setOnClickListener(this);
        shareFriendLayout = (RelativeLayout) rootView.findViewById(R.id.share_friend_layout);
        shareTimelineLayout = (RelativeLayout) rootView.findViewById(R.id.share_timeline_layout);
        debugLayout = (RelativeLayout) rootView.findViewById(R.id.debug_layout);
        shareFriendLayout.setOnClickListener(this);
        shareTimelineLayout.setOnClickListener(this);
        debugLayout.setOnClickListener(this);
        ImageView debugIcon = (ImageView) rootView.findViewById(R.id.debug_icon);
        debugIcon.setVisibility(View.VISIBLE);
        // The debug row and icon start hidden and become visible only when AppUtils.isRegularUser
        // returns true.
        debugLayout.setVisibility(View.GONE);
        debugIcon.setVisibility(View.GONE);
        if (AppUtils.isRegularUser(activity)) {
            debugLayout.setVisibility(View.VISIBLE);
            debugIcon.setVisibility(View.VISIBLE);
        }
        deleteAccountButton = (TextView) rootView.findViewById(R.id.delete_account_button);
        // Deletion is wired to its own listener rather than the onClick switch, and it needs two
        // confirmations in a row before anything is cleared.
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDialog firstDialog = new PrivacyDialog(activity) {
                    @Override
                    public void onAccept(Dialog mDialog) {
                        mDialog.cancel();
                        // 第二次弹框提醒
                        PrivacyDialog secondDialog = new PrivacyDialog(activity) {
                            @Override
                            public void onAccept(Dialog mDialog) {
                                mDialog.cancel();
                            
                                String user = PrefsHelper.getUserId(activity);
                                // The id is read before setUserId clears it below; reversing the
                                // order would record null.
                                AppUtils.appendLine(user);
                                ArrayList<String> userList = HomeGroupActivity.deletedUsers;
                                // HomeGroupActivity.deletedUsers may be null, in which case the id
                                // is only passed to AppUtils.appendLine.
                                if (userList != null) {
                                    userList.add(user);
                                }
                                // Unlike logout, deletion also clears the saved password, then
                                // zeroes the coin count and writes two empty lines through
                                // AppUtils.
                                PrefsHelper.setUserId(activity, null);
                                PrefsHelper.savePassword(activity, null);
                                PrefsHelper.setCoinCount(activity, 0);
                                AppUtils.writeTwoLines("", "");
                                
                                // Called from inside the dialog callback, so the panel switches to
                                // the logged-out section as soon as deletion is confirmed.
                                updateLoginState();
                            }
                        };
                        String title = "警告";
                        String content = "注销操作无法恢复，确定要继续吗？";
                        String okButtonText = "继续注销";
                        String cancelButtonText = "取消";
                        boolean isCancelable = false;
                        secondDialog.showTextDialog(title, content, okButtonText, cancelButtonText, isCancelable);
                    }
                };
                String title = "警告";
                String content = "注销后，该账号的所有信息都将被销毁，无法再次登录。确定要注销该账号吗？";
                String okButtonText = "确定";
                String cancelButtonText = "取消";
                boolean isCancelable = false;
                firstDialog.showTextDialog(title, content, okButtonText, cancelButtonText, isCancelable);
            }
        });
        // About Us also has its own listener and never reaches the onClick switch.
        rootView.findViewById(R.id.about_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launchActivity(activity, null, AboutUsActivity.class);
            }
        });
        // Every label takes the shared static typeface from HomeGroupActivity, so it must be set
        // before this panel is constructed for the font to apply.
        userNameText.setTypeface(HomeGroupActivity.fontTypeface);
        userCreditText.setTypeface(HomeGroupActivity.fontTypeface);
        loginButton.setTypeface(HomeGroupActivity.fontTypeface);
        registerButton.setTypeface(HomeGroupActivity.fontTypeface);
        themeText.setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.login_hint_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.share_timeline_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.modify_pwd_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.check_update_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.question_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.debug_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.share_friend_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.pay_text)).setTypeface(HomeGroupActivity.fontTypeface);
        ((TextView) rootView.findViewById(R.id.about_us_text)).setTypeface(HomeGroupActivity.fontTypeface);
        logoutButton.setTypeface(HomeGroupActivity.fontTypeface);
        updateLoginState();
    }

    /**
     * The panel does not watch preferences, so the owner calls this to redraw the login section
     * after the stored user id changes elsewhere.
     */
    protected void refresh() {
        updateLoginState();
    }

    public void setThemeListener(ThemeListener themeListener) {
        this.themeListener = themeListener;
    }

    @Override
    public void onClick(View v) {
        Class<?> targetClass;
        // Rows without a listener registered in initViews never arrive here; the default case
        // simply ignores any other id.
        switch (v.getId()) {
            case R.id.login_button:
                targetClass = LoginActivity.class;
                break;
            case R.id.register_button:
                targetClass = RegisterActivity.class;
                break;
            case R.id.theme_layout:
                // The stored flag is flipped first so that updateThemeState and the listener both
                // see the new value.
                boolean isNightMode = PrefsHelper.isNightMode(activity);
                PrefsHelper.setNightMode(activity, !isNightMode);
                updateThemeState();
                if (themeListener != null) {
                    themeListener.onThemeChanged();
                }
                return;
            case R.id.pay_layout:
                targetClass = WXPayEntryActivity.class;
                break;
            case R.id.modify_pwd_layout:
                targetClass = ModifyPwdActivity.class;
                break;
            case R.id.logout_button:
                // Unlike deletion, this dialog is cancelable, and accepting it clears only the
                // user id and coin count, then resets the two AppUtils lines and redraws.
                new PrivacyDialog(activity) {
                    @Override
                    public void onAccept(Dialog mDialog) {
                        mDialog.cancel();
                        PrefsHelper.setUserId(activity, null);
                        PrefsHelper.setCoinCount(activity, 0);
                        AppUtils.writeTwoLines("", "");
                        updateLoginState();
                    }
                }.showTextDialog("提示", "确定要退出登录吗？", "确定", "取消", true);
                return;
            case R.id.check_update_layout:
                // Only the checking phase gives feedback, a toast; onFinish does nothing, so any
                // result display is left to StatsAgent.
                StatsAgent.UpdateCallback callback = new StatsAgent.UpdateCallback() {
                    @Override
                    public void onChecking() {
                        AppUtils.showToast(activity, "检查中，请稍候...");
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                StatsAgent.getInstance().checkUpdate(activity, callback);
                return;
            case R.id.share_friend_layout:
                shareToWeChat(1);
                return;
            case R.id.share_timeline_layout:
                shareToWeChat(0);
                return;
            case R.id.question_layout:
                targetClass = ChangjianQuestionActivity.class;
                break;
            // The grid dialog's accept button only closes it, and accepting triggers no other
            // action.
            case R.id.debug_layout:
                PrivacyDialog debugDialog = new PrivacyDialog(activity) {
                    @Override
                    public void onAccept(Dialog mDialog) {
                        mDialog.cancel();
                    }
                };
                debugDialog.showGridDialog("确定");
                return;
            default:
                return;
        }
        // Only cases that break rather than return reach this launch, so every such case must set
        // targetClass.
        AppUtils.launchActivity(activity, null, targetClass);
    }

    /**
     * Package-private callback fired right after a theme toggle, once the preference and this
     * panel's own label have already been updated.
     */
    interface ThemeListener {
        public void onThemeChanged();
    }
}
