/*
 * Shared request helper. Its two doEncypt overloads rewrite the URL with
 * StringManager.getApiServerUrl and then post through the inherited UtilInternet.doPost, so
 * threading and callback order are the same as in UtilInternet.
 */
package plug.basic;

import acore.tools.StringManager;

import android.content.Context;

import java.util.Map;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

/**
 * 接口请求：参数以POST提交(不做加密)，接口地址按 ApiDomainHelper 换为当前接口域名
 */
public class ReqEncyptInternet extends UtilInternet {
    private static ReqEncyptInternet instance = null;
    private static Context appContext = null;

    private ReqEncyptInternet(Context context) {
        super(context);
    }

    public static ReqEncyptInternet init(Context context) {
        appContext = context;
        return in();
    }

    /**
     * Builds the one instance lazily from appContext, which is null until init runs, so init must
     * come first. Later init calls update appContext but return the instance already built.
     */
    public static ReqEncyptInternet in() {
        if (instance == null)
            instance = new ReqEncyptInternet(appContext);
        return instance;
    }

    /** params 形如 a=1&b=2 */
    public void doEncypt(String url, String params, InterCallback callback) {
        doPost(StringManager.getApiServerUrl(url), params, callback);
    }

    public void doEncypt(String url, Map<String, String> params, InterCallback callback) {
        doPost(StringManager.getApiServerUrl(url), params, callback);
    }
}
