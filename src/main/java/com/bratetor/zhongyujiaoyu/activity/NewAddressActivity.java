/*
 * Builds the address editor from the Address extra read with NewAddressFragment.ADDRESS_INFO_KEY;
 * AddressAdapter puts that extra in when a row is tapped.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.NewAddressFragment;
import com.bratetor.zhongyujiaoyu.model.Address;

/**
 * 新建地址，或编辑 "addressinfo" 给出的地址（没有时为 null，即新建）。
 */
public class NewAddressActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Address address = (Address) getIntent().getSerializableExtra(NewAddressFragment.ADDRESS_INFO_KEY);
        return NewAddressFragment.newInstance(address);
    }
}
