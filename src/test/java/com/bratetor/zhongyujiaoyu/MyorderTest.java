/*
 * Drives the booking form MyorderActivity with a service taken from the backend's find_price list.
 * It fills in time, hospital, clinic, service place and remark, and expects submitting to create
 * exactly one order for the user, finish the form and start OrderInfoActivity; that screen's pay
 * button leads to PaySelectActivity with the same order. The second test triggers the form's
 * checks one at a time in the order they fire (time, hospital, service place, address) and the
 * length caps on the hospital and doctor fields. Addresses are saved through AppRegistry's address
 * provider, and created orders are read back from the stub server by the user's phone.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bratetor.zhongyujiaoyu.activity.MyorderActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.activity.PaySelectActivity;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.Address;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.PriceListResult;
import com.bratetor.zhongyujiaoyu.model.PriceResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyorderActivity ("serviceid"): the booking form of a service; submitting makes the order. */
public class MyorderTest extends OrderTestCase {

    @Test
    public void submitCreatesTheOrderAndGoesToPay() throws Exception {
        // Province and detail are stored in setAddress and setPostcode; the form shows them joined
        // without a separator.
        saveAddress("王芳", "13912345678", "山东青岛", "市南区香港中路1号");
        final Activity form = open(MyorderActivity.class, "serviceid", service(2));
        assertEquals("王芳", text(form, R.id.name));
        assertEquals("山东青岛市南区香港中路1号", text(form, R.id.tv_address));
        // The price is shown as the service's range, while the created order's total is 30.
        assertEquals("30-80", text(form, R.id.price));
        String time = chooseTime(form);
        click(form, R.id.hospital);
        ((EditText) form.findViewById(R.id.et_hospital)).setText("青岛市中医医院");
        // 内分泌科 (the fourth) is picked, and stays picked when the wheel is opened again
        pickOnWheel(form, R.id.clinic, 3);
        pickOnWheel(form, R.id.clinic, -1);
        // Item 0 is the place that appears in the description as 上门服务.
        chooseServicePlace(form, 0);
        ((EditText) form.findViewById(R.id.et_wr)).setText("请带上病历");
        click(form, R.id.btn_get);
        // The test waits until an activity is started, then reads it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(form).peekNextStartedActivity() != null;
            }
        });
        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(form.isFinishing());

        List<String> ids = server.orderIds(PHONE);
        assertEquals(1, ids.size());
        OrderInfo held = fetch(ids.get(0));
        // Both ids are "2" for the second service.
        assertEquals("2", held.getFid());
        assertEquals("2", held.getPid());
        assertEquals("30", held.getTotalmoney());
        // An order at status -1 is the one the detail screen below shows as 未支付.
        assertEquals("-1", held.getOrderstatus());
        assertEquals("请带上病历", held.getPaymessage());
        // The description is a fixed sequence of labelled lines joined by newlines; any change to
        // a label or to the order fails this check.
        assertEquals("服务类型:取化验单\n服务地点:上门服务\n患者姓名：王芳\n联系电话：13912345678\n省:山东青岛\n"
                + "详细地址：市南区香港中路1号\n服务时间：" + time + "\n医院：青岛市中医医院\n科室：内分泌科",
                held.getServiceiddescription());

        Activity info = open(detail);
        assertEquals("未支付", text(info, R.id.orderState));
        assertEquals("30.00", text(info, R.id.text_money));
        click(info, R.id.btn_pay);
        Intent pay = shadowOf(info).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(ids.get(0), ((OrderInfo) pay.getSerializableExtra("payOrderinfos")).getId());
    }

    @Test
    public void formChecksInOrderAndLimits() throws Exception {
        Activity form = open(MyorderActivity.class, "serviceid", service(3));
        // no saved address: only the hint to add one
        assertEquals(View.GONE, form.findViewById(R.id.rl_address).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.text_choice).getVisibility());

        // Each submit shows the toast for the first missing field, so the fields are filled in the
        // order the checks run.
        click(form, R.id.btn_get);
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
        chooseTime(form);
        click(form, R.id.btn_get);
        assertEquals("请填写医院", ShadowToast.getTextOfLatestToast());
        click(form, R.id.hospital);
        EditText hospital = (EditText) form.findViewById(R.id.et_hospital);
        // Sixteen characters are typed, 15 are kept, and the cap toast appears.
        hospital.setText("一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四五", hospital.getText().toString());
        assertEquals("最多只能输入15个字", ShadowToast.getTextOfLatestToast());
        click(form, R.id.btn_get);
        assertEquals("请填写服务地点", ShadowToast.getTextOfLatestToast());
        click(form, R.id.doctor);
        EditText doctor = (EditText) form.findViewById(R.id.et_doctor);
        // Six characters are typed, 5 are kept, with a 5-character cap toast.
        doctor.setText("欧阳大夫先生");
        assertEquals("欧阳大夫先", doctor.getText().toString());
        assertEquals("最多只能输入5个字", ShadowToast.getTextOfLatestToast());
        chooseServicePlace(form, 1);
        // Picking item 1 fills the service place text by itself.
        assertEquals("医院内服务", text(form, R.id.et_service_address));
        click(form, R.id.btn_get);
        assertEquals("请添加服务地址", ShadowToast.getTextOfLatestToast());
        // None of the rejected submits created an order.
        assertEquals(0, server.orderIds(PHONE).size());
        saveAddress("李四", "13700000000", "北京", "朝阳区");
        saveAddress("张三", "15800000000", "上海", "浦东新区");
        form = open(MyorderActivity.class, "serviceid", service(3));
        assertEquals("李四", text(form, R.id.name));// the first saved is the default
    }

    /**
     * A failed save throws AssertionError from onError, which fails the test.
     */
    private void saveAddress(String name, String phone, String province, String detail) {
        Address address = new Address();
        address.setName(name);
        address.setPhone(phone);
        address.setAddress(province);
        address.setPostcode(detail);
        AppRegistry.getInstance().getAddressProvider().addAddress(address, new TextCallback() {
            public void onSuccess() {
            }

            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
    }

    /** The service as find_price gives it, as the services list puts it. */
    private static PriceResult service(int position) throws Exception {
        // position counts from 1, so service(2) is index 1 of the find_price result.
        Answer<PriceListResult> answer = new Answer<>();
        api().findPrice(PHONE, Constant.Udid, answer, answer, answer);
        return answer.get().getResult().get(position - 1);
    }

    /** Today at the time picker's first offer; returns the text the form shows. */
    private static String chooseTime(Activity form) {
        // Two dialogs are confirmed with their positive buttons, with idling after each so that
        // the next dialog or the result is in place. The regex only checks the shape yyyy-MM-dd
        // 00:00.
        click(form, R.id.tv_select);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String time = text(form, R.id.et_data);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 00:00"));
        return time;
    }

    private static void chooseServicePlace(Activity form, int item) {
        click(form, R.id.select_address);
        // clickOnItem picks from the dialog's list, and idling applies the choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

}
