/*
 * Listener given a loaded DoctorInfo list; it has no error path.
 */
package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

import java.util.List;

public interface DoctorsLoadCallback {
    void onLoaded(List<DoctorInfo> doctorList);
}
