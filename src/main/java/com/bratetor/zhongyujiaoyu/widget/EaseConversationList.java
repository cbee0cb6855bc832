/*
 * A ListView whose adapter is built in init from a list owned by the caller. getItem and refresh
 * both go through that adapter, so neither works before init.
 */
package com.bratetor.zhongyujiaoyu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.adapter.ConversationAdapter;
import com.hyphenate.chat.EMConversation;

import java.util.List;

/**
 * 会话列表：ListView加ConversationAdapter。context要是Activity（适配器要求）。
 */
public class EaseConversationList extends ListView {
    /**
     * Null until init, so getItem or refresh called before init throws NullPointerException.
     */
    private ConversationAdapter adapter;

    /**
     * ConversationAdapter保存的列表监听器的类型。
     */
    public interface ConversationListListener {
    }

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 以给定的列表建立适配器；之后改动这个列表再调用refresh()。
     */
    public void init(List<EMConversation> conversationList) {
        adapter = new ConversationAdapter(getContext(), R.layout.my_conversation_item, conversationList);
        // 适配器的名字颜色默认为0（透明）
        adapter.setTextColor(Color.BLACK);
        setAdapter(adapter);
    }

    public EMConversation getItem(int position) {
        // Reads from the adapter, so the position must fall within the list handed to init.
        return adapter.getConversation(position);
    }

    public void refresh() {
        // Redraws from the same list object that was given to init; a list replaced elsewhere
        // would not be seen.
        adapter.notifyDataSetChanged();
    }
}
