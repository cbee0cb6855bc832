/*
 * Collects small view helpers. They fill a title bar and its optional menu text, read the screen
 * width, turn on WebView features, build a community-profile listener that reports a user's icon
 * URL, and parse a topic list response into Topic objects. The topic parser reads every field with
 * opt* calls, so absent or mistyped values become defaults instead of exceptions.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.callback.PairCallback;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolbarHelper {

    /**
     * 标题写入布局中的tv_toolbar
     */
    public static void initTitleBar(View view, String title) {
        // The given view must contain tv_toolbar; otherwise findViewById returns null and setText
        // throws.
        TextView titleText = (TextView) view.findViewById(R.id.tv_toolbar);
        titleText.setText(title);
        // Made visible on every call, whatever visibility the layout gave it.
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * 标题同initTitleBar；菜单文字写入mymenu，为空时不显示菜单
     */
    public static void initTitleBarWithMenu(View view, String title, String menu) {
        initTitleBar(view, title);
        // menu must not be null. An empty string leaves mymenu exactly as the layout set it rather
        // than hiding it.
        if (!menu.equals("")) {
            TextView menuText = (TextView) view.findViewById(R.id.mymenu);
            menuText.setText(menu);
            menuText.setVisibility(View.VISIBLE);
        }
    }

    public static int getScreenWidth(Context context) {
        // Width of the current display in pixels, which changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 页面靠脚本和本地存储运行，按屏幕宽度缩放
     */
    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // A wide viewport plus overview mode lay the page out at its declared width and zoom it
        // out to fit the screen.
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * 社区资料返回后，以(userName, 头像URL)回调；资料取不到(errCode非0)时不回调
     */
    public static Listeners.FetchListener<ProfileResponse> createProfileListener(final String userName, final PairCallback callback) {
        return new Listeners.FetchListener<ProfileResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(ProfileResponse response) {
                // Any nonzero errCode drops the result, and the callback is not called at all.
                if (response.errCode == 0) {
                    CommUser commUser = JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                    // Passes back the userName captured at creation, not a name from the response,
                    // together with the icon URL.
                    callback.onResult(userName, commUser.iconUrl);
                }
            }
        };
    }

    /**
     * A missing or empty "items" array gives an empty list. A non-object entry still adds a Topic
     * with default fields. Missing strings read as "", flags as false, and counts as 0.
     */
    public static List<Topic> parseTopics(JSONObject json) {
        // optJSONArray gives null both when the key is missing and when it holds a value that is
        // not an array.
        JSONArray jsonArray = json.optJSONArray("items");
        List<Topic> topics = new ArrayList<Topic>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; that entry still
                // yields an empty Topic below.
                JSONObject object = jsonArray.optJSONObject(i);
                final Topic topic = new Topic();
                if (object != null) {
                    topic.desc = object.optString("description");

                    // Wraps the name in TOPIC_GAT on both sides. Code comparing names must include
                    // these markers.
                    topic.name = Constants.TOPIC_GAT
                            + object.optString("name")
                            + Constants.TOPIC_GAT;
                    // The id is also copied into each image item as its feedId below.
                    topic.id = object.optString("id");
                    topic.createTime = object.optString("create_time");
                    topic.isFocused = object.optBoolean("is_focused");
                    // optLong also accepts numeric strings, so "12" becomes 12; anything else
                    // gives 0.
                    topic.feedCount = object.optLong("feed_count");
                    topic.fansCount = object.optLong("fan_count");
                    topic.icon = object.optString("icon_url");
                    topic.customField = object.optString("custom");
                    JSONArray imagesArray = object
                            .optJSONArray("image_urls");
                    if (imagesArray != null && imagesArray.length() > 0) {
                        for (int j = 0; j < imagesArray.length(); ++j) {
                            // Image entries that are not objects still add an ImageItem that
                            // carries only the feedId.
                            JSONObject imageObj = imagesArray.optJSONObject(j);
                            ImageItem imageItem = new ImageItem();
                            // 设置对应的FeedId
                            imageItem.feedId = topic.id;
                            if (imageObj != null) {
                                // The JSON keys "60", "900" and "origin" fill the thumbnail,
                                // middle and original URLs.
                                imageItem.thumbnail = imageObj
                                        .optString("60");
                                imageItem.middleImageUrl = imageObj
                                        .optString("900");
                                imageItem.originImageUrl = imageObj
                                        .optString("origin");
                                imageItem.format = imageObj
                                        .optString("format");
                            }
                            topic.imageItems.add(imageItem);
                        }
                    }
                }
                // Added even when the entry was not an object, so the result has one Topic per
                // array element.
                topics.add(topic);
            }
        }

        return topics;
    }
}
