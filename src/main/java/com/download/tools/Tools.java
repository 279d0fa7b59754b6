/*
 * Small static helpers: the active network type, a resource id lookup by name, and killing the
 * current process.
 */
package com.download.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

public class Tools {

    /**
     * 当前网络类型
     * @return "wifi"、"mobile"，无网络时为 "null"
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives the literal text "null", not a null
        // reference.
        if (info == null || !info.isConnected()) {
            return "null";
        }
        // Every connected type other than wifi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 按名字取资源id
     * @param type 资源类型，如 "string"、"layout"、"id"
     */
    public static int getIdByName(Context context, String type, String name) {
        // Returns 0 when no resource with that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** 结束应用进程 */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
