// Stands in for the community SDK: helpers; isLogin tells whether a community user is logged in.
package com.umeng.comm.core.utils;

import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;

public class CommonUtils {

    public static boolean isLogin(Context context) {
        return CommConfig.getConfig().loginedUser != null;
    }
}
