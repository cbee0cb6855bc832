/*
 * Listener for a selected DoctorInfo, plus separate success and error messages as text.
 */
package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

public interface DoctorCallback {
    void onDoctorSelected(DoctorInfo doctor);

    void onSuccess(String successMessage);

    void onError(String errorMessage);
}
