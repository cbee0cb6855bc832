/*
 * Shows the doctor list for a URL handed in through the fragment arguments, with a loading
 * overlay, an empty-list message and pull-to-refresh. loadDoctorList first asks the app's database
 * helper for doctors stored under that URL. An empty result starts a server fetch through
 * ChatDataManager with the same URL, and either non-empty result replaces the ListView adapter.
 * The first load in onCreateView and each swipe refresh run that same path. A Handler field
 * carries two UI actions: message 1 hides the overlay and toasts errorMessage, which the
 * password-error listener sets just before sending it, and message 2 stops the refresh spinner.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.adapter.DocListAdapter;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.callback.DoctorListCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorsLoadCallback;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DoctorListMyFragment extends BaseMyFragment {

    private RelativeLayout mainLayout;
    private LoadingView loadingView;
    private ListView listView;
    private DocListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView noDoctorText;

    /**
     * Argument key under which newInstance stores the URL; loadDoctorList reads it back from
     * getArguments(), so the fragment must be created through newInstance or given an equivalent
     * Bundle.
     */
    public static final String ARG_LIST_INFO = "doctor_listinfo";

    public static DoctorListMyFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LIST_INFO, url);
        DoctorListMyFragment fragment = new DoctorListMyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framgent_doctor_list, container, false);
        setupToolbar(view, getString(R.string.doc_list), R.id.toolbar);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rr_main);
        // The overlay is shown at once and is hidden by whichever branch of loadDoctorList
        // finishes, the server error branch included.
        loadingView = new LoadingView(mainLayout, getActivity(), "", false);
        loadingView.show();
        listView = (ListView) view.findViewById(R.id.listview);
        noDoctorText = (TextView) view.findViewById(R.id.nodoc);
        // Called before swipeRefresh is looked up. The load touches swipeRefresh only through
        // handler message 2, and a message is handled only after the code already running on the
        // handler's thread returns, so on the main thread swipeRefresh is assigned by then.
        loadDoctorList();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-runs the whole load: stored doctors win again if there are any, so
                // the server is asked only when the database has none for this URL; the overlay is
                // not shown again.
                loadDoctorList();
            }
        });
        return view;
    }

    @Override
    public void setupToolbar(View view, String title, int id) {
        super.setupToolbar(view, title, id);
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the thread that created
     * the fragment; any what value other than 1 or 2 is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadingView.hide();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    swipeRefresh.setRefreshing(false);
                    break;
            }
        }
    };
    /**
     * Starts empty and is overwritten before each message 1, so the toast shows the latest
     * password error.
     */
    private String errorMessage = "";
    /**
     * Routes a password error through the handler so the overlay and toast are changed on the
     * handler's thread.
     */
    private ApiCallbacks.PasswordErrorListener callback = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String message) {
            Log.e("pwderror", message);
            errorMessage = message;
            handler.sendEmptyMessage(1);
        }
    };

    private void loadDoctorList() {
        final String url = getArguments().getString(ARG_LIST_INFO);
        Log.e("url---", getArguments().getString(ARG_LIST_INFO));
        // Local data first; falls back to the server when nothing is stored
        AppRegistry.getInstance().
                getDbHelper().
                queryDoctors(url, new DoctorsLoadCallback() {
                    @Override
                    public void onLoaded(List<DoctorInfo> doctorInfoList) {
                        Log.e("--doctort.size()", "" + doctorInfoList.size());
                        // A non-empty local list is shown with no network call; for example, three
                        // stored doctors become three rows and the server is not asked.
                        if (doctorInfoList.size() > 0) {
                            loadingView.hide();
                            noDoctorText.setVisibility(View.GONE);
                            // A new adapter is built on every successful load, so a refresh
                            // replaces the rows rather than appending to them.
                            adapter = new DocListAdapter(getActivity(), doctorInfoList);
                            listView.setAdapter(adapter);
                        } else {
                            final ChatDataManager manager = ChatDataManager.getInstance();
                            // Reached only when the local query returned an empty list; an empty
                            // server reply shows the no-doctor text and leaves the list as it was.
                            manager.loadDocResources(url, new DoctorListCallback() {
                                @Override
                                public void onLoaded(List<DoctorInfo> doctorInfoList) {
                                    Log.e("--doctorInfoList--", "" + doctorInfoList.size());
                                    if (doctorInfoList.size() > 0) {
                                        loadingView.hide();
                                        noDoctorText.setVisibility(View.GONE);
                                        adapter = new DocListAdapter(getActivity(), doctorInfoList);
                                        listView.setAdapter(adapter);
                                        Log.e("--doctor111--", "--doctor111--");
                                    } else {
                                        noDoctorText.setVisibility(View.VISIBLE);
                                        Log.e("--nodoctor--", "nodoctor");
                                        loadingView.hide();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    Log.e("errorssss", error);
                                    loadingView.hide();
                                    // The reply can arrive after the fragment is detached, and
                                    // getString then throws, so the toast is skipped while the
                                    // overlay and no-doctor text are still updated.
                                    if (getActivity() != null && isAdded()) {
                                        ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                                    }
                                    noDoctorText.setVisibility(View.VISIBLE);
                                }
                            });

                            Log.e("doctorinfo_url", getArguments().getString(ARG_LIST_INFO));
                        }
                        // Sent on both branches right after the local result is handled, so on the
                        // server branch the spinner stops once the fetch is started, not when it
                        // returns.
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so Umeng pairs the start and end.
        MobclickAgent.onPageStart("DoctorListMyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoctorListMyFragment");
    }
}
