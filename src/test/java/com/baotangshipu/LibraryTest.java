/*
 * Exercises the com.download classes directly against the test server: VersionUpload's prompt,
 * network and install flow, DownLoad's failure and cancel handling, and UpdateService through its
 * binder. Results arrive on other threads, so every listener appends a string to events and tests
 * wait until it is non-empty before comparing. The strings are "ok" with the file path (plus the
 * silent flag for VersionUpload), "error" with the message, or "none" with the code passed when no
 * dialog is shown. Files go under dir(); app/download is served, while app/none.apk fails with
 * status 404.
 */
package com.baotangshipu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.download.acore.NotificationClick;
import com.download.container.DownloadCallBack;
import com.download.container.UpdateService;
import com.download.down.DownLoad;
import com.download.down.VersionUpload;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import acore.tools.FileManager;

/** The maker's download and update library (com.download), which no page calls. */
public class LibraryTest extends AppTest {
	/**
	 * The platform's default app icon serves as the notification and dialog icon.
	 */
	private static final int ICON = android.R.drawable.sym_def_app_icon;
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty list; tests
	 * with several steps clear it between them.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Ends with a slash because file names are appended directly, as in dir() + "a.apk".
	 */
	private static String dir() {
		return FileManager.getSDDir() + "download/";
	}

	private VersionUpload update(Context context, String oldVersion, String newVersion, boolean installNow, int hintLimit) {
		// Shorthand for an update that is not forced and downloads app/download.
		return update(context, oldVersion, newVersion, false, installNow, hintLimit, "app/download");
	}

	private VersionUpload update(Context context, String oldVersion, String newVersion, boolean forced, boolean installNow, int hintLimit, String file) {
		// The two versions shape the prompt and the file name: 1.0.0 and 1.0.2 give "错过2个版本" and
		// 煲汤食谱_1.0.2.apk.
		return new VersionUpload(context, "修复若干问题", ICON, oldVersion, newVersion, forced, installNow, hintLimit, 0,
				server.baseUrl() + file, dir(), "煲汤食谱", new VersionUpload.VersionUpdateListener() {
					@Override public void downOk(Uri uri, boolean silent) { events.add("ok " + uri.getPath() + " " + silent); }
					@Override public void downError(String message) { events.add("error " + message); }
					@Override public void onUnShowDialog(int code) { events.add("none " + code); }
				});
	}

	/**
	 * The plain download callback has no silent flag, so its ok entries carry only the path.
	 */
	private final DownloadCallBack callBack = new DownloadCallBack() {
		@Override public void downOk(Uri uri) { events.add("ok " + uri.getPath()); }
		@Override public void downError(String message) { events.add("error " + message); }
	};

	private static byte[] served() throws Exception {
		// The server's bytes are fetched again so the written file can be compared byte for byte.
		try (InputStream in = new URL(server.baseUrl() + "app/download").openStream()) {
			return in.readAllBytes();
		}
	}

	private static List<String> notificationTexts(Context context) {
		// The last notification is the newest; inflating its RemoteViews with apply gives real
		// views whose texts can be read.
		List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return texts(all.get(all.size() - 1).contentView.apply(context, null));
	}

	/** Taps the last notification: NotificationClick from its intent. */
	private static Activity tapNotification(Context context) {
		List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The PendingIntent's wrapped intent builds NotificationClick, standing in for a user
		// tapping the notification.
		Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(NotificationClick.class, intent).setup().get();
	}

