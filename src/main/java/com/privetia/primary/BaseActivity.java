/*
 * Base Activity with shared setup for screens. onCreate records the activity as context, then
 * stores the screen size and the font settings from PrefsHelper. Navigation helpers pair
 * startActivity with slide animations, and finish is overridden so a flag set by the silent
 * variant skips the exit animation once. Permission results drive refreshData, which prepares
 * storage, adjusts unit store paths, copies databases on a background thread and may log in again
 * with stored credentials. setupTitleBar fills the public color fields from night or day
 * resources, and the progress helpers reuse one LoadingDialog until dismissProgress clears it.
 */
package com.privetia.primary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiClient;
import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;
import app.download.LoadingDialog;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import app.model.TransferInfo;

import com.privetia.primary.book.UnitBookActivity;

public class BaseActivity extends Activity {
    /**
     * Set to this in onCreate. Methods that use it before then see null.
     */
    public Context context;
    public boolean isNightTheme;
    public View headerView;
    /**
     * These five theme colors are filled by applyThemeColors and keep their defaults until
     * setupTitleBar runs.
     */
    public int textColor = 0;//主要颜色
    public int subTextColor;//次要颜色
    public int borderColor;//浅色边框
    public int dividerColor;//横线颜色
    public int accentColor;//强调颜色
    /**
     * One dialog is shared by all the show helpers. It is created lazily, and dismissProgress sets
     * it back to null so the next show builds a new one.
     */
    private LoadingDialog progressDialog=null;

    // 过场动画
    private boolean transitionSuppressed = false;
    /**
     * Null means the default typeface. Set by loadFontSettings.
     */
    public Typeface typeface;
    public int textSize;
    public int screenWidth;
    public int screenHeight;

    /**
     * Font type 1 selects HomeGroupActivity's static kaiti typeface, which is null until its
     * loader thread has run. Any other type gives null, the default font. textSize is read again
     * on every call.
     */
    public void loadFontSettings(){
        int fontType= PrefsHelper.getFontType(context);
        if(fontType != 1){
            typeface=null;
        }else {
            //楷体
            typeface = HomeGroupActivity.kaitiTypeface;
        }
        textSize=PrefsHelper.getFontSize(context);
    }
    /**
     * Formats a byte count with one digit after the point by cutting the text, not rounding.
     * Example: 1610612736 gives 1.5, so the result is 1.5GB. Values from 1 to 1023 and negative
     * values match neither branch and return null.
     */
    public String formatFileSize(int fileSize) {
        if (fileSize == 0) {
            return "0";
        }

        String formattedSize = null;

        if (fileSize >= 1024 * 1024 * 1024) {
            float sizeInGB = (float) fileSize / (1024 * 1024 * 1024);
            int decimalIndex = String.valueOf(sizeInGB).indexOf(".");
            // The "000" padding keeps substring in range when the float text has only one digit
            // after the point.
            formattedSize = (sizeInGB + "000").substring(0, decimalIndex + 2)
                    + "GB";
        } else if (fileSize >= 1024) {
            float sizeInMB = (float) fileSize / (1024 * 1024);
            // toPlainString avoids the exponent form that float text uses for small values.
            // Example: 1024 bytes gives 9.765625E-4, whose plain form 0.0009765625 is cut to 0.0,
            // so the result is 0.0MB.
            String plainMB = new java.math.BigDecimal(String.valueOf(sizeInMB)).toPlainString();
            int decimalIndex = plainMB.indexOf(".");
            formattedSize = (plainMB + "000").substring(0, decimalIndex + 2)
                    + "MB";
        }
        return formattedSize;
    }

