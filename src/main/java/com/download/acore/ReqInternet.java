/*
 * Keeps one ReqInternet for the process and adds download-to-file on top of UtilInternet. The
 * inherited getInputStream fetches the URL, a worker thread writes the returned stream to
 * savePath+fileName, and a main-looper Handler reports the saved path to the caller with code 70.
 * in() builds the instance from appContext, so init must run first.
 */
package com.download.acore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.download.tools.FileUtils;

import java.io.InputStream;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

/**
 * 网络请求工具
 */
public class ReqInternet extends UtilInternet {

    private ReqInternet(Context context) {
        super(context);
    }

    private static ReqInternet instance = null;
    private static Context appContext = null;

    /**
     * A later init replaces appContext, used for the Handler and callbacks, but never rebuilds the
     * instance.
     */
    public static ReqInternet init(Context mContext) {
        appContext = mContext;
        return in();
    }

    public static ReqInternet in() {
        if (instance == null) {
            instance = new ReqInternet(appContext);
        }
        return instance;
    }

    public void getInputStream(final String url, final String savePath, final String fileName, final InterCallback callBack) {
        final String filePath = savePath + fileName;
        final Handler handler = new Handler(appContext.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 70:
                        callBack.loaded(70, msg.obj.toString(), msg.obj);
                        break;
                }
                return false;
            }
        });
        super.getInputStream(url, new InterCallback(appContext) {
            @Override
            public void loaded(int what, String url, Object object) {
                // Codes of 70 and above carry an InputStream, which is written on a new thread;
                // the path is posted after saveSDFile returns, whatever it returned, and arrives
                // as both url and object. Lower codes reach the caller unchanged.
                if (what >= 70) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.saveSDFile(filePath, (InputStream) object, false);
                            Message message = handler.obtainMessage(70, filePath);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    if (callBack != null) {
                        callBack.loaded(what, url, object);
                    }
                }
            }
        });
    }
}
