// Stand-in for the chat SDK (in-process, no server): the chat rooms. The stand-in has no server to
// load chat rooms from, so it knows none.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> chatRooms = new HashMap<String, EMChatRoom>();

    EMChatRoomManager() {
    }

    /** The chat room with that id, or null when it is not known. */
    public synchronized EMChatRoom getChatRoom(String roomId) {
        return chatRooms.get(roomId);
    }
}
