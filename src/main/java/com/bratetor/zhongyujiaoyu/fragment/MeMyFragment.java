/*
 * Builds the account page. It reads the saved user object under "cm_userinfo", shows a trimmed
 * name and the avatar, and sends each tap to another screen, a call prompt, the community screen
 * or logout. A ChangeInfoReceiver is registered on the host activity for ACTION_UPDATE_INFO while
 * the view exists; it rereads the saved user and refreshes the name and avatar. onCreateView must
 * fill the view fields in initViews before bindClickListeners attaches listeners to them. Page
 * start and end are reported to MobclickAgent on resume and pause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.activity.AdviceMyActivity;
import com.bratetor.zhongyujiaoyu.activity.HelpMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MyCardMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MyPublicityMyActivity;
import com.bratetor.zhongyujiaoyu.activity.PersonalSettingMyActivity;
import com.bratetor.zhongyujiaoyu.activity.StatementMyActivity;
import com.bratetor.zhongyujiaoyu.model.MyCommUser;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.simplify.ui.activitie.FindActivity;

public class MeMyFragment extends BaseMyFragment implements View.OnClickListener {

    /**
     * Action string that triggers ChangeInfoReceiver; a sender must broadcast exactly this value
     * for the page to refresh its name and avatar.
     */
    public static final String ACTION_UPDATE_INFO = "updata_info";
    private RelativeLayout settingLayout, communityLayout, publicityLayout, cardLayout, helpLayout, serviceLayout, adviceLayout, statementLayout;
    private CircleImageView avatarView;
    private TextView accountText;
    private View rootView;
    private Button logoutButton;
    /**
     * Host activity's class name, set in onCreateView and passed to the community screen as the
     * "type_class" extra.
     */
    private String activityClassName;

    /**
     * User read from preferences once per created view; the receiver reads its own copy on updates
     * and leaves this field as it was.
     */
    private MyCommUser currentUser;
    private PreferenceStore pf;
    private ScrollView scrollView;

    private IntentFilter intentFilter;
    private ChangeInfoReceiver changeInfoReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blind, container, false);
        pf = PreferenceStore.getInstance();
        // The cast assumes the object stored under "cm_userinfo" is a MyCommUser, and initViews
        // reads its fields with no null check, so it must have been saved before this page opens.
        currentUser = (MyCommUser) pf.readObject(getActivity(), "cm_userinfo");
        changeInfoReceiver = new ChangeInfoReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_INFO);
        // Registered on the host activity here and unregistered in onDestroyView, so each created
        // view holds one registration.
        getActivity().registerReceiver(changeInfoReceiver, intentFilter);
        // initViews must run before bindClickListeners, which calls setOnClickListener on the
        // fields that initViews fills.
        initViews();
        recordActivityName();
        bindClickListeners();
        return rootView;
    }

    private void recordActivityName() {
        activityClassName = getActivity().getClass().getName();
    }

    private void bindClickListeners() {
        cardLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        publicityLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        statementLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        accountText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void initViews() {
        logoutButton = (Button) rootView.findViewById(R.id.setting_loginout);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.lin_card);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.lin_setting);
        communityLayout = (RelativeLayout) rootView.findViewById(R.id.lin_community);
        publicityLayout = (RelativeLayout) rootView.findViewById(R.id.lin_myPublicity);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.lin_help);
        serviceLayout = (RelativeLayout) rootView.findViewById(R.id.lin_service);
        adviceLayout = (RelativeLayout) rootView.findViewById(R.id.lin_advice);
        statementLayout = (RelativeLayout) rootView.findViewById(R.id.lin_statement);
        avatarView = (CircleImageView) rootView.findViewById(R.id.user_header);
        accountText = (TextView) rootView.findViewById(R.id.user_account_tv);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
        // The displayed name drops its last six characters: "doctor123456" (12 characters) shows
        // "doctor". A null name or one of six characters or fewer leaves whatever text the layout
        // already holds.
        if (currentUser.name != null && currentUser.name.length() > 6) {
            String iName = currentUser.name.substring(0, (currentUser.name.length() - 6));
            accountText.setText(iName);
        }
        if (currentUser.getIconUrl() != null) {
            // Loads the avatar asynchronously through the shared image loader; the listener puts
            // the image into avatarView when it arrives.
            Zhongyu.getInstance().getImageLoader().get(currentUser.getIconUrl(), VolleyUility.getSimpleImageListener(avatarView));
        }
    }

    @Override
    public void onClick(View v) {
        // One shared Intent, filled only by the branches that open an activity of this app.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_card:
                intent.setClass(getActivity(), MyCardMyActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_setting:
                intent.setClass(getActivity(), PersonalSettingMyActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_community:
                // Passes the client's logged-in community user; openCommunity falls back to the
                // same value again when it is null.
                openCommunity(CommConfig.getConfig().loginedUser);
                break;
            case R.id.lin_myPublicity:
                intent.setClass(getActivity(), MyPublicityMyActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_help:
                intent.setClass(getActivity(), HelpMyActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_service:
                AlertDialog.Builder callBuilder = new AlertDialog.Builder(getActivity());
                callBuilder.setTitle(getString(R.string.point_out));
                callBuilder.setMessage(getString(R.string.ring_up));
                callBuilder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials at once without the dialer's own confirm step, so this
                        // dialog is the user's only confirmation, and the call permission must be
                        // granted or startActivity throws a SecurityException.
                        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(getString(R.string.phone_number)));
                        startActivity(intentCall);
                    }
                });
                // Cancel has an empty handler; the builder's buttons already dismiss the dialog.
                callBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                callBuilder.show();
                break;
            case R.id.lin_advice:
                intent.setClass(getActivity(), AdviceMyActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_statement:
                intent.setClass(getActivity(), StatementMyActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_loginout:
                // The stored login id is set to "0" first and does not depend on the chat logout
                // below, so the local state is cleared even if that call fails.
                pf.putString("login_id", "0");
                // Chat logout is asynchronous; its callbacks only log, and the steps below run
                // without waiting for them.
                EMClient.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        Log.e("logout", "suc");
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e("logout", "error");
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
                Intent i = new Intent();
                i.setAction("action_demo_delete2");
                // Tells other receivers about the logout through a plain broadcast with action
                // "action_demo_delete2"; this class does not handle that action itself.
                getActivity().sendBroadcast(i);
                MobclickAgent.onProfileSignOff();
            // The logout branch has no break and runs on into default, which only breaks, so
            // nothing more happens.
            default:
                break;
        }
    }

    private void openCommunity(CommUser user) {
        // Opens nothing once the fragment is detached or its activity is finishing, because
        // getActivity() would be null or already closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent(getActivity(), FindActivity.class);
        if (user == null) {
            intent.putExtra("user", CommConfig.getConfig().loginedUser);
        } else {
            intent.putExtra("user", user);
        }
        // Tells the community screen which activity launched it.
        intent.putExtra("type_class", activityClassName);
        getActivity().startActivity(intent);
    }

    /**
     * An inner (non-static) class, so it can reach this fragment's accountText and avatarView. It
     * is registered only between onCreateView and onDestroyView, while those views exist.
     */
    public class ChangeInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rereads the saved user on each broadcast rather than using currentUser, so the page
            // shows whatever the sender stored last.
            MyCommUser cur = (MyCommUser) PreferenceStore.getInstance().readObject(getActivity(), "cm_userinfo");
            if (ACTION_UPDATE_INFO.equals(action)) {
                String iName = "";
                // Unlike initViews, a short or null name sets the text to an empty string instead
                // of leaving it unchanged.
                if (cur.name != null && cur.name.length() > 6) {
                    iName = cur.name.substring(0, (cur.name.length() - 6));
                }
                accountText.setText(iName);
                if (cur.getIconUrl() != null) {
                    Zhongyu.getInstance().getImageLoader().get(cur.getIconUrl(), VolleyUility.getSimpleImageListener(avatarView));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MeMyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeMyFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; unregistering a receiver that is not
        // registered throws, so the two calls must stay matched.
        getActivity().unregisterReceiver(changeInfoReceiver);
    }
}
