/*
 * Reads the Topic parcelable from the launching intent and hands it to TopicFragment, which keeps
 * it in its arguments and builds its view from there each time.
 */
package com.bratetor.zhongyujiaoyu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.fragment.BaseMyFragment;
import com.umeng.comm.core.beans.Topic;

/**
 * 话题页：shows the Topic passed under "topic", its name as the title above its description.
 */
public class MyPostFeedActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Needs a "topic" extra, because the fragment reads topic.name and topic.desc without a
        // null check.
        Topic topic = getIntent().getParcelableExtra(TopicFragment.ARG_TOPIC);
        return TopicFragment.newInstance(topic);
    }

    /**
     * Public and static so the framework can recreate it through its no-argument constructor, with
     * no enclosing activity instance.
     */
    public static class TopicFragment extends BaseMyFragment {
        public static final String ARG_TOPIC = "topic";

        /**
         * Keeping the topic in the arguments Bundle means the fragment still has it after the
         * system recreates it from saved state.
         */
        public static TopicFragment newInstance(Topic topic) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_TOPIC, topic);
            TopicFragment fragment = new TopicFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_post_feed, container, false);
            Topic topic = getArguments().getParcelable(ARG_TOPIC);
            // The topic name goes to BaseMyFragment.setupToolbar together with the toolbar's view
            // id.
            setupToolbar(view, topic.name, R.id.toolbar);
            TextView descText = (TextView) view.findViewById(R.id.topic_desc);
            descText.setText(topic.desc);
            return view;
        }
    }
}
