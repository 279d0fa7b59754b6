/*
 * Holds API endpoint addresses, all built on the apiUrl base, and helpers for them.
 * getApiServerUrl swaps that base for a runtime domain, getFirstMap takes the first row of parsed
 * JSON using the inherited getListMapByJson, and stringToMD5 hashes text.
 */
package acore.tools;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xh.basic.tool.UtilString;

/**
 * 接口地址及字符串工具
 */
public class StringManager extends UtilString {
    /** 接口域名(占位)；请求时换为 ApiDomainHelper.apiServerAddress */
    public final static String apiUrl = "http://api.example.com/";

    public final static String dishInfoUrl = apiUrl + "v2/dish/info";
    public final static String dishFavUrl = apiUrl + "v2/dish/fav";
    /** 调用方在后面拼接菜谱code */
    public final static String dishShareUrl = apiUrl + "dish/share?code=";
    public final static String caiDanInfoUrl = apiUrl + "v2/caidan/info";
    public final static String API_DISH_SEARCH = apiUrl + "v2/dish/search";
    public final static String searchUrl = apiUrl + "v2/search";
    //数据文件，与 assets 中 dish_class.txt、home.txt、class_foot.txt 同内容
    public final static String apiDishClass = apiUrl + "data/dish_class";
    public final static String apiHome = apiUrl + "data/home";
    public final static String apiClassFoot = apiUrl + "data/class_foot";
    public final static String adWebUrl = apiUrl + "web/ad";
    public final static String appDownloadUrl = apiUrl + "app/download";
    public final static String apiHomeDishList = apiUrl + "v2/home/caidan";
    public final static String apiFavList = apiUrl + "v2/fav/list";
    public final static String apiFavAction = apiUrl + "v2/fav/action";
    public final static String favSyncUrl = apiUrl + "v2/fav/sync";
    /** 三餐菜谱 */
    public final static String timeDishUrl = apiUrl + "v2/dish/time";
    /** 首页三餐banner */
    public final static String homeBannerUrl = apiUrl + "v2/home/banner";

    /** 设置了接口域名时，把地址中的 apiUrl 前缀换为它 */
    public static String getApiServerUrl(String url) {
        // With a domain D set, apiUrl + "v2/dish/info" becomes D + "v2/dish/info"; an address not
        // starting with apiUrl, or an empty domain, passes through unchanged.
        if (!TextUtils.isEmpty(ApiDomainHelper.apiServerAddress) && url.startsWith(apiUrl))
            return ApiDomainHelper.apiServerAddress + url.substring(apiUrl.length());
        return url;
    }

    /** json的第一项，没有时为空map */
    public static Map<String, String> getFirstMap(Object json) {
        ArrayList<Map<String, String>> list = getListMapByJson(json);
        // An empty list gives a new empty HashMap rather than null, so callers can read keys
        // directly.
        return list.size() > 0 ? list.get(0) : new HashMap<String, String>();
    }

    /** utf-8字符串的md5，32位小写十六进制 */
    public static String stringToMD5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff lifts the signed byte into 0..255, so byte -1 prints "ff"; 16 digest
                // bytes make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogManager.reportError("md5异常", e);
            return "";
        }
    }
}
