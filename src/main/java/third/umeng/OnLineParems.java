/*
 * Reads single entries from the Umeng online configuration JSON, fetching the current config
 * object from OnlineConfigAgent on every call. Each getter reads one key with getString and turns
 * a missing config or key into a default: null for the first four string getters, "" for the later
 * string getters, and fixed boolean or int values elsewhere. Some entries hold JSON text of their
 * own, which StringManager turns into maps before one field is read.
 */
package third.umeng;

import acore.tools.StringManager;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//umeng 的 online 配置参数
public class OnLineParems {
	/**
	 * Keys looked up in the config JSON; some map to plain text, others to JSON that is parsed
	 * again.
	 */
	private static final String showCommentJsonKey="showCommentJson";
	private static final String pushAdIdKey="pushADId";
	private static final String domain2ipKey="domain2ip";
	private static final String umengNewClickIdKey="umengnewclickID";
	private static final String isShowKey="isShow";
	private static final String mtaIdKey="mtaId";
	private static final String guideDataKey="guideData";
	private static final String moreTabAdKey="moretabAD";
	private static final String appPushTimeRangeKey="apppushtimerange";
	private static final String randPromotionUrlKey="randpromotionurl";
	private static final String tokenTimeKey = "tokenTime ";
	private static final String apiServerAddressKey = "apiServerAddress";
	private static final String caipuAdKey = "caipuAD";
	private JSONObject configJson;
	/**
	 * @return 获取评论是否加赞的配置
	 */
	public static String getGoodPing(Context context)
	{
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String strConfig = null;
		if(configJson!=null)
			try {
				// getString throws JSONException when the key is absent; it is caught, so
				// strConfig stays null and the caller gets null, as in the next three getters.
				strConfig = configJson.getString(showCommentJsonKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return strConfig;
	}

	public static String getAdId(Context context)
	{
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String strConfig = null;
		if(configJson!=null)
			try {
				strConfig = configJson.getString(pushAdIdKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return strConfig;
	}
	/**
	 * 返回umengnewclickID标识
	 */
	public static String getUmengBack(Context context)
	{
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String strConfig = null;
		if(configJson!=null)
			try {
				strConfig = configJson.getString(umengNewClickIdKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return strConfig;
	}
	/**
	 * 获取域名对应的ip数据
	 */
	public static String getIP(Context context)
	{
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String strConfig = null;
		if(configJson!=null)
			try {
				strConfig = configJson.getString(domain2ipKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return strConfig;
	}
	/**
	 * 便是是否需要在此版本设置本地提醒
	 * 返回是否需要本地提醒功能
	 */
	public static boolean isSettingLocalPush(Context context)
	{
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		// Defaults to true, so a missing config, a missing key or an empty value all leave local
		// push enabled.
		boolean isShow = true;
		try {
			String strConfig = null;
			if(configJson!=null)
				strConfig = configJson.getString(appPushTimeRangeKey);
			if(!TextUtils.isEmpty(strConfig)){
				Map<String,String> map = StringManager.getFirstMap(strConfig);
				// Only an explicit "open" value of "2" keeps it enabled; for example {"open":"1"}
				// or a map with no "open" entry gives false, since equals on the literal tolerates
				// a null value.
				if(!"2".equals(map.get("open"))){
					isShow = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isShow;
	}
	
	/*
	 * 后台控制 发送推送消息的时间段
	 */
	public static Map<String,String> getPushTimeData(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		// Stays null when the config is missing, the key is absent or the value is empty, so
		// callers must check for null.
		Map<String,String> map = null;
		try {
			String strConfig = null;
			if(configJson!=null)
				strConfig = configJson.getString(appPushTimeRangeKey);
			if(!TextUtils.isEmpty(strConfig)){
				map = StringManager.getFirstMap(strConfig);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 判断是否显示特定兴趣提示
	 * @return true  显示，false，不显示
	 */
	public static boolean isShowFavorHint(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		boolean isInterest = false;
		if(configJson!=null)
			try {
				String strJson = configJson.getString(isShowKey);
				if(!TextUtils.isEmpty(strJson)){
					ArrayList<Map<String,String>> listMaps = StringManager.getListMapByJson(strJson);
					// Only the first parsed element is checked, and its "favoer" field must be
					// "2"; an empty list yields false.
					if(listMaps.size()>0&&"2".equals(listMaps.get(0).get("favoer"))){
						isInterest = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return isInterest;
	}
	
	/**
	 * 获取mta的获取id
	 */
	public static String getMtaId(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		// Defaults to "", which is returned when the config, the key or the first element's
		// "appKey" is missing.
		String mtaId = "";
		if(configJson!=null)
		try {
			String strJson = configJson.getString(mtaIdKey);
			if(!TextUtils.isEmpty(strJson)){
				ArrayList<Map<String,String>> listMaps = StringManager.getListMapByJson(strJson);
				if(listMaps!=null&&listMaps.size()>0){
					if(listMaps.get(0).containsKey("appKey"))
						mtaId = listMaps.get(0).get("appKey");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mtaId;
	}
	
	/**
	 * 获取引导页广告数据
	 */
	public static String getGuideData(Context context){
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String data = "";
		if(configJson!=null)
			try {
				data = configJson.getString(guideDataKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Keeps the result non-null, so a missing config or key reaches callers as "" rather than
		// null; the next two getters do the same.
		data = TextUtils.isEmpty(data)?"":data;
		return data;
	}
	/**
	 * 获取"更多"模块广告数据
	 */
	public static String getMoreADData(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String data = "";
		if(configJson!=null)
			try {
				data = configJson.getString(moreTabAdKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		data = TextUtils.isEmpty(data)?"":data;
		return data;
	}
	/**
	 * 获取随机推广的配置数据
	 */
	public static String getRandPromotionConfig(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String data = "";
		if(configJson!=null)
			try {
				data = configJson.getString(randPromotionUrlKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		data = TextUtils.isEmpty(data)?"":data;
		return data;
	}
	
	/**
	 * 获取token失效时间
	 */
	public static int getTokenTime(Context context) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		// 120 is used when the config is missing or the key lookup fails.
		int tokenTime = 120;
		if(configJson!=null)
			try {
				String time = configJson.getString(tokenTimeKey);
				// An empty value falls back to 120; otherwise the number is read from the first
				// map under the same key as the outer entry, and 120 stays when it is missing or
				// not a number.
				tokenTime = TextUtils.isEmpty(time)?120:Integer.parseInt(StringManager.getFirstMap(time).get(tokenTimeKey));
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		return tokenTime;
	}
	
	/**
	 * 获取服务器的域名ip
	 */
	public static String getApiDomain(Context context) {
		return getValueByKey(context,apiServerAddressKey);
	}
	
	/**
	 * 获取菜谱的配置广告
	 */
	public static String getCaipuAd(Context context) {
		return getValueByKey(context,caipuAdKey);
	}
	
	/**
	 * Shared form of the ""-defaulting lookup used by getApiDomain and getCaipuAd; any key can be
	 * passed, and a missing config or key yields "".
	 */
	public static String getValueByKey(Context context, String key) {
		JSONObject configJson = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
		String data = "";
		if(configJson!=null)
			try {
				data = configJson.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		data = TextUtils.isEmpty(data)?"":data;
		return data;
	}
}
