// Stands in for the community SDK: an in-process community with users, follows, topics and portraits.
// State lives in memory in this instance; every answer reaches its listener on the main looper,
// after answerDelayMillis (0 unless a test sets it, as a slow network would take).
// Seed data: the JSON file named by the system property "stubs.data" (default "stubs/data.json",
// relative to the working directory); its "doctors" become users (id = umid, name = nickname,
// iconUrl = url) and its "topics" are the topics. Without that file the community starts empty.
// Pictures are handed out as http addresses on this machine: a relative path (the data file's
// img/..., an uploaded portrait's portrait/...) is answered under the app backend's address, as
// code.php follows ServerApi.BASE_URL; the backend stand-in serves an uploaded portrait's PNG bytes
// from getPortrait. A test may take the community out of reach (setReachable): logins are then refused.
package com.umeng.comm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bratetor.zhongyujiaoyu.d.ServerApi;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.FansResponse;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunitySDK {

    private static final int SUCCESS = 0;
    private static final int ERR_UNKNOWN_USER = 1;
    private static final int ERR_NOT_LOGGED_IN = 2;
    private static final int ERR_NO_ID = 3;
    private static final int ERR_UNREACHABLE = 4;

    private static volatile CommunitySDK current;

    /** Users by id; the community's own copies, never handed out. */
    private final Map<String, CommUser> users = new LinkedHashMap<String, CommUser>();
    /** For each user id, the ids of the users it follows, in the order followed. */
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    private final List<JSONObject> topics = new ArrayList<JSONObject>();
    /** Uploaded portraits (PNG) by the path of the iconUrl given to them. */
    private final Map<String, byte[]> portraits = new HashMap<String, byte[]>();
    private int portraitCount;
    /** How long each answer takes to reach its listener, in milliseconds. */
    public volatile long answerDelayMillis;
    private boolean reachable = true;

    /**
     * A new community session: loads the seed data, and no one is logged in.
     */
    public CommunitySDK() {
        loadSeedData();
        CommConfig.getConfig().loginedUser = null;
        current = this;
    }

    /** The last created instance, for the stand-in's own screens (feed, user page). */
    public static CommunitySDK getCurrent() {
        return current;
    }

    /**
     * Logs in with the app's own account: finds the user by id or creates it from the given user
     * (name as given). Answers 0 and the stored user; a missing id, or any login while the community
     * is out of reach, is refused.
     */
    public void loginToUmengServerBySelfAccount(Context context, CommUser user, final LoginListener listener) {
        final int code;
        final CommUser answer;
        synchronized (this) {
            if (!reachable) {
                code = ERR_UNREACHABLE;
                answer = null;
            } else if (user.id == null || user.id.length() == 0) {
                code = ERR_NO_ID;
                answer = null;
            } else {
                CommUser stored = users.get(user.id);
                if (stored == null) {
                    stored = new CommUser();
                    stored.id = user.id;
                    stored.name = user.name;
                    // a new user has no portrait yet: an empty icon URL
                    stored.iconUrl = user.iconUrl == null ? "" : user.iconUrl;
                    stored.age = user.age;
                    if (user.gender != null) {
                        stored.gender = user.gender;
                    }
                    users.put(stored.id, stored);
                }
                CommConfig.getConfig().loginedUser = copyOf(stored);
                code = SUCCESS;
                answer = copyOf(stored);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(code, answer);
            }
        });
    }

    /**
     * Stores the name, age and gender of the user with the given id, and its icon when one is given.
     * The answer's mJsonObject is the stored user.
     */
    public void updateUserProfile(CommUser user, final Listeners.CommListener<Response> listener) {
        final Response response = new Response();
        synchronized (this) {
            CommUser stored = user.id == null ? null : users.get(user.id);
            if (stored == null) {
                fail(response, ERR_UNKNOWN_USER, "unknown user " + user.id);
            } else {
                stored.name = user.name;
                stored.age = user.age;
                if (user.gender != null) {
                    stored.gender = user.gender;
                }
                if (user.iconUrl != null) {
                    stored.iconUrl = user.iconUrl;
                }
                refreshLogined(stored);
                response.errCode = SUCCESS;
                response.mJsonObject = JsonObjectUtils.commUserToJson(copyOf(stored));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(response);
            }
        });
    }

    /** The user with this id (result and mJsonObject); errCode non-zero for an unknown id. */
    public void fetchUserProfile(String uid, final Listeners.FetchListener<ProfileResponse> listener) {
        final ProfileResponse response = new ProfileResponse();
        synchronized (this) {
            CommUser stored = uid == null ? null : users.get(uid);
            if (stored == null) {
                fail(response, ERR_UNKNOWN_USER, "unknown user " + uid);
            } else {
                response.errCode = SUCCESS;
                response.result = copyOf(stored);
                response.mJsonObject = JsonObjectUtils.commUserToJson(response.result);
            }
        }
        deliver(listener, response);
    }

    /** The users that uid follows (result, and mJsonObject {"items": [...]}). */
    public void fetchFollowedUser(String uid, final Listeners.FetchListener<FansResponse> listener) {
        final FansResponse response = new FansResponse();
        synchronized (this) {
            if (uid == null || !users.containsKey(uid)) {
                fail(response, ERR_UNKNOWN_USER, "unknown user " + uid);
            } else {
                JSONArray items = new JSONArray();
                Set<String> followed = follows.get(uid);
                if (followed != null) {
                    for (String id : followed) {
                        CommUser user = copyOf(users.get(id));
                        response.result.add(user);
                        items.put(JsonObjectUtils.commUserToJson(user));
                    }
                }
                response.errCode = SUCCESS;
                response.mJsonObject = itemsJson(items);
            }
        }
        deliver(listener, response);
    }

    /** The logged-in user follows the given user (by its id). */
    public void followUser(CommUser user, final Listeners.FetchListener<Response> listener) {
        deliver(listener, changeFollow(user, true));
    }

    /** The logged-in user stops following the given user (by its id). */
    public void cancelFollowUser(CommUser user, final Listeners.FetchListener<Response> listener) {
        deliver(listener, changeFollow(user, false));
    }

    private synchronized Response changeFollow(CommUser user, boolean follow) {
        Response response = new Response();
        CommUser me = CommConfig.getConfig().loginedUser;
        if (me == null || !users.containsKey(me.id)) {
            fail(response, ERR_NOT_LOGGED_IN, "not logged in");
        } else if (user.id == null || !users.containsKey(user.id)) {
            fail(response, ERR_UNKNOWN_USER, "unknown user " + user.id);
        } else {
            Set<String> followed = follows.get(me.id);
            if (followed == null) {
                followed = new LinkedHashSet<String>();
                follows.put(me.id, followed);
            }
            if (follow) {
                followed.add(user.id);
            } else {
                followed.remove(user.id);
            }
            response.errCode = SUCCESS;
            response.mJsonObject = JsonObjectUtils.commUserToJson(copyOf(users.get(user.id)));
        }
        return response;
    }

    /** All topics: mJsonObject is {"items": [topic, ...]} with the keys of the seed data. */
    public void fetchTopics(final Listeners.FetchListener<TopicResponse> listener) {
        final TopicResponse response = new TopicResponse();
        synchronized (this) {
            JSONArray items = new JSONArray();
            for (JSONObject topic : topics) {
                JSONObject copy = copyOf(topic);
                try {
                    copy.put("icon_url", address(copy.optString("icon_url")));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                items.put(copy);
            }
            response.errCode = SUCCESS;
            response.mJsonObject = itemsJson(items);
        }
        deliver(listener, response);
    }

    /**
     * Keeps the portrait, as PNG, for the logged-in user under a new path, which becomes its
     * iconUrl (see getPortrait). The answer's mJsonObject is the user.
     */
    public void updateUserProtrait(Bitmap bitmap, final Listeners.FetchListener<PortraitUploadResponse> listener) {
        final PortraitUploadResponse response = new PortraitUploadResponse();
        synchronized (this) {
            CommUser me = CommConfig.getConfig().loginedUser;
            CommUser stored = me == null ? null : users.get(me.id);
            if (stored == null) {
                fail(response, ERR_NOT_LOGGED_IN, "not logged in");
            } else {
                portraitCount++;
                String path = "portrait/" + stored.id + "/" + portraitCount + ".png";
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                portraits.put(path, png.toByteArray());
                stored.iconUrl = path;
                refreshLogined(stored);
                response.errCode = SUCCESS;
                response.mJsonObject = JsonObjectUtils.commUserToJson(copyOf(stored));
            }
        }
        deliver(listener, response);
    }

    /** Takes the community out of reach (false) or back (true), as a network can. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** The PNG of the uploaded portrait at this address or path (.../portrait/...), or null. */
    public synchronized byte[] getPortrait(String iconUrl) {
        int at = iconUrl == null ? -1 : iconUrl.indexOf("portrait/");
        return at < 0 ? null : portraits.get(iconUrl.substring(at));
    }

    /** The http address of a picture path of this community; an empty or http one stays. */
    private static String address(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : ServerApi.BASE_URL.replace("bg/", path);
    }

    private <T extends Response> void deliver(final Listeners.FetchListener<T> listener, final T response) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(response);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, answerDelayMillis);
    }

    private static void fail(Response response, int code, String message) {
        response.errCode = code;
        JSONObject json = new JSONObject();
        try {
            json.put("err_code", code);
            json.put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        response.mJsonObject = json;
    }

    private static JSONObject itemsJson(JSONArray items) {
        JSONObject json = new JSONObject();
        try {
            json.put("items", items);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject copyOf(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy to hand out; isFollowed tells whether the logged-in user follows this user. */
    private CommUser copyOf(CommUser stored) {
        CommUser user = new CommUser();
        user.id = stored.id;
        user.name = stored.name;
        user.iconUrl = address(stored.iconUrl);
        user.age = stored.age;
        user.gender = stored.gender;
        CommUser me = CommConfig.getConfig().loginedUser;
        Set<String> followed = me == null ? null : follows.get(me.id);
        user.isFollowed = followed != null && followed.contains(stored.id);
        return user;
    }

    private void refreshLogined(CommUser stored) {
        CommUser me = CommConfig.getConfig().loginedUser;
        if (me != null && stored.id.equals(me.id)) {
            CommConfig.getConfig().loginedUser = copyOf(stored);
        }
    }

    private void loadSeedData() {
        File file = new File(System.getProperty("stubs.data", "stubs/data.json"));
        if (!file.isFile()) {
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject(readText(file));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        JSONArray doctors = data.optJSONArray("doctors");
        if (doctors != null) {
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject doctor = doctors.optJSONObject(i);
                String umid = doctor == null ? null : stringOrNull(doctor, "umid");
                if (umid == null || umid.length() == 0) {
                    continue;
                }
                CommUser user = new CommUser();
                user.id = umid;
                user.name = stringOrNull(doctor, "nickname");
                user.iconUrl = stringOrNull(doctor, "url");
                users.put(umid, user);
            }
        }
        JSONArray topicArray = data.optJSONArray("topics");
        if (topicArray != null) {
            for (int i = 0; i < topicArray.length(); i++) {
                JSONObject topic = topicArray.optJSONObject(i);
                if (topic != null) {
                    topics.add(topic);
                }
            }
        }
    }

    private static String stringOrNull(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
