/*
 * Gates the favorite feature behind a rating prompt and uploads locally stored favorites to the
 * server. isCanFavor allows favoriting when the online hint switch is off or when the unlocked
 * flag holds "2". showHint records the time the user leaves to rate, and setStictis later compares
 * the time elapsed since then with GoodCommentManager.unlockWaitSeconds to set that flag.
 * synchronizeFav reads the local favorite table one page at a time on a background thread and
 * hands each page to a main-thread handler. The handler uploads the page and calls synchronizeFav
 * again for the next page; an empty page clears the table and ends the run. syncPage and
 * synchronizing hold the shared progress between these calls.
 */
package acore.tools;

import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.umeng.OnLineParems;
import third.umeng.XHClick;

import xh.windowview.XhDialog;

public class FavorManager {

    /**
     * Created on the first getInstance call; getInstance has no locking.
     */
    private static FavorManager instance;

    /**
     * Event name for every stat reported by showHint and setStictis.
     */
    private static String unlockEventName = "ADa_favor_unlock";

    private FavorManager(){

    }

    public static FavorManager getInstance(){
        if( instance == null){
            instance = new FavorManager();
        }

        return instance;
    }

    /**
     * Returns true when the online hint is off or setStictis has stored "2"; any other stored
     * value keeps favoriting locked while the hint is on.
     */
    public boolean isCanFavor(Context context){
        String unlocked = (String) FileManager.loadShared(context,FileManager.favor_is_unlocked_shareKey,FileManager.favor_is_unlocked_shareKey);
        return !OnLineParems.isShowFavorHint(context) || "2".equals(unlocked);
    }

    public void showHint(final Context context){
        final XhDialog dialog = new XhDialog(context);
        dialog.setTitle("亲，五星好评后解锁收藏功能").setMessage("赏个五星好评吧").setCanselButton("暂不收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(context,unlockEventName,"暂不收藏","");
                dialog.cancel();
            }
        }).setSureButton("去解锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current time in millis as the leave time that setStictis reads back
                // to decide the unlock.
                FileManager.saveShared(context,FileManager.favor_go_time_shareKey,FileManager.favor_go_time_shareKey,String.valueOf(System.currentTimeMillis()));
                Tools.goPing(context);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Example: with unlockWaitSeconds 5, a leave time 4000 ms ago reports a failed unlock, and one
     * 6000 ms ago stores "2". The leave time is never cleared here, so each later call checks it
     * again.
     */
    public void setStictis(Activity activity){
        String data = (String)FileManager.loadShared(activity,FileManager.favor_go_time_shareKey,FileManager.favor_go_time_shareKey);
        if( !TextUtils.isEmpty(data)){
            // Only values written by showHint are expected; a non-numeric value would make
            // parseLong throw.
            long goTime = Long.parseLong(data);
            if( goTime > 0){
                long awayTime = System.currentTimeMillis() - goTime;
                if( awayTime >= GoodCommentManager.unlockWaitSeconds * 1000){
                    //解锁操作
                    XHClick.mapStat(activity,unlockEventName,"去解锁","解锁成功");
                    FileManager.saveShared(activity,FileManager.favor_is_unlocked_shareKey,FileManager.favor_is_unlocked_shareKey,"2");
                }else{
                    XHClick.mapStat(activity,unlockEventName,"去解锁","解锁失败");
                }
            }
        }
        // Runs on every call, even when no leave time was stored, so any other wait set elsewhere
        // applies to one check only.
        GoodCommentManager.unlockWaitSeconds = 5;
    }

    /**
     * Each call handles one page. A null context returns before any callback and leaves
     * synchronizing unchanged.
     */
    public void synchronizeFav(final Context context,final SynchronizeProgressCallback callback){
        if( context == null )return;
        synchronizing = true;
        final UserFavHistorySqlite favHistory = new UserFavHistorySqlite(context,UserFavHistorySqlite.FAV_TABLE,UserFavHistorySqlite.FAV_VERSION);
        // Bound to the main looper, so the callbacks and the upload request start on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Sent only after an empty page, once the table has already been cleared.
                    case 128://同步完成
                        if( callback != null){
                            callback.onSuccess();
                        }
                        break;
                    // Carries one page: arg1 is its row count and obj is the JSON array string
                    // sent as the "dish" parameter.
                    case 129:
                        final int rowCount = msg.arg1;
                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                        params.put("dish", msg.obj + "");
                        ReqEncyptInternet.in().doEncypt(StringManager.favSyncUrl, params, new InternetCallback(context) {
                            @Override
                            public void loaded(int flag, String url, Object returnObj) {
                                // A flag of 50 or more counts as success. Progress passes the
                                // table's current row count and this page's size, then recurses to
                                // fetch the next page.
                                if (flag >= 50) {//同步成功
                                    if( callback != null){
                                        callback.onProgress(favHistory.getCount(),rowCount);
                                    }
                                    synchronizeFav(context,callback);
                                }else{
                                    // Resets paging so the next run starts again at page 1; rows
                                    // already uploaded stay in the table, because rows are deleted
                                    // only after a final empty page.
                                    synchronizing = false;
                                    syncPage = 0;
                                    Tools.showToast(context,"同步失败");
                                    if( callback != null ){
                                        callback.onFail();
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pre-increment: the first call reads page 1, and the shared counter advances
                // across the recursive calls.
                ArrayList<UserFavHistoryData> datas = favHistory.getSynchronizeData(++syncPage);
                if( datas.isEmpty() ){
                    // Every page has been read and sent, so all local favorite rows are deleted.
                    favHistory.deleteAll();
                    syncPage = 0;
                    handler.sendEmptyMessage(128);
                    synchronizing = false;
                }else{
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for( UserFavHistoryData data : datas){
                            JSONObject obj = new JSONObject();
                            obj.put("code",data.getDsCode());
                            obj.put("name",data.getDsName());
                            obj.put("imgurl",data.getDsImg());
                            jsonArray.put(obj);
                        }
                        Message msg = new Message();
                        msg.what = 129;
                        msg.arg1 = jsonArray.length();
                        msg.obj = jsonArray.toString();
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    int syncPage = 0;
    boolean synchronizing = false;

    /**
     * onProgress and onFail are called on the main thread. onSuccess is called once, after the
     * local table is cleared.
     */
    public interface SynchronizeProgressCallback{
        void onProgress(int total,int currentCount);
        void onFail();
        void onSuccess();
    }

}
