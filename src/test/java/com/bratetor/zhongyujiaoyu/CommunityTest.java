/*
 * Walks the community features through the signed-in main activity and the topic screens, with the
 * community SDK reached through Zhongyu.getInstance(). feedFindAndMyCommunity switches tabs and
 * opens the intents that main starts. topicOpensItsFeed taps a topic in the grid and opens the
 * feed it leads to. pullBeforeTopicsArrive triggers a refresh while the first, delayed topic load
 * is still pending. Screen text is gathered by the recursive texts helper, so some checks do not
 * depend on view ids.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.MyPostFeedActivity;
import com.bratetor.zhongyujiaoyu.activity.QuestionActivity;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The community: the feed tab, the user's page (find), "my community" and the topics.
 */
public class CommunityTest extends AppTestCase {

    @Test
    public void feedFindAndMyCommunity() throws Exception {
        Activity main = signIn("13800000501");
        click(main, R.id.tab_community);
        assertTrue(texts(main.getWindow().getDecorView()).contains("白大褂社区"));
        // ConversationTest.find returns the first ListView found depth-first under the realtime
        // container.
        final ListView feed = ConversationTest.find(main.findViewById(R.id.realtime_container), ListView.class);
        // The feed fills asynchronously. Three rows are expected, and the first row's title and
        // description are joined by a newline.
        waitUntil(() -> feed.getChildCount() == 3);
        assertEquals("#养生堂#\n四季养生、饮食起居的心得交流。", ((TextView) feed.getChildAt(0)).getText().toString());

        click(main, R.id.tab_me);
        click(main, R.id.lin_community);
        // The intent main started for the community entry is opened as its own activity.
        Activity find = open(Shadows.shadowOf(main).getNextStartedActivity());
        String shown = texts(find.getWindow().getDecorView());
        // The page shows a masked form of the phone followed by its base-62 form from
        // ChatDataManager.toBase62. The assert message is the whole screen text, so a failure
        // shows what was on screen.
        assertTrue(shown, shown.contains("13XX0501" + ChatDataManager.toBase62("13800000501")));
        assertTrue(shown, shown.contains("ID: 13800000501"));

        click(main, R.id.lin_card);
        Activity card = open(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("我的社区", ((TextView) card.findViewById(R.id.tv_toolbar)).getText().toString());
    }

    @Test
    public void topicOpensItsFeed() throws Exception {
        Activity topics = open(new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class));
        final GridView grid = (GridView) topics.findViewById(R.id.umeng_comm_topicgrid);
        waitUntil(() -> grid.getChildCount() == 3);
        assertTrue(texts(grid.getChildAt(1)).contains("#孕期护理#"));

        // Tapping position 1 must start MyPostFeedActivity, and that feed shows the topic's title
        // and description.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = Shadows.shadowOf(topics).getNextStartedActivity();
        assertEquals(MyPostFeedActivity.class.getName(), next.getComponent().getClassName());
        Activity feed = open(next);
        assertEquals("#孕期护理#", ((TextView) feed.findViewById(R.id.tv_toolbar)).getText().toString());
        assertEquals("孕期与产后的调养经验分享。", ((TextView) feed.findViewById(R.id.topic_desc)).getText().toString());
    }

    @Test
    public void pullBeforeTopicsArrive() throws Exception {
        // answerDelayMillis holds the SDK's answer back for three seconds, so the pull below
        // happens before the first load has answered.
        Zhongyu.getInstance().getCommunitySDK().answerDelayMillis = 3000; // a slow network
        Activity topics = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) topics.findViewById(R.id.umeng_comm_at_friend_listview);
        // what the pull gesture does
        pull.setRefreshing(true);
        // SwipeRefreshLayout exposes no getter for its listener, so it is read by reflection from
        // the private mListener field and invoked as the gesture would invoke it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh indicator must clear, and the grid must still end up with the three topics
        // once the delayed answers arrive.
        waitUntil(() -> !pull.isRefreshing());
        GridView grid = (GridView) topics.findViewById(R.id.umeng_comm_topicgrid);
        waitUntil(() -> grid.getChildCount() == 3);
    }

    /**
     * Concatenates, depth-first, the text of every TextView under view, each followed by a
     * newline. Other views contribute only their children's text.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
