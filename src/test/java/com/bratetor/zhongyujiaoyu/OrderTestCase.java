/*
 * A base class for order tests. It signs in one fixed user before each test and provides helpers
 * that create, pay, advance and read back orders through the app's ServerApi. Each request blocks
 * on an Answer until the callback arrives. moveTo depends on the server's markPaid for the step to
 * status 1 and on changeOrder for each later status. It also provides screen helpers to open an
 * activity with an extra, find OrderIngActivity's current step and wait for a toast.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.d.RequestHooks;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.model.OrderInfo;
import com.bratetor.zhongyujiaoyu.model.OrderListInfo;
import com.bratetor.zhongyujiaoyu.model.OrderResponseInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Orders made and moved at the backend stand-in through the app's own ServerApi. */
public abstract class OrderTestCase extends AppTestCase {
    /**
     * All helper requests use this phone, so every order created belongs to the signed-in user.
     */
    protected static final String PHONE = "13812345678";

    @Before
    public void signInUser() throws Exception {
        signIn(PHONE);
    }

    /** One answer of a ServerApi call. */
    protected static class Answer<T> implements Response.Listener<T>, Response.ErrorListener, RequestHooks.RequestCallback {
        /**
         * Holds the response or the VolleyError, and null until an answer arrives. It is volatile
         * because a callback writes it while waitUntil polls it.
         */
        volatile Object value;

        public void onResponse(T response) {
            value = response;
        }

        public void onErrorResponse(VolleyError error) {
            value = error;
        }

        /**
         * A password error sets nothing, so get keeps waiting for value.
         */
        public void onPasswordError(String message) {
        }

        /**
         * Returns the first answer seen; a VolleyError becomes an AssertionError carrying its
         * text, so a failed request fails the test.
         */
        @SuppressWarnings("unchecked")
        T get() throws Exception {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return value != null;
                }
            });
            if (value instanceof VolleyError) {
                throw new AssertionError(value.toString());
            }
            return (T) value;
        }
    }

    protected static ServerApi api() {
        return AppRegistry.getInstance().getNetworkHelper();
    }

    /** A new unpaid order for a service (pid) at home (fid 2), made at the server. */
    protected static OrderInfo newOrder(String pid) throws Exception {
        Answer<OrderResponseInfo> answer = new Answer<>();
        api().createOrder(PHONE, "", "2", pid, "服务类型:测试", Constant.Udid, "", "", answer, answer, answer);
        return answer.get().getResult();
    }

    /** The order as the server now holds it. */
    protected static OrderInfo fetch(String id) throws Exception {
        Answer<OrderListInfo> answer = new Answer<>();
        api().findOrders(PHONE, "", "", "", id, "", Constant.Udid, answer, answer, answer);
        // Searches by id and takes the first result; an empty result throws
        // IndexOutOfBoundsException.
        return answer.get().getResult().get(0);
    }

    /** A new order, paid and moved to the status. */
    protected OrderInfo orderAt(int status) throws Exception {
        return moveTo(newOrder("1").getId(), status);
    }

    /** Pays the unpaid order (a test's own markPaid) and moves it step by step to the status. */
    protected OrderInfo moveTo(String id, int status) throws Exception {
        // The loop starts at 2 because markPaid alone brings the order to status 1. For example,
        // moveTo(id, 3) pays the order, then sends "2", then "3"; a status of 1 or below sends no
        // change. Each change must answer 200.
        server.markPaid(id);
        for (int s = 2; s <= status; s++) {
            Answer<OrderResponseInfo> answer = new Answer<>();
            api().changeOrder(PHONE, Constant.Udid, id, String.valueOf(s), answer, answer, answer);
            assertEquals(200, answer.get().getResutlcode());
        }
        // Re-read from the server so callers see server-set fields such as builddate.
        return fetch(id);
    }

    protected static Activity open(Class<? extends Activity> type, String key, java.io.Serializable extra) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null key opens the screen without any extra.
        if (key != null) {
            intent.putExtra(key, extra);
        }
        return open(intent);
    }

    /** The step row of OrderIngActivity's list that shows the current-step icon. */
    protected static int currentStep(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The list carries a header, so the wrapped adapter is read to index step rows only.
        ListAdapter steps = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int current = -1;
        for (int i = 0; i < steps.getCount(); i++) {
            // The last row with a visible iv3 wins; -1 means no row showed it.
            if (steps.getView(i, null, list).findViewById(R.id.iv3).getVisibility() == View.VISIBLE) {
                current = i;
            }
        }
        return current;
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast matches any toast shown since the last reset, not just the latest.
                return ShadowToast.showedToast(text);
            }
        });
    }
}
