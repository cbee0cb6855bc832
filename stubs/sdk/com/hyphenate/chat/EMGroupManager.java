// Stand-in for the chat SDK (in-process, no server): the groups of the signed-in user. The stand-in
// has no server to load groups from, so it knows none.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

    EMGroupManager() {
    }

    /** There is no server to load groups from. */
    public void loadAllGroups() {
    }

    /** The group with that id, or null when it is not known. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }
}
