/*
 * Shows a detail page for another app, passed in through the intent extras: icon, name, tagline,
 * description, up to four screenshots and an install button. onCreate copies the extras into views
 * and fields. onResume then sets the button label from whether packageName is installed. A click,
 * when the package is absent, starts an ApkDownloader that saves storeFileName under the external
 * mount directory.
 */
package com.privetia.primary.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.download.ApkDownloader;
import app.download.AppUtils;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

public class KetangbangDetailActivity extends BaseActivity 
{	
	ImageView iconView;
	TextView titleView;
	TextView  singleWordView;
	TextView  introduceView;
	TextView  installButton;
	ImageView screenshotView1;
	ImageView screenshotView2;
	ImageView screenshotView3;
	ImageView screenshotView4;
	String titleName;
	private ApiClient dataHelper;
	private String size;
	private String storeFileName;
	private String url;
	private String packageName;
	
	/**
	 * Builds the target path by joining the external mount directory and storeFileName with a
	 * slash; for example, storeFileName "app.apk" gives "<dir>/app.apk". titleName is passed as
	 * the download's display name. url and storeFileName must already be set by onCreate.
	 */
	private void startDownload()
	{
		ApkDownloader apkDownloader = new ApkDownloader(context);
		String localFileName = AppUtils.getExternalMountDir(context)+"/"+storeFileName;
    	apkDownloader.setDownloadInfo(url, localFileName, titleName);
    	apkDownloader.startDownload();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ketangbang_detail);
		setupTitleBar("学习更多");
		dataHelper = ApiClient.getInstance(this);
		iconView = (ImageView)findViewById(R.id.img);
        titleView = (TextView)findViewById(R.id.tv_name);
        singleWordView = (TextView)findViewById(R.id.tv_yule);
        introduceView = (TextView)findViewById(R.id.tv_summary);
        installButton = (TextView)findViewById(R.id.tv_action);
        screenshotView1 = (ImageView)findViewById(R.id.img1);
        screenshotView2 = (ImageView)findViewById(R.id.img2);
        screenshotView3 = (ImageView)findViewById(R.id.img3);
        screenshotView4 = (ImageView)findViewById(R.id.img4);
        
        // The extras are read without a null check, so this screen expects to be started with
        // these keys. Missing string keys yield null, and a missing iconId yields 0.
        Bundle bundle =getIntent().getExtras();
        titleName = bundle.getString("titleName");
        String singleWord = bundle.getString("singleWord");
        int iconId = bundle.getInt("iconId");
        int [] imageResIds = bundle.getIntArray("imageResId");
        String introduce = bundle.getString("introduce");
        String size = bundle.getString("size");
        String apkName = bundle.getString("storeFileName");
        url = bundle.getString("url");
        packageName = bundle.getString("packageName");
        
        iconView.setImageResource(iconId);
        titleView.setText(titleName);
        singleWordView.setText(singleWord);
        introduceView.setText(introduce);
        // Screenshots are set only when exactly four ids arrive. Any other count, or a null array,
        // leaves all four image views as the layout made them.
        if(imageResIds!=null &&  imageResIds.length==4) {
        	screenshotView1.setImageResource(imageResIds[0]);
        	screenshotView2.setImageResource(imageResIds[1]);
        	screenshotView3.setImageResource(imageResIds[2]);
        	screenshotView4.setImageResource(imageResIds[3]);
        }
        
        // The local size shadows the field, hence the explicit this. onResume reads the field to
        // build the button label.
        this.size = size;
        this.storeFileName = apkName;
        
        installButton.setOnClickListener(new View.OnClickListener() {			
            public void onClick(View v) {
				// Checks again at click time, so an installed package never starts a download. The
				// label change is the only progress shown, and the next onResume replaces it.
				if(!AppUtils.isAppInstalled(context, packageName)){
					installButton.setText("正在下载...");
					startDownload();
				}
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
    	// Runs after onCreate and on every return to this screen, so the label switches to the
    	// installed text once the package is present, for example after the downloaded file has
    	// been installed.
    	if(AppUtils.isAppInstalled(context, packageName)){   	
    		installButton.setText("已安装");
    	}else {
    		installButton.setText("下载安装（"+size+")");
    	}
    	
    }
}
