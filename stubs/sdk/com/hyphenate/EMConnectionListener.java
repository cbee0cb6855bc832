// Stand-in for the chat SDK (in-process, no server): told when the chat client connects or is disconnected.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
