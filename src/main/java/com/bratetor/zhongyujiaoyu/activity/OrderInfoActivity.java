/*
 * Passes an OrderInfo extra and a string extra, each under its OrderInfoFragment key, to the order
 * detail fragment; either one is null when absent.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.OrderInfoFragment;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

public class OrderInfoActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra(OrderInfoFragment.ORDER_INFO_KEY);
        String orderInfoList = getIntent().getStringExtra(OrderInfoFragment.ORDER_INFO_LIST_KEY);
        return OrderInfoFragment.newInstance(orderInfo, orderInfoList);
    }
}
