// Stand-in for the chat SDK (in-process, no server): a chat room. The stand-in makes none.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String name;

    EMChatRoom(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
