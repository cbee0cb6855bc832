/*
 * Starts the app once against the stub backend and prints the visible texts of the splash and of
 * the screen it opens. The server is started and ServerApi is pointed at it before any activity is
 * built. The test then polls the splash until it starts another activity, and builds that activity
 * from the same intent.
 */
package com.bratetor.zhongyujiaoyu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.SplashMyActivity;
import com.bratetor.zhongyujiaoyu.d.ServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app in its host: the backend stand-in, ServerApi pointed at it, the phone-state
 * permission granted, then SplashMyActivity; prints the texts of the screen shown and of the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start();
        // ServerApi.BASE_URL is static, so it is set before any activity is built; the app's
        // requests then go to this server.
        ServerApi.BASE_URL = server.getBaseUrl();
        // Granting the permission up front keeps the splash off the denied path, which StartTest
        // exercises with its rationale dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        ActivityController<SplashMyActivity> splash = Robolectric.buildActivity(SplashMyActivity.class).setup();
        print("Shown", splash.get());
        Intent next = null;
        // This loop runs at most 100 rounds. Each round sleeps 50 ms of real time for background
        // work and advances the main looper by 50 ms, so the splash gets about 5 s before the
        // assertion below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash moves on", next);
        // The activity is built from its own intent so that its extras reach it. The class comes
        // from the intent's component, so an intent without a component would throw here.
        Activity moved = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs the work the new activity posted to the main thread, so its texts are filled in
        // before printing.
        ShadowLooper.idleMainLooper();
        print("Next", moved);
    }

    private static void print(String title, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(title + ": " + activity.getClass().getSimpleName() + texts);
    }

    /**
     * This is a depth-first walk in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. For example, a layout holding a title "A" and an empty field
        // adds only "\n  A".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
