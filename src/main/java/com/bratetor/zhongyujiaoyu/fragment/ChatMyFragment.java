package com.bratetor.zhongyujiaoyu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 聊天
 */
public class ChatMyFragment extends BaseMyFragment {
	
	/**
	 * The id is stored in the arguments and also in the static BitmapCache.chatUserId.
	 * onCreateView reads the arguments, so each instance keeps its own title.
	 */
	public static ChatMyFragment newInstance(String userId) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		ChatMyFragment fragment = new ChatMyFragment();
		fragment.setArguments(args);
        BitmapCache.chatUserId = userId;
		return fragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_chat, container, false);
		// The title is the name that ChatDataManager maps to this chat's user id.
		String toChatUsername = ChatDataManager.getInstance().getNameMap().get(getArguments().getString("userId"));
		setupToolbar(view, toChatUsername, R.id.toolbar);
		return view;
	}
	
	@Override
	public void setupToolbar(View view, String titleText, int locationToolbar) {
		super.setupToolbar(view, titleText, locationToolbar);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChatMyFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChatMyFragment");
	}
}
