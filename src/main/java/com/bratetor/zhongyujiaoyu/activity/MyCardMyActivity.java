/*
 * Hosts CommunityManageFragment as the only fragment of the shared single-fragment screen.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.CommunityManageFragment;

/**
 * 我的社区。
 */
public class MyCardMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new CommunityManageFragment();
    }
}
