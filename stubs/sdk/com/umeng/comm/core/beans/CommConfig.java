// Stands in for the community SDK: the session-wide configuration holding the logged-in user.
package com.umeng.comm.core.beans;

public class CommConfig {

    private static final CommConfig CONFIG = new CommConfig();

    /** The user of the last successful login; null until then. */
    public volatile CommUser loginedUser;

    public static CommConfig getConfig() {
        return CONFIG;
    }
}
