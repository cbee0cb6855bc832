/*
 * Opens the chat fragment for the user id in the "userId" extra, which is null when that extra is
 * absent.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.ChatMyFragment;

public class ChatMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ChatMyFragment.newInstance(getIntent().getStringExtra("userId"));
    }
}
