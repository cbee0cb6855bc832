/*
 * Runs the doctor-finding flow against the stub backend. It loads the departments through
 * ChatDataManager, checks the department grid, opens the first department's doctor list, and
 * checks the rows and the copy of that list kept in the local database. It then points the app at
 * a new stub server, reopens the same list and refreshes it. The second test checks that the
 * department callback and a doctor screen's empty state are reported separately, and how a result
 * code other than 200 and an empty department array reach that callback. Both tests use the
 * inherited server field, which the first test replaces partway through.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.callback.DoctorsLoadCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The departments, a department's doctors from the server, and the same doctors from the local store. */
public class DoctorsTest extends AppTestCase {

    @Test
    public void departmentsThenDoctorsFromServerThenLocal() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read, since a captured local would have to be effectively final.
        final boolean[] loaded = {false};
        // The departments are loaded and awaited before the screen opens, because the grid is
        // checked straight after open with no wait of its own.
        ChatDataManager.getInstance().loadKsList(new TextCallback() {
            @Override
            public void onError(String error) {
                fail(error);
            }

            @Override
            public void onSuccess() {
                loaded[0] = true;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0];
            }
        });
        Activity departments = open(new Intent(RuntimeEnvironment.getApplication(), SearchDocMyActivity.class));
        assertEquals("找医生", text(departments, R.id.tv_toolbar));
        GridView grid = (GridView) departments.findViewById(R.id.ks_list);
        // every department of the data file has its picture, the last one too
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable());
        }
        // For the third tile the started intent must carry the list URL ending in ks=3 under the
        // "doctor_listinfo" key.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(server.getBaseUrl() + "doclist.php?ks=3",
                shadowOf(departments).getNextStartedActivity().getStringExtra("doctor_listinfo"));
        grid.getAdapter().getView(0, null, grid).performClick();
        // This intent is kept and opened twice: once against the live server and once after that
        // server is replaced.
        final Intent doctorList = shadowOf(departments).getNextStartedActivity();
        final String url = doctorList.getStringExtra("doctor_listinfo");

        Activity first = open(doctorList);
        assertEquals("医生列表", text(first, R.id.tv_toolbar));
        final ListView list = (ListView) first.findViewById(R.id.listview);
        // Rows are read only after the list has an adapter, so the check does not run before the
        // list is filled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertDoctors(first, "张仲和", "李素心");
        View row = list.getAdapter().getView(0, null, list);
        // Hospital and title share one TextView, joined by a tab.
        assertEquals("青岛市中医医院\t主任医师", ((TextView) row.findViewById(R.id.hospital)).getText().toString());
        assertEquals("30.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
        // his portrait is the picture the backend serves at his community icon's address
        final ImageView portrait = (ImageView) row.findViewById(R.id.iv_portrait);
        // The expected pixel comes from the image at the backend's img/ path, built by replacing
        // the "bg/" segment of the base URL. The portrait passes once its bitmap matches that
        // image at pixel (0,0).
        final int served = BitmapFactory.decodeStream(new URL(server.getBaseUrl().replace("bg/", "img/doctor_1001.png"))
                .openStream()).getPixel(0, 0);
        waitUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(0, 0) == served);
        final List<?>[] stored = new List<?>[1];
        // The local store is queried by the same URL the list was loaded from.
        AppRegistry.getInstance().getDbHelper().queryDoctors(url, new DoctorsLoadCallback() {
            @Override
            public void onLoaded(List<DoctorInfo> doctors) {
                stored[0] = doctors;
            }
        });
        // stored[0] is read right after the call, so onLoaded must already have run; if it has
        // not, this line throws a NullPointerException.
        assertEquals(2, stored[0].size());

        // the server behind the list's URL is gone: the doctors come from the local store
        server.stop();
        server = new StubServer();
        server.start();
        // Later requests go to the new server, while doctorList still carries the old server's
        // URL.
        ServerApi.BASE_URL = server.getBaseUrl();
        Activity again = open(doctorList);
        assertDoctors(again, "张仲和", "李素心");

        // pull-to-refresh: the stored doctors stay, the spinner stops, no error
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) again.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        // onRefresh is called directly instead of through a drag gesture, so the private listener
        // is read by reflection. If the field is missing, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Runs whatever the refresh posted to the main thread before isRefreshing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(swipe.isRefreshing());
        assertDoctors(again, "张仲和", "李素心");
        // A failed refresh must not show any toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void eachListTellsItsOwnCaller() throws Exception {
        // Holds the outcome of the latest department load: the error text, or "loaded". It is
        // reset to null before each reload so that each wait sees only the new answer.
        final String[] told = new String[1];
        TextCallback departments = new TextCallback() {
            public void onError(String error) {
                told[0] = error;
            }

            public void onSuccess() {
                told[0] = "loaded";
            }
        };
        // a doctor list at an address that is gone fails while the departments load
        ChatDataManager.getInstance().loadKsList(departments);
        final Activity gone = open(doctors(server.getBaseUrl() + "gone.php"));
        // The test waits for the department answer and for the empty-list view together. The
        // departments must still report "loaded", so the doctor list's failure is not passed to
        // the department callback.
        waitUntil(() -> told[0] != null && gone.findViewById(R.id.nodoc).getVisibility() == View.VISIBLE);
        assertEquals("loaded", told[0]);

        // the backend answers a result code other than 200
        server.answerWith("bg/doclist.php", 200, "{\"resultcode\":500}");
        final Activity failed = open(doctors(server.getBaseUrl() + "doclist.php?ks=1"));
        // A doctor list whose result code is not 200 shows the empty view.
        waitUntil(() -> failed.findViewById(R.id.nodoc).getVisibility() == View.VISIBLE);
        server.answerWith("bg/ks_list_ad.php", 200, "{\"resultcode\":500}");
        told[0] = null;
        ChatDataManager.getInstance().loadKsList(departments);
        waitUntil(() -> told[0] != null);
        // The result code reaches onError as the text "500".
        assertEquals("500", told[0]);

        // no departments at all
        server.answerWith("bg/ks_list_ad.php", 200, "{\"resultcode\":200,\"result\":[]}");
        told[0] = null;
        ChatDataManager.getInstance().loadKsList(departments);
        waitUntil(() -> told[0] != null);
        // An empty result array with code 200 still counts as success.
        assertEquals("loaded", told[0]);
    }

    private static Intent doctors(String url) {
        // Opens the doctor list for any URL, using the same extra key that the department grid's
        // clicks set.
        return new Intent(RuntimeEnvironment.getApplication(), SearchDocMyActivity.class).putExtra("doctor_listinfo", url);
    }

    /**
     * Checks the row count, each row's name in order, and that the empty-list view is hidden. Each
     * row comes from getView with no view to recycle.
     */
    private static void assertDoctors(Activity activity, String... names) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.nodoc).getVisibility());
    }
}
