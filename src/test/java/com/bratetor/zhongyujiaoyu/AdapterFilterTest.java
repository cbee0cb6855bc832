package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.adapter.ContactAdapter;
import com.bratetor.zhongyujiaoyu.adapter.ConversationAdapter;
import com.bratetor.zhongyujiaoyu.domain.EaseUser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The contact list's sections and filter, and the conversation list's filter.
 */
public class AdapterFilterTest extends AppTestCase {

    @Test
    public void contactSectionsAndFilter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<EaseUser> users = new ArrayList<>();
        for (String name : new String[]{"alice", "Anna", "bob", "li wei", "wang li", "Li", "张三", "3com"}) {
            users.add(new EaseUser(name));
        }
        ContactAdapter adapter = new ContactAdapter(activity, 0, users);

        assertEquals("A", adapter.getUser(0).getInitialLetter());
        assertEquals("#", adapter.getUser(6).getInitialLetter());
        assertEquals("#", adapter.getUser(7).getInitialLetter());
        // row 0 belongs to the search header; a section opens where the letter changes
        assertArrayEquals(new Object[]{"搜索", "A", "B", "L", "W", "L", "#"}, adapter.getSections());
        assertEquals(2, adapter.getPositionForSection(2));
        assertEquals(3, adapter.getSectionForPosition(3));
        // a letter's header shows on the first row of its run only
        assertEquals(View.VISIBLE, header(adapter, 0).getVisibility());
        assertEquals("A", header(adapter, 0).getText().toString());
        assertEquals(View.GONE, header(adapter, 1).getVisibility());
        assertEquals("B", header(adapter, 2).getText().toString());

        // prefix of the name or of one of its words, case-sensitive; a shorter prefix searches all
        filter(adapter, "li w");
        assertEquals(Arrays.asList("li wei"), names(adapter));
        filter(adapter, "li");
        assertEquals(Arrays.asList("li wei", "wang li"), names(adapter));
        filter(adapter, "");
        assertEquals(8, adapter.getCount());
        filter(adapter, "zz");
        assertEquals(0, adapter.getCount());
        filter(adapter, "");
        assertEquals(8, adapter.getCount());

        // a user still null during a refresh: its row binds empty, the rows around it as usual
        adapter = new ContactAdapter(activity, 0, new ArrayList<>(Arrays.asList(users.get(0), null, users.get(2))));
        assertEquals("", ((TextView) adapter.getView(1, null, null).findViewById(R.id.name)).getText().toString());
        assertEquals("B", header(adapter, 2).getText().toString());
        assertArrayEquals(new Object[]{"搜索", "B"}, adapter.getSections());
        filter(adapter, "b");
        assertEquals(Arrays.asList("bob"), names(adapter));
    }

    @Test
    public void conversationFilter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<EMConversation> conversations = new ArrayList<>();
        for (String name : new String[]{"13900000001", "13900000002", "zhang san"}) {
            conversations.add(EMClient.getInstance().chatManager().getConversation(name));
        }
        ConversationAdapter adapter = new ConversationAdapter(activity, R.layout.my_conversation_item, conversations);

        filter(adapter, "san");
        assertEquals(1, adapter.getCount());
        assertEquals("zhang san", adapter.getConversation(0).getUserName());
        filter(adapter, "");
        assertEquals(3, adapter.getCount());
        filter(adapter, "13900000001");
        assertEquals(1, adapter.getCount());
        // a shorter prefix searches all conversations again, not just the rows shown
        filter(adapter, "1390000000");
        assertEquals(2, adapter.getCount());
        filter(adapter, "");
        assertEquals(3, adapter.getCount());
    }

    private static TextView header(ContactAdapter adapter, int position) {
        return (TextView) adapter.getView(position, null, null).findViewById(R.id.header);
    }

    private static List<String> names(ContactAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getUser(i).getUsername());
        }
        return names;
    }

    /** Filters as a search box does, and waits until the list shows the result. */
    private static void filter(Filterable adapter, String text) throws Exception {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        waitUntil(() -> done[0]);
    }
}
