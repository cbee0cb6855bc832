/*
 * Passes the PriceResult extra, read under MyorderFragment.serviceIdKey, to the order fragment; it
 * is null when the extra is absent.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.MyorderFragment;
import com.bratetor.zhongyujiaoyu.model.PriceResult;

public class MyorderActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        PriceResult priceResult = (PriceResult) getIntent().getSerializableExtra(MyorderFragment.serviceIdKey);
        return MyorderFragment.newInstance(priceResult);
    }
}
