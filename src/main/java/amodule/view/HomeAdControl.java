/*
 * Keeps one shared store of native feed ads for the home list and links each ad's display map back
 * to its native ad object. loadAd asks GdtAdTools for up to six ads at the configured position,
 * turns each into a map carrying an "index" key and appends it to adDataList. getAdvertAndDishData
 * later splices those maps into the adapter's list. Item views then call onAdShow and onAdClick
 * with the same map, and its "index" picks the matching entry in adDataRefs, so both calls depend
 * on a completed load.
 */
package amodule.view;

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

public class HomeAdControl {

    private  ArrayList<Map<String, String>> adDataList= new ArrayList<>();
    /**
     * Slots in the adapter list where ads go, one ad per slot in order; the single slot 0 puts the
     * first ad at the top.
     */
    private  int[] insertPositions = {0};
    private List<NativeADDataRef> adDataRefs;
    private static volatile HomeAdControl instance;
    public static HomeAdControl getInstance() {
        if (instance == null) {
            synchronized (HomeAdControl.class) {
                if (instance == null) {
                    instance = new HomeAdControl();
                }
            }
        }
        return instance;
    }

    public void getAdData(Context context) {
        loadAd(context);
    }

    /**
     * Inserts in place and returns the same list. For slot i, ad i is added at insertPositions[i]
     * only when the list already has more than i items and ad i has loaded. For example, a list of
     * 10 dishes gets ad 0 at position 0 and becomes 11 long, while an empty list comes back
     * unchanged.
     */
    public ArrayList<Map<String, String>> getAdvertAndDishData(ArrayList<Map<String, String>> adapterData){
        if(adDataList.size()>0){
            for(int i=0;i<insertPositions.length;i++){
                if(i<adapterData.size()){
                    if(i<adDataList.size()){
                        adapterData.add(insertPositions[i],adDataList.get(i));
                    }
                }
            }
        }
        return adapterData;
    }

    /**
     * 加载广告
     */
    public void loadAd(Context context) {
        // Nothing is requested when the ad config turns this position off; a configured id
        // replaces GdtAdTools.adPosId, otherwise the previous id is kept.
        if (!AdConfigTools.getInstance().isShowAd(context, "jingCaiDanID"))
            return;
        String posID = AdConfigTools.getInstance().getAdIdData(context, "jingCaiDanID");
        if(posID!=null)
            GdtAdTools.adPosId = posID;
        GdtAdTools.newInstance().loadNativeAD(context, GdtAdTools.adPosId, 6, new GdtAdTools.GdtNativeCallback() {
            @Override
            public void onNativeLoad(List<NativeADDataRef> adDataRefs) {
                // This list is what onAdShow and onAdClick look up by each map's "index" value.
                HomeAdControl.this.adDataRefs = adDataRefs;
                int size = adDataRefs.size();
                for (int i = 0; i < size; i++) {
                    final int index = i;
                    GdtAdTools.newInstance().getNativeData(null, adDataRefs.get(index), GdtAdTools.newInstance().new AddAdView() {
                        @Override
                        public void addAdView(String title, String desc, String iconUrl, String imgUrl, View.OnClickListener listener) {
                            Map<String,String> map = new HashMap<>();
                            // index is this ad's position in adDataRefs; the order of maps in
                            // adDataList follows the order in which addAdView is called.
                            map.put("index",String.valueOf(index));
                            map.put("name",title);
                            map.put("img",imgUrl);
                            map.put("info",desc);
                            // "false" marks the ad as not yet reported, which onAdShow requires
                            // before it reports an exposure.
                            map.put("isShow","false");
                            map.put("adstyle","gdt");
                            // Math.random() lies in [0,1), so the count spans 8000 to 9998; a draw
                            // of 0.5 gives (int)8999.5 = 8999.
                            map.put("all_click",String.valueOf((int)(Math.random()*1999+8000)));
                            map.put("clickImg","ico2130837624");
                            map.put("isAd","广告");

                            adDataList.add(map);
                        }
                    });
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef ref) {

            }

            @Override
            public void onNativeFail(NativeADDataRef ref, String error) {

            }
        });
    }

    /**
     * 曝光事件
     * @param data   每个view数据源的map
     * @param view   广告曝光需要的view
     */
    public void onAdShow(Map<String, String> data, View view) {
        // Maps without an index, such as ordinary dish items, stop here; an ad is reported once,
        // because isShow flips to "true" after onExposured.
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index")))
            return;
        int index = Integer.parseInt(data.get("index"));
        if(!"false".equals(data.get("isShow")))
            return;
        if("gdt".equals(data.get("adstyle"))){
            if (adDataRefs.get(index) != null && view != null) {
                Tools.showLog("onAdShow 22222");
                adDataRefs.get(index).onExposured(view);
                data.put("isShow","true");
            }
        }
    }

    /**
     * 点击事件
     * @param data   每个view数据源的map
     * @param view   被点击的view
     */
    public void onAdClick(Map<String, String> data, View view) {
        // Unlike onAdShow there is no isShow check, so every click on a gdt-style ad map is
        // forwarded.
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index")))
            return;
        int index = Integer.parseInt(data.get("index"));
        if("gdt".equals(data.get("adstyle"))){
            if (adDataRefs.get(index) != null && view != null) {
                Log.i("zyj","onclick");
                GdtAdTools.newInstance().onAdClick(adDataRefs.get(index), view);
            }
        }
    }
}
