package com.dordavo.wyfi.activities.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.base.WFActionBarBaseActivity;

/**
 * Shows the page in the "url" extra under the "title" extra. With "captive" set it is the login
 * page of a Wi-Fi portal, titled as such when no title is given.
 */
public class WFWebViewActivity extends WFActionBarBaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        if (title == null && getIntent().getBooleanExtra("captive", false)) {
            title = getString(R.string.activity_web_view_captive_title);
        }
        if (title != null) {
            setTitle(title);
        }
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initUI() {
        mWebView = (WebView) findViewById(R.id.web_view);
        // Portal login forms commonly need scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open here rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
