/*
 * Names the shared-preference files and keys used across the app and adds file helpers on top of
 * UtilFile. Callers pass a file key and an entry key to loadShared and saveShared, as
 * ApiDomainHelper and FavorManager do. The helpers build the camera cache directory path, check
 * whether a file was last modified today, and save string or stream content on a new background
 * thread.
 */
package acore.tools;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import xh.basic.tool.UtilFile;

/***************************************本地数据库存储key*******************************************/
public class FileManager extends UtilFile {

    public static final String cacheDirKey = "cache";
    public static final String longCacheKey = "long";

    public static final String appInfoKey = "appInfo";
    public static final String deviceKey = "device";
    public static final String favSyncShowCountKey = "favSyncShowCount";    //收藏云同步提示次数
    public static final String apiServerAddKey = "apiServerAdd";    //存储接口域名地址
    public static final String imeiKey = "IMEI";
    public static final String pregInfoKey = "pregInfo";
    public static final String todayRecKey = "todayRec";
    public static final String randPromotionConfigKey = "randPromotionConfig";
    //收藏解锁标签
    public static final String favor_is_unlocked_shareKey = "favor_is_unlocked";
    /**
     * Holds the millis recorded when the user leaves to rate. FavorManager uses this name as both
     * the file key and the entry key, as it does for favor_is_unlocked.
     */
    public static final String favor_go_time_shareKey = "favor_go_time";
    public static final String appUrlKey = "appUrl";
    public static final String confirnCountKey = "confirnCount";

    /**
     * 五星好评引导数据
     */
    public static final String goodCommentShowNumKey = "goodcomment_show_num";
    public static final String goodCommentShowTimeKey = "goodcomment_show_time";
    public static final String goodCommentShowNumAllKey = "goodcomment_show_num_all";
    public static final String goodCommentTypeKey = "goodcomment_type";

    /**
     * Uses its own "cache" literal, so changing cacheDirKey does not move this directory.
     */
    public static String getCameraDir() {
        return FileManager.getSDDir() + "cache" + "/";
    }

    /**
     * 文件是否今天修改
     * @param filePath
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isTodayModify(String filePath){
        // A missing file leaves this false.
        boolean isToday = false;
        File file=new File(filePath);//构建文件对象
        if(!file.exists()){//判断文件是否存在
            System.out.println("File Exist.");
        }else{
            // The deprecated Date getters read the device's default time zone, so "today" follows
            // local time.
            long modify = file.lastModified();//文件最后修改的时间，精确到毫秒
            Date date = new Date( modify);//用Date把时间包装一下
            long currentTime = System.currentTimeMillis();//当前的时间，精确到毫秒
            Date currentDate = new Date(currentTime);//用Date把时间包装一下
            // Date.getDate gives the day of the month, so this checks the same day, month and year.
            if(date.getDate() == currentDate.getDate() && date.getMonth() == currentDate.getMonth() && date.getYear() == currentDate.getYear() ){
                isToday = true;
            }
        }
        return isToday;
    }

    /**
     * 异步保存到本地文件-String
     * @param fileName
     * @param data
     * @param isCreate
     */
    public static void scynSaveFile(final String fileName, final String data, final boolean isCreate){
        // Starts a new thread on each call and returns at once, with no result or error reported.
        // Two saves to the same path finish in no fixed order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UtilFile.saveFileToCompletePath(fileName, data, isCreate);
            }
        }).start();
    }

    /**
     * 异步保存到本地文件-InputStream
     * @param filename
     * @param in
     */
    public static void scynSaveFile(final String filename,final InputStream in, final boolean isComplete){
        // The stream is read on the new thread after this method returns, so the caller should not
        // close or reuse it straight away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UtilFile.saveFileToCompletePath(filename, in, isComplete);
            }
        }).start();
    }

}
