/*
 * Shows one of three remote policy pages in a WebView, chosen by the title passed in the intent
 * extras, and falls back to a bundled raw HTML page when loading fails. onCreate reads the title
 * and the fallback resource id, configures the WebView and starts the load. The WebViewClient
 * shows a progress indicator while a page loads. On a main-frame network or HTTP error it hides
 * the indicator and replaces the content with what readRawText returns.
 */
package com.privetia.primary.more;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.download.AppConfig;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 展示网页内容
 */
public class YinsishengmingActivity extends BaseActivity
{
    private WebView webView;
    /**
     * Extra stored under AppConfig.keyUnitName; used both as the title bar text and to pick which
     * page to load.
     */
    private String policyType;
    /**
     * Raw resource id from AppConfig.keyExplainRawId, read by readRawText whenever the main page
     * fails.
     */
    private int errorPageRes;

	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinsi_shengming);

		webView = (WebView) findViewById(R.id.webview);
		Bundle argument = getIntent().getExtras();
		policyType = argument.getString(AppConfig.keyUnitName);
		setupTitleBar(policyType);
		errorPageRes = argument.getInt(AppConfig.keyExplainRawId);
		// Clears the memory and disk cache so the page is fetched again instead of being shown
		// from an earlier visit.
		webView.clearCache(true);
		// 定制WebView
        WebSettings webSettings = webView.getSettings();
        //支持file://
        webSettings.setAllowFileAccess(true);
        
        //支持https和http混合请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Guarded because the mixed content setting exists only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        
        //支持加载js
        webSettings.setJavaScriptEnabled(true);
        //支持JS自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Enables the DOM storage API for scripts on the loaded pages.
        webSettings.setDomStorageEnabled(true);
        //支持多窗口
        webSettings.setSupportMultipleWindows(true);

       //notify the webView
        webView.setWebViewClient(webViewClient);

        // Exact string match on the title: two titles select their own pages, and every other
        // title falls through to the third page.
        if(policyType.equals("隐私政策"))
        {
        	webView.loadUrl("http://policy.example/privacy.html");
        }
        else if(policyType.equals("儿童隐私政策"))
        {
        	webView.loadUrl("http://policy.example/privacy_children.html");
        }
        else
        {
        	webView.loadUrl("http://policy.example/user_agreement.html");
        }
	}

	/**
	 * Progress follows page events: onPageStarted shows it and onPageFinished hides it. Loading
	 * the fallback HTML is itself a page load, so these callbacks fire again for it.
	 */
	WebViewClient webViewClient = new WebViewClient()
    {
        /*************************************************************************************
         * LISTENER: WebViewClient events
         *************************************************************************************/
        /**
         * Called when a page starts loading to show page load progress
         */
        @Override public void onPageStarted( WebView view,
                                             String url,
                                             Bitmap favicon)
        {
            showLoadingProgress();
        }

        /**
         * Called when a page finishes loading to show page load progress
         */
        @Override public void onPageFinished( WebView view,
                                              String url)
        {
            dismissProgress();
        }

        /**
         * Show the local error page when there is an error getting the page
         */
        @Override
        public void onReceivedError( WebView view,
                                     int errorCode,
                                     String description,
                                     String failingUrl)
        {
        	// Older error callback with an error code and failing URL. The indicator is dismissed
        	// before the fallback HTML replaces the failed page, and the null base URL makes that
        	// HTML resolve relative links against about:blank.
        	dismissProgress();
        	view.loadDataWithBaseURL(null, readRawText(errorPageRes), "text/html", "utf-8", null);
        }

        /**
         * Show the local error page when there is an error getting the page
         */
        @Override public void onReceivedError( WebView view,
                                               WebResourceRequest request,
                                               WebResourceError error)
        {
            // Newer error callback from API 23 on, reported for each failed request rather than
            // just the page; the base class handling still runs before the frame check.
            super.onReceivedError(view,
                                  request,
                                  error);
            // only the page itself failing shows the error page, not an image or other part of it
            if (!request.isForMainFrame())
                return;
            dismissProgress();
            view.loadDataWithBaseURL(null, readRawText(errorPageRes), "text/html", "utf-8", null);
        }

        @Override public void onReceivedHttpError( WebView view,
                                                   WebResourceRequest request,
                                                   WebResourceResponse errorResponse)
        {
            super.onReceivedHttpError(view,
                                      request,
                                      errorResponse);
            // HTTP error statuses are handled like network errors, again only for the main frame,
            // so a failing image leaves the page in place.
            if (!request.isForMainFrame())
                return;
            dismissProgress();
            view.loadDataWithBaseURL(null, readRawText(errorPageRes), "text/html", "utf-8", null);
        }

    };

	/**
	 * Reads the whole raw resource as UTF-8, line by line, trimming each line and ending every
	 * line with a newline; for example the line "  <p>x</p>  " comes out as "<p>x</p>" plus a
	 * newline. Leading indentation is lost. IO errors are printed and whatever was read so far is
	 * returned.
	 */
	public String readRawText(int resourceId)
    {
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = null;
        try
        {
            InputStream inStream = getResources().openRawResource(resourceId);
            isr = new InputStreamReader(inStream, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(isr);
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line.trim());
                sb.append("\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            reader.close();
            isr.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
