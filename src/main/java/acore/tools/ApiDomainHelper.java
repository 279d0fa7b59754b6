/*
 * Loads the API server address saved by an earlier call into the static apiServerAddress, then
 * fetches the online parameter's API domain and saves its "api" entry, so a newly fetched domain
 * takes effect only on a later call.
 */
package acore.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import third.umeng.OnLineParems;

public class ApiDomainHelper {

    public static String apiServerAddress = "";

    /**
     * 从友盟获取接口域名
     * @param context
     */
    public static void updateApiDomain(Context context) {
        String apiServerAddr = FileManager.loadShared(context,FileManager.appInfoKey,FileManager.apiServerAddKey).toString();
        // Until a non-empty address has been saved, the static field keeps its prior value.
        if(!TextUtils.isEmpty(apiServerAddr)) {
            apiServerAddress = apiServerAddr;
        }
        String umengApiDomain = OnLineParems.getApiDomain(context);
        Map<String,String> apiDomainMap = StringManager.getFirstMap(umengApiDomain);
        // 保存从友盟获取的接口域名
        FileManager.saveShared(context,FileManager.appInfoKey,FileManager.apiServerAddKey,apiDomainMap.get("api"));
    }
}
