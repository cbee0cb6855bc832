/*
 * Covers the "me" tab of MainActivity after signIn. It checks the shown account name, the screen
 * that each link row starts, the customer-service row (a dialog, then a call intent) and logout.
 * It also opens the statement and help screens directly to check their WebViews: file access is
 * off, a link under the loaded page's own URL loads in place, and another URL goes out as an
 * ACTION_VIEW intent. Logout is checked through the stored login_id value, EMClient's current
 * user, and the switch to LoginMyActivity with the main screen finishing.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.AdviceMyActivity;
import com.bratetor.zhongyujiaoyu.activity.HelpMyActivity;
import com.bratetor.zhongyujiaoyu.activity.LoginMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MyCardMyActivity;
import com.bratetor.zhongyujiaoyu.activity.MyPublicityMyActivity;
import com.bratetor.zhongyujiaoyu.activity.PersonalSettingMyActivity;
import com.bratetor.zhongyujiaoyu.activity.StatementMyActivity;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.hyphenate.chat.EMClient;
import com.umeng.simplify.ui.activitie.FindActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The "me" tab of MainActivity: its links and the logout.
 */
public class MeTest extends AppTestCase {

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Activity main = signIn("13800000301");
        click(main, R.id.tab_me);
        // the community name less its six-character suffix
        assertEquals("13XX0301", ((TextView) main.findViewById(R.id.user_account_tv)).getText().toString());

        // links and screens are parallel arrays, seven entries each, so position i of one must
        // match position i of the other.
        int[] links = {R.id.lin_card, R.id.lin_setting, R.id.lin_community, R.id.lin_myPublicity, R.id.lin_help,
                R.id.lin_advice, R.id.lin_statement};
        Class<?>[] screens = {MyCardMyActivity.class, PersonalSettingMyActivity.class, FindActivity.class,
                MyPublicityMyActivity.class, HelpMyActivity.class, AdviceMyActivity.class, StatementMyActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each started screen is also created, so it must open without failing; the clicks
            // still go to the main activity.
            open(next);
        }

        // customer service: asks first, then calls
        click(main, R.id.lin_service);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work of the positive button before the started call intent is read.
        ShadowLooper.idleMainLooper();
        Intent call = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void statementAndHelpOpenOnlyTheirOwnSite() throws Exception {
        Class<?>[] screens = {StatementMyActivity.class, HelpMyActivity.class};
        int[] views = {R.id.wv_state, R.id.wv_help};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), screens[i]));
            WebView web = (WebView) screen.findViewById(views[i]);
            assertFalse(web.getSettings().getAllowFileAccess());
            ShadowWebView shadow = Shadows.shadowOf(web);
            // Appending "more.html" to the loaded URL gives a link on the same site.
            String page = shadow.getLastLoadedUrl() + "more.html";
            // links followed on the page: its own site's in place, another's in the browser
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, page);
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
            // The same-site link becomes the last loaded URL, and the foreign one is not loaded in
            // the WebView.
            assertEquals(page, shadow.getLastLoadedUrl());
            Intent browser = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://elsewhere.example/", browser.getDataString());
        }
    }

    @Test
    public void logoutSignsOutAndReturnsToLogin() throws Exception {
        Activity main = signIn("13800000302");
        // login_id is "1" while signed in and is expected to be "0" after logout.
        assertEquals("1", PreferenceStore.getInstance().getString("login_id"));
        click(main, R.id.tab_me);
        click(main, R.id.setting_loginout);

        assertEquals("0", PreferenceStore.getInstance().getString("login_id"));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginMyActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
