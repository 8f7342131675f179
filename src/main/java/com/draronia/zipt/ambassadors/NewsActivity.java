/*
 * StartActivity packs a title and a URL into the intent under two private keys. onCreate reads
 * them back, sets the title and loads the page in the WebView, which also keeps the history that
 * the back key uses.
 */
package com.draronia.zipt.ambassadors;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.utils.Tools;

/**
 * Shows the web page of an ambassador's news item, with the ambassador's name as the title.
 */
public class NewsActivity extends BaseActivity {

    private static final String NEWS_TITLE = "NewsTitle";
    private static final String NEWS_URL = "NewsUrl";

    private WebView webView;

    public static void StartActivity(String title, String url, BaseActivity activity) {
        Intent intent = new Intent(activity, NewsActivity.class);
        intent.putExtra(NEWS_TITLE, title);
        intent.putExtra(NEWS_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);
        // The header's back button finishes at once, skipping the web history that the system back
        // key walks.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(NEWS_TITLE));

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is on, so pages that depend on scripts run in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the article stay in this screen rather than opening the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(NEWS_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages opened inside the view before finishing. After following two
        // links from the article, it takes three presses to leave.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
