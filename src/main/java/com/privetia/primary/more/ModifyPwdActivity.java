/*
 * Changes the account password: both entries are hashed with MD5 and sent through
 * ApiClient.changePassword on a worker thread, and handler receives the result on the UI thread.
 * Code 0 finishes with RESULT_OK, code 1 shows the server message and any other code shows a
 * timeout toast. The visibility toggle acts only on the new-password field.
 */
package com.privetia.primary.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.download.AppUtils;
import app.model.ApiResult;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

public class ModifyPwdActivity extends BaseActivity
{
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private boolean passwordVisible;
	private ImageView passwordToggle;
	private TextView submitButton;
	
	private ApiClient accountRepository;
	
	/**
	 * Uses the same result codes as the login screen: 0 for success, 1 for a server message in
	 * obj, 2 for a null result. dismissProgress runs first for every code, so the progress never
	 * outlives the request.
	 */
	Handler handler = new Handler(){  
        public void handleMessage(Message msg) 
        { 
        	dismissProgress(); 
            switch(msg.what) 
            { 
            case 0: 
            	showToast("修改成功");  
            	setResult(RESULT_OK);
            	finish();
                break; 
            case 1: 
            	if(msg.obj!=null) {
            		showToast(msg.obj.toString());
            	}
                break;  
            default:
            	showToast("连接超时");
            	break;
            } 
        } 
    };  
	
	/**
	 * Rejects an empty old password before checking the new one, and sends nothing until both are
	 * present. No check on length, or on whether the two values are equal, is made here.
	 */
	private void changePassword(String oldPwd, String newPwd){
		if(TextUtils.isEmpty(oldPwd)){
			showToast("请输入旧密码");   
        	return;
		}
		if(TextUtils.isEmpty(newPwd)){
			showToast("请输入新密码");   
        	return;
		}
		// Both values are hashed before leaving the UI thread. The final copies let the worker's
		// Runnable capture them.
		final String oldPassword  = AppUtils.md5Hex(oldPwd); 
		final String newPassword  = AppUtils.md5Hex(newPwd); 
		showProgressMessage("修改中，请稍候...");
		new Thread(new Runnable(){
            public void run() {
				ApiResult authResult = accountRepository.changePassword(oldPassword, newPassword);
				 Message msg;
				 // A null result becomes code 2, which falls into the handler's default branch.
				 if(authResult==null) {
					msg = handler.obtainMessage(2);
					msg.sendToTarget();
				 } else if(authResult.getCode()==1){				 	
					 handler.sendEmptyMessage(0);
				 }else {
					 msg = handler.obtainMessage(1,authResult.getMessage());
		             msg.sendToTarget();
				 }
			}                
        }).start();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		
		oldPwdInput = (EditText)findViewById(R.id.et_old_pwd);
		newPwdInput = (EditText)findViewById(R.id.et_new_pwd);
		submitButton = (TextView)findViewById(R.id.tv_submit);
		passwordToggle = (ImageView) findViewById(R.id.iv_toggle_pwd_2);
		accountRepository=ApiClient.getInstance(this);
		setupTitleBar("密码修改");
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePassword(oldPwdInput.getText().toString(), newPwdInput.getText().toString());
			}
    	});  
		
		passwordToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the new-password field changes; this toggle does not touch the old-password
				// field.
				if (!passwordVisible) {
					newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordToggle.setImageResource(R.drawable.icon_pwd_toggle);
				} else {
					newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordToggle.setImageResource(R.drawable.icon_pwd_toggle_off);
				}
				// Flipped after the branch, so the branch reads the state from before the tap.
				passwordVisible = !passwordVisible;
				newPwdInput.postInvalidate(); 
				CharSequence charSequence = newPwdInput.getText();
				// Puts the cursor back at the end of the text after the change.
				if (charSequence.length() > 0) {
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, charSequence.length());
					}
				}
			}
    	}); 
		
	}
	
	@Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    }
}
