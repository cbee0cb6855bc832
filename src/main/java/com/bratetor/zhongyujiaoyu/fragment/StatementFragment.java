/*
 * Shows the statement page in a WebView under a titled toolbar. onCreateView finds the WebView,
 * then setupWebView loads the fixed address, turns on JavaScript and zoom and sets a client that
 * decides where each link opens. Links on the statement's host stay in the view, and others go to
 * an external app. onResume and onPause report the page to Umeng analytics.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratetor.zhongyujiaoyu.R;
import com.umeng.analytics.MobclickAgent;

public class StatementFragment extends BaseMyFragment {
    private static final String STATEMENT_URL = "http://www.statement.example/tgm/test/test19/";
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_statement, container, false);
        // The toolbar must be set up from the inflated view before it is returned, using the
        // R.id.toolbar id from that layout.
        setupToolbar(view, getString(R.string.statement), R.id.toolbar);
        initWebView(view);
        setupWebView();
        return view;
    }

    @Override
    public void setupToolbar(View view, String titleString, int id) {
        super.setupToolbar(view, titleString, id);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.loadUrl(STATEMENT_URL);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the statement's own site opens here; any other link goes to the browser.
                if (Uri.parse(STATEMENT_URL).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in both branches tells WebView the link has been handled, so it
                // does not also load the link itself.
                return true;
            }
        });
    }

    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.wv_state);
    }

    /**
     * Page start here and page end in onPause use the same name so the analytics SDK can pair
     * them.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("StatementFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StatementFragment");
    }
}
