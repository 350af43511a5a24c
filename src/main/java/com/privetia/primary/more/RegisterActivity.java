/*
 * Collects a username on a numeric keyboard and a password, checks them locally, then registers
 * the account on a worker thread and reports back through a main-thread Handler. The register
 * button and the keyboard's Go action both call register. Register either shows an error dialog at
 * once or starts the network call. The worker then posts message 0, 1 or 2, and the handler turns
 * that into finishing with RESULT_OK or into an error dialog. The from_download flag read at start
 * is only carried forward when the user switches to the login screen.
 */
package com.privetia.primary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.download.AppUtils;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import app.model.ApiResult;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared client obtained in onCreate; register's worker thread uses it for the blocking
     * network call.
     */
    private ApiClient        accountService;

    private EditText         usernameField;
    private EditText         passwordField;
    private TextView         loginLink;
    private TextView         registerButton;
    private ImageView        passwordToggle;
    /**
     * False while the password is masked; the toggle branch in onClick tests it before switching
     * and then flips it, so it tracks the field's current transformation.
     */
    private boolean passwordVisible;

    /**
     * Taken from the launching intent's from_download extra and passed on to LoginActivity only
     * when true; with no extras it stays false.
     */
    private boolean              fromDownload = false;

    @Override protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        usernameField = findViewById(R.id.register_username);
        passwordField = findViewById(R.id.register_password);
        registerButton = findViewById(R.id.register_button);
        passwordToggle = findViewById(R.id.password_toggle);
        accountService = ApiClient.getInstance(this);
        loginLink = findViewById(R.id.register_login_link);
        loginLink.setOnClickListener(this);
        // Sets the input type without replacing the key listener, so a number keyboard is offered
        // but the characters typed are not filtered by it; register's checks do not test for
        // digits.
        usernameField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        Bundle extras = getIntent()
            .getExtras();
        if (extras != null)
        {
            fromDownload = extras.getBoolean("from_download");
        }

        String textString = getTextById(R.string.button_register);
        setupTitleBar(textString);

        // 处理注册
        registerButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        // 处理密码键盘完成行为
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            // Go on the keyboard submits the same way as the register button. Returning false
            // leaves the action unconsumed, so the editor's default handling still runs after
            // register starts.
            @Override public boolean onEditorAction( TextView v,
                                                     int actionId,
                                                     KeyEvent event)
            {
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_GO:
                        register(usernameField.getText()
                                     .toString(),
                                 passwordField.getText()
                                     .toString());
                        break;
                }
                return false;
            }
        });
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from
     * register's worker are handled on the UI thread. 0 means success, 1 carries the server's
     * message in obj, and any other code (the worker sends 2 when no result came back) shows the
     * timeout text. The progress dialog is dismissed first in every case.
     */
    Handler handler = new Handler()
    {
        @Override public void handleMessage( Message msg)
        {
            dismissProgress();
            if (msg.what == 0)
            {
                showToast("注册成功");
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 1)
            {
                // With what 1 but a null message, nothing is shown beyond dismissing the progress
                // dialog, and the form stays open.
                if (msg.obj != null)
                {
                    showErrorDialog(msg.obj.toString() + "！");
                }
            } else
            {
                showErrorDialog("连接超时！");
            }
        }
    };

    /**
     * Checks run in this order and stop at the first failure with a dialog: empty username,
     * username shorter than 6, username found in HomeGroupActivity.deletedUsers, empty password,
     * password shorter than 6. For example "12345" fails the length check before the deleted list
     * is consulted. Only after all checks pass is the password hashed and the worker started.
     */
    private void register( final String username, final String password)
    {
        if (TextUtils.isEmpty(username))
        {
            showErrorDialog("用户名未填写！");
            return;
        }
        if (username.length() < 6)
        {
            showErrorDialog("用户名至少6位！");
            return;
        }
        if (AppUtils.containsString(HomeGroupActivity.deletedUsers, username))
        {
            showErrorDialog("该用户名已被注销。请使用其他用户名进行注册。");
            return;
        }
        if (TextUtils.isEmpty(password))
        {
            showErrorDialog("密码未填写！");
            return;
        }
        if (password.length() < 6)
        {
            showErrorDialog("密码至少6位！");
            return;
        }

        // 加密密码
        final String md5pwd = AppUtils.md5Hex(password);

        // Stays up until the handler receives whichever message the worker sends, then is
        // dismissed there.
        showProgressMessage("注册中，请稍候...");
        // 后台线程进行注册
        new Thread(new Runnable()
        {
            public void run()
            {
                // Blocking call on the worker thread; a null result is treated as a connection
                // failure and mapped to message 2, and a code of 1 is the only success.
                ApiResult result = accountService.register(username,
                                                             md5pwd);
                Message msg;
                if (result == null)
                {
                    msg = handler.obtainMessage(2);
                } else if (result.getCode() == 1)
                {
                    // save the login info (用户名，密码) to local storage
                    PrefsHelper.setUserId(context,
                                             username);
                    // The same hex digest that was sent to the server is what gets stored locally,
                    // together with the username.
                    PrefsHelper.savePassword(context,
                                             md5pwd);
                    AppUtils.writeTwoLines(username,
                                           md5pwd);
                    handler.sendEmptyMessage(0);
                    // Success posts its own empty message and returns, skipping the shared
                    // sendToTarget below, which only the two failure branches set up.
                    return;
                } else
                {
                    msg = handler.obtainMessage(1,
                                                result.getMessage());
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Shows a one-button dialog whose text is the failure heading followed by content; accepting
     * just cancels it, so the user stays on the form to correct the input.
     */
    private void showErrorDialog( String content)
    {
        new PrivacyDialog(context)
        {
            @Override public void onAccept( Dialog dialog)
            {
                dialog.cancel();
            }
        }.showCenteredDialog("【注册失败】： " + content,
                             "我知道了");
    }

    /**
     * Dispatches by id the three views that onCreate registered with this listener.
     */
    @Override public void onClick( View v)
    {
        switch (v.getId())
        {
            case R.id.register_button:
                register(usernameField.getText()
                             .toString(),
                         passwordField.getText()
                             .toString());
                break;
            case R.id.register_login_link:
                // Null unless the screen was opened from the download flow, so LoginActivity
                // receives the flag only when it is true.
                Bundle bundle = null;
                if (fromDownload)
                {
                    bundle = new Bundle();
                    bundle.putBoolean("from_download",
                                      fromDownload);
                }
                openActivity(bundle,
                             LoginActivity.class,
                             true);
                break;
            case R.id.password_toggle:
                if (!passwordVisible)
                {
                    // Switching from masked to plain text; the icon is changed to match before the
                    // flag flips below.
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.visible);
                } else
                {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordToggle.setImageResource(R.drawable.invisible);
                }
                passwordVisible = !passwordVisible;

                passwordField.postInvalidate();
                // Once we've switched the text, make sure the cursor is still at
                // the end.
                if (passwordField.getText()
                    .toString()
                    .length() > 0)
                {
                    Editable editable = passwordField.getText();
                    if (editable instanceof Spannable)
                    {
                        Spannable spannable = (Spannable) editable;
                        Selection.setSelection(spannable,
                                               editable.length());
                    }
                }
        }
    }
}
