/*
 * Hosts a HelpFragment as the only fragment of the shared single-fragment screen.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.HelpFragment;

public class HelpMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new HelpFragment();
    }
}
