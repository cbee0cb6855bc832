/*
 * Shows a loading overlay, reads the stored user and asks ChatDataManager for that user's ongoing
 * orders. If the user has one, the first order opens in OrderIngActivity and the host activity
 * finishes; otherwise the price list is fetched and shown in the list view. Pulling to refresh
 * fetches only the price list again. The price request's password-error and network-error
 * callbacks share errorMessage, so a password error shows its own message instead of the generic
 * network toast. Both callbacks report back through handler.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.activity.OrderIngActivity;
import com.bratetor.zhongyujiaoyu.adapter.NavigationListAdapter;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.callback.ValueCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.PriceListResult;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

public class NavigationFragment extends BaseMyFragment {
    private NavigationListAdapter adapter;
    private ListView listView;
    private UserInfo userInfo;
    private LoadingView loadingView;
    private RelativeLayout mainLayout;
    private SwipeRefreshLayout refreshLayout;
    private PreferenceStore localStore;
    /**
     * Message 1 hides the overlay and toasts errorMessage, which pwdErrorCallback sets just before
     * posting it; message 2 stops the refresh spinner; any other code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadingView.hide();
                    Log.e("-loadingView-","---dismiss");
                    // The overlay is hidden before this guard, so it is dismissed even when the
                    // fragment is detached; only the toast needs an activity.
                    if (getActivity()==null||!isAdded())return;
                    Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        setupToolbar(rootView,getString(R.string.navigation),R.id.toolbar);
        mainLayout =(RelativeLayout)rootView.findViewById(R.id.rl_main);
        // Shown as soon as the view exists; onError, handlePriceList, errorListener or handler
        // message 1 hides it.
        loadingView = new LoadingView(mainLayout,getActivity(),"",false);
        loadingView.show();
        listView = (ListView)rootView.findViewById(R.id.navigation_list);
        localStore = AppRegistry.getInstance().getSettingsManager();
        // Both requests pass userInfo.getPhone(), so a missing "userinfo" entry would throw when
        // they run.
        userInfo = (UserInfo) localStore.readObject(getActivity(), "userinfo");
        refreshLayout =(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A swipe reloads only the price list, not the ongoing-order check; message 2 from
        // handlePriceList or errorListener ends the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPriceList();
            }
        });
        // The price list is not requested here; onValue requests it only when the user has no
        // ongoing order.
        loadOngoingOrder();
        return rootView;
    }

    @Override
    public void setupToolbar(View rootView, String title, int toolbarId) {
        super.setupToolbar(rootView, title, toolbarId);
    }

    private void loadOngoingOrder(){
        ChatDataManager.getInstance().loadOrdering(userInfo.getPhone(), new ValueCallback<OrderingInfo>() {
            @Override
            public void onValue(OrderingInfo value) {
                // A result code other than 200 loads nothing further and ends as an error does.
                if (value.getResultcode()==200){
                    if (value.getResult().size()>0){
                        // Only the first ongoing order is passed on; any others in the result are
                        // not used.
                        openOrderIng(value.getResult().get(0));
                    }
                    else{
                        Log.e("findpay","null");
                        loadPriceList();
                    }
                }
                else{
                    onError(String.valueOf(value.getResultcode()));
                }
            }
            // Finishing the host activity after starting OrderIngActivity keeps this screen off
            // the back stack.
            private void openOrderIng(OrderInfo info){
                if (getActivity()==null||!isAdded())return;
                Intent intent = new Intent(getActivity(),OrderIngActivity.class);
                intent.putExtra("orderInfo",info);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(String message) {
                // The message is only logged; the user always sees the generic http_error text.
                Log.e("errorssss",message);
                loadingView.hide();
                if (getActivity()==null||!isAdded())return;
                ToastUtil.showToast(getActivity(),getString(R.string.http_error));
            }
        });
    }
    private void loadPriceList(){
        Response.Listener<PriceListResult> listener = new Response.Listener<PriceListResult>() {
            @Override
            public void onResponse(PriceListResult response) {
                handlePriceList(response);
            }
            // When the result is empty the adapter is not replaced, so earlier rows stay visible;
            // the spinner is stopped on both branches.
            public void handlePriceList(PriceListResult info){
                loadingView.hide();
                // getResult() must be non-null here, or this line throws.
                if (info.getResult().size()>0){
                    adapter = new NavigationListAdapter(getActivity(),info.getResult());
                    listView.setAdapter(adapter);
                }
                else {
                    Log.e("reponse", "noprice");
                }
                handler.sendEmptyMessage(2);
            }
        };
        // Constant.Udid goes with the phone; listener, errorListener or pwdErrorCallback reports
        // the outcome.
        AppRegistry.getInstance().getNetworkHelper().findPrice(userInfo.getPhone(), Constant.Udid,listener,errorListener,pwdErrorCallback);

    }
    /**
     * Set by a password error; the network error that follows it skips its toast and clears it
     * again.
     */
    private String errorMessage = "";
    /**
     * Does not hide the overlay itself; handler message 1 does that and shows msg.
     */
    private ApiCallbacks.PasswordErrorListener pwdErrorCallback = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String msg) {
            Log.e("pwderror", msg);
            errorMessage = msg;
            handler.sendEmptyMessage(1);

        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // When detached it returns before the final line, so errorMessage keeps any
            // password-error text.
            if (getActivity()==null||!isAdded())return;
            loadingView.hide();
            // Empty means no password error came first: show the generic toast and stop the
            // spinner. Otherwise message 1 already toasted, and the spinner is not stopped here.
            if (errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
                handler.sendEmptyMessage(2);
            }
            // Cleared on both branches so the next error is judged on its own.
            errorMessage = "";
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the time this
        // fragment is resumed.
        MobclickAgent.onPageStart("NavigationFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NavigationFragment");
    }
}
