/*
 * Tests PaySelectActivity. Without WeChat, a pay tap ends in the old-version toast and the order
 * stays unpaid. weChatAnswers delivers a PayResp through the WeChat SDK to WXPayEntryActivity
 * while the pay screen is paused; on resume the screen either stays or opens the ongoing order or
 * the chat. The last two tests check that a fetched prepay order is reused on a second tap,
 * dropped when the backend refuses, and asked for again after twelve hours. For this they swap in
 * a local HttpServer through ServerApi.BASE_URL and shift the default time zone.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.ChatMyActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderIngActivity;
import com.bratetor.zhongyujiaoyu.activity.PaySelectActivity;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.wxapi.WXPayEntryActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PaySelectActivity ("payOrderinfos"): with no WeChat installed nothing is ever paid but by a test's own call. */
public class PayTest extends OrderTestCase {
    /**
     * The toast that shows a pay attempt has reached the WeChat step.
     */
    private static final String OLD_WECHAT = "微信版本较低，请升级微信";

    @Test
    public void withoutWeChatTheOrderStaysUnpaid() throws Exception {
        OrderInfo order = newOrder("2");
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", order);
        // These values come from the pid-2 order created above.
        assertEquals("取化验单", ((TextView) pay.findViewById(R.id.type)).getText().toString());
        assertEquals("上门服务", ((TextView) pay.findViewById(R.id.address)).getText().toString());
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.total_money)).getText().toString());
        // Counted before the tap so the last assert can prove exactly one toast followed.
        int toasts = ShadowToast.shownToastCount();
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        click(pay, R.id.pay);
        waitForToast(OLD_WECHAT);
        // "-1" is the unpaid status as the server reports it.
        assertEquals("-1", server.orderStatus(order.getId()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());// and no network-error toast
    }

    @Test
    public void weChatsPayResultOpensTheOngoingOrderOnlyWhenPaid() throws Exception {
        // With no chat user set, a successful payment opens OrderIngActivity rather than a chat.
        BitmapCache.chatUserId = ""; // this payment was not started from a chat
        OrderInfo order = newOrder("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySelectActivity.class).putExtra("payOrderinfos", order);
        ActivityController<PaySelectActivity> screen = Robolectric.buildActivity(PaySelectActivity.class, intent).setup();
        Activity pay = screen.get();

        // cancelled in WeChat: back on the pay screen, still unpaid
        screen.pause();
        // The screen is paused while WeChat answers, and the result is expected to take effect on
        // resume.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        screen.resume();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertEquals("-1", server.orderStatus(order.getId()));

        // paid: the backend has the payment, WeChat answers success
        screen.pause();
        // The server is marked paid before the OK answer, because the ongoing screen should open
        // only for a paid order.
        server.markPaid(order.getId());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        screen.resume();
        assertTrue(pay.isFinishing());
        final Activity ongoing = open(shadowOf(pay).getNextStartedActivity());
        assertEquals(OrderIngActivity.class, ongoing.getClass());
        final ListView steps = (ListView) ongoing.findViewById(R.id.listview);
        waitUntil(() -> steps.getAdapter() != null);
        // Step 1, matching status 1 after markPaid.
        assertEquals(1, currentStep(ongoing)); // 等待医生接单
        // Adapter position 2 is step row 1, because position 0 is the header.
        assertEquals(order.getBuilddate(), text(steps.getAdapter().getView(1 + 1, null, steps), R.id.tv_time)); // after the header
    }

    @Test
    public void aConsultationPaidFromAChatStartsItThereAndLeavesTheNextPayScreenOpen() throws Exception {
        String doctor = "13900000002"; // 李素心 in stubs/data.json
        // Opening the chat with this doctor first makes the payment count as started from a chat,
        // so success returns to ChatMyActivity.
        open(new Intent(RuntimeEnvironment.getApplication(), ChatMyActivity.class).putExtra("userId", doctor));
        Answer<OrderResponseInfo> made = new Answer<>();
        // A consultation (fid 1) with that doctor.
        api().createOrder(PHONE, doctor, "1", "", "", Constant.Udid, "", "", made, made, made);
        OrderInfo order = made.get().getResult();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySelectActivity.class).putExtra("payOrderinfos", order);
        ActivityController<PaySelectActivity> screen = Robolectric.buildActivity(PaySelectActivity.class, intent).setup();
        screen.pause();
        server.markPaid(order.getId());
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        screen.resume();
        Intent chat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ChatMyActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(doctor, chat.getStringExtra("userId"));
        List<EMMessage> sent = ChatDataManager.getInstance().getAllMessages(doctor);
        // The last message in the conversation is the start notice, and its "command" attribute
        // carries the paid order's id.
        EMMessage started = sent.get(sent.size() - 1);
        assertEquals("咨询已开始", ((EMTextMessageBody) started.getBody()).getMessage());
        assertEquals(order.getId(), started.getStringAttribute("command"));

        // another order's pay screen, opened afterwards, waits for its own payment
        OrderInfo next = newOrder("2");
        // The earlier success must not act on this screen. It stays open, starts nothing and sends
        // no message, and the order map still holds the first order for the doctor.
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", next);
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(sent.size(), ChatDataManager.getInstance().getAllMessages(doctor).size());
        assertEquals(order.getId(), ChatDataManager.getInstance().getOrderMap().get(doctor).getId());
        assertEquals("-1", server.orderStatus(next.getId()));
    }

    /** WeChat's pay response, sent as WeChat sends it (through the SDK) to the app's WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) throws Exception {
        // The PayResp is flattened into a Bundle and addressed to WXPayEntryActivity.
        // MMessageActV2.send then starts that activity, which Robolectric records on the
        // application.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The entry activity handles the response when opened and must finish itself.
        Activity entry = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payWayMustBeChosenAndARepeatedTapReusesThePrepayOrder() throws Exception {
        // With the server running, the first tap with WeChat checked fetches a prepay order.
        OrderInfo order = newOrder("3");
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", order);
        int toasts = ShadowToast.shownToastCount();
        click(pay, R.id.pay);
        // A tap with no pay way checked only shows this toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        click(pay, R.id.pay);
        waitForToast(OLD_WECHAT);
        // the stored prepay order answers the second tap at once, without the server
        server.stop();
        click(pay, R.id.pay);
        // Three toasts in total: the pay-way prompt and two old-version toasts, with no network
        // error while the server is stopped.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(OLD_WECHAT, ShadowToast.getTextOfLatestToast());
        server.start();
        assertEquals("-1", server.orderStatus(order.getId()));
    }

    @Test
    public void aPrepayOrderIsKeptOnlyWhileItHolds() throws Exception {
        Answer<OrderResponseInfo> made = new Answer<>();
        api().createOrder(PHONE, "13900000001", "1", "0", "咨询", Constant.Udid, "", "", made, made, made);
        // A consultation order; its amount is 30.00.
        Activity pay = open(PaySelectActivity.class, "payOrderinfos", made.get().getResult()); // 30.00
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        // a backend that answers no prepay order: first without a result, then with an error retcode
        final String[] replies = {"{\"resultcode\":500}", "{\"resultcode\":201,\"result\":{\"retcode\":-1}}"};
        // The handler returns replies[asked[0]] and then increments asked[0], so the first request
        // gets the 500 reply and the second gets the retcode -1 reply.
        final int[] asked = {0};
        // Port 0 lets the system pick a free loopback port, which BASE_URL reads back below.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", x -> {
            byte[] body = replies[asked[0]++].getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        busy.start();
        TimeZone zone = TimeZone.getDefault();
        // The current UTC hour, from epoch milliseconds. For example, at 15:20 UTC, hour is 15:
        // the "night" offset of -15h gives 00:20, and the "noon" offset of (12-15) = -3h gives
        // 12:20.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        try {
            // the app reads the phone's clock: here it shows 00:xx, then twelve hours on 12:xx, when the
            // prepay order has expired and is asked for again
            TimeZone.setDefault(new SimpleTimeZone(-hour * 3600000, "night"));
            // At 00:xx with the usual server, the tap fetches and keeps a prepay order.
            click(pay, R.id.pay);
            waitForToast(OLD_WECHAT);
            TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
            // Later calls go to the busy server; because the kept order is now twelve hours old,
            // the next tap asks again, and asked reaches 1.
            ServerApi.BASE_URL = "http://" + busy.getAddress().getHostString() + ":" + busy.getAddress().getPort() + "/bg/";
            click(pay, R.id.pay);
            waitUntil(() -> asked[0] == 1);
            // The 500 reply left no prepay order, so this tap asks again.
            click(pay, R.id.pay);
            final int[] later = {0};
            // Polls at least ten more times after the second request so the retcode -1 reply is
            // handled before the server is swapped back.
            waitUntil(() -> asked[0] == 2 && ++later[0] > 9); // and the reply handled
            // the refused one was not kept: the next tap asks the backend again
            ServerApi.BASE_URL = server.getBaseUrl();
            // Clears the earlier old-version toasts so waitForToast can match only a new one.
            ShadowToast.reset();
            click(pay, R.id.pay);
            waitForToast(OLD_WECHAT);
        } finally {
            TimeZone.setDefault(zone);
            busy.stop(0);
        }
    }
}
