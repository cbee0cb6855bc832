/*
 * Signs in a new user, creates an order through the app's network helper, has the server mark it
 * paid, then opens the history tab's order list and follows the order's row into
 * OrderInfoActivity. It checks every field the detail screen shows against what the order was
 * created with. The order comes back through Volley callbacks into a one-element array that
 * waitUntil polls, so later steps run only after the server has answered. The private orderList
 * finds the list fragment among the child fragments of the fragment tagged "history".
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.RequestHooks;
import com.bratetor.zhongyujiaoyu.fragment.OrderListFragment;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A paid order opened from the order list shows its status, money and dates. */
public class OrderInfoTest extends AppTestCase {

    @Test
    public void paidOrderFromTheOrderList() throws Exception {
        // Cast to FragmentActivity because orderList reads the support fragment manager.
        FragmentActivity main = (FragmentActivity) signIn("13800000501");
        // An array is used because the anonymous listener can only capture final locals; it stays
        // null until onResponse runs, which is what the first waitUntil polls for.
        final OrderInfo[] created = new OrderInfo[1];
        // A failed request or a password error calls fail instead of setting created[0].
        AppRegistry.getInstance().getNetworkHelper().createOrder("13800000501", "", "2", "1", "医院陪诊",
                Constant.Udid, "用户0501", "请早点到", new Response.Listener<OrderResponseInfo>() {
                    @Override
                    public void onResponse(OrderResponseInfo response) {
                        created[0] = response.getResult();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fail(error.toString());
                    }
                }, new RequestHooks.RequestCallback() {
                    @Override
                    public void onPasswordError(String message) {
                        fail(message);
                    }
                });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return created[0] != null;
            }
        });
        // Once the order is paid, the list and the detail screen show the waiting-for-a-worker
        // status, and the detail screen hides its pay button.
        server.markPaid(created[0].getId());

        click(main, R.id.tab_history);
        final ListView list = (ListView) orderList(main).getView().findViewById(R.id.listview);
        // The adapter is set only after the list fragment's own order request has returned, so
        // waiting for a non-null adapter waits for the load.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The order made above is expected in the first row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("等待服务者接单", ((TextView) row.findViewById(R.id.text_type)).getText().toString());
        row.performClick();
        // Robolectric records the started intent instead of launching it, and open(next) then
        // creates that activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());

        Activity order = open(next);
        assertEquals("订单详情", text(order, R.id.tv_toolbar));
        assertEquals("等待服务者接单", text(order, R.id.orderState));
        assertEquals("等待服务者接单", text(order, R.id.text_type));
        assertEquals("100.00", text(order, R.id.text_money));
        // The creation time must appear exactly as the server's builddate text.
        assertEquals(created[0].getBuilddate(), text(order, R.id.text_createtime));
        assertEquals("医院陪诊", text(order, R.id.serviceDes));
        assertEquals("请早点到", text(order, R.id.text_note));
        // GONE because the order is already paid.
        assertEquals(View.GONE, order.findViewById(R.id.pay_btn).getVisibility());
    }

    /**
     * Throws AssertionError when no child is an OrderListFragment, so the test fails with a
     * message. A missing "history" fragment fails earlier, at the getChildFragmentManager call.
     */
    private static Fragment orderList(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentByTag("history").getChildFragmentManager().getFragments()) {
            if (fragment instanceof OrderListFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no order list");
    }
}
