package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

/**
 * Same three events as DoctorCallback: selection, success text, error text.
 */
public interface DoctorOperationCallback {
    void onDoctorSelected(DoctorInfo doctor);
    void onSuccess(String successMessage);
    void onError(String errorMessage);
}
