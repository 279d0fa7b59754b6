/*
 * Turns version names into numbers for comparison, and shows a dialog offering to install an
 * update that has already been downloaded. An optional listener hears when the dialog is shown,
 * cancelled or confirmed.
 */
package com.download.tools;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.download.down.VersionUpload.VersionUpdateSilentListener;

import xh.windowview.XhDialog;

public class VersionTools {

    /**
     * 版本名转数字：前三段各占一位，如 "2.3.1" 为 231，"2.4" 为 240
     */
    public static int verNameToNumber(String versionName) {
        String[] parts = versionName.split("\\.");
        int number = 0;
        for (int i = 0; i < 3; i++) {
            // Non-digits are stripped from each part, so "3-beta" counts as 3; parts that are
            // missing or have no digits count as 0.
            String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
            // Each step multiplies by 10, so a part of 10 or more carries into the place above:
            // "2.10.1" gives 2, then 30, then 301.
            number = number * 10 + (digits.length() > 0 ? Integer.parseInt(digits) : 0);
        }
        return number;
    }

    /**
     * 已下载好的新版：提示用户立即安装
     */
    public static void silentInstallNow(final Context context, final Uri uri, final VersionUpdateSilentListener listener) {
        final XhDialog dialog = new XhDialog(context);
        dialog.setMessage("新版本已经下载好了，是否现在安装？").setCanselButton("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs.
                dialog.cancel();
                if (listener != null)
                    listener.onCancel();
            }
        }).setSureButton("立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The install result is not checked, so onSureClick fires even when no installer
                // was found.
                FileUtils.install(context, uri);
                if (listener != null)
                    listener.onSureClick();
            }
        });
        dialog.show();
        // onShow runs right after the dialog has been shown.
        if (listener != null)
            listener.onShow();
    }
}
