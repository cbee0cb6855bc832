// Stands in for the community SDK: its real-time feed. Lists the community's topics (name and
// description) in a ListView built in code.
package com.umeng.simplify.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.TopicResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RealTimeFeedFragment extends Fragment {

    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        CommunitySDK sdk = CommunitySDK.getCurrent();
        if (sdk != null) {
            // The rows are topic names and descriptions, whereas the SDK's own real-time feed
            // fragment lists posts.
            sdk.fetchTopics(new Listeners.SimpleFetchListener<TopicResponse>() {
                @Override
                public void onComplete(TopicResponse response) {
                    if (response.errCode != 0 || adapter == null) {
                        return;
                    }
                    rows.clear();
                    JSONArray items = response.mJsonObject.optJSONArray("items");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject topic = items.optJSONObject(i);
                        if (topic != null) {
                            rows.add(Constants.TOPIC_GAT + topic.optString("name") + Constants.TOPIC_GAT
                                    + "\n" + topic.optString("description"));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }
}
