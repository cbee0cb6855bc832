/*
 * Hosts a QuestionFragment as the only fragment of the shared single-fragment screen.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.QuestionFragment;

public class QuestionActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new QuestionFragment();
    }
}
