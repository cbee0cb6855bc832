/*
 * Inflates the order-detail layout, sets the toolbar title from order_type2 and looks up the list
 * view, without giving it an adapter here. It reports page start and end to analytics on resume
 * and pause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.R;
import com.umeng.analytics.MobclickAgent;

public class OrderFragment extends BaseMyFragment {
        private ListView listView;
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
            setupToolbar(rootView, getString(R.string.order_type2), R.id.toolbar);
            // Stored in a field but not filled in this class.
            listView =(ListView)rootView.findViewById(R.id.listview);
            return rootView;
        }

        /**
         * Only delegates to BaseMyFragment.
         */
        @Override
        public void setupToolbar(View rootView, String title, int toolbarId) {
            super.setupToolbar(rootView, title, toolbarId);
        }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("OrderFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderFragment");
    }
}
