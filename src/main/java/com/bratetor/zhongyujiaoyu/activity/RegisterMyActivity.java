/*
 * Hosts a RegisterFragment as the only fragment of the shared single-fragment screen.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.RegisterFragment;

public class RegisterMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }
}