    /**
     * The coin balance, from PrefsHelper.getCoinCount. Negative stored values are clamped to 0.
     */
    public int getBalance() {
        int coinCount = PrefsHelper.getCoinCount(this);

        return coinCount < 0 ? 0 : coinCount;
    }
    //根据资源id获取string
    public String getTextById(int resourceId){
        return getResources().getString(resourceId);
    }
    //打开界面
    public void openActivity(Bundle bundle, Class<?> clz,boolean isFinish) {
        // Starts clz from context and sets the enter animation. When isFinish is true, finish also
        // runs, and because transitionSuppressed is false it applies the exit animation pair as
        // well.
        Intent intent = new Intent();
        intent.setClass(context, clz);
        if (bundle!=null){
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        overridePendingTransition(R.anim.page_content_in, R.anim.page_top_enter_exit);
        if(isFinish) finish();
    }

    /** 启动页面（不设置切换动画）；finishCurrent 时关闭当前页且不播放退出动画。 */
    public void openActivitySilently(Bundle bundle, Class<?> clz, boolean finishCurrent) {
        Intent intent = new Intent();
        intent.setClass(context, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        if (finishCurrent) {
            transitionSuppressed = true; // 标记本次 finish 不播放退出动画
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is reset here, so only the one finish after openActivitySilently skips the
        // animation. Every other finish, including the title bar's back button, plays
        // page_content_ex and page_content_out.
        if (transitionSuppressed) {
            transitionSuppressed = false;
        } else {
            overridePendingTransition(R.anim.page_content_ex, R.anim.page_content_out);
        }
    }
    protected void showToast(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT)
                .show();

    }
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected. No active network gives
        // false.
        return info != null && info.isConnected();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
    protected void onPause() {
        super.onPause();
    }
    protected void onResume() {
        super.onResume();
    }
    public boolean isWifiConnected() {
        NetworkInfo wifiInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Checks only the Wi-Fi network's state, not which network is active.
        return wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before loadFontSettings, which reads preferences through it.
        this.context = this;
        // Screen size in pixels from the default display, kept for subclasses.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        loadFontSettings();
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests 10 and 12 both treat a null result array or a first grant as agreement. An
        // empty array or a first denial counts as refusal and calls refreshData with isMkdir true
        // and no load callback. Only agreement on 10 calls onLoadComplete.
        if(requestCode == 10) {
            if (grantResults == null || grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //agree
                refreshData(false, true);
            } else {
                //cancel
                refreshData(true, false);
            }
        }
        if(requestCode == 12) {
            if(grantResults == null || grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //agree
                refreshData(false, false);
            }else{
                //cancel
                refreshData(true, false);
            }
        }
    }

    /**
     * Hook for subclasses, called from refreshData when notifyLoadComplete is true. Empty here.
     */
    public void onLoadComplete() {}

    /**
     * Storage and unit paths are set on the calling thread before onLoadComplete, so a subclass
     * sees the new paths. The database copies run afterwards on their own thread and may still be
     * running when onLoadComplete returns.
     */
    public void refreshData(final boolean isMkdir,boolean notifyLoadComplete){
        AppUtils.initStorage(context,isMkdir);
        //调整单元存储路径
        updateUnitStorePaths();
        if (notifyLoadComplete)
            onLoadComplete();
        Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The three databases are copied in order, then the two statics on
                // HomeGroupActivity are reloaded. Any exception silently stops the rest, so a
                // failed copy leaves those statics unchanged.
                try {
                    DatabaseCopier.copyChinesePracticeDb(context);
                    DatabaseCopier.copyShengziListDb(context);
                    DatabaseCopier.copyDownloadedDb(context);

                    HomeGroupActivity.remoteConfigValue = AppUtils.readStoredCount();
                    HomeGroupActivity.deletedUsers = AppUtils.readSavedList();
                }catch (Exception e){}
            }
        });
        copyThread.start();
        // 未保存登录信息时，用已存的账号重新登录
        try {
            // Login is retried only when no user id is stored and exactly two stored fields, name and
            // password, are available. Success stores the user id and the coin count.
            if (PrefsHelper.getUserId(context) == null)
            {
                final String[] nameAndPassword=AppUtils.readStoredPair();
                if(nameAndPassword!=null && nameAndPassword.length==2){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient apiClient = ApiClient.getInstance(context);
                            TransferInfo transferInfo = apiClient.login(nameAndPassword[0], nameAndPassword[1]);
                            // Only code 1 counts as success. A null result or any other code
                            // leaves the stored user id null, so the next refreshData tries again.
                            if(transferInfo != null&&transferInfo.getCode() == 1){
                                PrefsHelper.setUserId(context,transferInfo.getUserId());
                                PrefsHelper.setCoinCount(context,transferInfo.getCoinCount());
                            }
                        }
                        }).start();

                }
            }
        }catch (Exception e){
        }
    }
    //判断是否是夜间模式
    public boolean isNightMode(){
        return PrefsHelper.isNightMode(this);
    }


    public void updateUnitStorePaths(){
        // Maps termAddValue to store paths. 0 sets both the ci and unit paths under rjbPath. 100
        // and 200 set only the unit path, to gushiPath or langPath. Any other value changes
        // neither. Example: termAddValue 100 keeps the previous storePathCi.
        if(UnitBookActivity.termAddValue==0){
            UnitBookActivity.storePathCi= AppConfig.rjbPath + "ci";
            UnitBookActivity.storePathUnit= AppConfig.rjbPath + "unit";

        }else if(UnitBookActivity.termAddValue==100){
            UnitBookActivity.storePathUnit = AppConfig.gushiPath;
        }else if(UnitBookActivity.termAddValue==200){
            UnitBookActivity.storePathUnit = AppConfig.langPath;
        }
    }

    /** 顶部栏样式：标题、返回键、右侧图标、状态栏，并叠加夜间/日间主题（含顶部横线） */
    public void setupTitleBar(String title) {
        AppUtils.applyStatusBarStyle(this);
        TextView titleText = findViewById(R.id.title_text_view);
        // Each view lookup may be absent from a given layout and is skipped when null.
        if(titleText != null) {
            titleText.setTypeface(typeface);
            titleText.setText(title);
        }
        ImageView backButton = findViewById(R.id.title_textview_btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Read again here so a theme change made elsewhere is picked up each time the bar is set
        // up.
        isNightTheme=isNightMode();
        if(isNightTheme && backButton != null){
            backButton.setBackgroundResource(R.drawable.ensignia_title_back_dark);
        }
        ImageView settingBtn=findViewById(R.id.title_right_setting);
        if(settingBtn!=null){
            // The right icon shows only in night mode. In day mode, GONE also frees its space.
            settingBtn.setVisibility(isNightTheme?View.VISIBLE:View.GONE);
        }
        // Runs last so the color fields match the isNightTheme value just read.
        applyThemeColors();
    }

    /** 顶部栏 + 下边界：叠加夜间/日间主题 */
    private void applyThemeColors() {
        // Headers and lines fall back through alternate ids so one method serves several layouts.
        // The first id found wins.
        headerView = findViewById(R.id.layout_viewpager_home_layout_header);
        if (headerView == null) {
            headerView = findViewById(R.id.layoutGrammarHeader);
        }
        View lineUpDown = findViewById(R.id.line_up_down);
        if (lineUpDown == null) {
            lineUpDown = findViewById(R.id.line_up_center);
        }
        if (lineUpDown == null) {
            lineUpDown = findViewById(R.id.layout_viewpager_home_line);
        }
        ImageView line = findViewById(R.id.image_view_line);
        isNightTheme=isNightMode();
        if (isNightTheme){
            textColor=getResources().getColor(R.color.text_primary_dark);//主要颜色
            subTextColor=getResources().getColor(R.color.color_C0C0C0);//次要颜色
            borderColor=getResources().getColor(R.color.subtitle_text_dark);//浅色边框
            dividerColor=getResources().getColor(R.color.color_707070);//横线颜色
            accentColor=getResources().getColor(R.color.color_gold);//强调颜色
            if(headerView!=null){
                headerView.setBackgroundColor(getResources().getColor(R.color.color_272727));
            }
            if(lineUpDown!=null) {
                lineUpDown.setBackgroundColor(getResources().getColor(R.color.color_2C2C2C));
            }
            if(line==null){
                // This early return skips only the line color. The color fields, header and
                // divider are already set at this point.
                return;
            }
            line.setBackgroundColor(getResources().getColor(R.color.text_primary_dark));
        }else{
            textColor=getResources().getColor(R.color.text_primary_light);//主要颜色
            subTextColor=getResources().getColor(R.color.color_9DA8B1);//次要颜色
            borderColor=getResources().getColor(R.color.line_divider);//浅色边框
            dividerColor=getResources().getColor(R.color.line_dark);//横线颜色
            accentColor=getResources().getColor(R.color.line_blue_border);//强调颜色
            if(headerView!=null){
                headerView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            if(lineUpDown!=null) {
                lineUpDown.setBackgroundColor(getResources().getColor(R.color.white));
            }
            if(line==null){
                return;
            }
            line.setBackgroundColor(getResources().getColor(R.color.text_primary_light));
        }

    }

    public void showLoadingProgress(){
        if(progressDialog==null){
            progressDialog=LoadingDialog.create(this);
        }
        // Always resets the fixed loading message, even on a dialog reused from an earlier call.
        progressDialog.setMessage("数据加载中，请稍候...");
        progressDialog.show();
    }

    public void showProgressMessage(String msg){
        if(progressDialog==null){
            progressDialog=LoadingDialog.create(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /** 进度弹窗（可选 cancelable） */
    public void showCancelableProgress(String msg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this);
        }
        // The cancelable setting stays on the shared dialog for later showLoadingProgress calls,
        // which do not reset it, until dismissProgress drops the dialog.
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /** 提示弹窗，确认后关闭 */
    public void showConfirmDialog(String title, String content) {
        PrivacyDialog dialog = new PrivacyDialog(context) {
            @Override
            public void onAccept(Dialog dialog) {
                // Accepting only cancels the dialog. No other action follows.
                dialog.cancel();
            }
        };
        dialog.showSimpleDialog(title, content);
    }

    public void dismissProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            // Nulling the field makes the next show helper create a fresh dialog, so the message
            // and cancelable settings do not carry over.
            progressDialog=null;
        }
    }
}
