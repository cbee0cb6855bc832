/*
 * Shows an order's service type, service place and amount, and starts a WeChat payment for it. A
 * tap on the pay button with WeChat checked either reuses a payment order saved for this order id
 * in PreferenceStore, or asks the server for a new one through requestPayment. The server's reply
 * reaches payListener, which stores it with a time stamp and sends a PayReq to WeChat. Static
 * fields carry state across screens: onCreateView sets Constant.PAYID from the order, and onResume
 * reads Constant.PAYRESULT and BitmapCache.chatUserId to move on to the chat or the ongoing-orders
 * screen.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.chat.EMMessage;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.activity.ChatMyActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderIngActivity;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderPay;
import com.bratetor.zhongyujiaoyu.model.OrderTimer;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectFragment extends BaseMyFragment{
    private OrderInfo orderInfo;
    private TextView addressView,typeView,moneyView,totalMoneyView,payButton;
    private String typeName,serviceName;
    private CheckBox alipayCheckBox,weixinCheckBox;
    /**
     * newInstance stores the order under this key, and onCreateView reads it back.
     */
    public static final String ARG_ORDER_INFO="payOrderinfos";
    public static final String ARG_DOC_USERNAME="docusername";
    private IWXAPI wxApi;
    private PreferenceStore orderTimerStore;
    private OrderTimer orderTimer;
    /**
     * This stays "" until payListener has run once. errorListener then uses it to hold back the
     * network-error toast.
     */
    private String payResponse="";
    /**
     * The server's pay reply comes through this listener. A "result" that is a payment order is saved
     * with the current time under the order id before WeChat pay starts. A later tap inside the window
     * then reuses the saved order.
     */
    private ApiCallbacks.PasswordErrorListener payListener=new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String response) {
            // A new timer is stamped for every reply before parsing. If parsing throws, it is
            // never saved.
            orderTimer=new OrderTimer();
            orderTimer.setTime(currentTime());
            Log.e("pwderror",response);
            payResponse=response;
            try{
                JSONObject object = new JSONObject(response);
                // If "result" is missing or is not an object, getJSONObject throws. In that case
                // nothing is stored, nothing is sent, and the catch only logs.
                JSONObject jsonObject=object.getJSONObject("result");
                String jsonString=jsonObject.toString();
                orderTimer.setJsonString(jsonString);

                    JSONObject payOrder = new JSONObject(jsonString);
                    // A result that holds "retcode" is neither stored nor sent to WeChat.
                    if(payOrder!=null&&!payOrder.has("retcode")){
                        // The order is stored under the order id before it is sent. A later tap
                        // within the time window then finds it, even if WeChat refuses the
                        // request.
                        orderTimerStore.saveObject(getActivity(),orderInfo.getId(),orderTimer);
                        PayReq payreq = new PayReq();
                        payreq.appId = payOrder.getString("appid");
                        payreq.partnerId = payOrder.getString("partnerid");
                        payreq.prepayId = payOrder.getString("prepayid");
                        payreq.nonceStr =  payOrder.getString("noncestr");
                        payreq.timeStamp =  payOrder.getString("timestamp");
                        payreq.packageValue = payOrder.getString("package");
                        // The reuse path in the click handler also sets extData to the order id;
                        // this path leaves extData unset.
                        payreq.sign = payOrder.getString("sign");
                        // The installed WeChat must report a support level of at least
                        // PAY_SUPPORTED_SDK_INT. Otherwise the user is asked to upgrade.
                        if(wxApi.getWXAppSupportAPI()>=Build.PAY_SUPPORTED_SDK_INT){
                            wxApi.sendReq(payreq);
                        }else if(getActivity()!=null){
                            ToastUtil.showToast(getActivity(),"微信版本较低，请升级微信");
                        }
                    }

            }catch (JSONException e){
                Log.e("111","2222");
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A late error after the fragment is detached is dropped, because getActivity() would
            // be null.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // Once any pay reply has come in, later network errors raise no toast.
            if(payResponse.equals("")){
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley",volleyError.toString());
            }

        }
    };
    public static PaySelectFragment newInstance(OrderInfo orderInfo){
        Bundle args=new Bundle();
        // The order travels in the arguments bundle, so onCreateView can read it even when the
        // system recreates the fragment.
        args.putSerializable(ARG_ORDER_INFO,orderInfo);
        PaySelectFragment paySelectFragment=new PaySelectFragment();
        paySelectFragment.setArguments(args);
        return paySelectFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.framgent_pay_select, container, false);
        setupToolbar(view,getString(R.string.pay),R.id.toolbar);
        // The fragment must have been built through newInstance. Without that argument, getPayid
        // below fails on a null order.
        orderInfo=(OrderInfo)getArguments().getSerializable(ARG_ORDER_INFO);
        Constant.PAYID=orderInfo.getPayid();
        orderTimerStore=PreferenceStore.getInstance();
        bindViews(view);
        // wxApi is set here, before any tap, because both the click handler and payListener call
        // it.
        wxApi= ChatDataManager.getInstance().registerWxApi(getActivity());
        return view;
    }
    private void bindViews(View view){
        addressView=(TextView)view.findViewById(R.id.address);
        typeView=(TextView)view.findViewById(R.id.type);
        moneyView=(TextView)view.findViewById(R.id.money);
        totalMoneyView=(TextView)view.findViewById(R.id.total_money);
        payButton=(TextView)view.findViewById(R.id.pay);
        alipayCheckBox=(CheckBox)view.findViewById(R.id.alipay);
        weixinCheckBox=(CheckBox)view.findViewById(R.id.weixin);
        // A pid outside "0" to "3" leaves typeName unset. typeName is also passed to the server as
        // the payment title in requestPayment.
        switch (orderInfo.getPid()){
            case "0":
                typeName="在线咨询";
                break;
            case "1":
                typeName="孕妇陪诊";
                break;
            case "2":
                typeName="取化验单";
                break;
            case "3":
                typeName="打针输液";
                break;
        }
        typeView.setText(typeName);
        // Likewise, a fid outside "1" to "3" leaves serviceName unset.
        switch (orderInfo.getFid()){
            case "1":
                serviceName="应用内咨询";
                break;
            case "2":
                serviceName="上门服务";
                break;
            case "3":
                serviceName="医院内服务";
                break;
        }
        addressView.setText(serviceName);
        // A non-empty total must be a decimal that BigDecimal can parse: "30.5" shows as "30.50".
        // An empty total shows Constant.DOCMONEY exactly as stored.
        if(!orderInfo.getTotalmoney().equals("")){
        moneyView.setText(new DecimalFormat("0.00").format(new BigDecimal(orderInfo.getTotalmoney())));
        totalMoneyView.setText(new DecimalFormat("0.00").format(new BigDecimal(orderInfo.getTotalmoney())));
        }else{
            moneyView.setText(Constant.DOCMONEY);
            totalMoneyView.setText(Constant.DOCMONEY);
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("getTime()", String.valueOf(currentTime()));
                // Only the WeChat box decides the path. If it is unchecked, the user is asked to
                // choose a payment way.
                if(weixinCheckBox.isChecked()){
                   // A saved entry exists only after payListener has stored a reply for this order
                   // id.
                   if(orderTimerStore.readObject(getActivity(),orderInfo.getId())!=null){
                       orderTimer =(OrderTimer) orderTimerStore.readObject(getActivity(),orderInfo.getId());
                       Log.e("getTime()2", String.valueOf(currentTime()));
                       Log.e("orderTimer.getTime()", String.valueOf(orderTimer.getTime()));
                       // a stored payment request that is too old is requested again
                       if(currentTime()- orderTimer.getTime()>7200){
                           requestPayment();
                       }else{
                           // The reuse path does not store again. The window therefore keeps
                           // counting from the first server reply, not from the latest tap.
                           String jsonString= orderTimer.getJsonString();
                           try {
                               JSONObject payOrder = new JSONObject(jsonString);
                               if (payOrder != null && !payOrder.has("retcode")) {
                                   PayReq payreq = new PayReq();
                                   payreq.appId = payOrder.getString("appid");
                                   payreq.partnerId = payOrder.getString("partnerid");
                                   payreq.prepayId = payOrder.getString("prepayid");
                                   payreq.nonceStr = payOrder.getString("noncestr");
                                   payreq.timeStamp = payOrder.getString("timestamp");
                                   payreq.packageValue = payOrder.getString("package");
                                   payreq.sign = payOrder.getString("sign");
                                   payreq.extData=orderInfo.getId();
                                   // The same support-level check as in payListener, but without
                                   // the null check on the activity, since a click only reaches an
                                   // attached fragment.
                                   if (wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                                       wxApi.sendReq(payreq);
                                   } else {
                                       ToastUtil.showToast(getActivity(), "微信版本较低，请升级微信");
                                   }
                               }
                           }catch (JSONException e){
                               e.printStackTrace();
                           }

                       }
                   }else{
                       // Nothing has been saved for this order yet, so a payment order is
                       // requested from the server.
                       requestPayment();
                   }

                }else{
                    ToastUtil.showToast(getActivity(),getString(R.string.select_payway));
                }

            }
        });
    }
    @Override
    public void setupToolbar(View root, String title, int toolbarId) {
        super.setupToolbar(root, title, toolbarId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any value other than 1 is treated as an ordinary resume, and only the page start is
        // reported.
        if(Constant.PAYRESULT==1){
            if(!BitmapCache.chatUserId.equals("")){
                Constant.PAYRESULT=0;
                // The order is stored under the chat user id before the chat opens. The first
                // message, sent to the order's doctor username, carries the order id as "command"
                // and "10001" as "orderStatus".
                ChatDataManager.getInstance().getOrderMap().put(BitmapCache.chatUserId,orderInfo);
                EMMessage msg = EMMessage.createTxtSendMessage("咨询已开始",orderInfo.getDocusername());
                msg.setAttribute("command",orderInfo.getId());
                msg.setAttribute("orderStatus","10001");
                ChatDataManager.getInstance().sendMessage(msg);
                Intent intent=new Intent(getActivity(), ChatMyActivity.class);
                intent.putExtra("userId",BitmapCache.chatUserId);
                getActivity().startActivity(intent);
                // Finishing here removes the pay screen, so Back from the chat does not return to
                // it.
                getActivity().finish();

            }else{
                // Both branches reset PAYRESULT; only this one also clears chatUserId.
                BitmapCache.chatUserId="";
                Constant.PAYRESULT=0;
                Log.e("onresume","yyyy");
                // Without a chat user, the ongoing-orders screen is opened instead.
                Intent intent=new Intent(getActivity(),OrderIngActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

        }else{
            MobclickAgent.onPageStart("PaySelectFragment");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaySelectFragment");
    }

    private void requestPayment(){
        String money;
        // The amount is sent in hundredths, of the money the screen shows. For an empty total, the dot
        // is removed from DOCMONEY: "0.01" becomes "001", then 1. Otherwise the total is multiplied
        // by 100: "50" becomes 5000, "30.5" 3050.
        if(orderInfo.getTotalmoney().equals("")){
            money=String.valueOf(Integer.valueOf(Constant.DOCMONEY.replace(".","")));
        }else{
            // intValue drops anything beyond hundredths: "30.456" becomes 3045.6, which becomes
            // 3045.
            money=String.valueOf(new BigDecimal(orderInfo.getTotalmoney()).movePointRight(2).intValue());
        }

        // This listener only logs resultcode and result. The payment order itself is handled in
        // payListener, which is passed to wxPay as its last argument.
        Response.Listener<OrderPay> listener=new Response.Listener<OrderPay>() {
            @Override
            public void onResponse(OrderPay response) {
                onPayResponse(response);
            }
            public void onPayResponse(OrderPay response){
                Log.e("response",String.valueOf(response.getResultcode()));
                Log.e("respo",String.valueOf(response.getResult()));
            }
        };

        // typeName is passed as both of the first two arguments, and money is the hundredths
        // string worked out above.
        com.bratetor.zhongyujiaoyu.AppRegistry.getInstance().getNetworkHelper().wxPay(typeName,typeName,orderInfo.getId(),money,listener,errorListener,payListener);

    }
    /**
     * Formats the current time as yyyyMMddHHmmss and parses it to a long. With "HH", hours run 00
     * to 23. Fourteen digits fit in a long.
     */
    private long currentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        Log.e("date",str);
        // For example, 09:05:30 ends in the digits 090530. Leading zeros of the month keep every
        // stamp at fourteen digits, so later times give larger numbers.
        return Long.parseLong(str);
    }
}
