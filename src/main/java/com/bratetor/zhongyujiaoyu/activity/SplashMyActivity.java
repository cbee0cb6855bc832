/*
 * Hosts SplashMyFragment as the only fragment of the shared single-fragment screen.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.SplashMyFragment;

/**
 * 启动页（launcher）。
 */
public class SplashMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SplashMyFragment();
    }
}
