/*
 * Decides from version numbers whether to offer an app update, then downloads and installs the
 * package. The constructor stores versionDiff, the new version's number minus the old one's.
 * starUpdate first applies shouldShowHint, which checks the gap, the forced flag and a per-version
 * hint counter kept in shared storage. It then either downloads silently on wifi or shows a dialog
 * whose buttons lead to a download with a notification. A finished download is installed at once,
 * or in silent mode according to the static installMode. The static isSilentInstall and
 * silentInstall check an already-downloaded file when the app starts; only silentInstall sets
 * installMode, counts attempts per file path and installs.
 */
package com.download.down;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.download.container.DownloadCallBack;
import com.download.tools.FileUtils;
import com.download.tools.Tools;
import com.download.tools.VersionTools;

import java.io.File;
import java.lang.reflect.Field;

import xh.windowview.VersionDialog;
import xh.windowview.XhDialog;
import xh.windowview.XhHintDialog;

/**
 * 提供基本的版本更新功能<br/>
 * SharedPreferences依赖{@link FileUtils#saveShared(Context, String, String, String)}
 * ,
 * {@link FileUtils#loadShared(Context, String, String)}记录一些东西，开发者切记不要用到
 * {@link FileUtils#saveShared(Context, String, String, String)},
 * {@link FileUtils#loadShared(Context, String, String)}这两个方法
 * <p>
 * 版本更新包含轻量级静默更新{@link #isSilentInstall}，由于轻量级静默更新需要在进入APP之前调用，所以，建议开发者在初始化的时候完成主APP的更新，然后其他可交互的APP全部隐藏
 * </p>
 * 该类更多的用于重写，以实现额外的需求。
 *
 */
public class VersionUpload extends DownLoad  {
	/**
	 * silent模式--次数模式<br/>
	 * 有次数限制的自动安装
	 */
	public static final int MODE_COUNTED = 1;
	/**
	 * silent模式--延时模式<br/>
	 * 延时安装
	 */
	public static final int MODE_DELAYED = 2;
	/**
	 * silent模式--立即模式<br/>
	 * 立即安装
	 */
	public static final int MODE_IMMEDIATE = 3;
	/**
	 * silent模式--一直模式<br/>
	 * 任何时候都执行自动安装
	 */
	public static final int MODE_ALWAYS = 4;

	/**静默安装模式,默认是有次数限制的自动安装模式**/
	private static int installMode = MODE_COUNTED;

	/**silent安装，新发布版本号和当前版本号至少相差addNum+skipNum，默认8**/
	private static int addNum = 8;

	/**
	 * Receives the download events forwarded by startDownload and the dialog button events.
	 */
	private VersionUpdateListener updateListener;


	/**
	 * When true, the dialog can't be cancelled, "later" exits the app, and the hint limit is
	 * bypassed.
	 */
	public boolean forced;
	public boolean installNow;
	/**当前版本和新版本的差值*/
	private int versionDiff;
	/**
	 * Largest stored hint count for this versionName before silent-start hints stop showing.
	 */
	private int hintLimit;
	/**
	 * Added to addNum to raise the version gap needed for silent download.
	 */
	private int skipNum;
	private int iconRes;
	private String appName;
	private String versionName;
	private String message;
	private String downloadUrl;
	private String downloadDir;
	/**
	 * Holds the same context passed to the parent constructor, for use in this class.
	 */
	public Context context;

	private VersionUpdateSilentListener silentListener;
	/**
	 * Set by starUpdate and read in downOk to choose between installDelayed and an immediate
	 * install.
	 */
	private boolean silentMode=false;
	/**
	 * Created only on the forced path without installNow, and dismissed here only on a download
	 * error.
	 */
	private XhHintDialog hintDialog;
	/**
	 * @param context
	 * @param message
	 * @param iconRes
	 * @param oldVersionName 旧版本
	 * @param versionName 更新版本
	 * @param forced 是否强制更新
	 * @param installNow 是否立即安装
	 * @param hintLimit 提示次数
	 * @param skipNum 版本更新跳过的版本数，参与静默安装的版本差判断
	 * @param downloadUrl
	 * @param downloadDir
	 * @param appName
	 * @param updateListener
	 */
	public VersionUpload(Context context, String message, int iconRes, String oldVersionName, String versionName, boolean forced, boolean installNow, int hintLimit, int skipNum, String downloadUrl, String downloadDir, String appName, VersionUpdateListener updateListener) {
		super(context);
		this.context = context;
		this.iconRes = iconRes;
		this.versionName = versionName;//新版本
		this.message = message;
		this.downloadUrl = downloadUrl;
		this.forced = forced;
		this.installNow = installNow;
		this.hintLimit = hintLimit;
		this.skipNum = skipNum;
		this.downloadDir = downloadDir;
		this.appName = appName;
		this.updateListener = updateListener;

		// Example: if the two names map to 12 and 3, versionDiff is 9, and with addNum 8 and
		// skipNum 1 silent download is allowed.
		this.versionDiff = VersionTools.verNameToNumber(versionName) - VersionTools.verNameToNumber(oldVersionName);
	}

