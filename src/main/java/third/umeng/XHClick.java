/*
 * Reports one analytics event with a single-entry map: mapStat(ctx, "share", "home", "QQ") sends
 * {home=QQ}, and an empty threeLevel sends {home=home}.
 */
package third.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计
 */
public class XHClick {

	/**
	 * 统计事件：以二级名为键、三级名为值报给友盟（无三级名时用二级名）
	 */
	public static void mapStat(Context context, String eventId, String twoLevel, String threeLevel) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(twoLevel, TextUtils.isEmpty(threeLevel) ? twoLevel : threeLevel);
		MobclickAgent.onEvent(context, eventId, map);
	}
}
