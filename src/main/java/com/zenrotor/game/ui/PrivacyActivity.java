/*
 * Shows the privacy page, loaded from AppInfo.baseUrl plus a fixed path, in a WebView with
 * JavaScript enabled. Link navigations load inside the same WebView, and the back button steps
 * back through that history before finishing the activity.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenrotor.game.R;

import config.AppInfo;

public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        WebView webView = (WebView)findViewById(R.id.myWebView);

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(AppInfo.baseUrl + "static/sc/privacy.html");

        // Handling links in the client keeps them in this WebView; returning true marks each one
        // as already loaded by the view.loadUrl call.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ImageView backButton = (ImageView)findViewById(R.id.to_back);//返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press undoes one page of WebView history, and the activity closes only once
                // no earlier page remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                }else{
                    PrivacyActivity.this.finish();
                }

            }
        });
    }
}
