/*
 * Shows a fixed help web page in a WebView with JavaScript on, file access off and built-in zoom
 * controls. Its WebViewClient keeps links to the help page's own host inside the view and sends
 * every other link out through an ACTION_VIEW intent.
 */
package com.bratetor.zhongyujiaoyu.fragment;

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

public class HelpFragment extends BaseMyFragment{
    /**
     * Besides being the first page loaded, this URL's host decides which links stay inside the
     * WebView.
     */
    private static final String HELP_URL = "http://www.help.example/tgm/test/test20/";
    private WebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_help, container, false);
        setupToolbar(view, getString(R.string.help), R.id.toolbar);
        bindViews(view);
        setupWebView();
        return view;
    }
    private void bindViews(View view) {
        webView=(WebView)view.findViewById(R.id.wv_help);
    }
    private void setupWebView(){
        webView.loadUrl(HELP_URL);
        WebSettings setting=webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the help page's own site opens here; any other link goes to the browser.
                if (Uri.parse(HELP_URL).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    // A link with no host, such as mailto:, gives null on the right side, fails
                    // the comparison and goes out here; startActivity throws
                    // ActivityNotFoundException if no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in both branches tells the WebView the app has handled the URL,
                // so the WebView does not load it a second time.
                return true;
            };

        });
    }


    @Override
    public void setupToolbar(View view, String title, int toolbarId) {
        super.setupToolbar(view, title, toolbarId);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one in onPause so Umeng pairs the calls.
        MobclickAgent.onPageStart("HelpFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HelpFragment");
    }
}
