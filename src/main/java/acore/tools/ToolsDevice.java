/*
 * Reads device and app facts for requests and UI: a '#'-joined device string, the network kind,
 * free memory, the version name, display metrics, a stored random device id, and soft keyboard
 * control. getXhIMEI goes through FileManager's shared storage to keep its id across runs.
 */
package acore.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * 设备信息
 */
public class ToolsDevice {

    /** 设备描述：厂商#型号#系统版本#宽*高# */
    public static String getDevice(Context context) {
        DisplayMetrics dm = getWindowPx(context);
        // A maker M, model X, release 9 on a 1080 by 1920 screen give "M#X#9#1080*1920#", ending
        // with '#'.
        return Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.VERSION.RELEASE + "#" + dm.widthPixels + "*" + dm.heightPixels + "#";
    }

    /** 网络类型：wifi、mobile等，无网络为null */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No network returns the string "null", not a Java null; any connected type other than
        // Wi-Fi, Ethernet included, reports "mobile".
        if (info == null || !info.isConnected())
            return "null";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** 可用内存(MB) */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division drops the fraction: 1610612736 bytes divided by 1048576 gives "1536M".
        return mi.availMem / (1024 * 1024) + "M";
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup yields "" instead of throwing.
            return "";
        }
    }

    public static DisplayMetrics getWindowPx(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 设备标识：首次使用时生成并保存 */
    public static String getXhIMEI(Context context) {
        // When nothing is stored yet, a 32-character hex id is made from a random UUID without
        // dashes and saved, so later calls return that same id.
        String imei = FileManager.loadShared(context, FileManager.deviceKey, FileManager.imeiKey).toString();
        if (TextUtils.isEmpty(imei)) {
            imei = UUID.randomUUID().toString().replace("-", "");
            FileManager.saveShared(context, FileManager.deviceKey, FileManager.imeiKey, imei);
        }
        return imei;
    }

    /** 显示或隐藏软键盘 */
    public static void keyboardControl(boolean isShow, Activity activity, View view) {
        // Hiding uses the given view's window token, so the view must belong to the activity's
        // window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
