package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.PaySelectActivity;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PaySelectActivity ("payOrderinfos"): with no WeChat installed nothing is ever paid. */
public class PayTest extends OrderTestCase {
    private static final String OLD_WECHAT = "微信版本较低，请升级微信";

    @Test
    public void withoutWeChatTheOrderStaysUnpaid() throws Exception {
        OrderInfo order = newOrder("2");
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", order);
        assertEquals("取化验单", ((TextView) pay.findViewById(R.id.type)).getText().toString());
        assertEquals("上门服务", ((TextView) pay.findViewById(R.id.address)).getText().toString());
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.total_money)).getText().toString());
        int toasts = ShadowToast.shownToastCount();
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        click(pay, R.id.pay);
        waitForToast(OLD_WECHAT);
        assertEquals("-1", server.orderStatus(order.getId()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());// and no network-error toast
    }

    @Test
    public void payWayMustBeChosenAndARepeatedTapReusesThePrepayOrder() throws Exception {
        OrderInfo order = newOrder("3");
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", order);
        int toasts = ShadowToast.shownToastCount();
        click(pay, R.id.pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        click(pay, R.id.pay);
        waitForToast(OLD_WECHAT);
        // the stored prepay order answers the second tap at once, without the server
        server.stop();
        click(pay, R.id.pay);
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(OLD_WECHAT, ShadowToast.getTextOfLatestToast());
        server.start();
        assertEquals("-1", server.orderStatus(order.getId()));
    }
}
