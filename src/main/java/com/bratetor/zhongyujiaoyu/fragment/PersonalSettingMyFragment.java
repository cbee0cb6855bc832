/*
 * A profile-editing screen that loads the stored account objects under "userinfo" and
 * "cm_userinfo" from PreferenceStore and fills the name, age, gender and avatar views from the
 * second one. Age comes from a wheel dialog, and the avatar comes from the gallery or the camera.
 * On Android M and later, the camera first passes a runtime permission check, and every chosen
 * image is sent to a crop activity that writes a 150x150 JPEG file. Save validates the name and
 * then updates the community profile through the SDK. When a new avatar was cropped, that update
 * is followed by a portrait upload and a profile fetch before anything is stored and the
 * "updata_info" broadcast goes out. commUserInfo is the working copy that the listeners edit,
 * photoUri and cropOutputUri carry file locations across activity results, and avatarChanged
 * selects which save path runs.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.model.MyCommUser;
import com.bratetor.zhongyujiaoyu.model.UserInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;
import com.bratetor.zhongyujiaoyu.until.StorageUtil;
import com.bratetor.zhongyujiaoyu.until.ToastUtil;
import com.bratetor.zhongyujiaoyu.until.ValidateUtil;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;
import com.bratetor.zhongyujiaoyu.widget.WheelView;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.uitls.JsonObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PersonalSettingMyFragment extends BaseMyFragment implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 0;
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    private CircleImageView headIcon;
    private TextView accountText;
    private EditText nameEdit;
    private TextView ageText;
    private RadioGroup genderGroup;
    /**
     * Filled in onCreateView so that index i holds the string of i, giving ages 0 to 149. Because
     * it is static, every instance shares and rewrites the same array.
     */
    private static final String[] ageOptions = new String[150];//年龄候选项
    /**
     * Wheel index of the last age picked, used as the wheel's starting selection the next time the
     * dialog opens. It starts at 0 rather than at the stored age, and since index equals age, it
     * is also the chosen age.
     */
    private int selectedAge = 0;
    private Uri photoUri;
    private Uri cropOutputUri;
    private Bitmap avatarBitmap;
    /**
     * Set once a crop result arrives and cleared only after the profile refresh that follows a
     * successful upload. It routes saveProfile to either the upload chain or the direct store
     * path.
     */
    private Boolean avatarChanged = false;
    private MyCommUser commUserInfo;
    /**
     * Base64 of the JPEG bytes of the last cropped avatar, or null if that bitmap could not be
     * decoded.
     */
    private String avatarBase64 = "";
    private Menu menu;
    private ImageView headerImage;
    private UserInfo userInfo;
    private PreferenceStore preferenceStore;
    /**
     * During a save this aliases Constant.COMM_USER, so its field writes change the global user
     * directly.
     */
    CommUser pendingUser ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_personal_setting, container, false);
        preferenceStore = PreferenceStore.getInstance();
        userInfo = (UserInfo) preferenceStore.readObject(getActivity(), "userinfo");
        commUserInfo = (MyCommUser) preferenceStore.readObject(getActivity(), "cm_userinfo");
        Log.e("src.url",String.valueOf(commUserInfo.getIconUrl()));
        //设置toolbar
        setupToolbar(rootView,getString(R.string.setting),R.id.toolbar);
        Log.e("namemmmmm",Constant.COMM_USER.name);
        getMenuText().setText(getString(R.string.save));
        getMenuText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must pass isValidName and be no longer than 14 characters. Otherwise a
                // toast is shown and nothing is sent.
                if(!ValidateUtil.isValidName(nameEdit.getText().toString())||nameEdit.length()<0||nameEdit.length()>14){
                    ToastUtil.showToast(getActivity(),getString(R.string.right_name));
                }else {
                    saveProfile();
                }
            }
        });
        // This runs on every view creation, overwriting the shared table with the same 150 values.
        for (int index = 0; index < 150; index++) {
            ageOptions[index] = String.valueOf(index);
        }
        bindViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void setupToolbar(View rootView, String title, int toolbarId) {
        super.setupToolbar(rootView, title, toolbarId);
    }

    @Override
    public TextView getMenuText() {
        return super.getMenuText();
    }

    private void bindClickListeners() {
        headIcon.setOnClickListener(this);
        accountText.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        ageText.setOnClickListener(this);
    }

    private void bindViews(View containerView) {
        //个人资料
        headIcon = (CircleImageView) containerView.findViewById(R.id.user_head_icon);
        accountText = (TextView) containerView.findViewById(R.id.umeng_comm_user_account_tv);
        nameEdit = (EditText) containerView.findViewById(R.id.setting_username);
        ageText = (TextView) containerView.findViewById(R.id.setting_age);
        genderGroup = (RadioGroup) containerView.findViewById(R.id.genderGroup);
        //initial values
        Log.e("users",String.valueOf(commUserInfo));
        // The stored name carries a suffix that saveProfile appends, so the last six characters
        // are dropped for display. For example, a stored name of length 8 shows its first 2
        // characters. Names of six characters or fewer leave both fields with their layout text.
        if(commUserInfo.name!=null&&commUserInfo.name.length()>6){
            String name = commUserInfo.name.substring(0,commUserInfo.name.length()-6);
            nameEdit.setText(name);
            accountText.setText(commUserInfo.name.substring(0, commUserInfo.name.length() - 6));
        }

        // A negative stored age leaves the age text as the layout default.
        if(commUserInfo.age>=0){
            ageText.setText(String.valueOf(commUserInfo.age));
        }
        //判断性别并进行匹配
        switch(commUserInfo.gender.toString()){
            case "male": genderGroup.check(R.id.maleButton);break;
            case "female": genderGroup.check(R.id.femaleButton);break;
            default:break;
        }

        //监听性别选择
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.maleButton) {
                    commUserInfo.gender = CommUser.Gender.convertToEnum("male");
                } else if (checkedId==R.id.femaleButton) {
                    commUserInfo.gender = CommUser.Gender.convertToEnum("female");
                }
            }
        });

        //从网络加载头像
        if(commUserInfo.getIconUrl()!=null){
        // Loads the stored icon URL through the app's Volley ImageLoader straight into the avatar
        // view.
        Zhongyu.getInstance().getImageLoader().get(commUserInfo.getIconUrl(),
                VolleyUility.getSimpleImageListener(headIcon));}

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_icon:
                showAvatarSourceDialog();
                break;
            case R.id.setting_age:
                showAgePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出年龄候选项，便于选择年龄
     */
    private void showAgePicker() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        // Rows show "0" to "149", so the index reported by onSelected equals the age. Choosing
        // "25" sets selectedAge to 25.
        wheelView.setItems(Arrays.asList(ageOptions));
        wheelView.setSeletion(selectedAge);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedAge = selectedIndex;
            }
        });
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mage)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button copies the wheel's current item into ageText.
                        // Cancelling keeps the old text, although selectedAge may already have
                        // moved.
                        ageText.setText(wheelView.getSeletedItem());
                    }
                })
                .show();
    }

    /**
     * 选择图片来源对话框
     */

    private void showAvatarSourceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_avatar)
                .setItems(R.array.avatar_source, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the gallery picker and item 1 opens the camera. On M and
                        // later, the camera path goes through the permission check first.
                        switch (which) {
                            case 0:
                                //从相册选择
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkCameraPermission();

                                }else {

                                    openCamera();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code comes back here. A pick is cropped from the URI the picker returned,
        // and a capture is cropped from photoUri, which openCamera set before launching. Any
        // result except RESULT_CANCELED continues.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    startCrop(data.getData());
                }
                break;
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    startCrop(photoUri);
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (data != null) {
                        // Set before the file is read, so a crop whose file then fails to decode
                        // still sends the next save through the upload path.
                        avatarChanged = true;
                        handleCropResult(data);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a square (1:1) 150x150 JPEG. With return-data false, the image is
     * written to cropOutputUri instead of being returned in the result intent.
     */
    public void startCrop(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        //是否允许裁剪
        cropIntent.putExtra("crop", "true");
        //指定裁剪区域高宽比
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        //指定输出图片的宽高
        cropIntent.putExtra("outputX", 150);
        cropIntent.putExtra("outputY", 150);
        //是否保持原始比例
        cropIntent.putExtra("scale", true);
        //输出格式
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //true时直接返回Bitmap对象,false时输出由URI指定的文件
        cropIntent.putExtra("return-data", false);
        //输出路径见下面
        cropOutputUri = Uri.fromFile(new File(StorageUtil.getImageDir(
                getActivity()), "Avatar.jpg"));
        // The file is Avatar.jpg in StorageUtil's image directory and is overwritten on every
        // crop. handleCropResult reads back this same URI.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

        startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
    }

    /**
     * 从裁剪后的图片设置到头部
     *
     * @param data
     */
    private void handleCropResult(Intent data) {
        // With return-data false the result carries no extras; the bitmap comes from the file at
        // cropOutputUri.
        if (cropOutputUri != null) {
            try {
                FileInputStream in = new FileInputStream(cropOutputUri.getPath());
                avatarBitmap = BitmapFactory.decodeStream(in);
                in.close();
                headIcon.setImageBitmap(avatarBitmap);
                avatarBase64 = encodeBitmapToBase64(avatarBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将Bitmap转化为Base64字串
     *
     * @param bitmap
     * @return
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or when an IOException occurs.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100. Base64.DEFAULT wraps the output with line
                // breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream a second time has no effect, so this repeat
                // after the earlier close is harmless.
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 检查是否有使用照相机的权限相关的代码
     */
    private static final int REQUEST_CODE_CAMERA = 11;

    /**
     * The camera opens at once when the grant is already held; otherwise it opens once the
     * requested grant is given.
     */
    private void checkCameraPermission() {
        Log.d("RegisterNextFragment", "checkPermission");
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 权限还没有授予，需要在这里写申请权限的代码
            // 返回值：
            //如果app之前请求过该权限,被用户拒绝, 这个方法就会返回true.
            //如果用户之前拒绝权限的时候勾选了对话框中”Don’t ask again”的选项,那么这个方法会返回false.
            // 如果设备策略禁止应用拥有这条权限, 这个方法也返回false.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // 弹窗需要解释为何需要该权限，再次请求授权
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_camera))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            // Both paths request through the fragment, so the result reaches
                            // onRequestPermissionsResult below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 请求授权
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_CAMERA);

                            }
                        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .show();

            } else {
                // 不需要解释为何需要该权限，直接请求授权
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        } else {
            // 已经拥有该权限，直接打开相机
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 授权后打开相机
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        // The camera writes its full image to Photo.jpg in the image directory. onActivityResult
        // then crops from this URI, not from the returned intent.
        photoUri = Uri.fromFile(new File(StorageUtil.getImageDir(getActivity()), "Photo.jpg"));
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);

    }
    /**
     * 保存用户信息
     */
    private void saveProfile() {//设置用户名
        String name = nameEdit.getText().toString();
        // Builds the stored name as the typed text followed by the phone number's base-62 form.
        // bindViews later trims six characters back off. Typing "Li" stores "Li" plus that suffix.
        commUserInfo.name = name + ChatDataManager.toBase62(Constant.MYPHONE);
        //设置年龄
        commUserInfo.age = Integer.valueOf(ageText.getText().toString());
        //向服务器提交用户信息
        pendingUser = Constant.COMM_USER;
        // pendingUser is the same object as Constant.COMM_USER, not a copy, so the global user
        // changes before the server answers; a failed update puts the stored values back.
        pendingUser.name = commUserInfo.name;
        pendingUser.age = commUserInfo.age;
        pendingUser.gender = commUserInfo.gender;


        // The SDK reports completion through onComplete, whose Response is read by handleResponse.
        Zhongyu.getInstance().getCommunitySDK().updateUserProfile(pendingUser, new Listeners.CommListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Object response) {
                handleResponse((Response) response);
            }

            public void handleResponse(Response response) {
                // errCode 0 is success. With a new avatar, persisting and broadcasting wait for
                // upload and refresh. On other codes the global user goes back to the stored one
                // and a toast tells of the failure; the screen's edits remain.
                if (response.errCode == 0) {
                    Log.e("update_users","suc");
                    if (avatarChanged) {
                        uploadAvatar();
                    } else {
                        // pendingUser is already the same object as Constant.COMM_USER, so this
                        // assignment keeps the global user unchanged.
                        Constant.COMM_USER = pendingUser;
                        // Persists the edited working copy so that the next screen load and any
                        // later failed save read these values.
                        preferenceStore.saveObject(getActivity(),"cm_userinfo",commUserInfo);
                        ToastUtil.showToast(getActivity(), getString(R.string.update_users_suc));
                        Intent intent = new Intent();
                        intent.setAction("updata_info");
                        getActivity().sendBroadcast(intent);
                    }
                }else {
                    Log.e("update_users","error");
                    // Restores the global user from the last stored copy, which still holds the
                    // values from before this save.
                    MyCommUser saved = (MyCommUser) preferenceStore.readObject(getActivity(), "cm_userinfo");
                    pendingUser.name = saved.name;
                    pendingUser.age = saved.age;
                    pendingUser.gender = saved.gender;
                    ToastUtil.showToast(Constant.Global_Context, R.string.http_error);
                }
            }
        });
  }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * refreshProfile's toast and broadcast therefore run on that thread.
     */
    Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sent only by refreshProfile after a successful avatar upload. Unlike the
                // non-avatar path, this broadcast also carries the typed name as "name".
                case 1:
                    ToastUtil.showToast(getActivity(), getString(R.string.update_users_suc));
                    Intent intent = new Intent();
                    intent.setAction("updata_info");
                    intent.putExtra("name", nameEdit.getText().toString());
                    getActivity().sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Uploads the decoded bitmap. On failure only a log line is written, so avatarChanged
        // stays true, nothing is stored, and the next save tries the upload again.
        Zhongyu.getInstance().getCommunitySDK().updateUserProtrait(avatarBitmap,
            new Listeners.SimpleFetchListener<PortraitUploadResponse>() {
                @Override
                public void onComplete(PortraitUploadResponse response) {
                    if (response != null && response.errCode == 0) {
                        Log.e("update","suc");
                        refreshProfile();
                    } else {
                        Log.e("error","error");
                    }
                }
            });
    }

    /**
     * 刷新用户profile
     */
    private void refreshProfile() {
        // Fetches the server profile of the current global user to learn the new icon URL assigned
        // after the upload.
        Zhongyu.getInstance().getCommunitySDK().fetchUserProfile(Constant.COMM_USER.id,
            new Listeners.FetchListener<ProfileResponse>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ProfileResponse response) {
                    handleProfileResponse(response);
                }

                public void handleProfileResponse(ProfileResponse response) {
                    // Copies the edited name, age and gender again, so the global user matches the
                    // working copy whatever the fetch returned.
                    Constant.COMM_USER.name=commUserInfo.name;
                    Constant.COMM_USER.age=commUserInfo.age;
                    Constant.COMM_USER.gender=commUserInfo.gender;
                    // Only the icon URL is taken from the parsed server user. The copy in
                    // commUserInfo and the global user are updated only when that URL is non-null.
                    CommUser commUser= JsonObjectUtils.jsonToCommUser(response.mJsonObject);
                    if (commUser.iconUrl!=null) {
                        Log.e("commuser_isurl",commUser.iconUrl);
                        commUserInfo.setIconUrl(commUser.iconUrl);
                        Constant.COMM_USER.iconUrl=commUser.iconUrl;
                    }
                    // Stores the working copy with the new icon URL and clears avatarChanged, so
                    // the next save takes the non-avatar path.
                    preferenceStore.saveObject(getActivity(),"cm_userinfo",commUserInfo);
                    avatarChanged = false;
                    Log.e("update_users_suc","5555");
                    uiHandler.sendEmptyMessage(1);
                }
            });
    }
}