	/**
	 * 开始更新<br/>
	 * {@link VersionUpdateSilentListener}
	 *
	 * @param slient
	 */
	public void starUpdate(boolean slient,VersionUpdateSilentListener silentListener) {
		this.silentListener=silentListener;
		// The hint check runs first, and it may increment the stored counter even when the wifi
		// check below then stops the update.
		if (shouldShowHint(slient)) {
			if (canSilentInstall(forced, installNow, versionDiff, skipNum)) {
				//只有WIFI环境下才静默下载更新
				if(!"wifi".equals(Tools.getNetWorkType(context))){
					updateListener.onUnShowDialog(VersionUpdateListener.CODE_NOT_WIFI);
					return;
				}
				this.silentMode = true;
				// Silent mode downloads without a notification.
				startDownload(false);
			} else {
				this.silentMode = false;
				showUpdateDialog();
			}
		}else{
			updateListener.onUnShowDialog(VersionUpdateListener.CODE_HINT_SKIPPED);
		}
	}

	private void showUpdateDialog() {
		final VersionDialog dialog = new VersionDialog(context);
		// The "missed versions" title is left out only for a forced update without installNow.
		if (!forced || installNow) {//是否有多个版本的更新
			dialog.setTitle("你已经错过" + versionDiff + "个版本了哦！当前版本修改内容：");
		}

		dialog.setMessage(message, forced).setSureButton(context.getString(Tools.getIdByName(context, "string", "update_button_content")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateListener!=null)
					updateListener.onActionDown();
				if (forced) {
					if(!installNow){
						// A forced update without installNow shows a non-cancelable "downloading"
						// dialog, marks the version dialog as not showing, then downloads with a
						// notification.
						hintDialog=new XhHintDialog(context);
						hintDialog.setMessage("正在下载新版").setCancelable(false);
						hintDialog.show();
						forceDismissDialog(dialog);
						startDownload(true);
					}else{
						startDownload(true);
						dialog.cancel();
					}

				} else {
					// A non-forced update goes through the network check before downloading.
					checkNet();
					dialog.cancel();
				}
			}
		}).setCanselButton(context.getString(Tools.getIdByName(context, "string", "later_button_content")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateListener!=null)
					updateListener.onLaterUpdate();
				if (forced) {
					// Declining a forced update stops any download, removes the notification and
					// exits the app.
					exitForceUpdate();
				} else {
					dialog.cancel();
				}
			}
		});
		if (forced)
			dialog.setCancelable(false);
		dialog.show();
	}

	//反射强制消失dialog
	private void forceDismissDialog(VersionDialog dialog) {
		try {
			// Looks up the private mShowing flag on the dialog's direct superclass and sets it to
			// false without dismissing. If the field is missing, the exception is printed and the
			// dialog is left as it was.
			Class<?> clazz = dialog.getClass().getSuperclass();
			Field fd = clazz.getDeclaredField("mShowing");
			fd.setAccessible(true);
			fd.set(dialog, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 网络正常提示处理
	 */
	public void checkNet() {
		String hintMsg="您现在使用的是移动网络，\n是否继续升级？";
		String netWorkType = Tools.getNetWorkType(context);
		// The string "null" from getNetWorkType is treated as having no network, and only a toast
		// is shown.
		if ("null".equals(netWorkType)) {
			Toast.makeText(context, "网络状态有问题哦", Toast.LENGTH_LONG).show();
		} else {
			// On a non-wifi network the user must confirm before the download starts.
			if (!"wifi".equals(netWorkType)) {
				final XhDialog dialog = new XhDialog(context);
				dialog.setMessage(hintMsg).setCanselButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				}).setSureButton("继续", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.cancel();
						startDownload(true);
					}
				});
				dialog.show();
			} else {
				startDownload(true);
			}

		}

	}

	/**
	 * notif is true only on user-driven paths. The file is saved as appName_versionName.apk, for
	 * example "App_2.1.0.apk", without checking for an existing file.
	 */
	private void startDownload(boolean notif) {
		if (notif)
			setNotifaction(context.getString(Tools.getIdByName(context, "string", "notifaction_small_title")), appName, appName + "新版", iconRes,false);
		starDownLoad(downloadUrl, downloadDir, appName + "_" + versionName + ".apk", false,new DownloadCallBack() {
			@Override
			public void starDown() {
				if(updateListener!=null){
					updateListener.starDown();
				}
			}
			@Override
			public void downOk(Uri uri) {
				if(updateListener!=null)
					updateListener.downOk(uri, silentMode);

				// A silent download goes to installDelayed; otherwise a toast is shown and the
				// file is installed at once.
				if(silentMode){//静默安装
					installDelayed(uri);
				}else{
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
					FileUtils.install(context, uri);
				}
			}

			@Override
			public void downError(String message) {
				if(hintDialog!=null)
					hintDialog.dismiss();
				if(updateListener!=null)
					updateListener.downError(message);
			}
		});
	}

	private void installDelayed(final Uri uri) {
		// installMode is static, defaults to MODE_COUNTED, and changes only in silentInstall. Here
		// only MODE_DELAYED schedules an install, 5000 ms later on a Handler bound to the calling
		// thread's Looper; the other cases return without installing.
		switch (installMode) {
		case MODE_COUNTED:
			break;
		case MODE_DELAYED:
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					VersionTools.silentInstallNow(context, uri,silentListener);
				}
			}, 5000);
			break;
		case MODE_ALWAYS:
			break;
		default:
			break;
		}
	}

	/**
	 * silent安装判断
	 */
	public static boolean isSilentInstall(boolean forced, Context context,final Uri uri, int mode, boolean installNow,  String oldVersionName, String versionName, int skipVersion, int hintLimit,final VersionUpdateSilentListener listener) {
		// Runs the same checks as silentInstall but has no side effects: it doesn't set
		// installMode, change the counter or install.
		if(canSilentInstall(forced, installNow, VersionTools.verNameToNumber(versionName) - VersionTools.verNameToNumber(oldVersionName), skipVersion) && new File(uri.getPath()).isFile()){
			switch (mode) {
				case MODE_COUNTED: {
					String path = uri.getPath();
					String starNum = (String) FileUtils.loadShared(context, "starNum", path);
					if (TextUtils.isEmpty(starNum)) {
						starNum = "0";
					}
					// Example: with hintLimit 2, stored counts 0, 1 and 2 pass and 3 fails, which
					// allows 3 attempts. A negative hintLimit never blocks.
					if (hintLimit >= 0 && Integer.parseInt(starNum) >= hintLimit + 1) {
						return false;
					} else {
						return true;
					}
				}
				case MODE_DELAYED:
					return true;
				case MODE_IMMEDIATE:
				case MODE_ALWAYS:
					return true;
				default:
					return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * 应该在进入APP的第一个闪屏进行调用<br/>
	 * 静默安装
	 */
	public static boolean silentInstall(boolean forced, final Context context,final Uri uri, int mode, boolean installNow, String oldVersionName, String versionName, int skipVersion, int hintLimit,final VersionUpdateSilentListener listener) {
		// Sets the static mode, which also governs later installDelayed calls on any instance.
		VersionUpload.installMode = mode;
		if(canSilentInstall(forced, installNow, VersionTools.verNameToNumber(versionName) - VersionTools.verNameToNumber(oldVersionName), skipVersion) && new File(uri.getPath()).isFile()){
			switch (VersionUpload.installMode) {
			case MODE_COUNTED: {
				String path = uri.getPath();
				String starNum = (String) FileUtils.loadShared(context, "starNum", path);
				if (TextUtils.isEmpty(starNum)) {
					starNum = "0";
				}
				if (hintLimit >= 0 && Integer.parseInt(starNum) >= hintLimit + 1) {
					return false;
				} else {
					// The counter is saved before the install starts, so an attempt counts even if
					// the install doesn't finish.
					FileUtils.saveShared(context, "starNum", path, (Integer.parseInt(starNum) + 1) + "");
					VersionTools.silentInstallNow(context, uri,listener);
					return true;
				}
			}
			case MODE_DELAYED:
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						VersionTools.silentInstallNow(context, uri,listener);
					}
				}, 5000);
				return true;
			case MODE_IMMEDIATE:
			case MODE_ALWAYS:
				VersionTools.silentInstallNow(context, uri,listener);
				return true;
			default:
				return false;
			}
		}else{
			return false;
		}
	}

	//退出强制更新
	private void exitForceUpdate(){
		// Stops the download and removes its notification before exiting the app.
		onDestory();
		Tools.exitApp();
	}

	/**
	 * 版本差>=addNum+skipNum，且forced=false，且installNow=true时允许silent安装
	 */
	private static boolean canSilentInstall(boolean forced,  boolean installNow, int versionDiff, int skipNum){
		// Example: with addNum 8 and skipNum 2, silent install needs versionDiff of at least 10
		// and also installNow true with forced false.
		return !forced && installNow && versionDiff >= addNum + skipNum;
	}

	/**
	 * 允许静默安装的最少版本差
	 */
	public static void setAddNum(int num){
		// Static, so the new value applies to every instance and to the static checks.
		addNum = num;
	}

	/**
	 * 当startUpdate(false)的时候，可以通过该方法判断是否允许显示Dialog
	 */
	public boolean isUpdata(boolean frorceUpdate){
		// Follows the same rules as shouldShowHint but only reads the counter, never writing it. A
		// value that can't be parsed counts as 0.
		if(!(versionDiff > 0)){
			return false;
		}

		if (forced) {
			return true;
		}

		if (!frorceUpdate) {
			return true;
		} else {
			String hints = (String) FileUtils.loadShared(context, "hintNum", versionName);
			int hintNum = 0;
			if (!TextUtils.isEmpty(hints)) {
				try {
					hintNum = Integer.parseInt(hints);
				} catch (Exception e) {
				}
				if (hintNum >= hintLimit) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 是否该提示
	 */
	private boolean shouldShowHint(boolean slient){
		if(!(versionDiff > 0)){
			return false;
		}
		if (forced) {
			return true;
		} else {
			if (!slient) {
				return true;
			} else {
				// The counter is keyed by versionName, and each shown hint increments it. With
				// hintLimit 3, stored values 0 to 2 pass (becoming 1 to 3), and the fourth call
				// finds 3 and returns false. A missing value is saved as 1.
				String hints = (String) FileUtils.loadShared(context, "hintNum", versionName);
				int hintNum = 0;
				if (!TextUtils.isEmpty(hints)) {
					try {
						hintNum = Integer.parseInt(hints);
					} catch (Exception e) {
					}
					if (hintNum >= hintLimit) {
						return false;
					} else {
						hintNum++;
						FileUtils.saveShared(context, "hintNum", versionName, "" + (hintNum));
					}
				} else {
					hintNum++;
					FileUtils.saveShared(context, "hintNum", versionName, "" + (hintNum));
				}
				return true;
			}
		}
	}

	/**
	 * UpdateListener
	 */
	public static abstract class VersionUpdateListener extends DownloadCallBack {
		/**不满足提示条件，不显示更新提示*/
		public static final int CODE_HINT_SKIPPED = 100;
		/**
		 * Passed to onUnShowDialog when silent download is skipped because the network is not
		 * wifi.
		 */
		public static final int CODE_NOT_WIFI = 102;

		/**当用户点击更新按钮时回调*/
		public void onActionDown(){}
		/**当程序不满足更新条件时，回调*/
		public void onUnShowDialog(int code){}
		/**用户后悔更新*/
		public void onLaterUpdate(){}
		/**下载完成：是否为静默安装regist的方式*/
		public abstract void downOk(Uri uri, boolean regist);
	}

	/**
	 * 当execute silent install,will call back this Class whitch three methods<br>
	 * there must rewrite the method
	 */
	public static abstract class VersionUpdateSilentListener {
		/**
		 * Instances are only passed to VersionTools.silentInstallNow here, which decides when
		 * these methods are called.
		 */
		public abstract void onCancel();
		public abstract void onSureClick();
		public abstract void onShow();
	}

}
