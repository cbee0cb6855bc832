/*
 * Checks the conversation list on MainActivity's history tab and the chats it opens. Messages from
 * the test doctors are pushed straight into ChatDataManager by receive. Each row first shows the
 * conversation's user name and later the doctor's nickname once its look-up answers. The tests
 * wait on those look-ups through ChatDataManager's name map and bitmap cache. The last test
 * recycles row views by hand through the adapters to check that a late look-up for an earlier
 * doctor does not overwrite the row's new doctor. Each test signs in with its own phone number.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.ChatMyActivity;
import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.widget.EaseConversationList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The conversations page (the first page of MainActivity's history tab) and the chat it opens.
 */
public class ConversationTest extends AppTestCase {
    private static final String DOCTOR = "13900000002"; // 李素心 in stubs/data.json
    private static final String OTHER_DOCTOR = "13900000004"; // 赵允恭

    @Test
    public void listShowsConversationsRefreshesOnIncomingMessageAndOpensChat() throws Exception {
        // Sending to OTHER_DOCTOR creates one conversation before the tab is opened.
        Activity main = signIn("13800000101");
        ChatDataManager.getInstance().sendTextMessage("您好", OTHER_DOCTOR);
        click(main, R.id.tab_history);
        final EaseConversationList list = find(main.getWindow().getDecorView(), EaseConversationList.class);
        assertNotNull(list);
        // At this point only the conversation created by the sent message is listed.
        assertEquals(1, list.getCount());

        receive(DOCTOR, "请按时服药");
        // The incoming message must make the list refresh itself to two rows. Waiting on
        // getChildCount as well ensures the row view exists before it is read.
        waitUntil(() -> list.getCount() == 2 && list.getChildCount() == 2);
        View row = list.getChildAt(1);
        // The new conversation is the row at index 1.
        assertEquals(DOCTOR, list.getItem(1).getUserName());
        TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The single received message shows as an unread badge of 1.
        assertEquals("1", unread.getText().toString());

        // Clicking the row starts ChatMyActivity, passing the doctor's user name as the userId
        // extra.
        list.performItemClick(row, 1, 1);
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMyActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(DOCTOR, chat.getStringExtra("userId"));
    }

    @Test
    public void eachRowAndChatShowsItsOwnDoctor() throws Exception {
        Activity main = signIn("13800000102");
        receive(DOCTOR, "请按时服药");
        receive(OTHER_DOCTOR, "明天复诊");
        click(main, R.id.tab_history);
        final EaseConversationList list = find(main.getWindow().getDecorView(), EaseConversationList.class);
        // each row shows the user name until its doctor's look-up answers
        waitUntil(() -> list.getChildCount() == 2 && !name(list, 0).equals(list.getItem(0).getUserName())
                && !name(list, 1).equals(list.getItem(1).getUserName()));
        // Row order is not assumed: the expected nickname is chosen from each row's user name.
        for (int i = 0; i < 2; i++) {
            String nickname = DOCTOR.equals(list.getItem(i).getUserName()) ? "李素心" : "赵允恭";
            assertEquals(nickname, name(list, i));
            list.performItemClick(list.getChildAt(i), i, i);
            // The chat opened from each row must show the same nickname in its toolbar.
            Activity chat = open(Shadows.shadowOf(main).getNextStartedActivity());
            assertEquals(nickname, ((TextView) chat.findViewById(R.id.tv_toolbar)).getText().toString());
        }
        // two chats open: the first, made again, keeps its own doctor
        ActivityController<ChatMyActivity> first = Robolectric.buildActivity(ChatMyActivity.class, chatWith(DOCTOR)).setup();
        open(chatWith(OTHER_DOCTOR));
        // recreate rebuilds the first chat after the second one was opened. Its toolbar must still
        // show the first doctor, not the doctor opened last.
        first.recreate();
        assertEquals("李素心", ((TextView) first.get().findViewById(R.id.tv_toolbar)).getText().toString());
    }

    /**
     * Builds the same userId extra that a row click sends to ChatMyActivity.
     */
    private static Intent chatWith(String doctor) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatMyActivity.class).putExtra("userId", doctor);
    }

    @Test
    public void aDoctorMetInChatLeavesHisDepartmentsListWhole() throws Exception {
        Activity main = signIn("13800000103");
        receive(DOCTOR, "请按时服药");
        click(main, R.id.tab_history);
        // the row's look-up stores 李素心 on the device once his picture has loaded
        waitUntil(() -> ChatDataManager.getInstance().getBitmapCache().containsKey(DOCTOR));
        // The ks=1 department list must still hold both of its doctors after one of them was
        // stored locally by the conversation row.
        Activity doctors = open(new Intent(RuntimeEnvironment.getApplication(), SearchDocMyActivity.class)
                .putExtra("doctor_listinfo", server.getBaseUrl() + "doclist.php?ks=1"));
        ListView list = (ListView) doctors.findViewById(R.id.listview);
        // The adapter is set only once the list has loaded, so it is awaited before counting.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewDoctor() throws Exception {
        Activity main = signIn("13800000104");
        receive(DOCTOR, "请按时服药");
        click(main, R.id.tab_history);
        waitUntil(() -> ChatDataManager.getInstance().getBitmapCache().containsKey(DOCTOR));
        // a chat row still looking 赵允恭 up at the server is recycled for 李素心, who is stored
        EaseConversationList chats = new EaseConversationList(main);
        chats.init(Arrays.asList(EMClient.getInstance().chatManager().getConversation(OTHER_DOCTOR),
                EMClient.getInstance().chatManager().getConversation(DOCTOR)));
        // Getting view 0 with no convertView starts the server look-up for OTHER_DOCTOR. Passing
        // that same view back for position 1 reuses it for DOCTOR, whose name is already stored.
        View row = chats.getAdapter().getView(0, null, chats);
        chats.getAdapter().getView(1, row, chats);
        // Waiting until OTHER_DOCTOR's name reaches the name map lets the stale look-up finish
        // before the row is checked.
        waitUntil(() -> ChatDataManager.getInstance().getNameMap().containsKey(OTHER_DOCTOR));
        assertEquals("李素心", text(row, R.id.name));

        // a doctor-list row still fetching 张仲和's portrait is recycled for 李素心, whose is cached
        Activity doctors = open(new Intent(RuntimeEnvironment.getApplication(), SearchDocMyActivity.class)
                .putExtra("doctor_listinfo", server.getBaseUrl() + "doclist.php?ks=1"));
        ListView list = (ListView) doctors.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        // The same recycling in the doctor list: row 0's portrait fetch is still pending when its
        // view is reused for row 1.
        row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        // 13900000001 is the key the row-0 doctor's portrait is cached under; once it appears, the
        // stale fetch has finished.
        waitUntil(() -> ChatDataManager.getInstance().getBitmapCache().containsKey("13900000001"));
        // Comparing one pixel of DOCTOR's cached bitmap with the row's drawable shows that the row
        // kept DOCTOR's portrait.
        assertEquals(ChatDataManager.getInstance().getBitmapCache().get(DOCTOR).getPixel(0, 0),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_portrait)).getDrawable()).getBitmap().getPixel(0, 0));
    }

    private static String name(EaseConversationList list, int row) {
        // Returns the text of the name view in the row at this child index.
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    /** The SDK's delivery of a message from the doctor, as ChatDataManager listens for it. */
    static void receive(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        List<EMMessage> list = Collections.singletonList(message);
        // Importing before calling onMessageReceived means the conversation already holds the
        // message when listeners react to it.
        ChatDataManager.getInstance().importMessages(list);
        ChatDataManager.getInstance().onMessageReceived(list);
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
