package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;

/**
 * Shows one web page (weather, news, stock, url replies); links open inside it and back goes back
 * through its history before it closes.
 */
public class WebActivity extends BaseActivity {

    private MyTitleBar vTitleBar;
    private WebView vWebView;

    private String mUrl;
    private boolean mEnableJavaScript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        mUrl = getIntent().getStringExtra("url");
        mEnableJavaScript = getIntent().getBooleanExtra("enable_javascript", false);
    }

    @Override
    protected void initViews() {
        vTitleBar = findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vWebView = findViewById(R.id.web_view);
        vWebView.getSettings().setJavaScriptEnabled(mEnableJavaScript);
        vWebView.setWebViewClient(new WebViewClient());
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                vTitleBar.setTitle(title);
            }
        });
        vWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (vWebView.canGoBack()) {
            vWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        vWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public static void launch(Context context, String url, boolean enableJavaScript) {
        Intent _intent = new Intent(context, WebActivity.class)
                .putExtra("url", url)
                .putExtra("enable_javascript", enableJavaScript);
        context.startActivity(_intent);
    }
}
