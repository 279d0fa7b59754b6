/*
 * Static file helpers for the download code. They can launch the package installer for an apk,
 * copy a stream into a file, recursively delete old files, return the external storage path, and
 * store string values in private SharedPreferences.
 */
package com.download.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 打开系统安装界面安装apk
     * @return 没有能安装的应用时为 false
     */
    public static boolean install(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting the installer from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 把流写入文件，写完关闭流
     * @param append 是否接在原文件后面
     */
    public static boolean saveSDFile(String filePath, InputStream is, boolean append) {
        File file = new File(filePath);
        // filePath must include a directory, since getParentFile is null for a bare name; if
        // mkdirs fails, the error shows up as an IOException when the stream opens.
        file.getParentFile().mkdirs();
        // try-with-resources closes both the passed-in stream and the output file, on success and
        // on failure.
        try (InputStream in = is; FileOutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8 * 1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或目录（含其中文件）
     * @param keepDays 只删修改时间早于这么多天前的，0 全部删除
     */
    public static void delSDFile(Context context, String path, int keepDays) {
        // keepDays 0 sets the cutoff to now; 3 sets it to now minus 259200000 ms. The 24L keeps
        // the sum in long arithmetic.
        delFile(new File(path), System.currentTimeMillis() - keepDays * 24L * 3600 * 1000);
    }

    private static void delFile(File file, long before) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are handled first, so a directory is already emptied of old entries
                // when its own delete is tried.
                delFile(child, before);
            }
        }
        // A directory is checked against its own timestamp too; File.delete does nothing to a
        // directory that still holds newer files.
        if (file.lastModified() <= before) {
            file.delete();
        }
    }

    /** 外部存储根目录，末尾无 / */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void saveShared(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** @return 没有时为 "" */
    public static Object loadShared(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key gives ""; a non-string value stored under the key makes getString throw.
        return sp.getString(key, "");
    }
}
