/*
 * Decides whether ads are shown and looks up ad ids from an online parameter JSON string, caching
 * the parsed list of maps in adConfigList. Each public lookup refills that cache when it is null
 * or empty, then reads only its first entry. That entry's showId JSON gives per-slot show flags,
 * its adId JSON maps category keys to ad ids, and its appId is copied into GdtAdTools.appId.
 */
package third.ad.tools;

import acore.tools.StringManager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import third.umeng.OnLineParems;

public class AdConfigTools {
	private static volatile AdConfigTools instance;
	private AdConfigTools(){}
	public static AdConfigTools getInstance(){
		if(instance == null){
			synchronized(AdConfigTools.class){
				if (instance == null) {
					instance = new AdConfigTools();
				}
			}
		}
		return instance;
	}

	private ArrayList<Map<String,String>>adConfigList;
	private String showMode = "cancel";//展示模式  cancel 时按服务器配置数据判断，否则一律展示
	/**
	 * 判断是否显示广告 true 显示
	 * @param context
	 * @param itmeId  广告位对应的key，配置值为"2"时显示
	 * @return
	 */
	public boolean isShowAd(Context context,String itmeId){
		// While showMode stays "cancel", a slot shows only when its flag equals "2"; a missing
		// config or key yields false.
		if(showMode.equals("cancel")){
			Map<String,String> value = getAdConfigData(context);
			return (value!=null&&"2".equals(value.get(itmeId)));
		}
		return true;
	}

	//获取广告对应得 类别id 所在得位置
	public Map<String,String> getAdConfigData(Context context){
		Map<String,String>showIds= null;
		// The config is fetched again whenever the cached list is null or empty, so an empty
		// result is retried on the next call.
		if(adConfigList==null||adConfigList.size()<=0){
			Log.i("zyj", "新的数据");
			adConfigList = StringManager.getListMapByJson(OnLineParems.getAdId(context));
		}
		if(adConfigList != null && adConfigList.size()>0){
			// showId holds a nested JSON string; only its first parsed map is returned, otherwise
			// null.
			ArrayList<Map<String,String>> listshow = StringManager.getListMapByJson(adConfigList.get(0).get("showId"));
			if (listshow != null && listshow.size()>0){
				showIds = listshow.get(0);
			}
		}
		return showIds;
		
	}

	/**
	 * 获取类别对应的广告id
	 * @param context
	 * @param adKey 类别key
	 * @return
	 */
	public String getAdIdData(Context context,String adKey){
		String adId = null;
		if(adConfigList==null||adConfigList.size()<=0){
			Log.i("zyj", "新的数据");
			adConfigList = StringManager.getListMapByJson(OnLineParems.getAdId(context));
		}
		if(adConfigList != null && adConfigList.size()>0){
			if(adConfigList.get(0).containsKey("appId")){
				GdtAdTools.appId = adConfigList.get(0).get("appId") ;
			}

			ArrayList<Map<String,String>> listshow = StringManager.getListMapByJson(adConfigList.get(0).get("adId"));
			// If the key is missing, adId stays null.
			if (listshow != null && listshow.size()>0&&listshow.get(0).containsKey(adKey)){
				adId= listshow.get(0).get(adKey);
			}
		}
		return adId;
		
	}
	
	
	public  void getADAppId(Context context){
		if(adConfigList==null||adConfigList.size()<=0)
			adConfigList = StringManager.getListMapByJson(OnLineParems.getAdId(context));
		if(adConfigList != null&&adConfigList.size()>0){
			if(adConfigList.get(0).containsKey("appId"))
				GdtAdTools.appId = adConfigList.get(0).get("appId");
		}
	}

}
