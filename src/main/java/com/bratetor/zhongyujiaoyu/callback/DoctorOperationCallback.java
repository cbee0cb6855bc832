package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DoctorInfo;

/**
 * Selection of a doctor, an answer that holds no doctor, or an error text.
 */
public interface DoctorOperationCallback {
    void onDoctorSelected(DoctorInfo doctor);
    void onInvalidData(String message);
    void onError(String errorMessage);
}
