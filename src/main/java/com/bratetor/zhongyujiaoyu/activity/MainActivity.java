/*
 * Runs the four-tab home screen. A click on a tab's TextView goes through TabClickListener to
 * selectTab, which runs one fragment transaction over all four tag slots and then recolors the tab
 * bar. currentTab is the only record of the selection. A LogoutReceiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.fragment.CommunityMyFragment;
import com.bratetor.zhongyujiaoyu.fragment.HistoryPagerFragment;
import com.bratetor.zhongyujiaoyu.fragment.InformationFragment;
import com.bratetor.zhongyujiaoyu.fragment.MeMyFragment;

/**
 * 主界面：资讯、记录、社区、我的 四个标签。
 * A tab's fragment is added the first time it is chosen and then only shown or hidden, so it keeps
 * its state. "action_demo_delete" (the chat account signed in elsewhere) and "action_demo_delete2"
 * (the user logged out) send the user back to the login screen.
 */
public class MainActivity extends FragmentActivity {

    public static final String ACTION_DELETE = "action_demo_delete";
    public static final String ACTION_DELETE2 = "action_demo_delete2";
    /**
     * Index i here, in tabViews and in createTab's switch must mean the same tab; the strings are
     * the fragment-manager tags used to find a tab that was already added.
     */
    private static final String[] TAB_TAGS = {"information", "history", "community", "me"};

    private TextView[] tabViews;
    /**
     * -1 matches no tab, so the first selectTab call never returns early.
     */
    private int currentTab = -1;
    private LogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tab_information),
                (TextView) findViewById(R.id.tab_history),
                (TextView) findViewById(R.id.tab_community),
                (TextView) findViewById(R.id.tab_me)};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(i));
        }
        // After recreation the fragment manager has already restored the added tabs under their
        // tags, so this call shows tab 0 and hides the others instead of adding duplicates.
        selectTab(0);

        // Both actions are sent with Context.sendBroadcast, so the receiver is a normal one.
        logoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DELETE);
        filter.addAction(ACTION_DELETE2);
        // From API 33 on, a receiver for non-system broadcasts must be registered with an export
        // flag; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
    }

    /**
     * Any index other than 0, 1 or 2 falls to the default and gives the "me" fragment, as index 3
     * does.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new InformationFragment();
            case 1:
                return new HistoryPagerFragment();
            case 2:
                return new CommunityMyFragment();
            default:
                return new MeMyFragment();
        }
    }

    private void selectTab(int index) {
        // Tapping the tab already shown does nothing, so there is no empty commit and no
        // recoloring.
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Walks every tag. For example, going from tab 0 to tab 2 for the first time hides
        // fragment 0, adds a new fragment tagged "community" and leaves tabs 1 and 3, which were
        // never created, untouched.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, createTab(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commit runs the transaction later, but currentTab and the colors change at once.
        transaction.commit();
        currentTab = index;
        updateTabViews();
    }

    /**
     * The chosen tab is pink with blue text, the others transparent with white text; the first
     * two tabs use the left-hand pair and the last two the right-hand pair.
     */
    private void updateTabViews() {
        for (int i = 0; i < tabViews.length; i++) {
            // Indexes 0 and 1 use the left-hand drawables, and 2 and 3 use the right-hand ones.
            boolean left = i < 2;
            if (i == currentTab) {
                tabViews[i].setTextColor(Color.parseColor("#00BFFF"));
                tabViews[i].setBackgroundResource(left ? R.drawable.baike_btn_pink_left_f_96
                        : R.drawable.baike_btn_pink_right_f_96);
            } else {
                tabViews[i].setTextColor(Color.WHITE);
                tabViews[i].setBackgroundResource(left ? R.drawable.baike_btn_trans_left_f_96
                        : R.drawable.baike_btn_trans_right_f_96);
            }
        }
    }

    /**
     * Holds a fixed tab index, so each TextView always selects the same tab.
     */
    private class TabClickListener implements View.OnClickListener {
        private final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectTab(index);
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens login whichever of the two actions arrived; the intent's action is not read.
            Intent login = new Intent(MainActivity.this, LoginMyActivity.class);
            startActivity(login);
            // Finishing leads to onDestroy, which unregisters this receiver.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would keep a
        // reference to this destroyed activity.
        unregisterReceiver(logoutReceiver);
    }
}
