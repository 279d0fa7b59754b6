/*
 * Static file helpers. The directory methods depend on the application context stored by init,
 * while the SharedPreferences helpers take a context on each call. Text is read and written as
 * utf-8 through readStream and the stream overload of saveFileToCompletePath, and both close the
 * stream they are given.
 */
package xh.basic.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具：SharedPreferences、文件读写、存储目录
 * 使用目录前先调用 init 传入 context
 */
public class UtilFile {
    private static Context appContext = null;

    public static void init(Context context) {
        // Keeps the application context, which outlives any Activity passed in. getSDDir and
        // getDataDir fail until this has run.
        appContext = context.getApplicationContext();
    }

    /** 存储目录(外部存储的应用目录，不可用时为内部目录)，以/结尾 */
    public static String getSDDir() {
        // getExternalFilesDir returns null when external storage is unavailable; in that case the
        // internal files directory is used.
        File dir = appContext.getExternalFilesDir(null);
        if (dir == null)
            dir = appContext.getFilesDir();
        return dir.getPath() + "/";
    }

    /** 应用私有数据目录，以/结尾 */
    public static String getDataDir() {
        return appContext.getFilesDir().getPath() + "/";
    }

    /** 读取SharedPreferences，没有时返回"" */
    public static Object loadShared(Context context, String name, String key) {
        // The stored value keeps the type it was saved with, which is why the result is Object and
        // callers cast it.
        Object value = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? "" : value;
    }

    /** 写入SharedPreferences，value为null时删除该项 */
    public static void saveShared(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /** 读取文件，不存在或出错时返回"" */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists())
            return "";
        try {
            return readStream(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 按utf-8读完并关闭流 */
    public static String readStream(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Reads 4 KB at a time until end of stream; the finally block closes the stream even
            // when reading fails.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }

    /** 保存文本到完整路径，append为true时追加 */
    public static boolean saveFileToCompletePath(String path, String data, boolean append) {
        try {
            // The text is encoded as utf-8 and passed to the stream overload, which closes the
            // byte stream.
            return saveFileToCompletePath(path, new ByteArrayInputStream(data.getBytes("utf-8")), append);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 保存流到完整路径，append为true时追加；读完后关闭流 */
    public static boolean saveFileToCompletePath(String path, InputStream in, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first, so a new nested path can be opened.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