	private static void assertInstalls(Intent intent, File apk) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}

	@Test
	public void versionUpdateDownloadsWithNotificationAndInstalls() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Passing false runs the check as user-started rather than silent.
		update(host, "1.0.0", "1.0.2", false, 3).starUpdate(false, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(asList("你已经错过2个版本了哦！当前版本修改内容：", "修复若干问题", "以后再说", "立即更新"), texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.xh_dialog_sure).performClick();
		// on a mobile network it asks first
		Dialog mobile = ShadowDialog.getLatestDialog();
		// The default network in these tests is not wifi, so this confirmation shows; whenToPrompt
		// sets wifi explicitly when it needs it.
		assertEquals(asList("您现在使用的是移动网络，\n是否继续升级？", "取消", "继续"), texts(mobile.getWindow().getDecorView()));
		mobile.findViewById(R.id.xh_dialog_sure).performClick();
		assertEquals(asList("煲汤食谱", "煲汤食谱新版"), notificationTexts(host));
		tapNotification(host);
		// Tapping the notification mid-download only reports that the download is still running.
		assertTrue(ShadowToast.showedToast("正在下载..."));

		waitFor(() -> !events.isEmpty());
		File apk = new File(dir() + "煲汤食谱_1.0.2.apk");
		// The silent flag is false because the user confirmed the download.
		assertEquals(asList("ok " + apk.getPath() + " false"), events);
		assertTrue(Arrays.equals(served(), Files.readAllBytes(apk.toPath())));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		// Success starts the installer on the host; the notification then reads 下载完成 and tapping
		// it starts the installer again.
		assertInstalls(shadowOf(host).getNextStartedActivity(), apk);
		assertEquals(asList("煲汤食谱", "下载完成"), notificationTexts(host));
		assertInstalls(shadowOf(tapNotification(host)).getNextStartedActivity(), apk);
	}

	@Test
	public void failedAndCancelledDownloads() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// none.apk is not served, so the download fails with the HTTP status in its message and
		// the notification reads 下载失败.
		new DownLoad(host).setNotifaction("正在下载", "煲汤食谱", "煲汤食谱新版", ICON, true)
				.starDownLoad(server.baseUrl() + "app/none.apk", dir(), "none.apk", false, callBack);
		waitFor(() -> !events.isEmpty());
		assertEquals(asList("error 状态错误404"), events);
		assertEquals(asList("煲汤食谱", "下载失败"), notificationTexts(host));
		tapNotification(host);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		// a forced update whose download fails: the waiting dialog goes, so the update dialog can retry
		events.clear();
		// Here forced is true and installNow false; the sure click starts the download and shows
		// the waiting dialog read next.
		update(host, "1.0.0", "1.0.2", true, false, 3, "app/none.apk").starUpdate(false, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.xh_dialog_sure).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waitFor(() -> !events.isEmpty());
		assertEquals(asList("error 状态错误404"), events);
		assertFalse(waiting.isShowing());
		events.clear();

		// cancelled after the file is written but before the download reports done: the file goes
		DownLoad down = new DownLoad(host);
		down.starDownLoad(server.baseUrl() + "app/download", dir(), "a.apk", false, callBack);
		File file = new File(dir() + "a.apk");
		// Real time is polled, up to 15 seconds, because the file is written on another thread; it
		// must hold bytes before cancelling so the test proves the partial file is removed.
		long end = System.currentTimeMillis() + 15000;
		while (file.length() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(file.length() > 0);
		down.cancelDownLoad();
		assertFalse(file.exists());
	}

	@Test
	public void whenToPrompt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// a check run by the app itself (silent) prompts for one version at most hintLimit times
		VersionUpload twice = update(host, "1.0.0", "1.0.2", false, 2);
		// With hintLimit 2, only the first two of three silent checks show a dialog.
		for (int i = 0; i < 3; i++)
			twice.starUpdate(true, null);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// no newer version: no prompt
		update(host, "1.0.2", "1.0.2", false, 2).starUpdate(false, null);
		// far behind and installNow: downloaded quietly, on wifi only
		update(host, "1.0.0", "1.1.0", true, 0).starUpdate(false, null);
		// Traced by call order: the first "none 100" is the third silent check, the second is the
		// equal-version check, and "none 102" is the installNow update held back off wifi.
		assertEquals(asList("none 100", "none 100", "none 102"), events);
		events.clear();

		ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// On wifi the same update downloads quietly: its ok entry carries silent true, and no
		// dialog is added to the two already shown.
		update(host, "1.0.0", "1.1.0", true, 0).starUpdate(false, null);
		waitFor(() -> !events.isEmpty());
		File apk = new File(dir() + "煲汤食谱_1.1.0.apk");
		assertEquals(asList("ok " + apk.getPath() + " true"), events);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// at the next start it offers to install, hintLimit + 1 times
		Uri uri = Uri.fromFile(apk);
		// The first call offers the downloaded file and returns true; after installing, the same
		// call returns false.
		assertTrue(VersionUpload.silentInstall(false, host, uri, VersionUpload.MODE_COUNTED, true, "1.0.0", "1.1.0", 0, 0, null));
		Dialog install = ShadowDialog.getLatestDialog();
		assertEquals(asList("新版本已经下载好了，是否现在安装？", "以后再说", "立即安装"), texts(install.getWindow().getDecorView()));
		install.findViewById(R.id.xh_dialog_sure).performClick();
		assertInstalls(shadowOf(host).getNextStartedActivity(), apk);
		assertFalse(VersionUpload.silentInstall(false, host, uri, VersionUpload.MODE_COUNTED, true, "1.0.0", "1.1.0", 0, 0, null));
	}

	@Test
	public void updateServiceDownloadsTheFileInItsExtras() throws Exception {
		String path = FileManager.getSDDir() + "update/煲汤食谱.apk";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra(UpdateService.EXTRA_DOWNLOAD_URL, server.baseUrl() + "app/download")
				.putExtra(UpdateService.EXTRA_DOWN_PATH, path);
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create();
		// a bound client hands its callback to the binder, then starts the download
		((UpdateService.LocalBinder) service.get().onBind(start)).setCallBack(callBack);
		service.startCommand(0, 1);
		byte[] served = served();
		waitFor(() -> !events.isEmpty());
		// The file lands at the path given in the extras and must match the served bytes.
		assertEquals(asList("ok " + path), events);
		assertTrue(Arrays.equals(served, Files.readAllBytes(new File(path).toPath())));
	}
}
