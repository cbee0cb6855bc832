/*
 * Chooses how to build the ongoing-order fragment according to whether an OrderInfo extra was
 * passed.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.OrderIngFragment;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

/**
 * 进行中的订单。Without an "orderInfo" extra the fragment loads the ongoing order itself.
 */
public class OrderIngActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra(OrderIngFragment.ORDER_INFO_KEY);
        // Only a non-null extra goes through newInstance; otherwise the no-argument constructor
        // leaves the fragment without arguments.
        if (orderInfo != null) {
            return OrderIngFragment.newInstance(orderInfo);
        }
        return new OrderIngFragment();
    }
}
