/*
 * Shows a help page from the app's server in an in-app WebView and keeps every followed link
 * inside that WebView. The back icon steps back through the page history before closing the
 * screen.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenrotor.game.R;

import config.AppInfo;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        final WebView webView = findViewById(R.id.myWebView);
        String url = AppInfo.baseUrl + "static/help.html";
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each navigation in this WebView
                // instead of handing it elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        ImageView backImage =findViewById(R.id.to_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
}
