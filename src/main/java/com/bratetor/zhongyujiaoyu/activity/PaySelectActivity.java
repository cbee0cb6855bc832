/*
 * Builds the payment-choice fragment from the OrderInfo extra under
 * PaySelectFragment.ARG_ORDER_INFO.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.PaySelectFragment;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

public class PaySelectActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra(PaySelectFragment.ARG_ORDER_INFO);
        return PaySelectFragment.newInstance(orderInfo);
    }
}
