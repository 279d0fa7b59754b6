package com.download.container;

import android.net.Uri;

/**
 * 下载回调，按需重写
 */
public abstract class DownloadCallBack {
    /** 开始下载 */
    public void starDown() {
    }

    /** 下载进度，0-100 */
    public void onProgressUpdate(int percentageProgress) {
    }

    /** 下载完成，uri 为保存的文件 */
    public void downOk(Uri uri) {
    }

    /** 下载失败 */
    public void downError(String message) {
    }
}
