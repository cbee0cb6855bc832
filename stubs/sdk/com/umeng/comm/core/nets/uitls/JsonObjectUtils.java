// Stands in for the community SDK: the user JSON of its answers, written and read back in one shape:
// {"id", "name", "icon_url", "age", "gender": "male"|"female", "is_followed"}.
package com.umeng.comm.core.nets.uitls;

import com.umeng.comm.core.beans.CommUser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectUtils {

    /** Reads a user; absent or null strings stay null, an unknown gender leaves the default. */
    public static CommUser jsonToCommUser(JSONObject json) {
        CommUser user = new CommUser();
        user.id = json.isNull("id") ? null : json.optString("id");
        user.name = json.isNull("name") ? null : json.optString("name");
        user.iconUrl = json.isNull("icon_url") ? null : json.optString("icon_url");
        user.age = json.optInt("age");
        CommUser.Gender gender = CommUser.Gender.convertToEnum(json.optString("gender"));
        if (gender != null) {
            user.gender = gender;
        }
        user.isFollowed = json.optBoolean("is_followed");
        return user;
    }

    /** Writes a user in the shape jsonToCommUser reads. */
    public static JSONObject commUserToJson(CommUser user) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.id);
            json.put("name", user.name);
            json.put("icon_url", user.iconUrl);
            json.put("age", user.age);
            json.put("gender", user.gender == null ? null : user.gender.toString());
            json.put("is_followed", user.isFollowed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
