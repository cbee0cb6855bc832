/*
 * Drives the static information screens and the main screen under Robolectric, checking what each
 * one loads, shows and starts. The first test opens three activities by explicit intent and reads
 * their toolbar titles, WebView URLs and toast. The second signs in through the base class, then
 * works the portal WebView's chrome client and the four bottom tabs, calling shown() after each
 * step to find which fragment fills the main container.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.AdviceMyActivity;
import com.bratetor.zhongyujiaoyu.activity.HelpMyActivity;
import com.bratetor.zhongyujiaoyu.activity.NavigationActivity;
import com.bratetor.zhongyujiaoyu.activity.QuestionActivity;
import com.bratetor.zhongyujiaoyu.activity.SearchDocMyActivity;
import com.bratetor.zhongyujiaoyu.activity.StatementMyActivity;
import com.bratetor.zhongyujiaoyu.fragment.CommunityMyFragment;
import com.bratetor.zhongyujiaoyu.fragment.HistoryPagerFragment;
import com.bratetor.zhongyujiaoyu.fragment.InformationFragment;
import com.bratetor.zhongyujiaoyu.fragment.MeMyFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statement, help and advice screens; the main tabs and the portal's three links. */
public class PortalTest extends AppTestCase {

    @Test
    public void statementHelpAndAdviceScreens() throws Exception {
        Activity statement = open(new Intent(RuntimeEnvironment.getApplication(), StatementMyActivity.class));
        assertEquals("免责声明", text(statement, R.id.tv_toolbar));
        WebView page = (WebView) statement.findViewById(R.id.wv_state);
        // Robolectric's WebView shadow records the URL the activity asked to load without fetching
        // it, so this checks the address chosen, not any page content.
        assertEquals("http://www.statement.example/tgm/test/test19/", shadowOf(page).getLastLoadedUrl());
        // a link on the page opens in the same view
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.statement.example/a"));
        // A true return alone would only cancel the navigation; the shadow now reporting the link
        // as last loaded shows the client loaded it into this same view.
        assertEquals("http://www.statement.example/a", shadowOf(page).getLastLoadedUrl());
        click(statement, R.id.img_back);
        // The back image ends this activity; isFinishing is already true right after the click.
        assertTrue(statement.isFinishing());

        Activity help = open(new Intent(RuntimeEnvironment.getApplication(), HelpMyActivity.class));
        assertEquals("帮助", text(help, R.id.tv_toolbar));
        assertEquals("http://www.help.example/tgm/test/test20/",
                shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());

        Activity advice = open(new Intent(RuntimeEnvironment.getApplication(), AdviceMyActivity.class));
        assertEquals("意见反馈", text(advice, R.id.tv_toolbar));
        assertEquals("提交", text(advice, R.id.mymenu));
        click(advice, R.id.mymenu);
        // Nothing was typed into the form, yet the submit menu item still ends in the success
        // toast.
        assertEquals("提交成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainTabsAndPortalLinks() throws Exception {
        FragmentActivity main = (FragmentActivity) signIn("13800000201");
        // Right after sign-in the information tab is the single visible fragment in the container.
        assertTrue(shown(main) instanceof InformationFragment);
        WebView portal = (WebView) shown(main).getView().findViewById(R.id.webview);
        assertEquals("http://portal.example/list.php?fid=41", shadowOf(portal).getLastLoadedUrl());

        // the page asks for a native screen through a console message on a given line
        WebChromeClient chrome = shadowOf(portal).getWebChromeClient();
        // Parallel arrays: the console line number, not the message text, picks the screen, so 67,
        // 78 and 73 map in order to search, navigation and question.
        int[] lines = {67, 78, 73};
        Class<?>[] screens = {SearchDocMyActivity.class, NavigationActivity.class, QuestionActivity.class};
        for (int i = 0; i < lines.length; i++) {
            chrome.onConsoleMessage(new ConsoleMessage("go", "page", lines[i], ConsoleMessage.MessageLevel.LOG));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own message.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        chrome.onConsoleMessage(new ConsoleMessage("log", "page", 10, ConsoleMessage.MessageLevel.LOG));
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.tab_history);
        assertTrue(shown(main) instanceof HistoryPagerFragment);
        click(main, R.id.tab_community);
        assertTrue(shown(main) instanceof CommunityMyFragment);
        // The community tab carries its own toolbar inside the fragment's view, so its title is
        // read from there.
        assertEquals("白大褂社区", ((TextView) shown(main).getView().findViewById(R.id.tv_toolbar)).getText().toString());
        click(main, R.id.tab_me);
        assertTrue(shown(main) instanceof MeMyFragment);
        click(main, R.id.tab_information);
        // Returning to the first tab shows the information fragment again, and shown() fails if
        // the previous tab stayed visible.
        assertTrue(shown(main) instanceof InformationFragment);
    }

    /** The one tab fragment in the main container that the user sees. */
    private static Fragment shown(FragmentActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Matching the container id skips fragments hosted elsewhere; isVisible drops tabs
            // that the switch has hidden.
            if (fragment.getId() == R.id.main_container && fragment.isVisible()) {
                // A second visible match fails the test, so every call also checks that switching
                // hides the tab before.
                assertNull("one tab at a time", visible);
                visible = fragment;
            }
        }
        // Null comes back when no tab is visible, which makes the callers' instanceof assertions
        // fail.
        return visible;
    }

}
