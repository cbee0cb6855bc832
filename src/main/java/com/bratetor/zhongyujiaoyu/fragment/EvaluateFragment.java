/*
 * Lets the user rate the doctor of a finished order with five stars and submit the evaluation. The
 * order comes in through the arguments. loadDoctorInfo resolves the doctor's record from the
 * doctor user name with ChatDataManager, then fetches that doctor's community profile by umid
 * through Zhongyu's community SDK. It fills the header from both, plus the order's total money.
 * Star taps only repaint the five star images. The submit button, handled by the same listener
 * class, sends a status change for the order; on result code 200 it drops the order from
 * ChatDataManager's order map and closes the activity. The submission carries the order's user
 * name, its id and the status string "6", not the star count.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.callback.TypedCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

/**
 * Use the {@link EvaluateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EvaluateFragment extends BaseMyFragment {

    private CircleImageView userHeader;
    private TextView doctorName;
    private TextView hospitalName;
    private TextView numberText;
    private TextView moneyText;
    private Button submitButton;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;
    private OrderInfo orderInfo;
    /**
     * Bundle key for the serialized OrderInfo; onCreateView reads it without a null check, so the
     * fragment needs to be made through newInstance.
     */
    public static final String ARG_ORDER_INFO = "orderInfos";

    public static EvaluateFragment newInstance(OrderInfo orderInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ORDER_INFO, orderInfo);
        EvaluateFragment fragment = new EvaluateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        setupToolbar(view, getString(R.string.evaluates), R.id.toolbar);
        // orderInfo has to be set before anything else runs: loadDoctorInfo below, the profile
        // callback and the submit path all read it.
        orderInfo = (OrderInfo) getArguments().getSerializable(ARG_ORDER_INFO);
        // bindViews must run before bindStarListeners, which attaches listeners to the views it
        // finds; in the other order the star fields would still be null.
        bindViews(view);
        bindStarListeners();
        loadDoctorInfo(orderInfo.getDocusername());
        return view;
    }

    /**
     * One listener type serves the five stars and the submit button, choosing the action by view
     * id. Tapping star n paints stars 1 to n gold and the rest gray, so img3 gives gold, gold,
     * gold, gray, gray, and a later tap on img1 repaints down to one gold star. The choice lives
     * only in the images.
     */
    private class StarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img1:
                    firstStar.setImageResource(R.drawable.goldx);
                    secondStar.setImageResource(R.drawable.grayx);
                    thirdStar.setImageResource(R.drawable.grayx);
                    fourthStar.setImageResource(R.drawable.grayx);
                    fifthStar.setImageResource(R.drawable.grayx);
                    break;
                case R.id.img2:
                    firstStar.setImageResource(R.drawable.goldx);
                    secondStar.setImageResource(R.drawable.goldx);
                    thirdStar.setImageResource(R.drawable.grayx);
                    fourthStar.setImageResource(R.drawable.grayx);
                    fifthStar.setImageResource(R.drawable.grayx);
                    break;
                case R.id.img3:
                    firstStar.setImageResource(R.drawable.goldx);
                    secondStar.setImageResource(R.drawable.goldx);
                    thirdStar.setImageResource(R.drawable.goldx);
                    fourthStar.setImageResource(R.drawable.grayx);
                    fifthStar.setImageResource(R.drawable.grayx);
                    break;
                case R.id.img4:
                    firstStar.setImageResource(R.drawable.goldx);
                    secondStar.setImageResource(R.drawable.goldx);
                    thirdStar.setImageResource(R.drawable.goldx);
                    fourthStar.setImageResource(R.drawable.goldx);
                    fifthStar.setImageResource(R.drawable.grayx);
                    break;
                case R.id.img5:
                    firstStar.setImageResource(R.drawable.goldx);
                    secondStar.setImageResource(R.drawable.goldx);
                    thirdStar.setImageResource(R.drawable.goldx);
                    fourthStar.setImageResource(R.drawable.goldx);
                    fifthStar.setImageResource(R.drawable.goldx);
                    break;
                case R.id.submit:
                    submitEvaluation();
                    break;
            }

        }
    }

    /**
     * The listener holds no state, so a separate instance per view behaves the same as one shared
     * instance.
     */
    private void bindStarListeners() {
        firstStar.setOnClickListener(new StarClickListener());
        secondStar.setOnClickListener(new StarClickListener());
        thirdStar.setOnClickListener(new StarClickListener());
        fourthStar.setOnClickListener(new StarClickListener());
        fifthStar.setOnClickListener(new StarClickListener());
        submitButton.setOnClickListener(new StarClickListener());
    }

    /**
     * Two lookups run in sequence: first the doctor record, then the profile keyed by that
     * record's umid. The views are filled only after both succeed.
     */
    private void loadDoctorInfo(String docUsername) {
        ChatDataManager manager = ChatDataManager.getInstance();
        manager.loadDoctorList(docUsername, new DoctorOperationCallback() {
            @Override
            public void onDoctorSelected(final DoctorInfo doctor) {
                // A null doctor leaves the header empty and shows no message.
                if (doctor != null) {
                    Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(doctor.getUmid(), new Listeners.FetchListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(Object response) {
                            // The cast expects fetchUserProfile to hand this listener a
                            // ProfileResponse.
                            final ProfileResponse profileResponse = (ProfileResponse) response;
                            handleProfile(profileResponse);
                        }

                        public void handleProfile(final ProfileResponse response) {
                            Log.e("pro", response.toString());
                            // Only errCode 0 fills the views; any other code shows the generic
                            // network error toast.
                            if (response.errCode == 0) {
                                CommUser commUser = JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                                // The shared image loader fetches the avatar, and the listener
                                // from VolleyUility puts the result into userHeader.
                                Zhongyu.getInstance().getImageLoader().get(commUser.iconUrl,
                                        VolleyUility.getSimpleImageListener(userHeader));

                                doctorName.setText(commUser.name);
                                hospitalName.setText(doctor.getHos());
                                numberText.setText(doctor.getSec_No());
                                // The amount comes from the order rather than the doctor record,
                                // so it shows what this order cost.
                                moneyText.setText(orderInfo.getTotalmoney());
                            } else {
                                // This and the other error paths in this file toast through the
                                // app-wide context in Constant, not getActivity().
                                ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode) {
                Log.e("doctor error", errorCode);
                ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
            }

            @Override
            public void onInvalidData(String errorCode) {
                // Unlike onError, invalid data is only logged: the user sees no toast and the
                // header stays empty.
                Log.e("doctordatatype error", errorCode);
            }

        });
    }

    private void bindViews(View view) {
        userHeader = (CircleImageView) view.findViewById(R.id.user_header);
        doctorName = (TextView) view.findViewById(R.id.doctor);
        hospitalName = (TextView) view.findViewById(R.id.hospital);
        numberText = (TextView) view.findViewById(R.id.number);
        moneyText = (TextView) view.findViewById(R.id.money);
        submitButton = (Button) view.findViewById(R.id.submit);
        firstStar = (ImageView) view.findViewById(R.id.img1);
        secondStar = (ImageView) view.findViewById(R.id.img2);
        thirdStar = (ImageView) view.findViewById(R.id.img3);
        fourthStar = (ImageView) view.findViewById(R.id.img4);
        fifthStar = (ImageView) view.findViewById(R.id.img5);
        indicator1 = (ImageView) view.findViewById(R.id.s1);
        indicator2 = (ImageView) view.findViewById(R.id.s2);
        indicator3 = (ImageView) view.findViewById(R.id.s3);
        indicator4 = (ImageView) view.findViewById(R.id.s4);
        indicator5 = (ImageView) view.findViewById(R.id.s5);

    }

    @Override
    public void setupToolbar(View view, String title, int toolbarId) {
        super.setupToolbar(view, title, toolbarId);
    }

    private void submitEvaluation() {
        final ChatDataManager manager = ChatDataManager.getInstance();
        // Moves the order to status "6" on the server, keyed by the order's user name and id.
        manager.changeOrderStatus(orderInfo.getUsername(), orderInfo.getId(), "6", new TypedCallback<OrderResponseInfo>() {
            @Override
            public void onValue(OrderResponseInfo orderResponseInfo) {
                Log.e("eeee", String.valueOf(orderResponseInfo.getResutlcode()));
                // Only result code 200 counts as success. Any other code, like a failure reported
                // to onError, shows the generic error toast and leaves the screen open so submit
                // can be tapped again.
                if (orderResponseInfo.getResutlcode() == 200) {
                    // The entry removed is the one stored under this order's doctor user name.
                    ChatDataManager.getInstance().getOrderMap().remove(orderInfo.getDocusername());
                    ToastUtil.showToast(Constant.Global_Context, R.string.evaluate_suc);
                    // The reply can outlast the fragment, and getActivity() returns null once it
                    // is detached, so finish is skipped then.
                    if (getActivity() != null) getActivity().finish();
                } else {
                    ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so Umeng pairs the start and end.
        MobclickAgent.onPageStart("EvaluateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EvaluateFragment");
    }
}
