/*
 * Drives the search result list. search() stores the keyword and asks for page 1, and loadData
 * sends the word and page number through the encrypted request helper. Its callback replaces or
 * extends dataList, which the AdapterSimple renders. A ListAdControl mixes list ads into dataList,
 * while a separate native ad, requested once at construction, is inflated into headerLayout above
 * the results. Paging state (currentPage, everyPageNum) lives on the host activity and is shared
 * with its loadManager, and the listener is told when a successful search returns no rows.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.tools.ToolsDevice;
import acore.widget.DownRefreshList;

import amodule.tools.ListAdControl;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baotangshipu.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.LoadImage;
import plug.basic.ReqEncyptInternet;
import plug.basic.SubBitmapTarget;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

public class SeachListManager {
    private BaseActivity activity;
    private OnSearchListListener listener;
    private DownRefreshList listView;
    private AdapterSimple adapter;
    private LinearLayout headerLayout;
    private ArrayList<Map<String , String>> dataList;
    private String keyword;

    //广告相关变量
    private ListAdControl adControl;
    /**
     * Native ad behind the header view; kept so header clicks and exposure can be reported against
     * it.
     */
    private NativeADDataRef nativeAd;
    /**
     * Most recently inflated header ad; null until the native ad has loaded, so earlier rows
     * cannot report exposure.
     */
    private View adView;
    /**
     * Exposure is reported at most once per manager; onAdShow clears this flag.
     */
    private boolean adNotExposed = true;//广告未曝光
    /**
     * Handed to ListAdControl in initList; changing them changes the ad slots only through that
     * class.
     */
    private int[] adPositions = new int[]{4, 10, 17, 25, 34};
    // 统计iD定义
    private String statPageName = "ADa_search_result";//<--用于统计唯一标示
    
    /**
     * Everything is built here, so the activity's layout must already contain R.id.seach_list. The
     * listener is called whenever a search succeeds with no rows.
     */
    public SeachListManager(BaseActivity _activity , @NonNull OnSearchListListener _listener){
        activity = _activity;
        listener = _listener;
        initList();
    }

    private void initList() {
        //列表广告
        adControl = new ListAdControl(adPositions);
        // The list ad request starts before the list exists; its results are merged into dataList
        // later by getAdvertAndDishData.
        adControl.loadAd( activity,"searchID2", GdtAdTools.searchListId);
        // 初始化列表控件
        dataList = new ArrayList<>();
        listView = (DownRefreshList) activity.findViewById(R.id.seach_list);
        //处理搜索结果页广告
        headerLayout=new LinearLayout(activity);
        listView.addHeaderView(headerLayout);
        // Each key is bound to the view at the same index, so "isAd" fills the ad badge view and
        // rows without it leave that view empty.
        adapter=new AdapterSimple(listView,dataList,R.layout.a_search_result_item,
                new String[]{"img","name","burdens","all_click","favorites","isAd"}, new int[]{R.id.a_search_result_img,R.id.a_search_result_name,R.id.a_search_result_message,R.id.a_search_result_look,R.id.a_search_result_fav,R.id.a_search_item_ad}){

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view=super.getView(position, convertView, parent);
                // Adapter positions leave out the header, so position 0 is the first result row;
                // once it is drawn the header ad counts as on screen. Exposure is only reported
                // once adView has been built.
                if (position == 0){
                    if (adNotExposed && adView != null) {
                        onAdShow(adView);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows with neither "index" nor "isAd" are ordinary recipes: their "uri"
                        // is opened and a page click is counted. A row carrying either key is
                        // handed to the ad control instead.
                        if(TextUtils.isEmpty(dataList.get(position).get("index"))&&TextUtils.isEmpty(dataList.get(position).get("isAd"))){
                            AppCommon.openUrl(activity,dataList.get(position).get("uri"));
                            XHClick.mapStat(activity,statPageName,"页面点击量","");
                        }else{
                            adControl.onAdClick(dataList.get(position), view);
                        }
                    }
                });
                // Runs every time the row is bound, including when it scrolls back into view.
                if(!TextUtils.isEmpty(dataList.get(position).get("index"))){
                    adControl.onAdShow(dataList.get(position),view);
                }
                return view;
            }
        };
        // The first listener loads the next page and the second refreshes. Both read the keyword
        // field when they fire, so they follow the latest search.
        activity.loadManager.setLoading(listView,adapter,true,v -> loadData(false,keyword),
                v -> loadData(true,keyword));

        //加载header广告
        loadNativeAd();
    }

    public void search(String _keyword){
        keyword = _keyword;
        // Position 1 places the list just past its first header row.
        listView.setSelection(1);
        loadData(true,keyword);
    }

    /**
     * Only hides the list; rows stay, and the next successful search with results makes it visible
     * again.
     */
    public void hind(){
        listView.setVisibility(View.GONE);
    }

    private void loadData(final boolean isRefresh , String keyword) {
        // No request is made without a keyword, and currentPage is left as it was.
        if (TextUtils.isEmpty(keyword)) {
            activity.loadManager.hideProgressBar();
            return;
        }
        if(isRefresh){
            // currentPage belongs to the activity, so every paged list on that activity shares it.
            activity.currentPage = 1;
        }else{
            activity.currentPage ++;
        }
        // Called with flag 50 and -1 counts before the request; it is called again with the real
        // flag and counts when the reply arrives.
        activity.loadManager.changeMoreBtn(50,-1,-1,activity.currentPage,dataList.size()==0);
        String path = StringManager.searchUrl;
        // Sent as a map, so a word holding "&", "=" or "#" reaches the server whole.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("word", keyword);
        params.put("pg", String.valueOf(activity.currentPage));
        ReqEncyptInternet.in().doEncypt(path, params, new InternetCallback(activity) {
            @Override
            public void loaded(int flag, String url, Object object) {
                // A late reply for an earlier keyword is dropped; the newer search fills the list.
                if (!keyword.equals(SeachListManager.this.keyword)) return;
                int showCount=0;
                // A flag of 50 or more counts as success. On a lower flag the rows stay as they
                // were, but the more button and refresh state below are still updated.
                if(flag>=50){
                    if(isRefresh){
                        // Cleared only after a successful reply, so a failed refresh keeps the old
                        // rows on screen.
                        dataList.clear();
                    }
                    ArrayList<Map<String,String>> temp=StringManager.getListMapByJson(object);
                    for(Map<String,String> map:temp){
                        // The counts are shown with their unit text appended in the data itself.
                        map.put("all_click", map.get("all_click")+"浏览");
                        map.put("favorites", map.get("favorites")+"收藏");
                    }
                    showCount=temp.size();
                    dataList.addAll(temp);
                    if(dataList.size()>0){
                        listView.setVisibility(View.VISIBLE);
                        // The ad control edits dataList in place before notifyDataSetChanged
                        // redraws it.
                        adControl.getAdvertAndDishData(dataList,isRefresh);
                    }else{
                        // The list's visibility is left as it was; the listener decides what to
                        // show instead.
                        listener.searchNoData();
                    }
                    // The page size is the largest page seen so far, so a short first page does
                    // not set it for every later search.
                    if(activity.everyPageNum<temp.size()) {
                        activity.everyPageNum = temp.size();
                    }
                    adapter.notifyDataSetChanged();
                }
                // changeMoreBtn returns the page number to keep, and it is written back to the
                // activity.
                activity.currentPage=activity.loadManager.changeMoreBtn(flag,activity.everyPageNum,showCount,activity.currentPage,dataList.size()==0);
                if(isRefresh&&dataList.size()>0) {
                    listView.setSelection(1);
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载标头广告
     */
    private void loadNativeAd(){
        // The header ad is requested only when the config allows "searchID1". A configured id
        // overwrites the static GdtAdTools.searchNativeId, so later requests anywhere use it too.
        if(AdConfigTools.getInstance().isShowAd(activity,"searchID1")){
            String adId=AdConfigTools.getInstance().getAdIdData(activity,"searchID1");
            if(adId!=null)GdtAdTools.searchNativeId=adId;
            // Requests a single ad.
            GdtAdTools.newInstance().loadNativeAD(activity, GdtAdTools.searchNativeId, 1, new GdtAdTools.GdtNativeCallback() {
                @Override
                public void onNativeLoad(List<NativeADDataRef> references) {
                    // Only the first reference is used. It is stored before the view is built, so
                    // the header's click and exposure handlers find it.
                    if(references.size()>0){
                        nativeAd = references.get(0);
                        GdtAdTools.newInstance().getNativeData(null, references.get(0), GdtAdTools.newInstance().new AddAdView(){
                            @Override
                            public void addAdView(String title, String des, String iconUrl, String imgUrl, View.OnClickListener listener) {
                                addHeaderAdView(imgUrl,title+"，"+des);
                            }
                        });

                    }
                }
                @Override
                public void onNativeFail(NativeADDataRef nativeADDataRef, String adError) {
                }
                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                }
            });
        }
    }

    /**
     * Each call inflates a new view and appends it to headerLayout, and adView then points at the
     * newest one.
     */
    private void addHeaderAdView(final String url,String title){
        //添加标头广告
        adView = LayoutInflater.from(activity).inflate(R.layout.a_search_list_ad, null);
        final ImageView img= (ImageView) adView.findViewById(R.id.a_search_list_ad_img);
        //计算广告图片大图 高 像素值
        int adImgHeight=Tools.getDimen(activity,R.dimen.dp_115);
        TextView titleTv= (TextView) adView.findViewById(R.id.a_search_list_ad_title);
        titleTv.setText(title);
        // The URL is stored as a tag so the image target can drop a bitmap that arrives for a
        // different URL.
        img.setTag(R.string.tag,url);
        BitmapRequestBuilder<GlideUrl, Bitmap> mBitmapRequestBuilder = LoadImage.with(activity)
                .load(url)
                .setPlaceholderId(R.drawable.bg_round_user_icon)
                .setErrorId(R.drawable.bg_round_user_icon)
                .build();
        // With a null builder no image is requested, and the header shows only its title.
        if (mBitmapRequestBuilder != null) {
            mBitmapRequestBuilder.into(getTarget(img, url,adImgHeight));
        }
        // Header clicks go to the native ad SDK along with the view, and only once the ad and view
        // both exist.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.showLog("onAdClick");
                if (nativeAd != null && adView != null) {
                    GdtAdTools.newInstance().onAdClick(nativeAd, adView);
                }
            }
        });
        //添加到listview的头部
        headerLayout.addView(adView);
    }

    /**
     * Builds the Glide target that crops the header image; imageView must carry the R.string.tag
     * tag set before loading.
     */
    public SubBitmapTarget getTarget(final ImageView imageView , final String url ,final int adHeight){
        return new SubBitmapTarget(){

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                setBitmap((Bitmap)resource,glideAnimation);
            }

            public void setBitmap(Bitmap bitmap ,GlideAnimation<? super Bitmap> glideAnimation ){
                // If a load finishes for a URL that is no longer the tagged one, it is dropped and
                // the image stays as it is.
                //新建一个裁剪后的图片
                if (imageView.getTag(R.string.tag).equals(url)) {
                    if (bitmap != null) {
                        int bw = bitmap.getWidth();
                        DisplayMetrics dm=ToolsDevice.getWindowPx(activity);
                        int minusDimen=Tools.getDimen(activity,R.dimen.dp_22);
                        int adImgWidth=dm.widthPixels-minusDimen;
                        // Crops from the top so the bitmap keeps the display ratio of 115dp to
                        // (screen width − 22dp). For example, with a 1080px screen, 22dp = 66px
                        // and 115dp = 345px, a 1000px wide bitmap gives bh = 345·1000/1014 = 340.
                        // A bitmap lower than bh, such as a wide banner, is kept whole.
                        int bh = Math.min(bitmap.getHeight(), Tools.getDimen(activity,R.dimen.dp_115)*bw/adImgWidth);
                        // Crops from the top-left corner at the full bitmap width.
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,0,0,bw,bh);
                        imageView.setImageBitmap(croppedBitmap);
                    }
                }
            }
        };
    }

    /**
     * 广告曝光回调
     */
    public void onAdShow(View view) {
        Tools.showLog("onAdShow");
        // The flag is cleared even when nativeAd or view is null, so a missed exposure is never
        // retried.
        if (adNotExposed) {
            adNotExposed = false;
            Tools.showLog("onAdShow 22222");
            if (nativeAd != null && view != null) {
                nativeAd.onExposured(view);
            }
        }
    }

    /**
     * Implemented by the host to show a no-results state.
     */
    public interface OnSearchListListener{
        void searchNoData();
    }
}
