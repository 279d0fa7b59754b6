/*
 * Shows the user's favorite dishes as a paged list with one native ad row, read either from a
 * local SQLite favorites table or from the server through ReqEncyptInternet. Each page load fills
 * pageList, sets isFirstPage and posts MSG_LOADED or MSG_EMPTY to uiHandler. Local pages load on a
 * worker thread and server pages in a network callback. The handler then merges pageList into
 * dataList on the main thread and updates the more button and the empty view. When local rows
 * exist, a prompt shown up to three times offers to upload them; success switches to the server
 * source, while cancel or failure keeps the local one. Removing one item, clearing all, and
 * returning from the detail screen with isFav "1" each edit dataList directly and notify the
 * adapter.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.FavorManager;
import acore.tools.FileManager;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.widget.DownRefreshList;
import xh.windowview.XhDialog;

import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.db.UserFavHistorySqlite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

public class UserFav extends BaseActivity implements OnClickListener{
    /**
     * Pull-to-refresh list bound to adapter; it receives onRefreshComplete after each MSG_LOADED.
     */
    private DownRefreshList dishList;
    private AdapterSimple adapter;
    /**
     * dataList holds every row the adapter shows, including the ad row when present; pageList is a
     * buffer for the latest page only, replaced on each load and then appended to dataList by
     * MSG_LOADED.
     */
    private ArrayList<Map<String,String>> dataList,pageList;
    /**
     * Created in initView; the loaders post to it so that dataList and the views are only changed
     * on the main thread.
     */
    private Handler uiHandler = null;
    private final int MSG_LOADED = 2,MSG_EMPTY=3;
    /**
     * Set by loadAd from the first returned ad; ad clicks and exposure reports on ad rows go
     * through it and are skipped while it is null.
     */
    private NativeADDataRef nativeAdRef;  //用于显示广告
    /**
     * Row map built from the loaded ad, using the same keys as dish rows so the adapter can bind
     * it; it is inserted at index 1, the second row.
     */
    private Map<String,String> adItem;
    private TextView clearButton;
    private TextView syncButton;
    /**
     * Local favorites table; its emptiness decides at start-up whether the list reads locally or
     * from the server.
     */
    private UserFavHistorySqlite favSqlite;

    /**
     * Request code for DishDetail, matched in onActivityResult to drop a row when the detail
     * screen reports isFav "1".
     */
    public static final int REQUEST_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("我的收藏", 2,0,  R.layout.a_title_bar,R.layout.a_user_dish);
        initView();
    }
    /**
     * Written by the page loaders just before posting MSG_LOADED and read by the handler to decide
     * between replacing and appending rows.
     */
    private boolean isFirstPage = false;
    /**
     * adConfigKey looks up whether to show the ad and its position id; adPosId keeps
     * GdtAdTools.FAV_AD_ID when the config returns null; statEventId tags every click statistic
     * sent from this screen.
     */
    private String adConfigKey = "userFavDish",adPosId=GdtAdTools.FAV_AD_ID,statEventId = "ADa_my_favor";
    @SuppressLint("HandlerLeak")
    private void initView(){
        clearButton = (TextView) findViewById(R.id.righ_tv);
        clearButton.setText("全部清除");
        syncButton = (TextView) findViewById(R.id.synchronize_data);
        ((TextView)findViewById(R.id.user_dish_nodata_tv)).setText("您的收藏夹还空空如也哦~");
        clearButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        findViewById(R.id.user_dish_golook).setOnClickListener(this);
        dataList = new ArrayList<>();
        pageList = new ArrayList<>();
        dishList = (DownRefreshList) findViewById(R.id.user_dish_list);
        // The four keys bind the image, name, fav icon and ad label views in that order; rows
        // without an "ad" value leave the label empty.
        adapter = new AdapterSimple(dishList,dataList,R.layout.a_user_fav_his_item,
                new String[]{"dishImg","dishName","dishFav","ad"},
                new int[]{R.id.user_dish_item_img,R.id.user_dish_item_name,R.id.user_dish_item_fav,R.id.a_home_good_dish_item_ad }){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                if (itemView != null) {
                    /*图片高度*/
                    RelativeLayout.LayoutParams imgPar = (RelativeLayout.LayoutParams) ((ImageView) itemView.findViewById(R.id.user_dish_item_img)).getLayoutParams();
                    // Dish rows have no isAd value and get a fixed dp_220 height. The ad row gets
                    // a 1280:720 height from the screen width, for example 1080 * 720 / 1280 = 607
                    // in integer division.
                    if(TextUtils.isEmpty(dataList.get(position).get("isAd"))){
                        imgPar.height = Tools.getDimen(UserFav.this, R.dimen.dp_220);
                    }else {
                        imgPar.height = getWindowManager().getDefaultDisplay().getWidth() * 720 / 1280;
                    }

                    /*取消收藏*/
                    itemView.findViewById(R.id.user_dish_item_fav).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type "2" also deletes the local row by code in requestFavAction. The
                            // row is removed from dataList at once without waiting for the server
                            // reply, whose callback does nothing.
                            requestFavAction("2", dataList.get(position).get("code"), new InternetCallback(UserFav.this) {
                                @Override
                                public void loaded(int flag, String url, Object returnObj) {

                                }
                            });
                            dataList.remove(position);
                            adapter.notifyDataSetChanged();
                            Tools.showToast(UserFav.this, "取消成功");
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ad row is marked with isAd "2"; its click is forwarded to the ad
                            // SDK, and every other row opens DishDetail for a result keyed by
                            // code.
                            if("2".equals(dataList.get(position).get("isAd"))){
                                if(nativeAdRef!=null&&itemView!=null){
                                    GdtAdTools.newInstance().onAdClick(nativeAdRef,itemView);
                                }
                            }else{
                                XHClick.mapStat(UserFav.this, statEventId, "收藏内容点击", "");
                                Intent intent = new Intent(UserFav.this,DishDetail.class);
                                intent.putExtra("code", dataList.get(position).get("code"));
                                intent.putExtra("from",UserFav.class.getSimpleName());
                                startActivityForResult(intent,REQUEST_DETAIL);
                            }
                        }
                    });
                }
                // Called on every bind of the ad row; onAdShow itself makes sure the exposure is
                // reported only once per ad item.
                if("2".equals(dataList.get(position).get("isAd"))){
                    onAdShow(dataList.get(position),itemView);
                }
                return itemView;
            }
        };
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_EMPTY:
                        // Only reached for an empty first page or after a clear, so both top
                        // buttons and the list are hidden and the empty view is shown.
                        syncButton.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        dishList.setVisibility(View.GONE);
                        findViewById(R.id.user_fav_nodata).setVisibility(View.VISIBLE);
                        // Page size 50 matches the threshold used elsewhere. defaultPageSize and
                        // currentPage belong to the base loader, and the returned page number
                        // replaces currentPage.
                        currentPage = loadManager.changeMoreBtn(50,defaultPageSize,pageList.size(),currentPage,dataList.size()==0);
                        break;
                    case MSG_LOADED:
                        // A first page, which also comes from a refresh, drops the old rows and
                        // restores the views that MSG_EMPTY hid, so the new rows replace the old
                        // ones.
                        if(isFirstPage){
                            clearButton.setVisibility(View.VISIBLE);
                            dishList.setVisibility(View.VISIBLE);
                            findViewById(R.id.user_fav_nodata).setVisibility(View.GONE);
                            dataList.clear();
                        }
                        dataList.addAll(pageList);
                        // Puts an already loaded ad as the second row. loadAd covers the other
                        // order, in which the ad arrives after rows are already shown.
                        if(isFirstPage&&adItem!=null&&dataList.size()>0){
                            dataList.add(1,adItem);
                        }
                        adapter.notifyDataSetChanged();
                        currentPage = loadManager.changeMoreBtn(50,defaultPageSize,pageList.size(),currentPage,dataList.size()==0);
                        dishList.onRefreshComplete();
                        break;
                }
                return false;
            }
        });
        favSqlite = new UserFavHistorySqlite(this,UserFavHistorySqlite.FAV_TABLE,UserFavHistorySqlite.FAV_VERSION);
        // A non-empty local table leads to local paging, possibly after the upload prompt. An
        // empty table pages from the server straight away.
        if(!favSqlite.isEmpty()){
            // When the prompt is shown, loading and the ad load wait for the user's choice in
            // onSyncChoice.
            if(!showSyncPrompt()){
                initLocalLoader();
                loadAd();
            }
        }else {
            initNetLoader();
            loadAd();
        }

    }

    /**
     * Returns true when the dialog was shown. The dialog is then the only path to loading, because
     * both of its buttons call onSyncChoice.
     */
    private boolean showSyncPrompt(){
        String showCountString = FileManager.loadShared(this,FileManager.appInfoKey,FileManager.favSyncShowCountKey).toString();
        // A missing stored value counts as zero. The count goes 0→1, 1→2, 2→3, and from 3 on the
        // prompt is skipped and false is returned.
        int showCount = TextUtils.isEmpty(showCountString) ? 0 : Integer.parseInt(showCountString);
        if(showCount < 3){
            showCount++;
            FileManager.saveShared(this,FileManager.appInfoKey,FileManager.favSyncShowCountKey,String.valueOf(showCount));
            final XhDialog dialog = new XhDialog(this);
            dialog.setTitle("温馨提示").setCancelable(false)
                    .setMessage("把\"我的收藏\"同步到云服务器，使用方便，永不丢失，是否现在同步？")
                    .setCanselButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSyncChoice(false);
                            dialog.cancel();
                        }
                    })
                    .setSureButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSyncChoice(true);
                            dialog.cancel();
                        }
                    })
                    .show();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Confirming uploads the local rows, and syncFavToServer picks the loader from the result;
     * cancelling starts local paging. The ad is requested either way.
     */
    private void onSyncChoice(boolean isSync){
        if(isSync){
            syncFavToServer();
        }else {
            initLocalLoader();
        }
        loadAd();
    }

    private void initNetLoader(){
        // Next-page clicks advance the server page and refresh clicks restart it from page 1.
        loadManager.setLoading(dishList, adapter, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNetPage(false);//点击更多
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNetPage(true);//刷新
            }
        });
    }

    private void initLocalLoader(){
        // The sync button is shown whenever the local source is active so the upload can be
        // retried; a successful sync hides it again.
        syncButton.setVisibility(View.VISIBLE);
        loadManager.setLoading(dishList, adapter, true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocalPage(false);//点击更多
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocalPage(true);//刷新
            }
        });
    }

    private void syncFavToServer(){
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_progress);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        // The first maximum comes from the local row count, so the title starts as 0 of that
        // count; onProgress may later replace the maximum with the total it reports.
        progressBar.setMax(favSqlite.getCount());
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("上传中（0/"+favSqlite.getCount()+"）");
        dialog.show();
        FavorManager.getInstance().synchronizeFav(this, new FavorManager.SynchronizeProgressCallback() {
            @Override
            public void onProgress(int total, int progress) {
                progressBar.setMax(total);
                // progress is added to the bar's current value, so each callback is taken as an
                // increment: at 3 with progress 2 on a total of 10, the bar moves to 5 and the
                // title reads 5/10.
                int current = progress + progressBar.getProgress();
                progressBar.setProgress(current);
                title.setText("上传中（"+current+"/"+total+"）");
            }

            @Override
            public void onSuccess() {
                Tools.showToast(UserFav.this,"同步成功");
                // After a successful sync the list switches to the network source and restarts
                // from an empty list. After a failed one it restarts from the local rows.
                currentPage = 0;
                dataList.clear();
                initNetLoader();
                dialog.cancel();
                syncButton.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                // currentPage is reset so that the next local load starts again from the first
                // page.
                currentPage = 0;
                initLocalLoader();
                dialog.cancel();
            }
        });
    }

    private void loadNetPage(boolean isRefresh){
        // A refresh restarts at page 1 and any other call moves one page on; each request asks for
        // 10 rows with pNum.
        currentPage = isRefresh ? 1 : currentPage+1;
        loadManager.changeMoreBtn(50, -1,-1,currentPage,dataList.size() == 0 );
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("pNum", "10");
        params.put("p", currentPage+"");
        ReqEncyptInternet.in().doEncypt(StringManager.apiFavList, params, new InternetCallback(this) {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // Replies with a flag below 50 are ignored, so the list and page buffer stay as
                // they were.
                if(flag >= 50){
                    List<Map<String, String>> temp = StringManager.getListMapByJson(StringManager.getFirstMap(returnObj).get("list"));
                    for (Map<String, String> t : temp){
                        // Server rows carry imgurl and name; they are copied under the adapter's
                        // dishImg and dishName keys so that server rows and local rows bind the
                        // same way.
                        t.put("dishImg",t.get("imgurl"));
                        t.put("dishName",t.get("name"));
                        t.put("dishFav","ico2130837642");
                    }
                    pageList.clear();
                    pageList.addAll(temp);
                    // Only an empty first page counts as empty. An empty later page still posts
                    // MSG_LOADED, which appends nothing and lets changeMoreBtn see a page size of
                    // 0.
                    if(currentPage == 1 && pageList.size() == 0){
                        uiHandler.sendEmptyMessage(MSG_EMPTY);
                    }else {
                        isFirstPage = currentPage == 1;
                        uiHandler.sendEmptyMessage(MSG_LOADED);
                    }
                }
            }
        });
    }
    private void loadLocalPage(boolean isRefresh){
        // Uses the same page rule as loadNetPage; the 10-row page size matches the server request.
        currentPage = isRefresh ? 1 : currentPage+1;
        loadManager.changeMoreBtn(50, -1,-1,currentPage,dataList.size() == 0 );
        new Thread(new Runnable() {
            @Override
            public void run() {
                pageList.clear();
                // Runs off the main thread. The handler reads pageList only after the message
                // posted below arrives.
                pageList.addAll(favSqlite.getDataInDB(currentPage,10));
                // 本地行的code在dishCode下，点击、删除和返回时按code找，复制一份过去
                for (Map<String, String> m : pageList) m.put("code", m.get("dishCode"));
                if(currentPage == 1 && pageList.size() == 0){
                    uiHandler.sendEmptyMessage(MSG_EMPTY);
                }else {
                    isFirstPage = currentPage == 1;
                    uiHandler.sendEmptyMessage(MSG_LOADED);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.righ_tv:
                // The clear button asks for confirmation first; only the confirm button reaches
                // clearAllFav.
                confirmClearAll();
                break;

            case R.id.synchronize_data:
                syncFavToServer();
                break;
            case R.id.user_dish_golook:
                XHClick.mapStat(UserFav.this, statEventId, "推荐点击", "");
                // The activity is finished before the home tab is selected through the shared
                // Main.instance.
                finish();
                Main.instance.setCurrentTabByClass(MainHomePageNew.class);
                break;
        }
    }

    private void confirmClearAll(){
        final XhDialog dialog = new XhDialog(this);
        dialog.setTitle("确定清除全部收藏吗？").setCanselButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(UserFav.this, statEventId, "全部清除", "取消");
                dialog.cancel();
            }
        }).setSureButton("清除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(UserFav.this, statEventId, "全部清除", "确定");
                dialog.cancel();
                clearAllFav();
            }
        }).show();
    }

    private void clearAllFav(){
        // Local rows are deleted only when there are any; the server clear below is sent in every
        // case.
        if(!favSqlite.isEmpty()){
            favSqlite.deleteAll();
            dataList.clear();
            adapter.notifyDataSetChanged();
            uiHandler.sendEmptyMessage(MSG_EMPTY);
        }
        // Type "3" is sent without a code, because requestFavAction leaves out an empty code. A
        // reply with a flag of 50 or more clears the list and shows the empty view again.
        requestFavAction("3", "", new InternetCallback(this) {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if(flag >= 50){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    uiHandler.sendEmptyMessage(MSG_EMPTY);
                }
            }
        });
    }

    private void requestFavAction(String type, String code, @NonNull InternetCallback callback){
        // The local row is deleted before the server request is sent, whatever the server replies.
        if("2".equals(type)){
            favSqlite.deleteByCode(code);
        }
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("type", type);
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        ReqEncyptInternet.in().doEncypt(StringManager.apiFavAction, params, callback);
    }

    public void loadAd(){
        // When the config turns the ad off, adItem and nativeAdRef stay null, and the list shows
        // no ad row.
        if(!AdConfigTools.getInstance().isShowAd(this,adConfigKey)){
            return;
        }
        String adConfigId = AdConfigTools.getInstance().getAdIdData(this,adConfigKey);
        if(adConfigId != null){
            adPosId = adConfigId;
        }
        // Only one ad is requested, and only the first one returned is used.
        GdtAdTools.newInstance().loadNativeAD(this, adPosId, 1, new GdtAdTools.GdtNativeCallback() {
            @Override
            public void onNativeLoad(List<NativeADDataRef> list) {
                if (list.size() > 0) {
                    nativeAdRef = list.get(0);
                    GdtAdTools.newInstance().getNativeData(null,nativeAdRef,
                            GdtAdTools.newInstance().new AddAdView(){
                        @Override
                        public void addAdView(String title, String description, String logoUrl, String imgUrl, OnClickListener adOnClickListener) {
                            // isShow starts as "false" so that onAdShow reports the first exposure
                            // of this item.
                            adItem=new HashMap<>();
                            adItem.put("dishName", title);
                            adItem.put("dishImg", imgUrl);
                            adItem.put("isAd", "2");
                            adItem.put("ad", "广告");
                            adItem.put("isShow", "false");
                            // Inserted here only when rows already exist; otherwise MSG_LOADED
                            // inserts adItem on the first page.
                            if(dataList.size()>0){
                                dataList.add(1,adItem);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else {
                    Tools.showLog("fav no Ad");
                }
            }

            @Override
            public void onNativeFail(NativeADDataRef ref, String error) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });
    }
    public void onAdShow(Map<String,String> item,View convertView){
        Tools.showLog("onAdShow");
        // Sets isShow to "true" before reporting, so later binds of the same row skip the exposure
        // call.
        if("false".equals(item.get("isShow"))&&nativeAdRef!=null&&convertView!=null){
            item.put("isShow","true");
            Tools.showLog("onAdShow 22222");

            nativeAdRef.onExposured(convertView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_DETAIL:
                if(resultCode == RESULT_OK && data != null){
                    String code = data.getStringExtra("code");
                    String isFav = data.getStringExtra("isFav");
                    // Only a result with a non-empty code and isFav "1" removes a row.
                    if(!TextUtils.isEmpty(code) && "1".equals(isFav)){
                        for (Map<String, String> item : dataList) {
                            if(code.equals(item.get("code"))){
                                // Only the first row with that code is removed. The break right
                                // after the removal also ends the loop before the iterator moves
                                // on, which would otherwise throw ConcurrentModificationException.
                                dataList.remove(item);
                                adapter.notifyDataSetChanged();
                                // Removing the last row shows the empty view in the same way as an
                                // empty first page.
                                if(dataList.isEmpty()){
                                    uiHandler.sendEmptyMessage(MSG_EMPTY);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
