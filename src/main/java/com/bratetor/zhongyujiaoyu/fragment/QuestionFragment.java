/*
 * Shows a grid of community topics fetched once from the SDK when the listeners are bound, and
 * tapping a topic opens MyPostFeedActivity with that topic. Pull-to-refresh does not fetch again.
 * It waits one second on a background thread, then on the main thread re-notifies the adapter and
 * stops the spinner. The back button finishes the host activity. onResume and onPause report the
 * page start and end to the analytics agent.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.adapter.TopicGridAdapter;
import com.bratetor.zhongyujiaoyu.activity.MyPostFeedActivity;
import com.bratetor.zhongyujiaoyu.until.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.common.ui.widget.RefreshGvLayout;

import java.util.List;

public class QuestionFragment extends Fragment implements View.OnClickListener{
    private GridView topicGrid;
    private ImageView backButton;
    private TopicGridAdapter topicAdapter;
    /**
     * Null until the fetch completes. The grid has no adapter before then, so no item click can
     * read it early.
     */
    private List<Topic> topics;
    private RefreshGvLayout refreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        //绑定控件
         bindViews(rootView);
        //绑定监听器
        bindListeners();

        return rootView;
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);

        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent feedIntent=new Intent(getActivity(), MyPostFeedActivity.class);
                // Grid positions map one-to-one onto this list because the adapter is built from
                // the same list.
                feedIntent.putExtra("topic",topics.get(position));
                startActivity(feedIntent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The sleep runs off the main thread. The view work is then posted to uiHandler,
                // which runs it on the thread that created the fragment.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            //模拟网络传输
                            Thread.sleep(1000);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //刷新（话题还没取到时没有adapter）
                                    if (topicAdapter != null) topicAdapter.notifyDataSetChanged();
                                    //结束刷新动画
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }).start();


            }

        });
        // Runs on every onCreateView, so recreating the view fetches the topics again.
        Zhongyu.getInstance().getCommunitySDK().fetchTopics(new Listeners.FetchListener<TopicResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(TopicResponse response) {
                handleTopicsResponse(response);
            }

            public void handleTopicsResponse(TopicResponse response) {
                // Each response replaces the list and builds a new adapter, so refreshes that run
                // afterward re-notify this newest adapter.
                topics= ToolbarHelper.parseTopics(response.mJsonObject);

                topicAdapter=new TopicGridAdapter(getActivity(),topics);
                topicGrid.setAdapter(topicAdapter);
                topicAdapter.notifyDataSetChanged();
            }
        });
    }

    private void bindViews(View containerView) {
        backButton=(ImageView) containerView.findViewById(R.id.topicpic_back);
        topicGrid=(GridView)containerView.findViewById(R.id.umeng_comm_topicgrid);
         refreshLayout=(RefreshGvLayout)containerView.findViewById(R.id.umeng_comm_at_friend_listview);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.topicpic_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
    /**
     * Used only to post runnables. Incoming messages are passed straight to the base Handler.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so the analytics agent
        // can pair the start and end events.
        MobclickAgent.onPageStart("QuestionFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuestionFragment");
    }
}
