package com.bratetor.zhongyujiaoyu.activity;

import android.support.v4.app.Fragment;

import com.bratetor.zhongyujiaoyu.fragment.DoctorListMyFragment;
import com.bratetor.zhongyujiaoyu.fragment.KsListMyFragment;

/**
 * 找医生：started with a doctor-list URL under "doctor_listinfo" it lists that department's
 * doctors, otherwise it shows the departments.
 */
public class SearchDocMyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        String url = getIntent().getStringExtra(DoctorListMyFragment.ARG_LIST_INFO);
        if (url != null) {
            return DoctorListMyFragment.newInstance(url);
        }
        return new KsListMyFragment();
    }
}
