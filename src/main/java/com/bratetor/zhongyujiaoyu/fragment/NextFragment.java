/*
 * Inflates a layout with one button whose click logs ChatDataManager.toBase62 applied to a fixed
 * eleven-digit number; nothing on screen changes. encodeBitmap turns a Bitmap into Base64 text of
 * its JPEG form. The Volley error listener only logs the error. The password-error callback stores
 * its message and posts message 1 to a Handler, which shows that message in a toast through
 * Constant.Global_Context.
 */
package com.bratetor.zhongyujiaoyu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.d.ApiCallbacks;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NextFragment extends Fragment {
    private Button button;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.framgent_home, container, false);
        button = (Button)rootView.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Output goes only to the log under this tag.
                Log.e("aaaaaaaaaaa",ChatDataManager.toBase62("13800000000"));
            }
        });
        return rootView;
    }

    /**
     * Returns null for a null bitmap, or if an IOException occurs before encoding. Otherwise it
     * compresses to JPEG at quality 100 in memory and encodes with Base64.DEFAULT, which breaks
     * the output into lines.
     */
    private String encodeBitmap(Bitmap bitmap) {
        String pic = null;
        if (bitmap == null) {
            return pic;
        }

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            // toByteArray still returns the written bytes after close, because closing a
            // ByteArrayOutputStream has no effect.
            pic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again here is a no-op for a ByteArrayOutputStream.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pic;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NextFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NextFragment");
    }
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
           // Only logs the error; nothing is shown to the user.
           Log.e("error",String.valueOf(error));
        }
    };
    private ApiCallbacks.PasswordErrorListener pwdErrorCallback = new ApiCallbacks.PasswordErrorListener() {
        @Override
        public void onPasswordError(String msg) {
            Log.e("pwderror", msg);
            // errorMessage is declared below this line. That is fine, because the field is read
            // only when onPasswordError runs.
            errorMessage = msg;
           handler.sendEmptyMessage(1);
        }
    };
    private String errorMessage = "";
    /**
     * Only message 1 is handled; it toasts errorMessage through Constant.Global_Context, not
     * through this fragment's activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(Constant.Global_Context,errorMessage,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
