/*
 * Runs a download through the shared ReqInternet after DownloadParent's existing-file check. It
 * turns the result codes into DownloadCallBack calls and deletes the unfinished file when stopped.
 */
package com.download.container;

import android.content.Context;
import android.net.Uri;

import com.download.acore.ReqInternet;
import com.download.tools.FileUtils;

import java.io.File;

import xh.basic.internet.InterCallback;

/**
 * 普通更新
 */
public class DownloadCommon extends DownloadParent{

    private String savePath;
    private DownloadCallBack callBack;
    private boolean finished = false;
    private Context context;
    @Override
    public boolean starDownLoad(final Context context,String url, String savePath, String fileName,  boolean autoInstall,DownloadCallBack callBack) {
        this.context=context;
        this.callBack=callBack;
        // The field holds the full file path, while the savePath passed below is still the
        // directory parameter.
        this.savePath=savePath+fileName;
        boolean ok= super.starDownLoad(context,url, savePath, fileName, autoInstall,callBack);
        if(ok){
            ReqInternet.init(context).getInputStream(url,savePath, fileName, new InterCallback(context) {
                @Override
                public void loaded(int what, String url, Object object) {
                    // Code 70 and above means ReqInternet saved the file and object is its path;
                    // anything else is reported as an error with object's text.
                    if(what>=70){
                        finished = true;
                        if(DownloadCommon.this.callBack!=null){
                            DownloadCommon.this.callBack.downOk(Uri.fromFile(new File(object.toString())));
                        }
                    }else{
                        if(DownloadCommon.this.callBack!=null){
                            DownloadCommon.this.callBack.downError(object.toString());
                        }
                    }
                }
            });
            callBack.starDown();
        }
        return ok;
    }

    @Override
    public void stopDownLoad(String url) {
        super.stopDownLoad(url);
        // Only a download that never reached loaded with code 70 or above gets its file deleted.
        if(!finished){
            FileUtils.delSDFile(context,savePath,0);
        }
    }
}
