/*
 * Opens the user's mail app with a feedback draft. Its subject is the app name, and its body
 * leaves blank lines for the user, then lists the version name, maker and model, and the Android
 * release.
 */
package acore.Logic;

import acore.tools.Tools;
import acore.tools.ToolsDevice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.baotangshipu.R;

/**
 * 意见反馈：打开邮件应用写反馈，正文带上版本和机型
 */
public class FeedbackByEmailHelper {

	public static void sendEmail(Context context) {
		// A bare "mailto:" leaves the recipient empty; if no app takes the intent, a toast is
		// shown instead of a crash.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " 意见反馈");
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n版本：" + ToolsDevice.getVerName(context)
				+ "\n机型：" + Build.MANUFACTURER + " " + Build.MODEL + "\n系统：Android " + Build.VERSION.RELEASE);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Tools.showToast(context, "没有找到邮件应用");
		}
	}
}
