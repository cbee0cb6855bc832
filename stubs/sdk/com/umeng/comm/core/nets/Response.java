// Stands in for the community SDK: a request's answer, errCode 0 on success, with its JSON body.
package com.umeng.comm.core.nets;

import org.json.JSONObject;

public class Response {

    public int errCode;
    public JSONObject mJsonObject;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode=" + errCode + ", json=" + mJsonObject + "}";
    }
}
