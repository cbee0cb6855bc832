/*
 * Shows a remote web page inside a pull-to-refresh container and covers the first load with a
 * loading overlay. The back key walks the web view's own history before reaching the activity.
 * Console messages from the page launch native activities, picked by the message's source line.
 * Scroll callbacks allow pull-to-refresh only while the page sits at its top. A refresh reloads
 * the same URL and posts message 2 to uiHandler to stop the spinner; the web cache is cleared when
 * the fragment is destroyed.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.activity.NavigationActivity;
import com.bratetor.zhongyujiaoyu.activity.QuestionActivity;
import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;
import com.bratetor.zhongyujiaoyu.widget.DefWebView;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.bratetor.zhongyujiaoyu.widget.VerticalSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

public class InformationFragment extends Fragment{
	
	private RelativeLayout rootLayout;
	private LoadingView loadingView;
	private DefWebView webView;
	private VerticalSwipeRefreshLayout swipeLayout;
	private String url;
	private Handler handler = new Handler();
	/**
	 * Counts onPageStarted calls. The value 1 marks the very first load, the only one that shows
	 * the overlay.
	 */
	private int pageCount = 1;
	/**
	 * Built on the thread that creates the fragment, so handleMessage runs there and may touch
	 * swipeLayout. Only what == 2 is acted on.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					swipeLayout.setRefreshing(false);
					break;
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_webview, container, false);
		
		url = "http://portal.example/list.php?fid=41";
		rootLayout = (RelativeLayout)view.findViewById(R.id.rr_main);
		// The overlay is attached to the root layout with an empty message, and
		// setCancelable(false) keeps the user from dismissing it.
		loadingView = new LoadingView(rootLayout, getActivity(), "", false);
		loadingView.setCancelable(false);
		
		webView = (DefWebView)view.findViewById(R.id.webview);
	    webView.setWebViewClient(new PageLoadClient());
	    
		ToolbarHelper.setupWebView(webView);
		webView.setOnKeyListener(new View.OnKeyListener() {  
			
	            @Override  
	            public boolean onKey(View v, int keyCode, KeyEvent event) { 
	                // Returning true consumes the back press while the web view has history. With
	                // no history left it returns false, so the activity gets the key.
	                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { 
	                    webView.goBack(); 
	                    return true;  
	                }  
	                return false;  
	            }  
	        }); 
		// The page signals navigation requests through console messages on specific lines
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.e("consoleMessage1", String.valueOf(consoleMessage.lineNumber()));
				if(consoleMessage.lineNumber() == 67){
					Intent search = new Intent(getActivity(), SearchDocMyActivity.class);
					getActivity().startActivity(search);
				}
				else if(consoleMessage.lineNumber() == 78){
					Intent navi = new Intent(getActivity(), NavigationActivity.class);
					getActivity().startActivity(navi);
				}
				else if(consoleMessage.lineNumber() == 73){
					Intent question = new Intent(getActivity(), QuestionActivity.class);
					getActivity().startActivity(question);
				}
				else{
					return super.onConsoleMessage(consoleMessage);
				}
				return false;
			}
		});

		webView.loadUrl(url);
		
		swipeLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
	    swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light,
	    		android.R.color.holo_red_light, android.R.color.holo_orange_light,
	    		android.R.color.holo_green_light);
	    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
	          @Override  
	          public void onRefresh() {  
	        	  webView.loadUrl(url);
	        	  // The message is sent right after loadUrl starts, so the spinner stops at once
	        	  // rather than when the page finishes. The overlay stays hidden because pageCount
	        	  // is already past 1.
	        	  uiHandler.sendEmptyMessage(2);
	          }  
	        });
	    webView.setOnCustumScrollChangeListener(new DefWebView.ScrollChangeListener() {
			  @Override
			  public void onScrollChanged(int l, int t, int oldl, int oldt) {
			    // Compares the scaled content height with the bottom edge of the viewport.
			    // Example: content 1000 at scale 2 gives 2000; view height 800 plus scrollY 1200
			    // also gives 2000, so atBottom is true.
			    boolean atBottom = webView.getContentHeight() * webView.getScale()
				        - (webView.getHeight() + webView.getScrollY()) ==  0;
				    // Whatever atBottom is, refresh ends up disabled here, so the scrollY check
				    // below alone decides whether it is turned back on.
				    if(atBottom){
				    	 swipeLayout.setEnabled(false);
				    }
				    else
				    {
				    	 swipeLayout.setEnabled(false);
				    }
				    // Pull-to-refresh is only allowed at the top of the page
				    if(webView.getScrollY() == 0){
				    	swipeLayout.setEnabled(true);
				    }
			  }
		});
	    return view;
	}
	
	private class PageLoadClient extends WebViewClient {  
        
         @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.e("url",url);
            // Returning false lets the web view load the link itself instead of handing it to
            // another app.
            return false;
        }  
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) { 
        	// Trace: the initial load sees 1, shows the overlay and leaves 2. Every later start,
        	// from a link or a refresh, hides it. onPageFinished hides it in all cases.
        	if(pageCount == 1)
        	{
        		loadingView.show();
        	}
        	else
        	{
        		loadingView.hide();
        	}
            pageCount++; 
        }  
          
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	loadingView.hide();
        }  
        
    }  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true also deletes the cache files on disk, not just the in-memory cache.
		webView.clearCache(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Must match the string passed to onPageEnd in onPause for the analytics pairing.
		MobclickAgent.onPageStart("InformationFrgment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InformationFrgment");
	}
}
