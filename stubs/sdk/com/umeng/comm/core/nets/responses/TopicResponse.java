// Stands in for the community SDK: the topics answer; mJsonObject is {"items": [topic, ...]}.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

public class TopicResponse extends Response {
}
