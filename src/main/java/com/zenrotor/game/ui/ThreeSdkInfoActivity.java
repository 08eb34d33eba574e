/*
 * Shows a server-hosted HTML page in a WebView with JavaScript enabled, and keeps link navigation
 * inside that view. The back image steps back through the WebView history and closes the activity
 * only when there is no earlier page left.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenrotor.game.R;

import config.AppInfo;

public class ThreeSdkInfoActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_sdk_info);
        final WebView webView = (WebView)findViewById(R.id.myWebView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(AppInfo.baseUrl +"static/sc/threeSDK.html");
        // Loading each clicked URL into the same view and returning true keeps navigation in the
        // WebView, so those pages build the history that canGoBack checks below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ImageView toBack = (ImageView) findViewById(R.id.to_back);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a history, one tap goes back one page. From the first loaded page, the tap
                // finishes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
}
