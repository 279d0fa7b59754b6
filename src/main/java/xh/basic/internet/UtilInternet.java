/*
 * Runs HTTP GET and form POST requests, each on a new thread, and reports them through an
 * InterCallback. request builds the form body, asks the callback for headers, sends, and then
 * branches on the result. A non-200 status or any exception is posted to the main thread as an
 * error. A stream request gets the open InputStream on the worker thread. A text request is read
 * in full and posted to the main thread.
 */
package xh.basic.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import xh.basic.tool.UtilFile;

/**
 * 网络请求：在子线程请求，文本和错误回到主线程，数据流在子线程交给回调
 */
public class UtilInternet {
    private static final String charset = "utf-8";
    protected Context context;

    public UtilInternet(Context context) {
        this.context = context;
    }

    public void doGet(String url, InterCallback callback) {
        request("GET", url, new LinkedHashMap<String, String>(), false, callback);
    }

    /** params 形如 a=1&b=2 */
    public void doPost(String url, String params, InterCallback callback) {
        request("POST", url, toMap(params), false, callback);
    }

    public void doPost(String url, Map<String, String> params, InterCallback callback) {
        request("POST", url, params, false, callback);
    }

    public void getInputStream(String url, InterCallback callback) {
        request("GET", url, new LinkedHashMap<String, String>(), true, callback);
    }

    /** a=1&b=2 转为map */
    public static LinkedHashMap<String, String> toMap(String params) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (params == null) return map;
        for (String pair : params.split("&")) {
            if (pair.length() == 0) continue;
            int index = pair.indexOf('=');
            if (index < 0) map.put(pair, "");
            else map.put(pair.substring(0, index), pair.substring(index + 1));
        }
        return map;
    }

    private void request(final String method, final String url, final Map<String, String> params, final boolean stream, final InterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        // Values are URL-encoded as utf-8, with null sent as empty; keys are
                        // appended as given. For GET the body is built but never sent.
                        body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 15 s to connect and 30 s per read; a timeout raises an exception and
                    // so is reported with flag 20.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method);
                    // Headers are set before the body is written, because request properties
                    // cannot be changed once output has started.
                    final Map<String, String> header = callback.getReqHeader(new HashMap<String, String>(), url, params);
                    for (Map.Entry<String, String> e : header.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    if ("POST".equals(method)) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                        OutputStream os = conn.getOutputStream();
                        os.write(body.toString().getBytes(charset));
                        os.close();
                    }
                    // Only 200 counts as success. Any other status, including other 2xx codes such
                    // as 204, is reported with flag 30 and the code as the object.
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        postError(callback, 30, url, code, "状态错误" + code);
                        return;
                    }
                    // Set-Cookie is passed to the callback with the same header map that was sent.
                    String cookie = conn.getHeaderField("Set-Cookie");
                    if (cookie != null) callback.saveCookie(header, url, cookie);
                    InputStream is = conn.getInputStream();
                    if (stream) {
                        // The connection is left open and the stream unread; the callback must
                        // read and close it, and finish is not called on this path.
                        callback.backResIS(url, is);
                        return;
                    }
                    final String str = UtilFile.readStream(is);
                    conn.disconnect();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.backResStr(url, str, "", "", "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(callback, 20, url, e, "连接异常");
                }
            }
        }).start();
    }

    private void postError(final InterCallback callback, final int flag, final String url, final Object o, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.backResError(flag, url, o, msg, "", "", "");
            }
        });
    }
}
