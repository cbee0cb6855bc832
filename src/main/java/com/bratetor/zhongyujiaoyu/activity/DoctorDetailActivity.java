/*
 * Shows a doctor's details from the DoctorInfo passed as the "userInfo" extra.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.DoctorDetailFragment;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

public class DoctorDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra gives null here, and that null is passed on to the fragment.
        DoctorInfo doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("userInfo");
        return DoctorDetailFragment.newInstance(doctorInfo);
    }
}
