// Stands in for the community SDK: the answer to a portrait upload (mJsonObject is the user's JSON).
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class PortraitUploadResponse extends Response {
}
