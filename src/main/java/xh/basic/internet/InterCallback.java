/*
 * Base callback driven by UtilInternet, where every outcome ends in loaded with a flag. The
 * default getReqHeader returns the given header map unchanged, and the default saveCookie and
 * finish are empty.
 */
package xh.basic.internet;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

/**
 * 网络请求回调
 * flag: 小于50 出错(10网络,20连接异常,30状态码错误)，50 文本，70 数据流
 */
public abstract class InterCallback {
    protected Context context;

    public InterCallback(Context context) {
        this.context = context;
    }

    /** 请求结果：flag 见类注释，object 为文本、数据流或错误提示 */
    public abstract void loaded(int flag, String url, Object object);

    /** 文本返回，主线程 */
    public void backResStr(String url, String str, String flag, String clickType, String clickTypeValue) {
        loaded(50, url, str);
        // finish runs after loaded here and in backResError, but not in backResIS.
        finish();
    }

    /** 数据流返回，请求线程；流由接收方读取和关闭 */
    public void backResIS(String url, InputStream is) {
        loaded(70, url, is);
    }

    /** 出错，主线程 */
    public void backResError(int flag, String url, Object o, String msg, String flag1, String clickType, String clickTypeValue) {
        loaded(flag, url, msg);
        finish();
    }

    /** 请求头，发送前调用 */
    public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> reqParams) {
        // Subclasses can add entries to this map or return another map; UtilInternet sets every
        // returned entry on the connection.
        return header;
    }

    /** 服务端返回Set-Cookie时调用 */
    public void saveCookie(Map<String, String> reqHeader, String url, String cookie) {
    }

    /** 一次请求处理完毕 */
    public void finish() {
    }
}
