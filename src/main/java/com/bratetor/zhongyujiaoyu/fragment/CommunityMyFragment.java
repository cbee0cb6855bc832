/*
 * Embeds the Umeng community RealTimeFeedFragment in this screen's realtime_container.
 * onCreateView inflates the layout and sets the title through ToolbarHelper; onViewCreated then
 * adds the feed once as a child fragment under a fixed tag.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.simplify.ui.fragments.RealTimeFeedFragment;

/**
 * 我的社区
 */
public class CommunityMyFragment extends BaseMyFragment {


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container,
				false);
		ToolbarHelper.initTitleBar(view,getString(R.string.white_doctor));
		initViews(view);
		return view;
	}

	private LinearLayout feedContainer;

	private void initViews(View view) {
		// The container is looked up here so that it exists by the time onViewCreated adds the
		// feed into it.
		feedContainer = (LinearLayout) view
				.findViewById(R.id.realtime_container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The child manager ties the feed's lifecycle to this fragment rather than to the
		// activity.
		FragmentManager fm = getChildFragmentManager();
		String TAG = "realTimeFeedFragment";
		RealTimeFeedFragment frag = (RealTimeFeedFragment) fm
				.findFragmentByTag(TAG);
		// A feed that the child manager restored is found by its tag, so another is added only
		// when none exists, which avoids a duplicate after recreation.
		if (frag == null) {
			frag = new RealTimeFeedFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.realtime_container, frag, TAG);
			transaction.commit();
			// 立即提交任务
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommunityMyFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommunityMyFragment");
	}
}
