/*
 * Tests the doctor page reached from a department's doctor list, covering the follow button,
 * consult booking through the order and pay screens, and the grid of weekly visit slots. It also
 * tests the list of followed doctors built from local storage and the server. doctorFromList taps
 * a row of SearchDocMyActivity and returns the intent it starts, so the page receives the same
 * extras the app passes. Follow state is checked on screen and, through followed, in the community
 * SDK; orders are checked in the test server's records. Asynchronous answers are awaited with
 * waitUntil on Callables, several of them built by textIs.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.DoctorDetailActivity;
import com.bratetor.zhongyujiaoyu.activity.MyPublicityMyActivity;
import com.bratetor.zhongyujiaoyu.activity.OrderInfoActivity;
import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.google.gson.Gson;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FansResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's page (schedule, follow, consult booking) and the list of followed doctors. */
public class DoctorDetailTest extends AppTestCase {

    @Test
    public void doctorPageFollowAndConsultBooking() throws Exception {
        signIn("13800000401");
        Activity detail = open(doctorFromList(1, 0));
        assertEquals("张仲和", text(detail, R.id.tv_toolbar));
        assertEquals("青岛市中医医院", text(detail, R.id.hospital));
        // The price is shown with two decimals and the per-visit suffix.
        assertEquals("￥30.00元/次", text(detail, R.id.price));
        GridView grid = (GridView) detail.findViewById(R.id.workInfor);
        // Cell 0 is Monday morning, which is marked for this doctor.
        assertTrue(marked(grid, 0));
        // Position 7 is slot 1, day 0, that is Monday afternoon; tapping it copies that slot's
        // time into detail_time.
        grid.getAdapter().getView(7, null, grid).performClick();
        assertEquals("14:00-17:00", text(detail, R.id.detail_time));

        click(detail, R.id.focus);
        // Following is asynchronous: the label changes only once the SDK answers.
        waitUntil(textIs(detail, R.id.focus, "已关注"));
        // The community now lists the doctor's umid doc1001 as followed by this user; unfollowing
        // empties the list again.
        assertEquals("[doc1001]", followed("13800000401").toString());
        click(detail, R.id.focus);
        waitUntil(textIs(detail, R.id.focus, "关注"));
        assertEquals("[]", followed("13800000401").toString());

        click(detail, R.id.begin);
        // The booking dialog is the latest dialog Robolectric recorded. Its fields fill in once
        // the doctor's data arrives.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "张仲和".equals(((TextView) dialog.findViewById(R.id.name)).getText().toString());
            }
        });
        assertEquals("30.00", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        // Confirming creates the order on the server, starts OrderInfoActivity and finishes the
        // doctor page.
        dialog.findViewById(R.id.ok).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        // There is exactly one order for this user, in status -1, which the order screen shows as
        // unpaid.
        List<String> orders = server.orderIds("13800000401");
        assertEquals(1, orders.size());
        assertEquals("-1", server.orderStatus(orders.get(0)));
        Activity order = open(next);
        assertEquals("未支付", text(order, R.id.orderState));
        assertEquals("30.00", text(order, R.id.text_money));
        // The order screen's pay id is the server's order id.
        assertEquals(orders.get(0), text(order, R.id.text_payid));

        // its pay screen: a consultation, paid in fen (30.00 is 3000, or the backend refuses)
        click(order, R.id.btn_pay);
        Activity pay = open(shadowOf(order).getNextStartedActivity());
        assertEquals("在线咨询", text(pay, R.id.type));
        ((CheckBox) pay.findViewById(R.id.weixin)).setChecked(true);
        // Choosing WeChat ends at the low-version toast, and the server still holds the order at
        // status -1.
        click(pay, R.id.pay);
        waitUntil(() -> ShadowToast.showedToast("微信版本较低，请升级微信"));
        assertEquals("-1", server.orderStatus(orders.get(0)));
    }

    @Test
    public void followedDoctorsFromLocalStoreAndServer() throws Exception {
        signIn("13800000402");
        // 张仲和 is followed on his page, after the department list stored him locally
        Intent page = doctorFromList(1, 0);
        Activity detail = open(page);
        click(detail, R.id.focus);
        waitUntil(textIs(detail, R.id.focus, "已关注"));
        // A newly opened page for the same doctor reads the follow state back as followed.
        assertEquals("已关注", text(open(page), R.id.focus));
        // 李素心 (stored with that list), 王静宜 and 赵允恭 (never listed, so not stored: two look-ups
        // at once) are followed in the community
        for (String umid : new String[]{"doc1002", "doc1003", "doc1004"}) {
            // A one-element array lets the anonymous listener set the flag. It is set only on
            // errCode 0, so a failed follow leaves it false.
            final boolean[] done = {false};
            CommUser doctor = new CommUser();
            doctor.id = umid;
            // Follows go straight through the community SDK one at a time, each awaited before the
            // next begins.
            Zhongyu.getInstance().getCommunitySDK().followUser(doctor, new Listeners.SimpleFetchListener<Response>() {
                @Override
                public void onComplete(Response response) {
                    done[0] = response.errCode == 0;
                }
            });
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return done[0];
                }
            });
        }

        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyPublicityMyActivity.class));
        assertEquals("我的关注", text(mine, R.id.tv_toolbar));
        final ListView list = (ListView) mine.findViewById(R.id.followedUser);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Four doctors are expected: the one followed on his page plus the three followed
                // in the community.
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        ListAdapter adapter = list.getAdapter();
        // A TreeSet sorts the names, so the check does not depend on row order.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        assertEquals("[张仲和, 李素心, 王静宜, 赵允恭]", names.toString());

        // the view made again (back from the back stack) lists each doctor once
        FragmentManager fm = ((FragmentActivity) mine).getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.fragment_container);
        // Detaching and then attaching the fragment with commitNow destroys and rebuilds its view,
        // so the list is built a second time in the same fragment.
        fm.beginTransaction().detach(shown).commitNow();
        fm.beginTransaction().attach(shown).commitNow();
        ListView again = (ListView) mine.findViewById(R.id.followedUser);
        // Waiting for at least four rather than exactly four lets the next assertion see a count
        // above four if a doctor is added twice.
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 4);
        assertEquals(4, again.getAdapter().getCount());
    }

    /** The follow status, a follow and a consult order answer after the page is gone. */
    @Test
    public void answersAfterLeavingThePage() throws Exception {
        signIn("13800000404");
        Intent intent = doctorFromList(1, 0);
        ActivityController<DoctorDetailActivity> page = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup();
        click(page.get(), R.id.begin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ok button is waited on until it has a click listener, so the click below reaches the
        // booking code.
        waitUntil(() -> dialog.findViewById(R.id.ok).hasOnClickListeners());
        // Follow and confirm are both clicked, and the page is destroyed at once, so their answers
        // arrive after destroy.
        page.get().findViewById(R.id.focus).performClick();
        dialog.findViewById(R.id.ok).performClick();
        page.pause().stop().destroy();
        // The order reaching the server shows the booking went through even though the page was
        // gone.
        waitUntil(() -> server.orderIds("13800000404").size() == 1);
        // About one second of wall time (50 × 20 ms), draining the main looper at each step, lets
        // late callbacks run against the destroyed page.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A second page for the same doctor is started and torn down before its follow-status
        // request can answer; idling the looper then delivers that answer to the gone page.
        Robolectric.buildActivity(DoctorDetailActivity.class, intent).create().start().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The follow clicked on the first page still took effect.
        assertEquals("[doc1001]", followed("13800000404").toString());
    }

    /**
     * The schedule grid: position = slot * 7 + day (Monday 0; morning, afternoon, night). A slot
     * with a time is marked and a tap shows its time; an empty one is unmarked and a tap clears.
     */
    @Test
    public void scheduleGridSlots() throws Exception {
        // A minimal user with only phone and umid is saved under userinfo in place of signIn.
        PreferenceStore.getInstance().saveObject(RuntimeEnvironment.getApplication(), "userinfo",
                new Gson().fromJson("{\"phone\":\"13800000403\",\"umid\":\"13800000403\"}", UserInfo.class));
        String[] days = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        String[] slots = {"morning", "afternoon", "night"};
        // Builds the weekly schedule JSON: even days (Monday, Wednesday, and so on) get morning
        // and night, odd days only afternoon.
        StringBuilder json = new StringBuilder("{");
        for (int d = 0; d < 7; d++) {
            json.append(d == 0 ? "" : ",").append('"').append(days[d]).append("\":{");
            // s starts at d % 2 and steps by 2, so d = 0 gives s = 0 and 2, while d = 1 gives s =
            // 1 only.
            for (int s = (d % 2); s < 3; s += 2) {
                // The comma goes only before night, because a day's first entry is morning (s = 0)
                // or afternoon (s = 1).
                json.append(s < 2 ? "" : ",").append('"').append(slots[s]).append("\":\"").append(time(d, s)).append('"');
            }
            json.append('}');
        }
        DoctorInfo doctor = new DoctorInfo();
        doctor.setUsername("13900000001");
        doctor.setNickname("张仲和");
        doctor.setUmid("doc1001");
        doctor.setExpenses("30");
        // The final brace closes the object, giving for example
        // {"monday":{"morning":"00:00","night":"00:20"},...}.
        doctor.setHomevisitlist(json.append('}').toString());
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class)
                .putExtra("userInfo", doctor));
        GridView grid = (GridView) detail.findViewById(R.id.workInfor);
        // 7 days × 3 slots = 21 cells.
        assertEquals(21, grid.getAdapter().getCount());
        for (int position = 0; position < 21; position++) {
            int day = position % 7;
            int slot = position / 7;
            // A cell is open exactly when day + slot is even, matching the JSON. For example,
            // position 8 is day 1, slot 1 (Tuesday afternoon), open with time 01:10.
            boolean open = (day + slot) % 2 == 0;
            assertEquals("cell " + position, open, marked(grid, position));
            ((TextView) detail.findViewById(R.id.detail_time)).setText("x");
            grid.getAdapter().getView(position, null, grid).performClick();
            assertEquals("cell " + position, open ? time(day, slot) : "", text(detail, R.id.detail_time));
        }
    }

    private static String time(int day, int slot) {
        // Gives each cell a distinct time from its day and slot; for example, day 3, slot 2 gives
        // 03:20.
        return "0" + day + ":" + slot + "0";
    }

    /** Opens the department's doctor list and taps the doctor's row; the intent it starts. */
    private Intent doctorFromList(int department, int row) throws Exception {
        Activity doctors = open(new Intent(RuntimeEnvironment.getApplication(), SearchDocMyActivity.class)
                .putExtra("doctor_listinfo", server.getBaseUrl() + "doclist.php?ks=" + department));
        final ListView list = (ListView) doctors.findViewById(R.id.listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The row view is built fresh by the adapter and clicked. The started intent is returned
        // without being opened, so each caller opens it as needed.
        list.getAdapter().getView(row, null, list).performClick();
        Intent intent = shadowOf(doctors).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean marked(GridView grid, int position) {
        Drawable background = grid.getAdapter().getView(position, null, grid).findViewById(R.id.worktime).getBackground();
        // A cell counts as marked when its worktime view's background was created from
        // visithomeyes; a null background counts as unmarked.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.visithomeyes;
    }

    /**
     * Wraps the base class's text lookup as a Callable for waitUntil.
     */
    private static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }

    /** The ids of the users this user follows, as the community holds them. */
    private List<String> followed(String user) throws Exception {
        // Filled from the asynchronous answer; the one-element array lets the anonymous listener
        // report completion.
        final List<String> ids = new ArrayList<>();
        final boolean[] done = {false};
        Zhongyu.getInstance().getCommunitySDK().fetchFollowedUser(user, new Listeners.FetchListener<FansResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(FansResponse response) {
                // response.result holds the followed users; their ids are returned in the order
                // the SDK gives them.
                for (CommUser followed : response.result) {
                    ids.add(followed.id);
                }
                done[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return ids;
    }
}
