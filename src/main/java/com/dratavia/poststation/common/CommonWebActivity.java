/*
 * Full-screen web page with a title bar, a back button and a load progress bar, driven by the
 * "web_url" and "title" extras. onCreate reads the extras, inflates the layout, then configures
 * the WebView and starts loading. The back button and the system back key both step back through
 * the page history before closing the screen. Two inner clients keep navigation inside this
 * WebView and drive the progress bar.
 */
package com.dratavia.poststation.common;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavia.poststation.R;
import com.mybase.view.BaseActivity;

import app.util2.IgnoreSslWebViewClient;

/**
 * 公共H5页面
 */
public class CommonWebActivity extends BaseActivity {

    public WebView webView;
    public String url;
    public String title;
    public View backButton;
    public TextView titleView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                //解析URL
                url = bundle.getString("web_url", "");
                //解析标题
                title = bundle.getString("title", "");
            }
        }
        // Must come before initWebView, which looks up its views in this layout.
        setContentView(R.layout.common_activity_web_layout);
        initWebView();
        setBackListener();
    }

    public final void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void initWebView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.wv_content);
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript is enabled, and on Lollipop and later HTTP resources on HTTPS pages are
        // always blocked.
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebProgressClient());
        webView.setWebViewClient(new WebPageClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public class WebPageClient extends IgnoreSslWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView and true is returned, so navigation never
            // leaves the screen for an external browser.
            view.loadUrl(url);
            return true;// 返回true
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding with it.
            handler.cancel();
        }
    }

    public class WebProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible with the current percentage while loading and is hidden once
            // progress reaches 100.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
