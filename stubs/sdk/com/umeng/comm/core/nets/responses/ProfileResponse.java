// Stands in for the community SDK: the answer to a profile fetch (mJsonObject is the user's JSON).
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.nets.Response;

public class ProfileResponse extends Response {

    public CommUser result;
}
