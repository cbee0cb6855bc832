/*
 * Shows the history layout under a toolbar titled with the getdoctor string. It reports the page
 * to Umeng analytics under one page name, with onPageStart on resume and onPageEnd on pause.
 * setupToolbar only delegates to BaseMyFragment.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.ui.EaseConversationListFragment;
import com.umeng.analytics.MobclickAgent;

public class GetDoctorMyFragment extends BaseMyFragment {

    private Button actionButton;
    private EaseConversationListFragment conversationList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        setupToolbar(view, getString(R.string.getdoctor), R.id.toolbar);

        return view;
    }

    @Override
    public void setupToolbar(View view, String title, int toolbarId) {
        super.setupToolbar(view, title, toolbarId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name here must match the one in onPause so the two calls pair up.
        MobclickAgent.onPageStart("GetDoctorMyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetDoctorMyFragment");
    }
}
