/*
 * Hosts a two-page swipe view (a conversation list, then an order list) under two tab labels,
 * keeping the labels' colours in step with the selected page. Tapping a label moves the pager to
 * that label's index. Every page change, by tap or swipe, reaches onPageSelected, which restyles
 * both labels so the selected one gets the highlight text colour and the pink background. initTabs
 * must run before initPager, because the page listener reads the label fields. Analytics page
 * start and end are paired in onResume and onPause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.ui.EaseConversationListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryPagerFragment extends Fragment {
	
	private ViewPager pager;
	private TextView titleLeft;
	private TextView titleRight;

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_his, container, false);
		initTabs(view);
		initPager(view);
		return view;
	}
	
	private void initTabs(View view){
		titleLeft = (TextView)view.findViewById(R.id.text1);
	    titleRight = (TextView)view.findViewById(R.id.text2);
        titleLeft.setOnClickListener(new TabClickListener(0));
        titleRight.setOnClickListener(new TabClickListener(1));
	}
	
	private void initPager(View view){
		pager = (ViewPager)view.findViewById(R.id.paper);
		EaseConversationListFragment conversationList = new EaseConversationListFragment();
		OrderListFragment orderList = new OrderListFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(conversationList);
		fragments.add(orderList);
		
		// The child fragment manager owns the nested pages, so they are attached to and torn down
		// with this fragment.
		FragmentsAdapter adapter = new FragmentsAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// The listener is added only after this call, so the first page's label styling comes from
		// the layout, not from onPageSelected.
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new PageChangeListener());
	}
	
	/**
	 * Each instance holds one fixed page index. Restyling only follows when that index differs
	 * from the current page, because the pager then reports a page change.
	 */
	public class TabClickListener implements View.OnClickListener{

		private int position = 0;
		public TabClickListener(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			pager.setCurrentItem(position);
		}
	}
	
	/**
	 * Pages come straight from the given list by index, and the page count equals the list size,
	 * two here. A FragmentPagerAdapter asks getItem only for pages it has not already added, so
	 * each list entry is used as a single long-lived instance.
	 */
	public class FragmentsAdapter extends FragmentPagerAdapter{
		final List<Fragment> fragments;
		public FragmentsAdapter(FragmentManager fm, List<Fragment> fragments){
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 are styled; any other index leaves the labels unchanged,
			// which cannot happen with the two-page list built in initPager.
			switch(position){
				case 0:{
					titleLeft.setTextColor(Color.parseColor("#00BFFF"));
					titleRight.setTextColor(Color.WHITE);
					
			        titleLeft.setBackgroundResource(R.drawable.baike_btn_pink_left_f_96);
			        titleRight.setBackgroundResource(R.drawable.baike_btn_trans_right_f_96);
					break;
				}
				case 1:{
					
					titleLeft.setTextColor(Color.WHITE);
					titleRight.setTextColor(Color.parseColor("#00BFFF"));
					
			        titleLeft.setBackgroundResource(R.drawable.baike_btn_trans_left_f_96);
			        titleRight.setBackgroundResource(R.drawable.baike_btn_pink_right_f_96);
			        break;
				}
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the analytics agent
		// can pair the two calls.
		MobclickAgent.onPageStart("HistoryPagerFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryPagerFragment");
	}
	
}
