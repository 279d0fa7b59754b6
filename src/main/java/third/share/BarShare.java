/*
 * Collects one share's content with setShare; openShare then shows a BottomDialog of platform
 * buttons. Each button dismisses the dialog and passes that content, the chosen platform, the stat
 * event and the source to ShareTools.showSharePlatform.
 */
package third.share;

import android.content.Context;
import android.view.View;

import xh.windowview.BottomDialog;

/**
 * 底部分享栏：微信好友、朋友圈、QQ、更多
 */
public class BarShare {
	/** 普通分享类型：标题、文字、链接 */
	public static final String defaultType = "default";

	private Context context;
	private String statEvent;
	private String statFrom;
	private String type, title, content, img, clickUrl;

	/**
	 * @param statEvent 统计事件
	 * @param statFrom 统计二级：从哪里打开的分享
	 */
	public BarShare(Context context, String statEvent, String statFrom) {
		this.context = context;
		this.statEvent = statEvent;
		this.statFrom = statFrom;
	}

	public void setShare(String type, String title, String content, String img, String clickUrl) {
		this.type = type;
		this.title = title;
		this.content = content;
		this.img = img;
		this.clickUrl = clickUrl;
	}

	public void openShare() {
		final BottomDialog dialog = new BottomDialog(context);
		String[] names = {"微信好友", "朋友圈", "QQ", "更多"};
		// Matched to names by index; the empty entry for 更多 matches no platform, so ShareTools
		// opens the system chooser.
		final String[] platforms = {ShareTools.WEIXIN_FRIEND, ShareTools.WEIXIN_MOMENTS, ShareTools.QQ, ""};
		for (int i = 0; i < names.length; i++) {
			final String platform = platforms[i];
			dialog.addButton(names[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The share fields are read at tap time, so content set by setShare after
					// openShare but before the tap is what gets shared.
					ShareTools.getBarShare(context).showSharePlatform(title, content, type, img, clickUrl, platform, statEvent, statFrom);
				}
			});
		}
		dialog.show();
	}
}
