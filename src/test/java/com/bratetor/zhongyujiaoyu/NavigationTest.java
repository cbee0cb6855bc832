/*
 * Checks NavigationActivity. With no ongoing order it lists the find_price services, and clicking
 * a row starts MyorderActivity with that service. With an order created by orderAt(1) it starts
 * OrderIngActivity with that order instead and leaves the list unfilled; an order made by newOrder
 * alone does not count. Failures show the network toast and hide the loading view. leaveEarly
 * checks that answers arriving after the screen is destroyed cause no failure by hooking the app's
 * Volley RequestQueue.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.bratetor.zhongyujiaoyu.activity.MyorderActivity;
import com.bratetor.zhongyujiaoyu.activity.NavigationActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderIngActivity;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NavigationActivity: the services with their prices, or the user's ongoing order instead. */
public class NavigationTest extends OrderTestCase {

    @Test
    public void listsTheServicesAndARowBooksIt() throws Exception {
        Activity navigation = open(NavigationActivity.class, null, null);
        final ListView list = (ListView) navigation.findViewById(R.id.navigation_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Row 1 is the second of three services, whose serviceid is "2".
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("取化验单", text(row, R.id.text_type));
        assertEquals("代取化验单并送到家中。", text(row, R.id.text_explain));
        assertEquals("30-80", text(row, R.id.text_money));
        // Clicking a row both starts the booking form with the row's PriceResult and finishes the
        // list screen.
        row.performClick();
        Intent booking = shadowOf(navigation).getNextStartedActivity();
        assertEquals(MyorderActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("2", ((PriceResult) booking.getSerializableExtra("serviceid")).getServiceid());
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void anOngoingOrderOpensInstead() throws Exception {
        newOrder("1");// unpaid: not ongoing
        String paid = orderAt(1).getId();
        final Activity navigation = open(NavigationActivity.class, null, null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(navigation).peekNextStartedActivity() != null;
            }
        });
        Intent ongoing = shadowOf(navigation).getNextStartedActivity();
        assertEquals(OrderIngActivity.class.getName(), ongoing.getComponent().getClassName());
        assertEquals(paid, ((OrderInfo) ongoing.getSerializableExtra("orderInfo")).getId());
        assertTrue(navigation.isFinishing());
        // A null adapter means the list was never filled.
        assertEquals(null, ((ListView) navigation.findViewById(R.id.navigation_list)).getAdapter());
    }

    @Test
    public void withoutTheServerTheUserIsTold() throws Exception {
        server.answerWith("bg/find_nopay.php", 200, "{\"resultcode\":500}");
        ViewGroup main = (ViewGroup) open(NavigationActivity.class, null, null).findViewById(R.id.rl_main);
        waitForToast("网络连接异常，请稍后再试");
        // The loading view is the last child of rl_main, and it must be hidden after the failure.
        assertEquals(View.GONE, main.getChildAt(main.getChildCount() - 1).getVisibility());// the loading view
        ShadowToast.reset();
        server.stop();
        Activity navigation = open(NavigationActivity.class, null, null);
        waitForToast("网络连接异常，请稍后再试");
        // With the server stopped, no screen is started and the list stays empty.
        assertEquals(null, shadowOf(navigation).getNextStartedActivity());
        assertEquals(null, ((ListView) navigation.findViewById(R.id.navigation_list)).getAdapter());
        server.start();
    }

    @Test
    public void answersAfterLeavingCrashNothing() throws Exception {
        server.answerWith("bg/find_price.php", 200, "{\"error\":\"x\"}");
        leaveEarly("find_price.php");// no ongoing order, then the price list's password error
        orderAt(1);
        leaveEarly("find_nopay.php");// the ongoing order
    }

    /** Leaves the screen before the backend answers; returns once the answer to this path is handled. */
    private void leaveEarly(String path) throws Exception {
        // The app's private requestQueue is read by reflection so that the test can learn when a
        // request has finished.
        Field queue = Zhongyu.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        AtomicBoolean handled = new AtomicBoolean();
        ((RequestQueue) queue.get(Zhongyu.getInstance())).addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith(path)) {
                handled.set(true);
            }
        });
        // The screen is created and destroyed while this thread holds server's monitor, so any
        // stub code that locks on server waits until the block ends.
        synchronized (server) {
            Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        }
        // Returns only after the request for this path has finished, so its handling on a
        // destroyed screen runs inside the test.
        waitUntil(handled::get);
    }

}
