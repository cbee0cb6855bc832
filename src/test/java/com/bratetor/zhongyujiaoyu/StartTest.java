/*
 * Drives the app's start through Robolectric against the stub backend. Each test builds a fresh
 * splash and checks which activity it starts next, the latest toast, and, for updates, the dialog
 * fragment and the download service intent. Sign-in state is placed in PreferenceStore before the
 * splash is built. serveVersion restarts the backend with another version entry, so it must run
 * before the splash that should see it.
 */
package com.bratetor.zhongyujiaoyu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.GuideActivity;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MainActivity;
import com.bratetor.zhongyujiaoyu.activity.SplashMyActivity;
import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.bratetor.zhongyujiaoyu.fragment.VersionDialogFragment;
import com.bratetor.zhongyujiaoyu.fragment.VersionDialogMustFragment;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.service.DownLoadService;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.StorageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start (splash, update prompt and download, guide). */
public class StartTest extends AccountTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Values put here are read only when a splash is built, so each test writes them before
     * calling splash().
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance();

    private static Activity splash() {
        // setup() runs create, start and resume. Work the splash posts later is waited for by next
        // or waitUntil.
        return Robolectric.buildActivity(SplashMyActivity.class).setup().get();
    }

    private static String name(Intent intent) {
        // An intent without a component would throw a NullPointerException here.
        return intent.getComponent().getClassName();
    }

    /** Restarts the backend with a copy of stubs/data.json whose newest version is this one. */
    private void serveVersion(int versionCode, String minCode) throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject version = data.getAsJsonObject("version");
        version.addProperty("versioncode", versionCode);
        // Here versioncode is written as a number and mincode as a string. For example,
        // serveVersion(7, "6") serves versioncode 7, mincode "6" and versionname "1.0.7".
        version.addProperty("mincode", minCode);
        version.addProperty("versionname", "1.0." + versionCode);
        File copy = folder.newFile();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property names the copy for the restart below. The finally clears it even when the
        // restart throws, so it never carries over to later tests.
        System.setProperty("stubs.data", copy.getPath());
        try {
            server.stop();
            server = new StubServer();
            server.start();
            // The old server is stopped, so the app must be pointed at the new server's URL.
            ServerApi.BASE_URL = server.getBaseUrl();
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    /** The update dialog the splash shows, of this kind. */
    private static AlertDialog versionDialog(Activity splash, Class<? extends DialogFragment> kind) throws Exception {
        // The fragment appears only after the version request is answered, so the method waits for
        // the tag before reading it.
        waitUntil(() -> ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG") != null);
        Fragment dialog = ((FragmentActivity) splash).getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG");
        // This is an exact class match, so a subclass would fail it. That lets the test tell the
        // optional dialog from the forced one.
        assertEquals(kind, dialog.getClass());
        return (AlertDialog) ((DialogFragment) dialog).getDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton gives null for a button the dialog lacks, which makes this throw. Idling
        // afterwards runs the work the click posted.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first match in pre-order, or null. For a view that is not a ViewGroup, the loop
     * condition is false at once.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void storedSignInSignsInAndOpensMain() throws Exception {
        // The account exists on the server, so the stored sign-in below is accepted. Contrast
        // 13800000102 later, which is never signed up and gets user_error.
        signUp("13800000101", "123456");
        UserInfo user = new UserInfo();
        user.setPhone("13800000101");
        user.setPwd("123456");
        prefs.saveObject(null, "userinfo", user);
        // With COME set, the splash skips the guide. startWithoutSignInOpensGuideThenLogin shows
        // the splash going to the guide without it and to login with it.
        prefs.putString("COME", "1");
        prefs.putString("login_id", "1");

        Activity splash = splash();
        assertEquals(MainActivity.class.getName(), name(next(splash)));
        assertEquals(text(R.string.login_suc), ShadowToast.getTextOfLatestToast());

        // the ongoing orders answered with an error code, then not at all: back to the login screen
        server.answerWith("bg/find_nopay.php", 200, "{\"resultcode\":201}");
        // The variable is reassigned so the isFinishing check applies to this second splash.
        assertEquals(LoginMyActivity.class.getName(), name(next(splash = splash())));
        assertTrue(splash.isFinishing());
        // A 500 answer gives the network_weak toast, where the 201 result code gave none that is
        // checked.
        server.answerWith("bg/find_nopay.php", 500, "{}");
        assertEquals(LoginMyActivity.class.getName(), name(next(splash())));
        assertEquals(text(R.string.network_weak), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPhoneStateRationaleLeadsToLogin() throws Exception {
        // A denied permission with the rationale flag set makes the splash show a rationale
        // dialog. Its negative button is pressed below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Activity splash = splash();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginMyActivity.class.getName(), name(next(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithoutSignInOpensGuideThenLogin() throws Exception {
        // No COME is stored yet, so a fresh start opens the guide.
        assertEquals(GuideActivity.class.getName(), name(next(splash())));
        prefs.putString("COME", "1");
        assertEquals(LoginMyActivity.class.getName(), name(next(splash())));

        // a stored sign-in the server no longer accepts
        UserInfo user = new UserInfo();
        user.setPhone("13800000102");
        user.setPwd("123456");
        prefs.saveObject(null, "userinfo", user);
        prefs.putString("login_id", "1");
        Activity splash = splash();
        assertEquals(LoginMyActivity.class.getName(), name(next(splash)));
        assertEquals(text(R.string.user_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideLastPageLeadsToLogin() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.btn_go);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
        // The pager has four pages, and btn_go shows only on the last one, at index 3. Dot 2
        // leaves it hidden; dot 3 reveals it.
        assertEquals(4, ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        dots.getChildAt(2).performClick();
        assertEquals(View.GONE, start.getVisibility());
        dots.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, start.getVisibility());

        click(guide, R.id.btn_go);
        assertEquals(LoginMyActivity.class.getName(), name(next(guide)));
        assertTrue(guide.isFinishing());
        // After the guide's button, a new splash goes straight to login, so that button stores
        // state the splash reads.
        assertEquals(LoginMyActivity.class.getName(), name(next(splash())));
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsApk() throws Exception {
        // Version 6 with mincode "1" is offered as an optional update, as the
        // VersionDialogFragment check shows.
        serveVersion(6, "1");
        Activity splash = splash();
        AlertDialog dialog = versionDialog(splash, VersionDialogFragment.class);
        assertEquals(String.format(text(R.string.title_newversion), "1.0.6"),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting the update does not hold the splash back; it still moves on to the guide.
        assertEquals(GuideActivity.class.getName(), name(next(splash)));

        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), name(download));
        // The expected URL is derived from the base URL. For example, ".../bg/" becomes
        // ".../apk/zhongyu-1.0.5.apk". The file name is fixed and does not follow the served
        // versionname 1.0.6.
        assertEquals(server.getBaseUrl().replace("bg/", "apk/zhongyu-1.0.5.apk"), download.getStringExtra("apkUrl"));
        // The intent service is run on the test thread, so the file below is complete when
        // handleIntent returns.
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        File apk = new File(StorageUtil.getImageDir(RuntimeEnvironment.getApplication()), "zhongyu_update.apk");
        assertArrayEquals(new byte[]{'P', 'K', 3, 4, 's', 't', 'u', 'b'}, Files.readAllBytes(apk.toPath()));
        // Once the download finishes, the service opens the file with an install intent.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void ignoredVersionIsSkippedAndForcedUpdateCannotBeDeclined() throws Exception {
        serveVersion(6, "1");
        Activity first = splash();
        AlertDialog dialog = versionDialog(first, VersionDialogFragment.class);
        ((CheckBox) find(dialog.getWindow().getDecorView(), CheckBox.class)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(GuideActivity.class.getName(), name(next(first)));
        // Declining starts no download.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Activity again = splash();
        assertEquals(GuideActivity.class.getName(), name(next(again)));
        // The ignored version 6 gets no dialog at all on a later start.
        assertNull(((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag("VersionDialog.ALERTDIALOG"));

        // Version 7 with mincode "6" gives the forced dialog, and ignoring version 6 does not
        // carry over to it.
        serveVersion(7, "6");
        Activity splash = splash();
        dialog = versionDialog(splash, VersionDialogMustFragment.class);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(DownLoadService.class.getName(),
                name(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        // Accepting the forced update starts the download and finishes the splash without opening
        // any other screen.
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
