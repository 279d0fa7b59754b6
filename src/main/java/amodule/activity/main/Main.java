/*
 * Entry activity. With the application context it initialises the file helper, the plain request
 * helper and the encrypted request helper, then refreshes the API domain, starts fetching home ads
 * and brings the home tab activity forward. Tab activities are registered in tabPages, and
 * setCurrentTabByClass switches between them. The static instance lets other code reach the
 * running Main.
 */
package amodule.activity.main;

import acore.tools.ApiDomainHelper;

import amodule.view.HomeAdControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import plug.basic.ReqEncyptInternet;
import plug.basic.ReqInternet;

import xh.basic.tool.UtilFile;

/**
 * 启动页：初始化请求和文件工具、接口域名、首页广告，然后打开首页 tab。
 * 三个 tab 页（首页、分类、更多）是各自的 Activity，由这里切换到前台。
 */
public class Main extends Activity {
	/**
	 * Set in onCreate and never cleared here.
	 */
	public static Main instance = null;
	/** tab 页创建时以类名登记在这里 */
	public Map<String, Activity> tabPages = new HashMap<>();
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Context appContext = getApplicationContext();
		UtilFile.init(appContext);
		ReqInternet.init(appContext);
		ReqEncyptInternet.init(appContext);
		ApiDomainHelper.updateApiDomain(this);
		HomeAdControl.getInstance().getAdData(this);
		setCurrentTabByClass(MainHomePageNew.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tab 页都已关闭、回到这里时退出应用
		if (started)
			finish();
		started = true;
	}

	/** 把这个 tab 页切到前台，没有时新建 */
	public void setCurrentTabByClass(Class<?> tabClass) {
		Intent intent = new Intent(this, tabClass);
		// REORDER_TO_FRONT brings an existing instance of that activity to the top instead of
		// starting a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
