/*
 * Shows the FAQ screen with a support contact value read from preferences. A button opens a
 * PrivacyDialog through showCopyAndOpenWeChat, with its title and message taken from string
 * resources.
 */
package com.privetia.primary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.download.PrefsHelper;
import app.download.PrivacyDialog;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

public class ChangjianQuestionActivity extends BaseActivity {
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changjian_question);
        setupTitleBar("常见问题");
        // The value is read on each onCreate, so a value saved elsewhere appears the next time
        // this screen is created, shown after a fixed label.
        String supportWechat=  PrefsHelper.getSupportWechat(this.context);
        TextView tv = ((TextView) findViewById(R.id.tv_wechat));
        tv.setText("客服微信："+supportWechat);
        
        tv=(TextView) findViewById(R.id.btn_go);
        tv.setOnClickListener(new View.OnClickListener() {
			
            public void onClick(View v) {
            	// onAccept has an empty body, so accepting the dialog runs nothing added by this
            	// screen.
            	new PrivacyDialog(context){
            		@Override
            		public void onAccept(Dialog dialog) {
            		}
            	}.showCopyAndOpenWeChat(getResources().getString(R.string.dialog_customer_title), getResources().getString(R.string.dialog_customer_msg));
            }
        });
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
}
