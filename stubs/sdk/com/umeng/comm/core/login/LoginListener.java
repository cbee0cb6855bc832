// Stands in for the community SDK: the answer to a login with the app's own account (code 0 = success).
package com.umeng.comm.core.login;

import com.umeng.comm.core.beans.CommUser;

public interface LoginListener {
    void onStart();

    void onComplete(int code, CommUser user);
}
