/*
 * Browser screen that loads the URL passed in its launching intent into a WebView with JavaScript
 * enabled, keeps following links inside that view, and shows each page's title as the activity
 * title. Action bar items drive back, forward, stop, reload and close.
 */
package com.lorlato.android.ui.candystore;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlato.android.ui.R;

public class PCWebViewActivity extends ActionBarActivity {

    public static final String SOURCE_URL_KEY = "webViewActivitySourceURLKey";

    private String sourceURL;

    private WebView webView;

    // Keeps link navigation inside this WebView.
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true tells the WebView the app has
            // handled it.
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page title replaces the activity title as soon as the WebView reports it.
            PCWebViewActivity.this.setTitle(title);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_web_view);
        webView = (WebView) findViewById(R.id.pc_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pcweb_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; other ids fall through to the superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_back) {
            // With no history, back and forward do nothing rather than closing the screen.
            if (webView.canGoBack()) {
                webView.goBack();

            }
        }
        else if (id == R.id.action_forward) {
            if (webView.canGoForward()) {
                webView.goForward();

            }
        }
        else if (id == R.id.action_cancel) {
            webView.stopLoading();
        }
        else if (id == R.id.action_refresh) {
            webView.reload();
        }
        else if (id == R.id.action_close) {
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every start, coming back to the screen after it was stopped reloads
        // the intent's URL and leaves the page the user had navigated to.
        parseIntent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("LorlaToAndroidSDK", "[PCStoreFrontActivity.onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }

    private void parseIntent() {
        Intent intent = getIntent() ;
        if (intent != null) {
            sourceURL = intent.getStringExtra(SOURCE_URL_KEY) ;
            webView.loadUrl(sourceURL);
        }
        else {
            // Without an intent there is no URL to show, so the screen closes.
            finish();
        }
    }

}
