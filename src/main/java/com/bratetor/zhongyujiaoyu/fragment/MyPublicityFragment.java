/*
 * Shows which of the users that the current account follows are doctors. fetchFollowedUsers asks
 * the community SDK for the followed users of the saved "userinfo" umid, stores them, and posts
 * one message per user to handler. handler runs queryDatabase for each id, and runs queryNetwork
 * when the local lookup reports an error. Each doctor found whose umid matches a followed user is
 * appended to listDoctorInfo, and the list view gets a new DocListAdapter over that list.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.adapter.DocListAdapter;
import com.bratetor.zhongyujiaoyu.callback.DoctorCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FansResponse;

import java.util.ArrayList;
import java.util.List;

public class MyPublicityFragment extends BaseMyFragment {
    /**
     * Followed users from the last successful fetch; each looked-up doctor is checked against this
     * list before it is shown.
     */
    private List<CommUser> listCommUsers = new ArrayList<>();
    /**
     * Doctors shown in the list, added one lookup at a time and shared by the database and network
     * callbacks.
     */
    private List<DoctorInfo> listDoctorInfo = new ArrayList<>();
    private ListView followedUserListview;
    private PreferenceStore pf;
    private DocListAdapter adapter;
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_my_publicity, container, false);
        setupToolbar(rootView, getString(R.string.myPublicity), R.id.toolbar);
        pf = PreferenceStore.getInstance();
        userInfo = (UserInfo) pf.readObject(getActivity(), "userinfo");
        initViews(rootView);
        // initViews must run first, because the lookup callbacks set the adapter on
        // followedUserListview.
        fetchFollowedUsers();
        return rootView;
    }

    @Override
    public void setupToolbar(View parentView, String title, int toolbarId) {
        super.setupToolbar(parentView, title, toolbarId);
    }

    /**
     * Message codes: 2 starts a local database lookup for the user id in obj, and 1 starts a
     * network lookup for it. The no-argument Handler binds to the looper of the thread that
     * creates the fragment, so the lookups start on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    queryNetwork((String) msg.obj);
                    break;
                case 2:
                    queryDatabase((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void queryDatabase(String um_id) {
        final String TAG = "Database";
        final String TAG1 = "noData";
        // Only onDoctorSelected and onError act; onSuccess is left empty.
        AppRegistry.getInstance().getDbHelper().findDoctor(um_id, new DoctorCallback() {
            @Override
            public void onDoctorSelected(DoctorInfo doctorInfo) {
                if (doctorInfo != null) {
                    // A doctor is added once for each followed user with the same id, so an id
                    // listed twice in the fetch result adds the doctor twice.
                    for (int i = 0; i < listCommUsers.size(); i++) {
                        if (listCommUsers.get(i).getId().equals(doctorInfo.getUmid())) {
                            listDoctorInfo.add(doctorInfo);
                        }
                    }
                    // A new adapter is set each time a doctor is found: with three doctors found,
                    // the view is rebound three times and ends showing all three.
                    adapter = new DocListAdapter(getActivity(), listDoctorInfo);
                    followedUserListview.setAdapter(adapter);
                } else {
                    Log.e(TAG1, "no");
                }
            }

            @Override
            public void onError(String errCode) {
                Log.e(TAG, "error");
                // A failed local lookup falls back to the network by posting code 1 with the same
                // id.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = um_id;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {

            }
        });
    }

    private void queryNetwork(String um_id) {
        ChatDataManager cdm = ChatDataManager.getInstance();
        // A found doctor is handled as in queryDatabase; here an error shows a toast and has no
        // further fallback.
        cdm.loadDoctorList(um_id, new DoctorOperationCallback() {
            @Override
            public void onDoctorSelected(DoctorInfo doctorInfo) {
                String TAG1 = "isDoctor   ???";
                if (doctorInfo != null) {
                    String TAG = "docinfo";
                    Log.e(TAG, "!null");
                    for (int i = 0; i < listCommUsers.size(); i++) {
                        if (listCommUsers.get(i).getId().equals(doctorInfo.getUmid())) {
                            listDoctorInfo.add(doctorInfo);
                        }
                    }
                    adapter = new DocListAdapter(getActivity(), listDoctorInfo);
                    followedUserListview.setAdapter(adapter);
                } else {
                    Log.e(TAG1, "no");
                }
            }

            @Override
            public void onInvalidData(String dataType) {
                String TAG = "isDoctor  Datatype ???";
                Log.e(TAG, "no");
            }

            @Override
            public void onError(String errMsg) {
                String TAG = "isDoctor  isError ???";
                Log.e(TAG, errMsg);
                ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
            }

        });

    }

    private void fetchFollowedUsers() {
        final String TAG = "---followsize";
        final String TAG1 = "--fansResponse--";
        //获取用户关注的用户
        Zhongyu.getInstance().getCommunitySDK().fetchFollowedUser(userInfo.getUmid(), new Listeners.FetchListener<FansResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(FansResponse fansResponse) {
                // Any code other than 0 starts no lookup and shows a toast.
                if (fansResponse.errCode == 0) {
                    Log.e(TAG, fansResponse.toString().length() + "");
                    // A new fetch (the view made again) starts both lists afresh.
                    listCommUsers.clear();
                    listDoctorInfo.clear();
                    for (final CommUser commUser : fansResponse.result) {
                        listCommUsers.add(commUser);
                        Log.e(TAG1, fansResponse.toString());
                        String TAG2 = "--commUser--";
                        String TAG3 = "--commUserId--";
                        Log.e(TAG2, commUser.name + commUser.id);
                        Log.e(TAG3, commUser.id);
                        // Queues one database lookup per followed user on handler, with code 2 and
                        // the user id as obj.
                        handler.obtainMessage(2, commUser.id).sendToTarget();
                    }
                } else {
                    ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
                }
            }
        });
    }

    private void initViews(View mainView) {
        followedUserListview = (ListView) mainView.findViewById(R.id.followedUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same name and paired across onResume and
        // onPause.
        MobclickAgent.onPageStart("MyPublicityFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPublicityFragment");
    }

}
