/*
 * Loads native ads through GdtAdTools when AdConfigTools allows the given slot, turns each ad into
 * a map in adDataList, and splices those maps into a caller's list at the indices in adPositions.
 * currentIndex carries the insertion progress across calls, so later pages only receive ads not
 * yet placed, until a refresh resets it. Each ad map keeps its position in nativeAdList under
 * "index", which onAdShow and onAdClick use to report exposure and clicks back to the matching ad
 * object. loadAd must finish before insertion has anything to add.
 */
package amodule.tools;

import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;

public class ListAdControl {

    /**
     * Filled asynchronously by loadAd; each load appends without clearing.
     */
    private ArrayList<Map<String, String>> adDataList = new ArrayList<>();
    /**
     * Target list indices; entry i receives adDataList.get(i). Defaults to a single ad at index 0.
     */
    private int[] adPositions = {0};
    /**
     * Number of ads requested per load; constructors keep the default of 6 unless given a positive
     * value.
     */
    private int adCount = 6;
    /**
     * Highest adPositions entry already inserted; -1 means none yet.
     */
    private int currentIndex = -1;
    /**
     * Replaced on each load; looked up by the "index" stored in each ad map.
     */
    private List<NativeADDataRef> nativeAdList;
    private AdLoadCallBack callBack;

    public ListAdControl() {
    }

    public ListAdControl(int[] adPositions) {
        if (adPositions != null && adPositions.length > 0) {
            this.adPositions = adPositions;
        }
    }

    public ListAdControl(int[] adPositions, int adCount) {
        if (adPositions != null && adPositions.length > 0) {
            this.adPositions = adPositions;
        }
        if (adCount > 0) {
            this.adCount = adCount;
        }
    }

    /**
     * 插入广告数据
     *
     * @param isRefresh 为true时重置插入状态
     */
    public ArrayList<Map<String, String>> getAdvertAndDishData(ArrayList<Map<String, String>> old_list, boolean isRefresh) {
        // Reset on refresh so every position is eligible again for a fresh list.
        if (isRefresh) {
            currentIndex = -1;
        }
        if (adDataList.size() > 0) {
            //插入数据
            Tools.showLog("oldList Size:" + old_list.size());
            Tools.showLog("currentIndex:" + currentIndex);
            for (int i = currentIndex + 1; i < adPositions.length; i++) {
                // Example: positions {2,5}, two ads, list size 4. Ad 0 goes in at 2 (size becomes
                // 5), but 5 is not below 5 so ad 1 waits for a later call. A skipped slot followed
                // by an inserted one is not retried, since currentIndex moves past it.
                if (i < old_list.size() && i < adDataList.size() && adPositions[i] < old_list.size()) {
                    currentIndex = i;
                    // Inserting shifts later items, so each position is an index in the list as it
                    // stands after earlier ads were added.
                    old_list.add(adPositions[i], handlerData(adDataList.get(i)));
                    Tools.showLog("old_list addAd index:" + adPositions[i]);
                }
            }
        }
        return old_list;
    }

    /**
     * 子类可重新实现该方法，增加额外的数据到 Map中
     */
    public Map<String, String> handlerData(Map<String, String> data) {
        // Returns the same map unchanged.
        return data;
    }

    /**
     * 加载广点通原生广告，并把每条广告转成列表数据存入adDataList
     */
    public void loadAd(Context context, String adPositionLabel, String defAppAdId) {
        String adId = null;
        if(AdConfigTools.getInstance().isShowAd(context,adPositionLabel)){
            //广告ID
            adId = AdConfigTools.getInstance().getAdIdData(context, adPositionLabel);
            // A missing configured id falls back to the id supplied by the caller.
            adId = (adId != null) ? adId : defAppAdId;
            GdtAdTools.newInstance().loadNativeAD(context, adId, adCount, new GdtAdTools.GdtNativeCallback() {
                @Override
                public void onNativeLoad(List<NativeADDataRef> list) {
                    nativeAdList = list;
                    int size = nativeAdList.size();
                    Log.i("zyj", "返回数据为：：" + size);
                    for(int position = 0; position < size; position++) {
                        // Captured so each map records which entry of nativeAdList it came from.
                        final int adIndex = position;
                        GdtAdTools.newInstance().getNativeData(null, list.get(position), GdtAdTools.newInstance().new AddAdView() {

                            @Override
                            public void addAdView(String title, String desc, String iconUrl, String imgUrl, View.OnClickListener listener) {
                                //把广告信息转成列表数据
                                Map<String, String> map = new HashMap<>();
                                map.put("index", String.valueOf(adIndex));
                                map.put("name", title);
                                map.put("img", imgUrl);
                                map.put("info", desc);
                                map.put("burdens", desc);
                                // "false" until onAdShow reports exposure, which keeps exposure to
                                // one report per map.
                                map.put("isShow", "false");
                                map.put("adstyle", "gdt");
                                // Displayed view count between 8000 and 9998 inclusive.
                                map.put("all_click", String.valueOf((int) (Math.random() * 1999) + 8000) + "浏览");
                                map.put("clickImg", "ico2130837624");
                                map.put("isAd", "广告");
                                adDataList.add(map);
                            }
                        });
                    }
                    // The callback fires only when at least one ad came back; an empty result or a
                    // failure stays silent.
                    if(callBack != null){
                        if(size > 0){
                            callBack.loadSucess();
                        }
                    }
                }

                @Override
                public void onNativeFail(NativeADDataRef nativeADDataRef, String error) {
                    Log.i("zyj", "onNativeFail：：" + error);
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }
            });
        }
    }

    public void onAdShow(Map<String, String> map, View adView){
        if(!map.containsKey("index") || TextUtils.isEmpty(map.get("index"))){
            return;
        }
        // Reads the list position written by loadAd; maps without an "index" value are ignored.
        int index = Integer.parseInt(map.get("index"));
        //上报广告曝光，每条只上报一次
        if("false".equals(map.get("isShow")) && "gdt".equals(map.get("adstyle")) && nativeAdList.get(index) != null && adView != null){
            Tools.showLog("onAdShow 000000");
            nativeAdList.get(index).onExposured(adView);
            // Marks the map so later calls for the same item skip the report.
            map.put("isShow", "true");
        }
    }

    public void onAdClick(Map<String, String> map,View adView){
        if(!map.containsKey("index") || TextUtils.isEmpty(map.get("index"))){
            return;
        }
        int index = Integer.parseInt(map.get("index"));
        //处理广告点击
        if("gdt".equals(map.get("adstyle")) && nativeAdList.get(index) != null && adView != null){
            Log.i("zyj","onclick");
            GdtAdTools.newInstance().onAdClick(nativeAdList.get(index), adView);
        }
    }

    /**
     * Set before loadAd so that a finished load can announce itself.
     */
    public void setAdLoadCallBack(AdLoadCallBack callBack){
        this.callBack = callBack;
    }

    public interface AdLoadCallBack{
        /**
         * 广告加载成功回调
         */
        void loadSucess();
    }
}
