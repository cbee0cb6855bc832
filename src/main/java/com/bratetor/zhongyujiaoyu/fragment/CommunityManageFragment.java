/*
 * Shows the community management layout with a title bar and menu set up by ToolbarHelper, passing
 * an empty menu text, and reports the page to Umeng as it resumes and pauses. It holds no state
 * and handles no input.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;

public class CommunityManageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_community_manage,
				container, false);
		ToolbarHelper.initTitleBarWithMenu(view,
				getString(R.string.myCommunity), "");

		return view;
	}



	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommunityManageFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommunityManageFragment");
	}
}
