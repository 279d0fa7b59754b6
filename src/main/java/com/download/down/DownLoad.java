/*
 * Wraps a download backend with an optional progress notification. Call setNotifaction before
 * starDownLoad if a notification is wanted; otherwise the download runs with no notification.
 * starDownLoad passes its own callback to the backend. That callback updates the notification on
 * progress, completion and failure, then forwards each event to the caller's callback. The url
 * from the last start is kept so that cancelDownLoad can stop that download and remove the
 * notification.
 */
package com.download.down;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.download.acore.MyNotifiction;
import com.download.acore.NotificationClick;
import com.download.container.DownloadCallBack;
import com.download.container.DownloadCommon;
import com.download.container.DownloadParent;

/**
 * 下载
 *
 */
public class DownLoad {
	//下载器接口
	private DownloadParent downloader;
	private MyNotifiction notification;
	private DownloadCallBack callback;
	private Context context;
	private String url;
	/**
	 * Set to true by the constructor and sent as the isOld extra in the click intents built at
	 * setup and on completion.
	 */
	private boolean isOld=false;

	public DownLoad(Context context) {
		this.context = context;
		this.downloader = new DownloadCommon();
		isOld = true;
		Log.i("versionUpload", "DownLoad() isOld:" + isOld);
	}

	/**
	 * 设置通知栏
	 *
	 * @param canCancel 是否可清除
	 * @param smlIcon 通知栏的小标题
	 * @param icon 通知栏图标
	 * @param title 标题
	 * @param content 内容
	 * @return 当前对象
	 */
	public DownLoad setNotifaction(String smlIcon,String title,String content,int icon, boolean canCancel) {
        Intent clickIntent = new Intent(context, NotificationClick.class);
        clickIntent.putExtra("isDownOk", false);
        clickIntent.putExtra("isOld", isOld);
        Log.i("versionUpload","setNotifaction() isOld:"+isOld);
		// The notification is built only on the first call, so the small title and first click
		// intent stay fixed. Later calls only change the title, text, icon and clearable flag.
		if(notification==null){
			notification = new MyNotifiction(context, "vs_item_notification",smlIcon,clickIntent,android.R.drawable.stat_sys_download);
		}
		notification.setTitle(title).setContentText(content).setIcon(icon).setIsCanClear(canCancel);
		return this;
	}

	/**
	 * 执行下载
	 *
	 * @param url 下载url
	 * @param fileDir 文件保存地址
	 * @param fileName 文件名
	 * @param detectFileExist 是否检测文件存在
	 * @param callBacks 下载回调
	 */
	public void starDownLoad(String url, String fileDir, final String fileName,boolean detectFileExist, final DownloadCallBack callBacks) {
		// The url is kept for cancelDownLoad. The wrapper below reads the callback field rather
		// than the parameter, so a later call changes where earlier events go.
		this.url = url;
		this.callback = callBacks;
		downloader.starDownLoad(context, url, fileDir, fileName, detectFileExist, new DownloadCallBack() {
			@Override
			public void starDown() {
				callback.starDown();
			}
			@Override
			public void onProgressUpdate(int percentageProgress) {
				super.onProgressUpdate(percentageProgress);
				// The progress bar has a fixed maximum of 100 and uses the percentage as its
				// value, with the indeterminate flag off.
				if (notification != null)
					notification.setProgressBar(100, percentageProgress, false).show();
			}
			@Override
			public void downOk(Uri uri) {
				if (notification != null) {
					// This intent replaces the one from setup, so a click after success carries
					// isDownOk true and the file uri.
					Intent clickIntent = new Intent(context, NotificationClick.class);
					clickIntent.putExtra("isDownOk", true);
					clickIntent.putExtra("isOld", isOld);
					clickIntent.putExtra("uri", uri);
					notification.setSmlIcon(android.R.drawable.stat_sys_download_done).setContentText("下载完成")
							.setProgressBar(100, 100, false).setClickIntent(clickIntent).show();
				}
				callback.downOk(uri);
			}
			@Override
			public void downError(String message) {
				if (notification != null) {
					Intent clickIntent = new Intent(context, NotificationClick.class);
					// The failure intent carries only isFail, and the bar is cleared to 0 of 0.
					clickIntent.putExtra("isFail", true);
					notification.setSmlIcon(android.R.drawable.stat_sys_download_done).setContentText("下载失败").setProgressBar(0, 0, false)
							.setClickIntent(clickIntent).show();
				}
				callback.downError(message);
			}

		});
		// The notification is shown once the request has been handed to the backend, before any
		// progress arrives.
		if (notification != null)
			notification.show();
	}

	/**
	 * 结束下载，移除通知栏
	 */
	public void cancelDownLoad() {
		// Uses the url from the last starDownLoad call, which is null if no download was started.
		downloader.stopDownLoad(url);
		cacelNotification();
	}
	/**
	 * 仅移除通知栏
	 */
	public void cacelNotification(){
		if (notification != null) {
			notification.cancel();
		}
	}

	/**
	 * Stops the current download and removes its notification, the same as cancelDownLoad.
	 */
	public void onDestory(){
		cancelDownLoad();
	}

}
