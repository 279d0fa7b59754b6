/*
 * Builds one ACTION_SEND intent from the share content. For the three named platforms the intent
 * is pinned to one app; for any other value it is wrapped in a chooser. The choice is logged
 * through XHClick when an event is given, and then the intent is started. The platform's display
 * name is used both as the stat value and in the toast shown when no app handles the intent.
 */
package third.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import acore.tools.StringManager;
import third.umeng.XHClick;

/**
 * 用系统分享（ACTION_SEND）把标题、文字、链接和图片发到选定的应用
 */
public class ShareTools {
	/** 分享平台 */
	public static final String WEIXIN_FRIEND = "WeixinFriend";
	public static final String WEIXIN_MOMENTS = "WeixinMoments";
	public static final String QQ = "QQ";
	/** 分享类型：文字后再附上本应用的下载地址 */
	public static final String shareAppUrl = "shareAppUrl";

	private Context context;

	private ShareTools(Context context) {
		this.context = context;
	}

	public static ShareTools getBarShare(Context context) {
		return new ShareTools(context);
	}

	/**
	 * @param type 分享类型：BarShare.defaultType 或 shareAppUrl
	 * @param img 图片，本地文件时作为图片分享
	 * @param platform WEIXIN_FRIEND / WEIXIN_MOMENTS / QQ，其他值由用户选应用
	 * @param statEvent 统计事件，为空不统计
	 * @param statFrom 统计二级：从哪里分享
	 */
	public void showSharePlatform(String title, String content, String type, String img, String clickUrl, String platform, String statEvent, String statFrom) {
		// Example: title "T", content "Soup" and clickUrl "u" give the extra text "T\nSoup u";
		// with type shareAppUrl, "\n" plus StringManager.appDownloadUrl is added after it.
		String text = content + " " + clickUrl;
		if (shareAppUrl.equals(type)) {
			text += "\n" + StringManager.appDownloadUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text);
		// Only an existing local file is attached; any other img value, such as a web address,
		// gives a text-only share.
		if (!TextUtils.isEmpty(img) && new File(img).isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(img)));
		} else {
			intent.setType("text/plain");
		}
		String name = "更多";
		if (WEIXIN_FRIEND.equals(platform)) {
			name = "微信好友";
			intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		} else if (WEIXIN_MOMENTS.equals(platform)) {
			name = "朋友圈";
			intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		} else if (QQ.equals(platform)) {
			name = "QQ";
			intent.setPackage("com.tencent.mobileqq");
		} else {
			intent = Intent.createChooser(intent, "分享到");
		}
		// The stat is logged before the activity starts, so it is recorded even when the target
		// app is missing.
		if (!TextUtils.isEmpty(statEvent)) {
			XHClick.mapStat(context, statEvent, statFrom, name);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有安装" + name, Toast.LENGTH_SHORT).show();
		}
	}
}
