/*
 * Tests PersonalSettingMyActivity, reached from the me tab. The first test edits the nickname, age
 * and gender and checks both the community user in CommConfig and the me tab. Another checks that
 * bad nicknames are rejected. The avatar tests feed the album picker and crop results back with
 * ShadowActivity.receiveResult; cropTo writes the crop output file. A picture is expected to be
 * uploaded only when both steps succeed. settingScreen stores the main activity in a field, so the
 * avatar test can check the me tab. This class's waitForToast looks only at the latest toast.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.activity.PersonalSettingMyActivity;
import com.bratetor.zhongyujiaoyu.model.MyCommUser;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * PersonalSettingMyActivity: nickname, age, gender and the avatar, saved to the community.
 */
public class PersonalSettingTest extends AppTestCase {

    @Test
    public void savesNicknameAgeAndGender() throws Exception {
        Activity main = signIn("13800000401");
        click(main, R.id.tab_me);
        click(main, R.id.lin_setting);
        Activity setting = open(Shadows.shadowOf(main).getNextStartedActivity());
        EditText name = (EditText) setting.findViewById(R.id.setting_username);
        // The default nickname keeps the phone's first two and last four digits, with XX in
        // between.
        assertEquals("13XX0401", name.getText().toString());

        name.setText("小明");
        assertEquals("30", pickAge(setting, 30));
        setting.findViewById(R.id.femaleButton).performClick();
        click(setting, R.id.mymenu);
        waitForToast(setting.getString(R.string.update_users_suc));

        CommUser stored = CommConfig.getConfig().loginedUser;
        // The stored community name is the nickname with toBase62 of the phone appended, while the
        // me tab shows the nickname alone.
        assertEquals("小明" + ChatDataManager.toBase62("13800000401"), stored.name);
        assertEquals(30, stored.age);
        assertEquals(CommUser.Gender.FEMALE, stored.gender);
        // the me tab shows the new nickname
        assertEquals("小明", ((TextView) main.findViewById(R.id.user_account_tv)).getText().toString());

        // reopened, the wheel stands at 30: OK keeps it, a scroll to 45 changes it
        assertEquals("30", pickAge(setting, -1));
        // A scroll to a new value replaces the saved age.
        assertEquals("45", pickAge(setting, 45));
    }

    /** Picks the age on the wheel (-1: OK as it stands); returns the age shown. */
    private static String pickAge(Activity setting, int age) {
        pickOnWheel(setting, R.id.setting_age, age);
        // The age as the text field shows it after the wheel closes.
        return ((TextView) setting.findViewById(R.id.setting_age)).getText().toString();
    }

    @Test
    public void nicknameRules() throws Exception {
        Activity setting = settingScreen("13800000402");
        String before = CommConfig.getConfig().loginedUser.name;
        // In order: empty, containing a space, containing a punctuation mark, and fifteen
        // characters long.
        for (String bad : new String[]{"", "小 明", "abc!", "一二三四五六七八九十一二三四五"}) {
            ((EditText) setting.findViewById(R.id.setting_username)).setText(bad);
            int toasts = ShadowToast.shownToastCount();
            click(setting, R.id.mymenu);
            // Exactly one toast per tap, and it is the rule message, so no save was reported.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(setting.getString(R.string.right_name), ShadowToast.getTextOfLatestToast());
        }
        // No rejected name reached the stored user.
        assertEquals(before, CommConfig.getConfig().loginedUser.name);
    }

    @Test
    public void avatarFromAlbumIsUploadedAndShown() throws Exception {
        Activity setting = settingScreen("13800000403");
        ShadowActivity shadow = Shadows.shadowOf(setting);
        Intent pick = pickFromAlbum(setting);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request carries the picked image as its data.
        assertEquals(picked, crop.getData());
        // The crop output path comes from the request's EXTRA_OUTPUT; a red picture is written
        // there.
        cropTo((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);
        // the crop screen's usual answer: the file written, no extras
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        Bitmap shown = ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.user_head_icon)).getDrawable()).getBitmap();
        // The avatar is decoded from the cropped file, so a pixel inside the 150-by-150 picture
        // reads red.
        assertEquals(Color.RED, shown.getPixel(10, 10));

        click(setting, R.id.mymenu);
        waitForToast(setting.getString(R.string.update_users_suc));
        MyCommUser saved = (MyCommUser) PreferenceStore.getInstance().readObject(setting, "cm_userinfo");
        // The saved local profile carries the icon URL the community now holds.
        assertEquals(CommConfig.getConfig().loginedUser.iconUrl, saved.getIconUrl());
        // the me tab loads it from the address the community gave it
        final ImageView avatar = (ImageView) main.findViewById(R.id.user_header);
        // Waits for the me tab to load the uploaded picture.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void cancelledPickOrCropUploadsNothing() throws Exception {
        Activity setting = settingScreen("13800000404");
        ShadowActivity shadow = Shadows.shadowOf(setting);
        shadow.receiveResult(pickFromAlbum(setting), Activity.RESULT_CANCELED, null);
        // A cancelled pick starts no crop.
        assertNull(shadow.getNextStartedActivityForResult());

        shadow.receiveResult(pickFromAlbum(setting), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        cropTo((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.BLUE);
        // The crop output file was written, but a cancelled result must not be used.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);

        String icon = CommConfig.getConfig().loginedUser.iconUrl;
        click(setting, R.id.mymenu);
        waitForToast(setting.getString(R.string.update_users_suc));
        // The save still succeeds, but the icon URL is unchanged.
        assertEquals(icon, CommConfig.getConfig().loginedUser.iconUrl);
        assertNull(CommunitySDK.getCurrent().getPortrait(icon));
    }

    /**
     * Set by settingScreen and read by the avatar test.
     */
    private Activity main;

    private Activity settingScreen(String phone) throws Exception {
        main = signIn(phone);
        click(main, R.id.tab_me);
        Activity setting = open(new Intent(RuntimeEnvironment.getApplication(), PersonalSettingMyActivity.class));
        // The empty loop removes each queued start, so later lookups see only intents started by
        // the setting screen.
        while (Shadows.shadowOf(setting).getNextStartedActivityForResult() != null) {
            // what the sign-in started
        }
        return setting;
    }

    /** Taps the avatar and chooses the album; returns the picker's intent. */
    private static Intent pickFromAlbum(Activity setting) {
        click(setting, R.id.user_head_icon);
        // Item 0 of the dialog is the album choice; idling the main looper lets the click's start
        // run before it is read.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(setting).getNextStartedActivityForResult().intent;
    }

    /** What the crop screen does: writes the cropped picture to the file it was given. */
    private static void cropTo(Uri output, int color) throws Exception {
        assertNotNull(output);
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // Filled with one colour so any pixel can be checked; PNG is lossless, so the quality of
        // 100 has no effect.
        picture.eraseColor(color);
        // Writes to the URI's path, so the output must be a file URI.
        FileOutputStream out = new FileOutputStream(output.getPath());
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void waitForToast(final String text) throws Exception {
        // Unlike OrderTestCase's version, this matches only the latest toast.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
