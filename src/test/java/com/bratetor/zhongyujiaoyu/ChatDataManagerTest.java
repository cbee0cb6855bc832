/*
 * Exercises the ChatDataManager singleton directly. It covers the wrappers over the chat SDK for
 * sending, importing, paging, marking read and removing messages, and the handling in
 * onMessageReceived. Incoming messages are built with createReceiveMessage and fed through
 * deliver, which imports each one and then passes it to the listener. Order-status updates are
 * text messages carrying command and orderStatus attributes. The tests inspect the order map, the
 * broadcasts sent to the application and the notifications posted. Each test logs the SDK in as a
 * random user beforehand and resets Constant.APPING afterwards.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.activity.NavigationActivity;
import com.bratetor.zhongyujiaoyu.activity.StatementMyActivity;
import com.bratetor.zhongyujiaoyu.constant.ChatConstants;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ChatDataManager's chat calls over the chat SDK, and what it does with the messages the SDK
 * delivers to it.
 */
public class ChatDataManagerTest extends AppTestCase {
    /**
     * Two distinct senders, so the counts and order entries for one can be checked against the
     * other.
     */
    private static final String DOCTOR = "13900000001";
    private static final String OTHER_DOCTOR = "13900000003";

    @Before
    public void chatUserOfItsOwn() {
        // the chat SDK keeps its conversations for the whole run, by signed-in user
        EMClient.getInstance().login(UUID.randomUUID().toString(), "pwd", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
    }

    @After
    public void appNotInForeground() {
        // Constant.APPING is static, so it is put back to 0 after each test rather than carried
        // into the next.
        Constant.APPING = 0;
    }

    @Test
    public void chatCalls() {
        ChatDataManager chat = ChatDataManager.getInstance();
        // The sent message is the only one in the new conversation, so getAllMessages returns a
        // list of just that message.
        EMMessage sent = chat.sendTextMessage("您好", DOCTOR);
        assertEquals(Collections.singletonList(sent), chat.getAllMessages(DOCTOR));

        List<EMMessage> replies = Arrays.asList(message(DOCTOR), message(DOCTOR), message(DOCTOR));
        chat.importMessages(replies);
        // There are four messages counting the sent one, but only the three received ones count as
        // unread.
        assertEquals(4, chat.getMessageCount(DOCTOR));
        assertEquals(3, chat.getUnreadCount(DOCTOR));
        // the page before the newest reply
        assertEquals(Arrays.asList(replies.get(0), replies.get(1)), chat.loadMoreMessages(DOCTOR, replies.get(2).getMsgId(), 2));

        chat.importMessages(Collections.singletonList(message(OTHER_DOCTOR)));
        // Marking DOCTOR read up to the newest reply clears all three unread messages, while
        // OTHER_DOCTOR's single message stays unread.
        chat.markConversationRead(DOCTOR, replies.get(2).getMsgId());
        assertEquals(0, chat.getUnreadCount(DOCTOR));
        assertEquals(1, chat.getUnreadCount(OTHER_DOCTOR));

        // only that message goes, the conversation stays
        chat.removeMessage(DOCTOR, sent);
        // Removing the sent message leaves the three replies in their original order.
        assertEquals(replies, chat.getAllMessages(DOCTOR));
    }

    @Test
    public void closedOrderMessageDropsTheDoctorsOrder() {
        // Both doctors start with an order entry, so the test can show that only the sender's
        // entry is removed.
        ChatDataManager.getInstance().getOrderMap().put(DOCTOR, new OrderInfo());
        ChatDataManager.getInstance().getOrderMap().put(OTHER_DOCTOR, new OrderInfo());
        // While this activity is resumed, the status message still produces the broadcast but no
        // notification.
        ActivityController<StatementMyActivity> screen = Robolectric.buildActivity(StatementMyActivity.class).setup();
        // Status 7 removes the sending doctor's order entry.
        deliver(orderStatus(DOCTOR, "7"));
        assertFalse(ChatDataManager.getInstance().getOrderMap().containsKey(DOCTOR));
        assertTrue(ChatDataManager.getInstance().getOrderMap().containsKey(OTHER_DOCTOR));
        assertEquals(1, broadcasts("action_demo_doc_message"));
        assertEquals(0, notifications().size());

        // once the app leaves the foreground a notification opens the order screen too
        screen.pause();
        // The broadcast count accumulates within the test, so the second closing message brings it
        // to 2.
        deliver(orderStatus(OTHER_DOCTOR, "7"));
        assertFalse(ChatDataManager.getInstance().getOrderMap().containsKey(OTHER_DOCTOR));
        assertEquals(2, broadcasts("action_demo_doc_message"));
        // The first notification recorded targets NavigationActivity.
        assertEquals(NavigationActivity.class.getName(), opens(notifications().get(0)));
    }

    @Test
    public void incomingMessageRules() {
        ChatDataManager.getInstance().getOrderMap().put(DOCTOR, new OrderInfo());
        // another step of the order keeps it
        deliver(orderStatus(DOCTOR, "5"));
        // Status 5 leaves the order in place but still sends the doc-message and receive-message
        // broadcasts once each.
        assertTrue(ChatDataManager.getInstance().getOrderMap().containsKey(DOCTOR));
        assertEquals(1, broadcasts("action_demo_doc_message"));
        assertEquals(1, broadcasts("action_demo_receive_message"));

        // the assistant's messages are no doctor's: nothing is told
        deliver(orderStatus(ChatConstants.DOCTOR_ASSISTANT, "7"));
        // Both counts unchanged at 1 show that the assistant's message sent neither broadcast.
        assertEquals(1, broadcasts("action_demo_doc_message"));
        assertEquals(1, broadcasts("action_demo_receive_message"));

        // a plain message out of the foreground: a notification that opens the main screen
        Robolectric.buildActivity(StatementMyActivity.class).setup().pause();
        deliver(message(OTHER_DOCTOR));
        // A plain message sends only the receive broadcast: doc-message stays at 1 and
        // receive-message rises to 2.
        assertEquals(1, broadcasts("action_demo_doc_message"));
        assertEquals(2, broadcasts("action_demo_receive_message"));
        assertEquals(MainActivity.class.getName(), opens(notifications().get(0)));
    }

    /**
     * Builds a received text message with a sender only: no body and no attributes.
     */
    private static EMMessage message(String from) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        return message;
    }

    /**
     * Like message, but with the command and orderStatus attributes that make it an order-status
     * update in these tests.
     */
    private static EMMessage orderStatus(String from, String status) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setAttribute("command", "updateOrderStatusMessage");
        message.setAttribute("orderStatus", status);
        return message;
    }

    /**
     * Imports the message into its conversation before the listener runs, so the conversation
     * already holds it when onMessageReceived is called.
     */
    private static void deliver(EMMessage message) {
        List<EMMessage> list = Collections.singletonList(message);
        ChatDataManager.getInstance().importMessages(list);
        ChatDataManager.getInstance().onMessageReceived(list);
    }

    /**
     * Counts every broadcast Robolectric recorded for the application with this action. Counts
     * accumulate over the whole test.
     */
    private static int broadcasts(String action) {
        int count = 0;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notifications that Robolectric recorded as posted through the application's
        // NotificationManager.
        return Shadows.shadowOf(nm).getAllNotifications();
    }

    private static String opens(Notification notification) {
        // Returns the activity class that the notification's content PendingIntent would start,
        // read from the intent Robolectric saved.
        return Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }
}
