/*
 * Bound and started Service that downloads one APK in an AsyncTask and reports start, progress,
 * success and failure to a DownloadCallBack. The first start command with an intent supplies the
 * URL and file path. A client that binds sets the callback through LocalBinder, so events fired
 * before it binds are dropped. doInBackground streams the response to the file, while
 * onPreExecute, onProgressUpdate and onPostExecute run on the main thread to call the notify
 * methods. Destroying the service cancels the task.
 */
package com.download.container;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    private LocalBinder binder = new LocalBinder();
    private DownloadApkTask downloadTask;

    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";
    public static final String EXTRA_DOWN_PATH = "downPath";
    private String downloadUrl;
    private String downloadPath;
    /**
     * Last progress value passed to the callback, starting at 0.
     */
    private int lastProgress;
    private DownloadCallBack callBack;
    /**
     * Keeps later start commands from launching a second download while this instance lives.
     */
    private boolean started;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    public class LocalBinder extends Binder {
        public void setCallBack(DownloadCallBack callBack) {
            UpdateService.this.callBack = callBack;
        }
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("FRJ", "onStartCommand()");
        // A null intent is skipped, as the system can pass one when restarting the service.
        if (!started && intent != null) {
            started = true;
            downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
            downloadPath = intent.getStringExtra(EXTRA_DOWN_PATH);
            Log.i("FRJ", "onStartCommand:" + downloadPath);

            downloadTask = new DownloadApkTask(this, downloadPath);
            downloadTask.execute(downloadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void notifyStart() {
        if (callBack != null) {
            callBack.starDown();

        }
    }

    private void notifyDownloadOk(String savePathString) {
        if (callBack != null) {
            callBack.downOk(Uri.fromFile(new File(savePathString)));
        }
    }

    private void notifyError() {
        if (callBack != null) {
            callBack.downError("下载失败，请重试");
        }
    }

    private void notifyProgress(int progress) {
        if (callBack != null) {
            // Throttles updates to jumps of more than 3 points: from 0, a value of 4 is sent, then
            // 7 is skipped and 8 is sent.
            if (progress - lastProgress > 3) {
                lastProgress = progress;
                callBack.onProgressUpdate(progress);
            }
        }
    }

    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        /**
         * The task reaches the service only through this reference and skips callbacks once it is
         * cleared.
         */
        private WeakReference<UpdateService> serviceRef;
        private String savePath;

        public DownloadApkTask(UpdateService updateService, String downPath) {
            serviceRef = new WeakReference<>(updateService);
            savePath = downPath;

            Log.i("FRJ", "DownloadApk:" + savePath);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateService service = serviceRef.get();
            if (service != null) {
                service.notifyStart();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            HttpURLConnection httpConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            int apkTotalLength = -1;

            String apkUrl = strings[0];
            Log.i("FRJ", "doInBackground:" + strings[0]);
            File apkFile = new File(savePath);
            File parent = apkFile.getParentFile();
            // Parent directories are created first, or creating the file below would throw.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            try {
                url = new URL(apkUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(20000);
                httpConnection.setReadTimeout(20000);
                // Any status other than 200 falls through to return null, which onPostExecute
                // reports as an error.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    apkTotalLength = httpConnection.getContentLength();
                    if (apkFile.exists()) {
                        // A file already matching Content-Length is reused without downloading.
                        // When the server sends no length, getContentLength gives -1, which never
                        // matches, so the file is fetched again and no progress is published.
                        if (apkTotalLength == apkFile.length()) {
                            return apkFile.getAbsolutePath();
                        }
                        apkFile.delete();
                    }
                    apkFile.createNewFile();
                    is = httpConnection.getInputStream();
                    fos = new FileOutputStream(apkFile, false);
                    byte[] buf = new byte[1024 * 4];
                    int ch = -1;
                    int process = 0;
                    while ((ch = is.read(buf)) > 0) {
                        fos.write(buf, 0, ch);
                        process += ch;
                        if (apkTotalLength > 0) {
                            // The long multiply keeps the percentage from overflowing int past
                            // about 21 MB: 1,024,000 of 4,096,000 bytes gives 25.
                            publishProgress((int) (process * 100L / apkTotalLength));
                        }
                    }
                    return apkFile.getAbsolutePath();
                }

            } catch (Exception e) {
                // Exceptions are only logged; the method then returns null, which counts as
                // failure.
                e.printStackTrace();
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("FRJ", "onProgressUpdate:" + values[0]);

            UpdateService service = serviceRef.get();
            if (service != null) {
                service.notifyProgress(values[0]);
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            UpdateService service = serviceRef.get();
            if (service != null) {
                // A null result covers every failure above; a cancelled task never reaches here,
                // so no callback follows onDestroy.
                if (result != null)
                    service.notifyDownloadOk(result);
                else {
                    service.notifyError();
                }
            }
        }
    }
}
