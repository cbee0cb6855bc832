/*
 * Downloads an update package on the IntentService worker thread, then hands the saved file to the
 * system installer. The URL comes from the intent's "apkUrl" extra. Any IOException during the
 * download shows a failure toast on the main thread and skips the install step. The file goes to
 * the app's external pictures folder under a fixed name, so each download replaces the one before.
 */
package com.bratetor.zhongyujiaoyu.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.until.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程上把extra "apkUrl"下载到StorageUtil的目录，然后请系统安装它。
 */
public class DownLoadService extends IntentService {
    private static final String TAG = "DownLoadService";
    private static final String APK_NAME = "zhongyu_update.apk";

    public DownLoadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra("apkUrl");
        File apkFile = new File(StorageUtil.getImageDir(this), APK_NAME);
        try {
            download(apkUrl, apkFile);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + apkUrl, e);
            // This method runs on the service's worker thread and a toast needs a looper thread,
            // so the message is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.version_download_failed, Toast.LENGTH_LONG).show();
                }
            });
            // Without this return, the installer would be started on a file that did not download.
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // A service context has no task of its own, so starting an activity from it needs a new
        // task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    private void download(String apkUrl, File apkFile) throws IOException {
        apkFile.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
        try {
            // A status other than 200 becomes an IOException, so it takes the same failure path as
            // a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Output closes before input, and both close even when the copy loop throws.
                out.close();
                in.close();
            }
        } finally {
            // Runs after the streams close, whether or not the status check or the copy failed.
            connection.disconnect();
        }
    }
}
