/*
 * Opens a public record-filing site in an in-app WebView with JavaScript enabled and keeps
 * followed links inside that WebView. The back icon walks back through the page history before
 * finishing.
 */
package com.zenrotor.game.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenrotor.game.R;

public class IcpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icp);
        final WebView webView = findViewById(R.id.myWebView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String url = "https://beian.miit.gov.cn";
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in place and true is returned, so navigation stays in this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        ImageView backImage =findViewById(R.id.to_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon first unwinds the WebView history; it finishes the activity only
                // when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
}
