// Stand-in for the chat SDK (in-process, no server): the chat client. Signing in needs only a
// non-empty name and password; the signed-in name is kept here until logout. A test can make the
// next sign-in fail as with the server out of reach, answered on another thread as the SDK does.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private volatile String currentUser;
    private volatile boolean failNextLogin;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Calls back on the caller's thread: onSuccess for a non-empty name and password, else onError;
     * after failNextLogin, onError (300, server not reachable) on another thread.
     */
    public void login(String userName, String password, final EMCallBack callback) {
        if (failNextLogin) {
            failNextLogin = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(300, "server not reachable");
                }
            }).start();
            return;
        }
        if (userName == null || userName.length() == 0) {
            callback.onError(101, "invalid user name");
            return;
        }
        if (password == null || password.length() == 0) {
            callback.onError(102, "invalid password");
            return;
        }
        currentUser = userName;
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    /** The next login fails as with the chat server out of reach. */
    public void failNextLogin() {
        failNextLogin = true;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in name, or null when no one is signed in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }
}
