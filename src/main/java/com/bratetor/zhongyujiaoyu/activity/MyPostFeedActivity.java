package com.bratetor.zhongyujiaoyu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.fragment.BaseMyFragment;
import com.umeng.comm.core.beans.Topic;
import com.umeng.simplify.ui.fragments.RealTimeFeedFragment;

/**
 * 话题页：shows the Topic passed under "topic" (its name as the title, its description) above the
 * community feed.
 */
public class MyPostFeedActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Topic topic = getIntent().getParcelableExtra(TopicFeedFragment.ARG_TOPIC);
        return TopicFeedFragment.newInstance(topic);
    }

    public static class TopicFeedFragment extends BaseMyFragment {
        public static final String ARG_TOPIC = "topic";
        private static final String FEED_TAG = "topicFeedFragment";

        public static TopicFeedFragment newInstance(Topic topic) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_TOPIC, topic);
            TopicFeedFragment fragment = new TopicFeedFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_post_feed, container, false);
            Topic topic = getArguments().getParcelable(ARG_TOPIC);
            setupToolbar(view, topic.name, R.id.toolbar);
            TextView descText = (TextView) view.findViewById(R.id.topic_desc);
            descText.setText(topic.desc);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FragmentManager fm = getChildFragmentManager();
            // A restored child manager already holds the feed.
            if (fm.findFragmentByTag(FEED_TAG) == null) {
                fm.beginTransaction().add(R.id.feed_container, new RealTimeFeedFragment(), FEED_TAG).commit();
            }
        }
    }
}
