/*
 * Checks the rating screen for an order at status 5. The screen shows the doctor, hospital, order
 * number and amount. Tapping the fourth star turns the first four stars gold, and submitting moves
 * the server-side status to 6 and closes the screen. With the server stopped, the user gets a
 * network toast, the screen stays open and the status stays 5. A submit whose answer arrives after
 * the screen is destroyed still shows the success toast and updates the order.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bratetor.zhongyujiaoyu.activity.EvaluateActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EvaluateActivity ("orderInfos"): rating an ended order moves it on at the server. */
public class EvaluateTest extends OrderTestCase {

    @Test
    public void submitMovesTheOrderToEvaluated() throws Exception {
        Answer<OrderResponseInfo> made = new Answer<>();
        // The same Answer is passed in all three callback slots, and get() yields the created
        // order, which moveTo then takes to status 5.
        api().createOrder(PHONE, "13900000002", "1", "0", "咨询", Constant.Udid, "", "", made, made, made);
        final OrderInfo ended = moveTo(made.get().getResult().getId(), 5);
        final Activity evaluate = open(EvaluateActivity.class, "orderInfos", ended);
        // Fields are checked only after the doctor name is non-empty, so they are not read before
        // the order details are shown.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(evaluate, R.id.doctor).length() > 0;
            }
        });
        assertEquals("李素心", text(evaluate, R.id.doctor));
        assertEquals("青岛市中医医院", text(evaluate, R.id.hospital));
        assertEquals("110370200001002", text(evaluate, R.id.number));
        assertEquals("20.00", text(evaluate, R.id.money));

        click(evaluate, R.id.img4);
        int[] stars = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
        for (int i = 0; i < stars.length; i++) {
            // After tapping the fourth star, indices 0 to 3 must come from the gold drawable and
            // index 4 from the gray one.
            assertEquals(i < 4 ? R.drawable.goldx : R.drawable.grayx,
                    shadowOf(((ImageView) evaluate.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        }
        click(evaluate, R.id.submit);
        waitForToast("评价成功，谢谢您的评价");
        assertEquals("6", server.orderStatus(ended.getId()));
        assertTrue(evaluate.isFinishing());
    }

    @Test
    public void withoutTheServerTheUserIsTold() throws Exception {
        OrderInfo ended = orderAt(5);
        Activity evaluate = open(EvaluateActivity.class, "orderInfos", ended);
        // The server is stopped only after the screen is open, so only the submit finds it
        // missing.
        server.stop();
        click(evaluate, R.id.submit);
        waitForToast("网络连接异常，请稍后再试");
        assertFalse(evaluate.isFinishing());
        // The server is restarted because orderStatus reads the status from it.
        server.start();
        assertEquals("5", server.orderStatus(ended.getId()));
    }

    @Test
    public void answerAfterLeavingTheScreen() throws Exception {
        OrderInfo ended = orderAt(5);
        ActivityController<EvaluateActivity> screen = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra("orderInfos", ended)).setup();
        screen.get().findViewById(R.id.submit).performClick();
        // The screen is fully torn down before any answer is awaited.
        screen.pause().stop().destroy();
        waitForToast("评价成功，谢谢您的评价");
        assertEquals("6", server.orderStatus(ended.getId()));
    }

}
