/*
 * Loads the price list first, then uses the OrderTestCase helpers to create service orders at
 * several statuses. One order is refunded through wxRefund, and one consultation is added. The
 * test opens MainActivity's history tab, switches its pager to the orders page and compares each
 * row's id and status text with an expected table in newest-first order. It then detaches and
 * reattaches the history fragment to check that the rebuilt list has the same count. Finally it
 * feeds the adapter an order parsed from JSON.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.adapter.OrderListAdapter;
import com.bratetor.zhongyujiaoyu.callback.TypedCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.bratetor.zhongyujiaoyu.model.WxReFund;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The orders tab of the history page (HistoryPagerFragment, OrderListFragment): the user's service
 * orders, newest first, with their status texts; consultations are left out.
 */
public class OrderListTest extends OrderTestCase {

    @Test
    public void listsTheUsersServiceOrdersWithTheirStatus() throws Exception {
        // the prices load before any order list has
        final Object[] prices = new Object[1];
        // Either outcome fills prices[0], so waitUntil also ends on an error; an error string
        // would then fail at the cast to List below.
        ChatDataManager.getInstance().loadPriceList(new TypedCallback<List<PriceResult>>() {
            public void onValue(List<PriceResult> value) {
                prices[0] = value;
            }

            public void onError(String error) {
                prices[0] = error;
            }
        });
        waitUntil(() -> prices[0] != null);
        // The test expects three price entries; the pid used at 291 is not among them.
        assertEquals(3, ((List<?>) prices[0]).size());

        // pid "9" has no price entry, yet its row still lists as unpaid (last in the expected
        // table).
        String unlisted = newOrder("9").getId();// a service the price list no longer has
        String unpaid = newOrder("2").getId();
        String refunded = orderAt(1).getId();
        Answer<WxReFund> refund = new Answer<>();
        // Refunds the paid pid-1 order; SUCCESS is checked before the list opens, so the list sees
        // the refunded status.
        api().wxRefund(refunded, PHONE, "100", refund, refund, refund);
        assertEquals("SUCCESS", refund.get().getResultcode());
        String started = orderAt(3).getId();
        String closed = orderAt(7).getId();
        Answer<OrderResponseInfo> made = new Answer<>();
        api().createOrder(PHONE, "13900000001", "1", "0", "咨询", Constant.Udid, "", "", made, made, made);
        // fid "1" marks a consultation; moveTo with status 1 only pays it. The expected table
        // leaves it out even though it is the newest order.
        moveTo(made.get().getResult().getId(), 1);// a consultation: not listed here

        final Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.tab_history);
        // text2 switches the pager to page 1, the orders page, as the next assert checks.
        click(main, R.id.text2);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.paper)).getCurrentItem());
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Newest first is the reverse of creation order: closed, started, refunded, unpaid,
        // unlisted. The consultation, created after closed, is absent.
        String[][] expected = {
                {closed, "订单关闭"}, {started, "等待用户确认服务开始"}, {refunded, "用户取消"}, {unpaid, "未支付"},
                {unlisted, "未支付"}};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.text_id));
            assertEquals(expected[i][1], text(row, R.id.text_type));
        }
        // Row 3 is the pid-2 order; its fid and service name share one field, separated by a tab,
        // and its price comes from the price list.
        View unpaidRow = list.getAdapter().getView(3, null, list);
        assertEquals("上门服务\t取化验单", text(unpaidRow, R.id.text_fid));
        assertEquals("30.00", text(unpaidRow, R.id.text_money));

        // the history page's view made again (its fragment detached and attached): its orders page is back
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment history = fm.findFragmentByTag("history");
        // commitNow runs each transaction at once, so the view is destroyed by detach and rebuilt
        // by attach before the next click.
        fm.beginTransaction().detach(history).commitNow();
        fm.beginTransaction().attach(history).commitNow();
        click(main, R.id.text2);
        final View again = history.getView();
        // The rebuilt page's list view and its adapter appear later, so both are polled.
        waitUntil(() -> again.findViewById(R.id.listview) != null
                && ((ListView) again.findViewById(R.id.listview)).getAdapter() != null);
        assertEquals(expected.length, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
        // an order the server sends without a pid lists too
        OrderInfo noPid = new Gson().fromJson("{\"id\":\"7001\",\"fid\":\"2\",\"totalmoney\":\"\",\"orderstatus\":\"-1\"}", OrderInfo.class);
        View row = new OrderListAdapter(main, Collections.singletonList(noPid), Collections.<PriceResult>emptyList()).getView(0, null, list);
        assertEquals("7001", text(row, R.id.text_id));
    }

}
