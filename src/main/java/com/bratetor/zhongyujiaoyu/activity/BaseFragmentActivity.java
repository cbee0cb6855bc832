/*
 * Gives each screen a layout with one fragment container; subclasses only decide which fragment
 * fills it.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bratetor.zhongyujiaoyu.R;

/**
 * 单个Fragment的宿主Activity：布局只有一个容器，子类给出要显示的Fragment。
 * After a recreation the restored fragment is kept, so createFragment is not called again.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Called from onCreate after setContentView, so subclasses can read getIntent() here to build
     * the fragment.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up by container id; only when none is there is a new one created
        // and added.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
