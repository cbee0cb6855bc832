/*
 * Shows the progress of an ongoing order and lets the user move it forward. The order comes from
 * the fragment arguments; when there are none, it is the first entry that loadOrdering returns for
 * the stored user's phone. Either path builds the progress list adapter, registers a broadcast
 * receiver, updates the action button, adds a refund entry when fid is not "1", and loads the
 * doctor's profile. The integer field orderStatus mirrors the order's status string. The action
 * button sends the next status to the server through confirmStatus, and a DOC_MESSAGE_ACTION
 * broadcast advances the status by one locally.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMMessage;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.adapter.OrderProgressAdapter;
import com.bratetor.zhongyujiaoyu.activity.EvaluateActivity;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.callback.TypedCallback;
import com.bratetor.zhongyujiaoyu.callback.ValueCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.OrderingInfo;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.model.WxReFund;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

public class OrderIngFragment extends BaseMyFragment {

    private ListView          listView;
    private OrderInfo         orderInfo;
    private OrderProgressAdapter orderAdapter;
    private TextView          doctorNameText, jobText;
    private ImageView         phoneView;
    private LinearLayout      doctorInfoLayout;
    private Button actionButton;
    private CircleImageView headIcon;
    private PreferenceStore prefsUtil;
    private UserInfo        userInfo;

    public static final String ORDER_INFO_KEY = "orderInfo";
    public static final String PRICE_INFO_KEY = "priceInfo";
    /**
     * This broadcast action is the only one StatusReceiver's filter accepts. Each delivery
     * advances the displayed order status by one.
     */
    public static final String DOC_MESSAGE_ACTION = "action_demo_doc_message";

    private String telUri;
    private String callMessage;
    private StatusReceiver statusReceiver;
    /**
     * Integer copy of the order's status string. registerStatusReceiver sets it, the action button
     * raises it by one before the server update, and it is reset from orderInfo if that update
     * fails.
     */
    private int orderStatus;

    /**
     * Holds the last password error text. While it is non-empty, errorListener suppresses its
     * generic network-error toast.
     */
    private String errorMessage="";

    /**
     * The error text arrives through this callback, so it is stored in the field and shown by
     * posting message 1 to messageHandler instead of showing a Toast here.
     */
    private ApiCallbacks.PasswordErrorListener passwordCallback = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String errorMessage) {
            Log.e("pwderror",errorMessage);
            OrderIngFragment.this.errorMessage = errorMessage;
            messageHandler.sendEmptyMessage(1);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Toasts only when the fragment is still attached and no password error has been
            // recorded, so the same failed request does not show two messages.
            if(getActivity() != null && isAdded() && errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", volleyError.toString());
            }
        }
    };


    /**
     * Constructed without a Looper argument, so it handles messages on the thread that creates the
     * fragment. Only message 1 is handled, and it shows errorMessage while an activity is
     * attached.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    public static OrderIngFragment newInstance(OrderInfo orderInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ORDER_INFO_KEY, orderInfo);
        OrderIngFragment fragment = new OrderIngFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_order_detail, container, false);

        this.setupToolbar(layout, getString(R.string.order),R.id.toolbar);

        listView = (ListView) layout.findViewById(R.id.listview);

        prefsUtil = PreferenceStore.getInstance();
        // The stored user supplies the phone for loadOrdering and for the refund request, and the
        // nickname for the message sent to the doctor.
        userInfo = (UserInfo) prefsUtil.readObject(getActivity(),"userinfo");

        bindViews(layout);

        actionButton = (Button) layout.findViewById(R.id.text_change);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo == null) {
                    return;
                }
                // The status is raised by one before it is checked. For example, "2" gives 3 and
                // calls confirmStatus. "5" gives 6 and opens EvaluateActivity without any server
                // call. "6" or higher does nothing except change the field.
                orderStatus = Integer.valueOf(orderInfo.getOrderstatus()) + 1;
                if(orderStatus == 6) {
                    Intent intent = new Intent(getActivity(), EvaluateActivity.class);
                    intent.putExtra("orderInfos",orderInfo);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
                else if(1<orderStatus && orderStatus<6) {
                    confirmStatus();

                }
            }
        });

        // The empty header is added before any adapter is set, which ListView requires on older
        // platform versions.
        View view = inflater.inflate(R.layout.empty_headers,null);
        listView.addHeaderView(view);

        if (getArguments() != null) {
            orderInfo = (OrderInfo) getArguments().getSerializable(ORDER_INFO_KEY);

            // Logging the status dereferences orderInfo, so the arguments must contain an order
            // under ORDER_INFO_KEY.
            Log.e("orderInfo", orderInfo.getOrderstatus());

            orderAdapter = new OrderProgressAdapter(getActivity(),orderInfo);
            listView.setAdapter(orderAdapter);

            // registerStatusReceiver also copies the status into orderStatus. It must therefore
            // run before updateActionButton, which reads that field.
            registerStatusReceiver();

            updateActionButton();

            if (!orderInfo.getFid().equals("1")) {
                setRefundButton();
            }

            loadDoctor(orderInfo.getDocusername());

        } else {
            // When there are no arguments, the first result for the user's phone is used. A code
            // other than 200 or an empty result leaves orderInfo null, so the action button
            // returns early and no receiver is registered.
            ChatDataManager.getInstance().loadOrdering(userInfo.getPhone(), new ValueCallback<OrderingInfo>() {
                @Override
                public void onValue(OrderingInfo orderingInfo) {
                    if (orderingInfo.getResultcode() == 200 && orderingInfo.getResult().size() > 0) {
                        orderInfo = orderingInfo.getResult().get(0);
                        Log.e("orderinfo.status", orderInfo.getOrderstatus());

                        orderAdapter = new OrderProgressAdapter(getActivity(), orderInfo);
                        listView.setAdapter(orderAdapter);

                        registerStatusReceiver();

                        updateActionButton();

                        if (!orderInfo.getFid().equals("1")) {
                            setRefundButton();
                        }
                        loadDoctor(orderInfo.getDocusername());
                    }
                }

                @Override
                public void onError(String message) {
                    Log.e("eeeee", message);
                    if (getActivity() != null && isAdded()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.http_error));
                    }
                }
            });
        }

        return layout;
    }

    private void setRefundButton() {
        // Turns the toolbar's menu text into a refund trigger. It is set up only for orders whose
        // fid is not "1".
        getMenuText().setText("退款");
        getMenuText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refund();
            }
        });
    }

    private void setPhoneClick() {
        // docusername is used as the doctor's phone number, both for the dial URI and for the
        // confirmation text.
        telUri = "tel:" + orderInfo.getDocusername();
        callMessage = "确定拨打:" + orderInfo.getDocusername();
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.point_out));
                builder.setMessage(callMessage);
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly once the user confirms, unlike
                        // ACTION_DIAL. This requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse(telUri));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Requests a refund of the order's full total, keyed by order id and the user's phone. Network
     * failures go to errorListener and password errors go to passwordCallback.
     */
    private void refund() {
        Response.Listener<WxReFund> listener = new Response.Listener<WxReFund>() {
            @Override
            public void onResponse(WxReFund response) {
                handleRefund(response);
            }

            public void handleRefund(WxReFund response) {
                // The response can arrive after the fragment has been detached, so it is dropped
                // when no activity is attached.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // "SUCCESS" closes the screen and "FAIL" only shows a toast. Any other result code
                // is ignored without feedback.
                if(response.getResultcode().equals("SUCCESS")) {
                    ToastUtil.showToast(getActivity(),"退款成功");
                    getActivity().finish();
                }
                else if(response.getResultcode().equals("FAIL")) {
                    ToastUtil.showToast(getActivity(),"退款失败");
                }
            }
        };

        AppRegistry.getInstance().getNetworkHelper().wxRefund(orderInfo.getId(),userInfo.getPhone(),orderInfo.getTotalmoney(),listener,errorListener,passwordCallback);
    }

    @Override
    public void setupToolbar(View base, String title, int id) {
        super.setupToolbar(base, title,id);
    }

    /**
     * Below 2, the button is grey and not clickable and the doctor panel is hidden. At 2, it is
     * blue for confirming the start. At 3 and 4, it is grey. At 5, it is blue for evaluating.
     * Values above 5 leave the button as it was.
     */
    private void updateActionButton() {
        if (orderStatus < 2) {
            actionButton.setText("确认服务开始");
            actionButton.setBackgroundColor(Color.rgb(80, 80, 80));
            actionButton.setClickable(false);
            doctorInfoLayout.setVisibility(View.GONE);
        } else if (orderStatus == 2) {
            actionButton.setText("确认服务开始");
            actionButton.setBackgroundColor(Color.rgb(0, 191, 255));
            actionButton.setClickable(true);
            doctorInfoLayout.setVisibility(View.VISIBLE);
        } else if (orderStatus > 2 && orderStatus<5) {
            actionButton.setText("去评价");
            actionButton.setBackgroundColor(Color.rgb(80, 80, 80));
            actionButton.setClickable(false);
            doctorInfoLayout.setVisibility(View.VISIBLE);
        } else if(orderStatus == 5) {
            actionButton.setText("去评价");
            actionButton.setBackgroundColor(Color.rgb(0, 191, 255));
            actionButton.setClickable(true);
            doctorInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View rootView) {
        phoneView = (ImageView) rootView.findViewById(R.id.phone);
        doctorNameText = (TextView) rootView.findViewById(R.id.docname);
        jobText = (TextView) rootView.findViewById(R.id.job);
        headIcon = (CircleImageView) rootView.findViewById(R.id.head_icon);
        doctorInfoLayout = (LinearLayout) rootView.findViewById(R.id.docInfo);
    }


    /**
     * The phone number looks up the doctor. When a doctor is found, that doctor's community
     * profile is fetched by umid. A null doctor leaves the doctor panel unfilled, and lookup
     * errors are only logged.
     */
    private void loadDoctor(String phone) {
        ChatDataManager.getInstance().loadDoctorList(phone, new DoctorOperationCallback() {
            @Override
            public void onDoctorSelected(final DoctorInfo doctorInfo) {
                if (doctorInfo != null) {
                    Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(doctorInfo.getUmid(), new Listeners.FetchListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(Object response) {
                            // The response is cast to ProfileResponse, so the listener relies on
                            // fetchUserProfile delivering that type.
                            handleProfile((ProfileResponse) response);
                        }

                        public void handleProfile(ProfileResponse response) {
                            Log.e("pro", response.toString());
                            // On errCode 0, the avatar from the profile is loaded into headIcon,
                            // the name and title come from the doctor record, and the call button
                            // is enabled. Any other code shows a network-error toast through the
                            // global context.
                            if (response.errCode == 0) {
                                CommUser commUser = JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                                Zhongyu.getInstance().getImageLoader().get(commUser.iconUrl, VolleyUility.getSimpleImageListener(headIcon));
                                doctorNameText.setText(doctorInfo.getNickname());
                                jobText.setText(doctorInfo.getTitle());
                                setPhoneClick();
                            } else {
                                ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                Log.e("doctor error", message);
            }

            @Override
            public void onInvalidData(String message) {

                Log.e("doctordatatype error", message);
            }
        });
    }

/**
 * Parses the status string, which must be an integer string, into orderStatus. The receiver is
 * registered only while the fragment is attached; otherwise statusReceiver stays null, which
 * onDestroy checks.
 */
private void registerStatusReceiver() {

    FragmentActivity activity = getActivity();
    orderStatus = Integer.valueOf(orderInfo.getOrderstatus());
    if (activity != null && isAdded()) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOC_MESSAGE_ACTION);
        statusReceiver = new StatusReceiver();
        getActivity().registerReceiver(statusReceiver, filter);
    }
}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderIngFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderIngFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registerStatusReceiver actually created it, because
        // unregistering a receiver that was never registered throws.
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Sends orderStatus, already raised by the click handler, as the new status for this order id
     * and user.
     */
    private void confirmStatus() {
        ToastUtil.showToast(getActivity(),String.valueOf(orderStatus));
        ChatDataManager.getInstance().changeOrderStatus(orderInfo.getUsername(), orderInfo.getId(), String.valueOf(orderStatus), new TypedCallback<OrderResponseInfo>() {
            @Override
            public void onValue(OrderResponseInfo orderResponseInfo) {

                Log.e("eeee", String.valueOf(orderResponseInfo.getResutlcode()));
                // On code 200, the status string is updated first, so the adapter rebuilt below
                // and any later click start from the confirmed value. Other codes leave
                // orderStatus raised without reverting it.
                if (orderResponseInfo.getResutlcode() == 200) {
                    orderInfo.setOrderstatus(String.valueOf(orderStatus));

                    // When the status reaches 6 by the time the reply arrives, the user is sent to
                    // evaluation instead of the doctor being notified.
                    if(orderStatus == 6) {
                        Intent intent = new Intent(getActivity(), EvaluateActivity.class);
                        intent.putExtra("orderInfos",orderInfo);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                    else {
                        Log.e("docusername", orderInfo.getDocusername());


                        // The chat message goes to the doctor's username. The "command" and
                        // "orderStatus" attributes carry the update in machine-readable form
                        // alongside the text.
                        EMMessage emMessage = EMMessage.createTxtSendMessage(userInfo.getNickname() + ":" + "用户已确认服务开始", orderInfo.getDocusername());
                        emMessage.setAttribute("command", "updateOrderStatusMessage");
                        emMessage.setAttribute("orderStatus", String.valueOf(orderStatus));
                        ChatDataManager.getInstance().sendMessage(emMessage);

                        updateActionButton();

                        // A new adapter is built from the updated order and set on the list, so
                        // the progress rows reflect the new status.
                        orderAdapter = new OrderProgressAdapter(getActivity(), orderInfo);

                        listView.setAdapter(orderAdapter);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Restores the field from the last confirmed status. For example, a failed attempt
                // from "2" resets 3 back to 2, so the next click again sends 3.
                orderStatus = Integer.valueOf(orderInfo.getOrderstatus());

            }
        });
    }

    // Advances the order by one step when the doctor side reports a status change
    private class StatusReceiver extends BroadcastReceiver {
        /**
         * Each matching broadcast raises the status by exactly one, in both orderInfo and
         * orderStatus. For example, 2 becomes 3, which turns the button grey with the evaluate
         * label. The adapter is recreated so the list shows the new step.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DOC_MESSAGE_ACTION)) {
                orderInfo.setOrderstatus(String.valueOf(orderStatus + 1));
                orderStatus = orderStatus+1;
                updateActionButton();
                orderAdapter = new OrderProgressAdapter(getActivity(),orderInfo);
                listView.setAdapter(orderAdapter);
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

}
