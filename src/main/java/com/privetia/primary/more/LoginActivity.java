/*
 * Handles sign-in: it validates the account and password, hashes the password with MD5 and calls
 * ApiClient.login on a background thread. The worker reports back through handler with code 0 for
 * success, 1 for a server message or 2 for no result. handleMessage then hides the progress and
 * either finishes with RESULT_OK or shows the error dialog. onClick routes the login,
 * password-visibility, help and register controls, and onCreate also starts checkRemoteConfig in
 * the background.
 */
package com.privetia.primary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import app.api.HttpUtil;
import app.download.AppUtils;
import app.download.PrefsHelper;
import app.download.PrivacyDialog;
import app.model.TransferInfo;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText accountInput;
	private EditText passwordInput;
	private boolean passwordVisible;
	private ImageView passwordToggle;
	private TextView loginButton;
	private TextView helpView;
	private TextView registerView;
	
	private ApiClient accountRepository;
	
	/**
	 * Set in onCreate from the from_download extra, and forwarded to RegisterActivity only when
	 * true.
	 */
	boolean fromDownload=false;
	   
	/**
	 * Created during construction on the main thread, so messages posted by the worker threads are
	 * handled on the UI thread, where dialogs and finish can be used.
	 */
	Handler handler = new Handler(){ 
        
        public void handleMessage(Message msg) 
        { 
        	dismissProgress(); 
            switch(msg.what) 
            { 
            case 0: 
            	showToast("登录成功"); 
            	setResult(RESULT_OK);
            	finish();
                break; 
            case 1: 
            	// A failure that carries no message shows no dialog, although the progress has
            	// already been dismissed above.
            	if(msg.obj!=null) {
            		showError(msg.obj.toString()+"！");
            	}
                break;  
            default:
            	showError("连接超时！");
            	break;
            } 
        } 
    };   	
	/**
	 * The body is empty, so toasts requested in this activity, including the success one, display
	 * nothing. Failures reach the user through showError instead.
	 */
	@Override
	protected void showToast(String msg){
		return;
	}
    /**
     * Shows a centered PrivacyDialog with a failure label in front of msg; accepting it cancels
     * the dialog.
     */
    private void showError(String msg){
		
		new PrivacyDialog(context){
			@Override
            public void onAccept(Dialog dialog) {		        
		        dialog.cancel();	          
            }
		}.showCenteredDialog("【登录失败】： "+msg, "我知道了");
	}
	// Fetches a remote value and, if it contains "test", stores the part after the first '_'
	private void checkRemoteConfig(){
		try{
			new Thread(new Runnable(){
				public void run(){
					String content = HttpUtil.fetchText("http://appconfig.example/yinsi/value_app.txt");
					if (content != null && content.contains("test")) {
						int idx=content.indexOf("_");
						// Without an underscore nothing is saved, even when the marker is present.
						// With one, for example "test_abc", the value saved is "abc".
						if(idx!=-1){
							content=content.substring(idx+1);	
							PrefsHelper.saveRemoteConfigValue(context,content);
						}
					}
				}
			}).start();
		}catch(Exception ex){}
	}

	
	/**
	 * The checks run in order and stop at the first failure: empty account, account listed in
	 * HomeGroupActivity.deletedUsers, then empty password. Only after all three pass is the
	 * progress shown and the request sent.
	 */
	private void login(final String account, String password){
		if(TextUtils.isEmpty(account)){
			showError("用户名未填写!");  
        	return;
		}
		if(AppUtils.containsString(HomeGroupActivity.deletedUsers, account)){
			showError("该用户已被注销。");  
        	return;
		}
		if(TextUtils.isEmpty(password)){
			showError("密码未填写!");   
        	return;
		}
		// Only the MD5 hex of the password leaves this method; the same hash is sent to the server
		// and, on success, stored.
		final String pwd  = AppUtils.md5Hex(password); 
		showProgressMessage("登录中，请稍候...");
		new Thread(new Runnable(){
            public void run() {
				TransferInfo authResult = accountRepository.login(account, pwd);
				 Message msg;
				 // A null result becomes code 2, which handleMessage reaches through its default
				 // branch and reports as a connection timeout.
				 if(authResult==null) {
					msg = handler.obtainMessage(2);
					msg.sendToTarget();
				 } else if(authResult.getCode()==1){
					 // All values are stored before code 0 is sent, so a caller receiving
					 // RESULT_OK can read the saved user id, hash and coin count.
					 PrefsHelper.setUserId(LoginActivity.this, authResult.getUserId());	
					 PrefsHelper.savePassword(LoginActivity.this, pwd);	
					 PrefsHelper.setCoinCount(LoginActivity.this,authResult.getCoinCount());
					 AppUtils.writeTwoLines(authResult.getUserId(), pwd);
					 handler.sendEmptyMessage(0);
				 }else {
					 msg = handler.obtainMessage(1,authResult.getMessage());
		             msg.sendToTarget();
				 }
			}                
        }).start();
		
	}

	public void finish() {
		super.finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login(accountInput.getText().toString(), passwordInput.getText().toString());
			break;
		// Switches between plain and masked text and swaps the icon to match. passwordVisible is
		// flipped afterwards, so the branch reads the state before this tap.
		case R.id.iv_toggle_pwd:
			if (!passwordVisible) {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordToggle.setImageResource(R.drawable.icon_pwd_toggle);
			} else {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordToggle.setImageResource(R.drawable.icon_pwd_toggle_off);
			}
			passwordVisible = !passwordVisible;
			passwordInput.postInvalidate(); 
			CharSequence charSequence = passwordInput.getText();
			// Moves the cursor after the last character, so typing continues at the end of the
			// text.
			if (charSequence.length() > 0) {
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
			break;
			
			case R.id.tv_help:
				new PrivacyDialog(context){
					@Override
            		public void onAccept(Dialog dialog) {
            		}
            	}.showCopyAndOpenWeChat(getResources().getString(R.string.dialog_registercode_title), getResources().getString(R.string.dialog_registercode_msg));
			break;
			case R.id.tv_register:
				Bundle bundle = null;
				if(fromDownload){
					bundle = new Bundle();
					bundle.putBoolean("from_download", fromDownload);
				}				
				openActivitySilently(bundle,RegisterActivity.class, true);	
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		accountInput = (EditText) findViewById(R.id.et_login_account);
		passwordInput = (EditText) findViewById(R.id.et_login_pwd);
		loginButton = (TextView) findViewById(R.id.btn_login);
		registerView= (TextView) findViewById(R.id.tv_register);
		registerView.setOnClickListener(this);
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null)
			fromDownload = bundle.getBoolean("from_download");
        String pageName= getTextById(R.string.other_login);
		setupTitleBar(pageName);
		passwordToggle = (ImageView) findViewById(R.id.iv_toggle_pwd);
		accountRepository=ApiClient.getInstance(this);
		loginButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
		helpView= (TextView) findViewById(R.id.tv_help);
		helpView.setOnClickListener(this);
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					login(accountInput.getText().toString(), passwordInput.getText().toString());
				}
				// Returning false leaves the editor action to the default handling after the login
				// has been started.
				return false;
			}
		};
		passwordInput.setOnEditorActionListener(editorActionListener);
		checkRemoteConfig();
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }

}
