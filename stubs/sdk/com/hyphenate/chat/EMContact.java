// Stand-in for the chat SDK (in-process, no server): a contact, by user name and nickname.
package com.hyphenate.chat;

public class EMContact {
    protected String username;
    protected String nick;

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }
}
