// Stands in for the community SDK: its user page. Shows the CommUser given as the "user" extra
// (nothing but a notice when it is absent); views are built in code.
package com.umeng.simplify.ui.activitie;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;

public class FindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        CommUser user = (CommUser) getIntent().getSerializableExtra("user");
        if (user == null) {
            addLine(root, "未登录社区");
        } else {
            CommunitySDK sdk = CommunitySDK.getCurrent();
            byte[] portrait = sdk == null ? null : sdk.getPortrait(user.iconUrl);
            if (portrait != null) {
                ImageView avatar = new ImageView(this);
                avatar.setImageBitmap(BitmapFactory.decodeByteArray(portrait, 0, portrait.length));
                root.addView(avatar);
            }
            addLine(root, user.name);
            addLine(root, "ID: " + user.id);
            addLine(root, "性别: " + (user.gender == CommUser.Gender.FEMALE ? "女" : "男"));
            addLine(root, "年龄: " + user.age);
        }
        setContentView(root);
    }

    private void addLine(LinearLayout root, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        root.addView(line);
    }
}
