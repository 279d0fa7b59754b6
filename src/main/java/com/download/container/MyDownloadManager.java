/*
 * Drives the system DownloadManager as a process-wide singleton. starDownLoad enqueues a request
 * and records three things under the URL as key: the system download ID, the absolute file path
 * and the callback. downLoadOk, downloadError and the stop methods later look those entries up by
 * URL to report or cancel. Only the context passed to starDownLoad is kept, for file deletion; the
 * constructor's context is used just to get the system service.
 */
package com.download.container;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.download.tools.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyDownloadManager extends DownloadParent{

    /**
     * volatile keeps the double-checked creation in getInstance from publishing a half-built
     * object.
     */
    private static volatile MyDownloadManager instance = null;

    private Context context;
    private DownloadManager downloadManager;
    /**
     * The three maps share URL keys; a second download of the same URL overwrites the earlier
     * entries.
     */
    private Map<String, Long> downloadIds;
    private Map<String, String> downloadPaths;
    private Map<String, DownloadCallBack> callbacks;

    private MyDownloadManager(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadIds = new HashMap<>();
        downloadPaths = new HashMap<>();
        callbacks = new HashMap<>();
    }

    public static MyDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MyDownloadManager.class) {
                if (instance == null) {
                    instance = new MyDownloadManager(context);
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean starDownLoad(Context context,String url, String savePath, String fileName, boolean autoInstall,DownloadCallBack callBack) {
        boolean ok= super.starDownLoad(context,url, savePath, fileName, autoInstall,callBack);
        if(ok){
            this.context=context;
            // Strips the external storage root so the directory becomes relative, as
            // setDestinationInExternalPublicDir takes it; the absolute path stored below is
            // rebuilt from it. For example, if getExternalPath() returned /sdcard, a savePath of
            // /sdcard/apk/ becomes /apk/.
            savePath=savePath.replace(FileUtils.getExternalPath(),"");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //设置漫游状态下是否可以下载
            request.setAllowedOverRoaming(false);
            String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            File downloadFolder = Environment.getExternalStoragePublicDirectory(savePath);
            if (!downloadFolder.exists() && downloadFolder.isDirectory()) {
                downloadFolder.mkdirs();
            }
            request.setDestinationInExternalPublicDir(savePath, fileName);
            long downloadId = downloadManager.enqueue(request);
            /*
          * *将下载任务加入下载队列，否则不会进行下载 下载请求进入队列 返回一个下载ID
          * */
            downloadIds.put(url, downloadId);
            downloadPaths.put(url, Environment.getExternalStorageDirectory().getAbsolutePath()+ savePath + fileName);
            callbacks.put(url, callBack);
            callBack.starDown();
        }
        return ok;
    }

    /**
     * 下载好之后回调
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downLoadOk() {
        // Reports at most one finished download per call. The first tracked ID whose status is
        // successful is dropped from downloadIds, and its callback gets downOk with the stored
        // path, or downError when the system has no MIME type for it. The break right after
        // removing from the map keeps the iterator from advancing over a changed key set.
        Iterator it = downloadIds.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            long id = downloadIds.get(key);
            if(!getDownloadIsOk(id)){
                continue;
            }
            downloadIds.remove(key);
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            String mimeTypeForDownloadedFile = downloadManager.getMimeTypeForDownloadedFile(id);
            if (!TextUtils.isEmpty(mimeTypeForDownloadedFile)) {
                callbacks.get(key).downOk(Uri.fromFile(new File(downloadPaths.get(key))));
                downloadPaths.remove(key);
            } else {
                callbacks.get(key).downError("解析错误");
            }
            break;
        }
    }

    /**
     * 停止所有
     */
    public void stopDownLoadAll(){
        // Cancels every tracked system download, ignoring failures, then clears the IDs; paths and
        // callbacks stay in their maps.
        Iterator it = downloadIds.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            long id = downloadIds.get(key);
            try {
                downloadManager.remove(id);
            } catch (Exception e) {
            }
        }
        downloadIds.clear();
    }

    @Override
    public void stopDownLoad(String url) {
        super.stopDownLoad(url);
        try {
            // A URL with no tracked ID yields null, whose unboxing throws inside the try and is
            // ignored.
            downloadManager.remove(downloadIds.get(url));
        } catch (Exception e) {
        }
        // Removal goes through the iterator, since removing from the map during the loop would
        // break iteration.
        Iterator it = downloadIds.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            long id = downloadIds.get(key);
            if(key.equals(url) && !getDownloadIsOk(id)){
                it.remove();
                FileUtils.delSDFile(context,downloadPaths.get(key),0);
            }
        }
    }

    /**
     * 下载失败
     */
    public void downloadError(){
        // Tells every callback still tracked in downloadIds about a network error, without
        // removing any entry.
        Iterator it = downloadIds.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            callbacks.get(key).downError("网络错误");
        }
    }

    /**
     * 是否下载成功
     *
     * @param downloadId 返回下载ID
     * @return 返回下载是否成功
     */
    public boolean getDownloadIsOk(long downloadId) {
        // True only when the query finds a row with STATUS_SUCCESSFUL; a pending, running, paused
        // or failed download, or an unknown ID with no row, gives false.
        boolean b = false;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // 判断下载状态是否为成功
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                b = true;
            }
        }
        cursor.close();
        return b;
    }

    /**
     * 系统下载服务是否可用
     *
     * @return 返回是否可用
     */
    public boolean isOk(Context context) {
        // 获取download应用的应用信息
        int state = context.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        // Default and enabled states count as usable, and any state not listed here is treated as
        // usable too.
        switch (state) {
            // 可用类型
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            // 不可用类型
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return false;
            default:
                return true;
        }
    }
}
