/*
 * Shows the chat SDK's conversations that hold at least one message. Tapping a row opens
 * ChatMyActivity with that conversation's user name as "userId". One list object is shared with
 * EaseConversationList's adapter: each reload clears and refills it in place, then asks the view
 * to redraw. Reloads happen when the view is created, on every onResume and when the in-app
 * broadcast arrives. The receiver is registered in onCreateView and removed in onDestroyView.
 */
package com.bratetor.zhongyujiaoyu.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bratetor.zhongyujiaoyu.activity.ChatMyActivity;
import com.bratetor.zhongyujiaoyu.widget.EaseConversationList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有有消息的会话；点一行打开ChatMyActivity和对方聊天。收到新消息的广播时刷新。
 */
public class EaseConversationListFragment extends Fragment {
    /**
     * Must match the action string the sender broadcasts, or new messages stop triggering a
     * refresh.
     */
    private static final String ACTION_RECEIVE_MESSAGE = "action_demo_receive_message";
    private EaseConversationList conversationListView;
    /**
     * Never reassigned: the adapter holds this same instance, so a replacement list would not be
     * displayed.
     */
    private final List<EMConversation> conversationList = new ArrayList<>();
    /**
     * Kept so that unregistering happens on the same context the receiver was registered with.
     */
    private Context receiverContext;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversationListView = new EaseConversationList(getActivity());
        // Cleared first because onCreateView runs again whenever the view is recreated, and this
        // field outlives the view.
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.init(conversationList);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationListView.getItem(position);
                Intent intent = new Intent(getActivity(), ChatMyActivity.class);
                intent.putExtra("userId", conversation.getUserName());
                startActivity(intent);
            }
        });

        // Registered once per view; onDestroyView undoes it, so a recreated view does not leave a
        // second receiver active.
        receiverContext = getActivity();
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE_MESSAGE);
        // 广播由本应用自己发出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(messageReceiver, filter);
        }
        return conversationListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从聊天页回来时未读数已变
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        receiverContext.unregisterReceiver(messageReceiver);
    }

    private void refresh() {
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        // Only notifies the adapter; the refill above is the actual data change.
        conversationListView.refresh();
    }

    /**
     * 聊天SDK里的全部会话，去掉还没有消息的。
     */
    private List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<>();
        // Order follows the SDK map's iteration, and nothing here sorts it.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // A conversation with no messages would show as an empty row, so it is left out.
            if (conversation.getAllMessages().size() != 0) {
                list.add(conversation);
            }
        }
        return list;
    }
}
