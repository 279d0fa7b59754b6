/*
 * Sends the user to the screen a data link names. Web links open in WebActivity. Any other string
 * is parsed as a URI whose path, without ".app", names a class in amodule.activity, and each query
 * parameter goes along as a string extra.
 */
package acore.Logic;

import amodule.activity.WebActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ListView;

public class AppCommon {

	/**
	 * 打开数据里带的链接：http 链接用 WebActivity 打开；
	 * "DishDetail.app?code=1" 这类打开 amodule.activity 下的同名页面，参数作为 extras
	 */
	public static void openUrl(Activity activity, String url) {
		if (TextUtils.isEmpty(url))
			return;
		if (url.startsWith("http")) {
			WebActivity.startActiivty(activity, "", url);
			return;
		}
		Uri uri = Uri.parse(url);
		// For "DishDetail.app?code=1" the path is "DishDetail.app", so the target becomes
		// amodule.activity.DishDetail with the extra code="1".
		String page = uri.getPath().replace(".app", "");
		try {
			// A page name with no matching class is only printed, so the tap opens nothing.
			Intent intent = new Intent(activity, Class.forName("amodule.activity." + page));
			for (String key : uri.getQueryParameterNames()) {
				intent.putExtra(key, uri.getQueryParameter(key));
			}
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 让列表滚到 index 那一行可见 */
	public static void scorllToIndex(ListView list, int index) {
		list.smoothScrollToPosition(index);
	}
}
