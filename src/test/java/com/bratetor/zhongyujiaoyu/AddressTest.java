/*
 * Drives both address screens end to end. One controller keeps the list activity alive and makes
 * it reload by pausing and resuming it, while each form is started from the intent the list fired.
 * The first test adds an address, edits it, deletes it behind the app's back, and checks the list
 * after each reload. The second checks the form's validation toasts and per-field length caps
 * without saving anything.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.AddressActivity;
import com.bratetor.zhongyujiaoyu.activity.NewAddressActivity;
import com.bratetor.zhongyujiaoyu.model.Address;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddressActivity lists the saved addresses; NewAddressActivity adds one or edits "addressinfo". */
public class AddressTest extends AppTestCase {

    @Test
    public void addThenEditAnAddress() throws Exception {
        // The controller is kept so that this same list activity can later be pushed through pause
        // and resume, where it is expected to re-read the stored addresses.
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
        Activity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noaddress).getVisibility());
        click(list, R.id.btn_new);
        // The add button's intent carries no address, so the form opens empty.
        Activity form = open(shadowOf(list).getNextStartedActivity());
        fill(form, "王芳", "13912345678", "山东青岛", "市南区香港中路1号");
        click(form, R.id.mymenu);
        assertTrue(form.isFinishing());

        controller.pause().resume();
        assertEquals(View.GONE, list.findViewById(R.id.noaddress).getVisibility());
        ListView rows = (ListView) list.findViewById(R.id.lv_address);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // Row child 0 joins name and phone with two spaces; child 1 joins province and detail with
        // no separator.
        assertEquals("王芳  13912345678", line(row, 0));
        assertEquals("山东青岛市南区香港中路1号", line(row, 1));

        row.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Tapping a row passes the stored Address as a serializable extra, and the form prefills
        // from it, as the detail check below shows.
        assertEquals("王芳", ((Address) edit.getSerializableExtra("addressinfo")).getName());
        form = open(edit);
        assertEquals("市南区香港中路1号", text(form, R.id.et_detal));
        ((EditText) form.findViewById(R.id.et_name)).setText("王小芳");
        click(form, R.id.mymenu);
        assertTrue(form.isFinishing());

        controller.pause().resume();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("王小芳  13912345678", line(rows.getAdapter().getView(0, null, rows), 0));

        // every address gone elsewhere: the list empties and says so
        AppRegistry.getInstance().getAddressProvider().getWritableDatabase().delete("address", null, null);
        // The rows were removed straight from the provider's table, so only the reload on resume
        // can reveal the change.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noaddress).getVisibility());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void formChecksAndLengthLimits() throws Exception {
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), NewAddressActivity.class));
        // Each row holds name, phone, province, detail and the expected toast. The form stays open
        // between rows, so fill overwrites every field each time. The bad phones are one starting
        // with 12 and one with ten digits.
        String[][] cases = {
                {"", "13912345678", "山东", "一号", "姓名不能为空"},
                {"王芳", "", "山东", "一号", "手机号不能为空"},
                {"王芳", "12912345678", "山东", "一号", "请输入正确的手机号"},
                {"王芳", "1391234567", "山东", "一号", "请输入正确的手机号"},
                {"王芳", "13912345678", "", "一号", "所在省份不能为空"},
                {"王芳", "13912345678", "山东", "", "详细地址不能为空"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            click(form, R.id.mymenu);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // None of the rejected submissions may have reached the database.
        assertEquals(0, AppRegistry.getInstance().getAddressProvider().getAddressList().size());

        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_prov, R.id.et_detal};
        int[] limits = {5, 11, 10, 40};
        for (int i = 0; i < ids.length; i++) {
            EditText edit = (EditText) form.findViewById(ids[i]);
            // new char[n] holds n NUL characters, which are replaced by '8' to make a string one
            // over the limit. For the name limit 5 that gives six characters, the field keeps
            // five, and the limit toast shows.
            edit.setText(new String(new char[limits[i] + 1]).replace('\0', '8'));
            assertEquals(limits[i], edit.length());
            assertEquals("最多只能输入" + limits[i] + "个字", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void fill(Activity form, String name, String phone, String province, String detail) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_prov)).setText(province);
        ((EditText) form.findViewById(R.id.et_detal)).setText(detail);
    }

    private static String line(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }

}
