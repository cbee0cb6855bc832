package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.adapter.OrderListAdapter;
import com.bratetor.zhongyujiaoyu.adapter.OrderProgressAdapter;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.PriceResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** How order status codes read on the order page, in the order list and in the progress steps. */
public class RulesOrdersTest extends AppTestCase {
    private static final String[][] STATUS_TEXTS = {
            {"-4", "超时取消"}, {"-3", "服务者取消"}, {"-2", "用户取消"}, {"-1", "未支付"},
            {"1", "等待服务者接单"}, {"2", "服务者已接单"}, {"3", "等待用户确认服务开始"}, {"4", "服务开始"},
            {"5", "服务结束"}, {"6", "用户评价服务"}, {"7", "订单关闭"}};

    @Test
    public void statusTextsOnOrderPageAndList() throws Exception {
        Activity page = null;
        for (String[] status : STATUS_TEXTS) {
            page = orderPage(order(status[0]));
            assertEquals(status[0], status[1], text(page, R.id.orderState));
            assertEquals(status[0], status[1], text(page, R.id.text_type));
            // only an unpaid order offers to pay
            assertEquals(status[0], status[0].equals("-1") ? View.VISIBLE : View.GONE,
                    page.findViewById(R.id.pay_btn).getVisibility());
            ListView list = new ListView(page);
            View row = new OrderListAdapter(page, Collections.singletonList(order(status[0])),
                    Collections.<PriceResult>emptyList()).getView(0, null, list);
            assertEquals(status[0], status[1], ((TextView) row.findViewById(R.id.text_type)).getText().toString());
        }
        // a code the page does not know reads as paid
        page = orderPage(order("8"));
        assertEquals("已支付", text(page, R.id.orderState));
        assertEquals("已支付", text(page, R.id.text_type));
    }

    /**
     * Steps before the status are done (icon 1), the status's own step is current (icon 3) with
     * the order's date, later steps are to come (icon 2); status 6 shows icon 5 on every step.
     */
    @Test
    public void progressStepsFollowTheStatus() throws Exception {
        Activity page = orderPage(order("-1"));
        String[] titles = {"支付服务费", "等待医生接单", "护士已接单", "等待用户确认服务开始", "服务开始", "完成服务",
                "等待用户去人完成服务并评价"};
        String[][] expected = {
                {"-1", "2222222"}, {"3", "1113222"}, {"6", "5555555"}, {"7", "1111111"}};
        ListView list = new ListView(page);
        for (String[] status : expected) {
            OrderProgressAdapter adapter = new OrderProgressAdapter(page, order(status[0]));
            assertEquals(7, adapter.getCount());
            for (int step = 0; step < 7; step++) {
                View row = adapter.getView(step, null, list);
                String where = "status " + status[0] + " step " + step;
                assertEquals(where, titles[step], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
                assertEquals(where, status[1].charAt(step) - '0', icon(row));
                boolean current = String.valueOf(step).equals(status[0]);
                assertEquals(where, current ? "1700000000" : "", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
            }
        }
    }

    private static Activity orderPage(OrderInfo order) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
                .putExtra("myorderinfo", order).putExtra("myorderinfolist", "1"));
    }

    /** An order as the server hands it: a paid one has a pay date after its build date. */
    private static OrderInfo order(String status) {
        String paydate = status.equals("-1") ? "" : "1700000100";
        return new Gson().fromJson("{\"id\":\"1001\",\"username\":\"13800000601\",\"docusername\":\"\",\"fid\":\"2\","
                + "\"pid\":\"0\",\"serviceiddescription\":\"打针\",\"paymessage\":\"\",\"totalmoney\":\"50\","
                + "\"builddate\":\"1700000000\",\"paydate\":\"" + paydate + "\",\"orderstatus\":\"" + status
                + "\",\"payid\":\"\"}", OrderInfo.class);
    }

    /** Which of the step icons 1..5 the row shows (the only visible one). */
    private static int icon(View row) {
        int[] ids = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5};
        int shown = 0;
        for (int i = 0; i < ids.length; i++) {
            if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                assertEquals("one icon", 0, shown);
                shown = i + 1;
            }
        }
        return shown;
    }
}
