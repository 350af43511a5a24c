package com.privetia.primary.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.download.AppConfig;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

import java.util.Calendar;

public class AboutUsActivity extends BaseActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setupTitleBar("关于我们");
		// typeface is inherited from BaseActivity. The same variable is reused for each of the
		// four lookups, so only the view found last keeps this reference.
		TextView infoText = findViewById(R.id.tv_ver16);
		infoText.setTypeface(typeface);
		
		infoText = findViewById(R.id.tv_ver17);
		infoText.setTypeface(typeface);
		
		infoText = findViewById(R.id.tv_ver18);
		infoText.setTypeface(typeface);
		
		infoText = findViewById(R.id.tv_ver19);
		infoText.setTypeface(typeface);
		TextView tvCopyright =	findViewById(R.id.tv_ver19);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String res="";
		// There are only three branches and the last is open-ended, so any later year reuses the
		// newest string. A year below the first branch matches nothing, and res keeps its initial
		// value, which is still written to the view.
		if(year==2022) {
			res = getResources().getString(R.string.copyright2022);
		}else if(year == 2023) {
			res = getResources().getString(R.string.copyright2023);
		}else if(year >= 2024) {
			res = getResources().getString(R.string.copyright2024);
		}
		tvCopyright.setText(res);
		
		// Html.fromHtml turns the u tag into an underline span, so the label looks like a link.
		TextView policyLink = findViewById(R.id.tv_yinsi);		
		policyLink.setText(Html.fromHtml("<u>隐私政策</u>"));
		
		policyLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
		    	// The title and the raw id travel under AppConfig keys. The two links below repeat
		    	// this block with only these two values changed, so a new document link follows
		    	// the same pattern.
		    	bundle.putString(AppConfig.keyUnitName, "隐私政策");
		    	bundle.putInt(AppConfig.keyExplainRawId,R.raw.yinsi_shengming );
		        Intent intent = new Intent();		
				intent.setClass(context, YinsishengmingActivity.class);
				intent.putExtras(bundle);
	            context.startActivity(intent);
			}
		});
		
		 policyLink = findViewById(R.id.tv_erto);		
			policyLink.setText(Html.fromHtml("<u>儿童隐私政策</u>"));
			
			policyLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
			    	bundle.putString(AppConfig.keyUnitName, "儿童隐私政策");
			    	bundle.putInt(AppConfig.keyExplainRawId, R.raw.yinsi_shengming_ertong);
			        Intent intent = new Intent();		
					intent.setClass(context, YinsishengmingActivity.class);
					intent.putExtras(bundle);
		            context.startActivity(intent);
				}
			});
			
			policyLink = findViewById(R.id.tv_xieyi);		
			policyLink.setText(Html.fromHtml("<u>用户协议</u>"));
			
			policyLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
			    	bundle.putString(AppConfig.keyUnitName, "用户协议");
			    	bundle.putInt(AppConfig.keyExplainRawId, R.raw.yonghu_xieyi);
			        Intent intent = new Intent();		
					intent.setClass(context, YinsishengmingActivity.class);
					intent.putExtras(bundle);
		            context.startActivity(intent);
				}
			});
		
		
		TextView btnGo = findViewById(R.id.btn_go);
		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the FAQ screen with no extras.
				openActivity(null,ChangjianQuestionActivity.class,false);
			}
		});
		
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
