/*
 * Shared pre-check deciding whether a subclass should download at all.
 */
package com.download.container;

import android.content.Context;
import android.net.Uri;

import com.download.tools.FileUtils;

import java.io.File;

public class DownloadParent {

    public boolean starDownLoad(Context context,String url, String savePath, String fileName, boolean autoInstall,DownloadCallBack callBack){
        // With autoInstall off, an existing file is handed to downOk and false tells the subclass
        // to skip the download; otherwise any file there is deleted first.
        if (!autoInstall) {
            //判断是否需要更新
            String apkPath = savePath + fileName;
            File apkFile = new File(apkPath);
            if (apkFile.isFile()) {
                Uri uri = Uri.fromFile(apkFile);
                callBack.downOk(uri);
                return false;
            }
        }
        FileUtils.delSDFile(context,savePath + fileName, 0);
        return true;
    }

    public void stopDownLoad(String url) {

    }
}
