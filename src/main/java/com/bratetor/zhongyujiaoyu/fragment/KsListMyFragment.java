/*
 * Shows every entry of ChatDataManager's KsPic map as a grid under a toolbar titled with the
 * getdoc string. The entries are copied into a list when the view is created and given to
 * KsPicAdapter. Two network callbacks share errorMessage. A password error stores its text and
 * posts message 1, so the handler hides the overlay and toasts it. A Volley error shows the
 * generic http error toast only while no password error text is stored.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.adapter.KsPicAdapter;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.KsPicInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class KsListMyFragment extends BaseMyFragment{

	private RelativeLayout rootLayout;
	private LoadingView loadingView;
	private GridView gridView;
	private KsPicAdapter adapter;
	
	/**
	 * Created on the main thread, so the toast and overlay calls in handleMessage run there. Only
	 * what == 1 is handled.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					loadingView.hide();
					// Reads the errorMessage that onPasswordError assigned just before posting the
					// message.
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ks_list, container, false);
		setupToolbar(view, getString(R.string.getdoc), R.id.toolbar);
		gridView = (GridView)view.findViewById(R.id.ks_list);
		rootLayout = (RelativeLayout)view.findViewById(R.id.rr_main);
		loadingView = new LoadingView(rootLayout, getActivity(), "", false);
		loadingView.setCancelable(false);
		// The overlay is hidden straight away because loadPics reads in-memory data and finishes
		// before the view is returned.
		loadingView.hide();
		loadPics();
		return view;
	}

	@Override
	public void setupToolbar(View view, String title, int viewId) {
		super.setupToolbar(view, title, viewId);
	}
	
	private void loadPics(){
		List<KsPicInfo> list = new LinkedList<KsPicInfo>();
		// Grid order follows the map's values() iteration order; an empty map gives an empty grid.
		for(KsPicInfo picInfo : ChatDataManager.getInstance().getKsPicMap().values()){
			list.add(picInfo);
		}
		adapter = new KsPicAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
	}
	
	private Response.ErrorListener errorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			// A response can arrive after the fragment has left its activity. These checks stop
			// the callback before it touches getActivity() or string resources.
			if(getActivity() == null)
				return;
			if(!isAdded())
				return;
			loadingView.hide();
			// Nothing here clears errorMessage. After one password error, later Volley errors only
			// hide the overlay and show no toast.
			if(errorMessage.equals("")){
				Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG);
				toast.show();
				Log.e("volley", error.toString());
			}
		}
		
	};
	
	/**
	 * Shared by both listeners and the handler; the empty string means no password error has been
	 * seen yet.
	 */
	private String errorMessage = "";
	private ApiCallbacks.PasswordErrorListener passwordErrorListener = new ApiCallbacks.PasswordErrorListener(){
		
		@Override
		public void onPasswordError(String msg) {
			Log.e("pwderror",msg);
			loadingView.hide();
			errorMessage = msg;
			// The toast is shown through the handler, on the main thread, which hides the overlay
			// a second time.
			handler.sendEmptyMessage(1);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KsListFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("KsListFragment");
	}
}
