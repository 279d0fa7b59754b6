/*
 * Handles a tap on the download notification: it reads isFail, isDownOk, isOld and uri from the
 * launching intent's extras. It then shows a failure toast, installs the downloaded package
 * through FileUtils.install, or points the user at the running download. It always finishes, so no
 * screen of its own stays up.
 */
package com.download.acore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.download.tools.FileUtils;

/**
 * 通知栏推送点击事件
 */
public class NotificationClick extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调用系统服务打开Apk
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        boolean isFail = data.getBoolean("isFail", false);
        if (isFail) {
            Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
        } else {
            boolean isDownOk = data.getBoolean("isDownOk", false);
            // isOld defaults to true, so an intent without it only gets the downloading toast.
            boolean isOld = data.getBoolean("isOld", true);
            Uri apkUri = null;
            if (isDownOk) {

                apkUri = data.getParcelable("uri");
            }
            if (isDownOk) {
                if (!FileUtils.install(NotificationClick.this, apkUri)) {
                    Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isOld) {
                    Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
                } else {
                    Intent down = new Intent("android.intent.action.VIEW_DOWNLOADS");
                    down.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without a handler for this action startActivity would throw, so the toast is
                    // the fallback.
                    if (down.resolveActivity(getPackageManager()) != null) {
                        startActivity(down);
                    } else {
                        Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        finish();
    }
}
