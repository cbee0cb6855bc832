/*
 * Shows the details of one order that is passed in as a serialized argument. newInstance stores
 * the order in the fragment's arguments. onCreateView inflates the layout, binds the views and
 * then calls fillData, which reads the order back and writes its dates, amount, user, description,
 * note, id and status into those views. The pay section is visible only for status "-1"; its
 * button hands the order to the pay selection screen and finishes the hosting activity. Page start
 * and end are reported to the analytics agent in onResume and onPause.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.activity.PaySelectActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class OrderInfoFragment extends BaseMyFragment {

    /**
     * typeText is written twice in fillData: first with a paid or unpaid label derived from the
     * dates, then with the status label, so the status label is what stays on screen.
     */
    private TextView  typeText, priceText, moneyText, createTimeText, userText, serviceDesText, noteText, payIdText, stateText;
    private OrderInfo orderInfo;

    private PreferenceStore prefsUtil;

    private UserInfo userInfo;

    private Button payButton;

    private String orderStatus;

    private LinearLayout payLayout;

    public static final String ORDER_INFO_KEY  = "myorderinfo";
    public static final String ORDER_INFO_LIST_KEY = "myorderinfolist";


    /**
     * OrderInfo goes into the Bundle through putSerializable, and fillData reads it back from
     * these arguments, so the fragment needs these arguments before its view is created.
     */
    public static OrderInfoFragment newInstance(OrderInfo orderInfo, String orderinfolist) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ORDER_INFO_KEY, orderInfo);
        bundle.putString(ORDER_INFO_LIST_KEY, orderinfolist);
        OrderInfoFragment fragment = new OrderInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_orderinfo, container, false);

        this.setupToolbar(layout, getString(R.string.order_detail),R.id.toolbar);

        // bindViews must run before fillData, because fillData writes into the view fields that
        // bindViews assigns.
        bindViews(layout);
        fillData();

        return layout;
    }

    @Override
    public void setupToolbar(View base, String title, int id) {
        super.setupToolbar(base, title,id);
    }

    private void bindViews(View rootView) {
        payLayout = (LinearLayout) rootView.findViewById(R.id.pay_btn);
        createTimeText = (TextView) rootView.findViewById(R.id.text_createtime);
        moneyText = (TextView) rootView.findViewById(R.id.text_money);
        typeText = (TextView) rootView.findViewById(R.id.text_type);
        userText = (TextView) rootView.findViewById(R.id.text_user);
        serviceDesText = (TextView) rootView.findViewById(R.id.serviceDes);
        noteText = (TextView) rootView.findViewById(R.id.text_note);
        payIdText = (TextView) rootView.findViewById(R.id.text_payid);
        stateText = (TextView) rootView.findViewById(R.id.orderState);
        payButton = (Button) rootView.findViewById(R.id.btn_pay);
        priceText = (TextView) rootView.findViewById(R.id.price);
    }


    private void fillData() {
        // The order is read again from the arguments each time the view is created, so a recreated
        // view shows the same order.
        orderInfo = (OrderInfo) getArguments().getSerializable(ORDER_INFO_KEY);

        createTimeText.setText(orderInfo.getBuilddate());
        // An empty total shows Constant.DOCMONEY in both fields. Otherwise the string is parsed as
        // a BigDecimal and formatted to two decimals, so "12.5" becomes "12.50". A non-numeric
        // total makes BigDecimal throw NumberFormatException.
        if (!orderInfo.getTotalmoney().equals("")) {
            moneyText.setText(new DecimalFormat("0.00").format(new BigDecimal(orderInfo.getTotalmoney())));
            priceText.setText(new DecimalFormat("0.00").format(new BigDecimal(orderInfo.getTotalmoney())));
        } else {
            moneyText.setText(Constant.DOCMONEY);
            priceText.setText(Constant.DOCMONEY);
        }
        // Both dates are parsed with Integer.valueOf, so they must be integer strings. When the
        // pay date is not later than the build date, typeText is left untouched here. The status
        // block further down overwrites this label in every case.
        if (orderInfo.getPaydate() != null && !orderInfo.getPaydate().equals("")) {
            if (Integer.valueOf(orderInfo.getPaydate()) > Integer.valueOf(
                    orderInfo.getBuilddate())) {
                typeText.setText(getString(R.string.payed));
            }
        } else {
            typeText.setText(getString(R.string.unpay));
        }

        userText.setText(orderInfo.getUsername());
        serviceDesText.setText(orderInfo.getServiceiddescription());

        noteText.setText(orderInfo.getPaymessage());
        payIdText.setText(orderInfo.getId());

        // Only the unpaid status "-1" shows the pay section; every other status hides it with
        // GONE, so it takes no layout space.
        if (orderInfo.getOrderstatus().equals("-1")) {
            payLayout.setVisibility(View.VISIBLE);
        } else {
            payLayout.setVisibility(View.GONE);
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (orderInfo.getPid().equals("0") && orderInfo.getFid().equals("1")) {
                    // The order travels as the "payOrderinfos" extra. The hosting activity is
                    // finished right after the pay screen starts.
                    Intent intent = new Intent(getActivity(), PaySelectActivity.class);
                    intent.putExtra("payOrderinfos", orderInfo);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(),PaySelectActivity.class);
                    intent.putExtra("payOrderinfos",orderInfo);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        // Each status code from "-4" to "7", except "0", has its own fixed label, which is written
        // to both stateText and typeText. Any other value, including "0", falls through to the
        // last label.
        orderStatus = orderInfo.getOrderstatus();

        if (orderStatus.equals("-4")) {
            stateText.setText("超时取消");
            typeText.setText("超时取消");
        } else if (orderStatus.equals("-3")) {
            stateText.setText("服务者取消");
            typeText.setText("服务者取消");
        } else if (orderStatus.equals("-2")) {
            stateText.setText("用户取消");
            typeText.setText("用户取消");
        } else if (orderStatus.equals("-1")) {
            stateText.setText("未支付");
            typeText.setText("未支付");
        } else if (orderStatus.equals("1")) {
            stateText.setText("等待服务者接单");
            typeText.setText("等待服务者接单");
        } else if (orderStatus.equals("2")) {
            stateText.setText("服务者已接单");
            typeText.setText("服务者已接单");
        } else if (orderStatus.equals("3")) {
            stateText.setText("等待用户确认服务开始");
            typeText.setText("等待用户确认服务开始");
        } else if (orderStatus.equals("4")) {
            stateText.setText("服务开始");
            typeText.setText("服务开始");
        } else if (orderStatus.equals("5")) {
            stateText.setText("服务结束");
            typeText.setText("服务结束");
        } else if (orderStatus.equals("6")) {
            stateText.setText("用户评价服务");
            typeText.setText("用户评价服务");
        } else if (orderStatus.equals("7")) {
            stateText.setText("订单关闭");
            typeText.setText("订单关闭");
        } else {
            stateText.setText("已支付");
            typeText.setText("已支付");
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics agent
        // can pair them into one page visit.
        MobclickAgent.onPageStart("OrderInfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderInfoFragment");
    }
}
