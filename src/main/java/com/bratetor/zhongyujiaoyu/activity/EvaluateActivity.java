/*
 * Builds the evaluation fragment from the OrderInfo extra stored under
 * EvaluateFragment.ARG_ORDER_INFO.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.EvaluateFragment;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

public class EvaluateActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra casts to null, and that null goes on to newInstance.
        OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra(EvaluateFragment.ARG_ORDER_INFO);
        return EvaluateFragment.newInstance(orderInfo);
    }
}
