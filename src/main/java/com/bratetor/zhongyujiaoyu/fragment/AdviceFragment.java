/*
 * Advice screen: onCreateView sets the toolbar title, turns the toolbar menu text into a commit
 * control that only shows a success toast, then looks up the input field. Umeng page tracking
 * starts in onResume and ends in onPause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class AdviceFragment extends BaseMyFragment {
	private EditText adviceEdit;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.activity_advice, container, false);
		setupToolbar(rootView, this.getString(R.string.advice),R.id.toolbar);
		// setupToolbar must run first, since it assigns the menu view that getMenuText reveals and
		// returns.
		getMenuText().setText(getString(R.string.commit));
		getMenuText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showToast(getActivity(),getString(R.string.commit_success));

			}
		});
		initViews();
		return rootView;
	}
	
	private void initViews(){
		// Reads from rootView, which onCreateView assigns before calling this.
		adviceEdit = (EditText) rootView.findViewById(R.id.et_advice);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdviceFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdviceFragment");
	}
}
