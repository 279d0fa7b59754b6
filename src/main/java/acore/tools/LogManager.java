/*
 * Wraps android.util.Log. print writes only when BasicConf.isDebug is set and picks the priority
 * from a one-letter level, while reportError logs an exception at error priority under
 * XHConf.logTag whatever the debug flag.
 */
package acore.tools;

import android.util.Log;

import plug.basic.XHConf;

import xh.basic.BasicConf;

/**
 * 日志
 */
public class LogManager {

    /** 调试模式下打印，level 为 v/d/i/w/e */
    public static void print(String tag, String level, String msg) {
        if (!BasicConf.isDebug)
            return;
        // Any level other than v, i, w or e, including "d", logs at debug; a null level throws in
        // the string switch.
        switch (level) {
            case "v": Log.v(tag, msg); break;
            case "i": Log.i(tag, msg); break;
            case "w": Log.w(tag, msg); break;
            case "e": Log.e(tag, msg); break;
            default: Log.d(tag, msg); break;
        }
    }

    /** 记录异常 */
    public static void reportError(String msg, Exception e) {
        Log.e(XHConf.logTag, msg, e);
    }
}
