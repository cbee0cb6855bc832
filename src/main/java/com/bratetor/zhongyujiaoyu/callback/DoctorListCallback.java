/*
 * Listener that receives a loaded DoctorInfo list, or an error text.
 */
package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

import java.util.List;

public interface DoctorListCallback {
    void onLoaded(List<DoctorInfo> doctors);

    void onError(String error);
}
