package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.activity.EvaluateActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderIngActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderIngActivity ("orderInfo"): the ongoing order's steps, its confirm and its refund. */
public class OrderIngTest extends OrderTestCase {

    @Test
    public void confirmRefundAndStatusMessage() throws Exception {
        // the doctor side has accepted (2): the user confirms that the service starts
        OrderInfo accepted = orderAt(2);
        Activity screen = open(OrderIngActivity.class, "orderInfo", accepted);
        final Button action = (Button) screen.findViewById(R.id.text_change);
        assertEquals("确认服务开始", action.getText().toString());
        assertTrue(action.isClickable());
        assertEquals(2, currentStep(screen));
        action.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "去评价".equals(action.getText().toString());
            }
        });
        assertEquals("3", server.orderStatus(accepted.getId()));
        assertFalse(action.isClickable());
        assertEquals(3, currentStep(screen));

        // paid, waiting for a doctor (1): the doctor's status message (ChatDataManager's broadcast
        // "action_demo_doc_message") moves the shown step on
        OrderInfo paid = orderAt(1);
        screen = open(OrderIngActivity.class, "orderInfo", paid);
        Button waiting = (Button) screen.findViewById(R.id.text_change);
        assertFalse(waiting.isClickable());
        assertEquals(View.GONE, screen.findViewById(R.id.docInfo).getVisibility());
        doctorMoves("服务者已接单", "2");
        assertTrue(waiting.isClickable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.docInfo).getVisibility());
        assertEquals(2, currentStep(screen));

        // refund of the paid order
        click(screen, R.id.mymenu);
        waitForToast("退款成功");
        assertTrue(screen.isFinishing());
        assertEquals("-2", server.orderStatus(paid.getId()));
    }

    @Test
    public void refundAndConfirmRules() throws Exception {
        // a refund the server refuses (the order is no longer ongoing) is told and leaves the screen open
        OrderInfo paid = orderAt(1);
        Activity stale = open(OrderIngActivity.class, "orderInfo", paid);
        Activity first = open(OrderIngActivity.class, "orderInfo", paid);
        click(first, R.id.mymenu);
        waitForToast("退款成功");
        click(stale, R.id.mymenu);
        waitForToast("退款失败");
        assertFalse(stale.isFinishing());

        // an in-app consultation (fid 1) has no refund
        Answer<OrderResponseInfo> made = new Answer<>();
        api().createOrder(PHONE, "13900000001", "1", "0", "咨询", Constant.Udid, "", "", made, made, made);
        Activity chat = open(OrderIngActivity.class, "orderInfo", moveTo(made.get().getResult().getId(), 1));
        assertEquals(View.GONE, chat.findViewById(R.id.mymenu).getVisibility());

        // at the service's end (5) the action opens the evaluation; the server status stays
        OrderInfo ended = orderAt(5);
        Activity end = open(OrderIngActivity.class, "orderInfo", ended);
        Button action = (Button) end.findViewById(R.id.text_change);
        assertEquals("去评价", action.getText().toString());
        assertTrue(action.isClickable());
        action.performClick();
        Intent evaluate = shadowOf(end).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(ended.getId(), ((OrderInfo) evaluate.getSerializableExtra("orderInfos")).getId());
        assertEquals("5", server.orderStatus(ended.getId()));

        // without "orderInfo" the screen loads the newest ongoing order itself
        final Activity loaded = open(new Intent(RuntimeEnvironment.getApplication(), OrderIngActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) loaded.findViewById(R.id.listview)).getAdapter() != null;
            }
        });
        assertEquals("去评价", ((Button) loaded.findViewById(R.id.text_change)).getText().toString());
        assertEquals(5, currentStep(loaded));
    }

    @Test
    public void aFailedConfirmALeftScreenAndAnEmptyOne() throws Exception {
        OrderInfo accepted = orderAt(2);
        ActivityController<OrderIngActivity> left = Robolectric.buildActivity(OrderIngActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderIngActivity.class).putExtra("orderInfo", accepted)).setup();
        Button leftAction = (Button) left.get().findViewById(R.id.text_change);
        left.pause().stop().destroy();
        Activity screen = open(OrderIngActivity.class, "orderInfo", accepted);
        // no network: the confirm fails, and a screen opened without an order loads none
        server.stop();
        click(screen, R.id.text_change);
        Activity empty = open(new Intent(RuntimeEnvironment.getApplication(), OrderIngActivity.class));
        waitForToast(empty.getString(R.string.http_error)); // ChatDataManager reports both failures at once
        click(empty, R.id.text_change);
        server.start();
        doctorMoves("服务开始", "3");
        assertEquals(3, currentStep(screen));
        assertEquals("去评价", text(screen, R.id.text_change));
        assertEquals("确认服务开始", leftAction.getText().toString()); // the left screen hears no more
    }

    /** The doctor's status message, which ChatDataManager broadcasts as "action_demo_doc_message". */
    private static void doctorMoves(String text, String status) {
        EMMessage message = EMMessage.createTxtSendMessage(text, PHONE);
        message.setFrom("13900000001");
        message.setAttribute("command", "updateOrderStatusMessage");
        message.setAttribute("orderStatus", status);
        ChatDataManager.getInstance().onMessageReceived(Collections.singletonList(message));
        ShadowLooper.idleMainLooper();
    }
}
