// Stands in for the community SDK: its constants; TOPIC_GAT marks a topic name on both sides.
package com.umeng.comm.core.constants;

public class Constants {

    public static final String TOPIC_GAT = "#";
}
