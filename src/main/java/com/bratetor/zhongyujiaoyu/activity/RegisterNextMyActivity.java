package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.NextFragment;

/**
 * 注册下一步。RegisterFragment also puts "user_phone"; NextFragment does not read it.
 */
public class RegisterNextMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new NextFragment();
    }
}
