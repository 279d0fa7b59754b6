/*
 * Shared UtilInternet whose doGet and both doPost overloads rewrite the URL with
 * StringManager.getApiServerUrl and then defer to the base class. getInputStream is inherited
 * unchanged and uses the URL as given.
 */
package plug.basic;

import acore.tools.StringManager;

import android.content.Context;

import java.util.Map;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

/**
 * 普通网络请求，接口地址按 ApiDomainHelper 换为当前接口域名
 */
public class ReqInternet extends UtilInternet {
    private static ReqInternet instance = null;
    private static Context appContext = null;

    private ReqInternet(Context context) {
        super(context);
    }

    public static ReqInternet init(Context context) {
        appContext = context;
        return in();
    }

    /**
     * Same lazy singleton rule: init must run before the first in(), because the instance is built
     * once from appContext and later init calls do not rebuild it.
     */
    public static ReqInternet in() {
        if (instance == null)
            instance = new ReqInternet(appContext);
        return instance;
    }

    @Override
    public void doGet(String url, InterCallback callback) {
        super.doGet(StringManager.getApiServerUrl(url), callback);
    }

    @Override
    public void doPost(String url, String params, InterCallback callback) {
        super.doPost(StringManager.getApiServerUrl(url), params, callback);
    }

    @Override
    public void doPost(String url, Map<String, String> params, InterCallback callback) {
        super.doPost(StringManager.getApiServerUrl(url), params, callback);
    }
}
