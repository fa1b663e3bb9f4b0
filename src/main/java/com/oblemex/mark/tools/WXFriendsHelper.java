/*
 * Checks that WeChat is installed, builds a plain-text share of the title, description and url,
 * and sends it to WeChat. isFriend picks a friend chat or the timeline screen, and failures go to
 * the caller's handler as codes.
 */
package com.oblemex.mark.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

/**
 * Shares a link through WeChat, the other app, when it is installed: to a friend, or else to the
 * timeline. The caller's handler gets 30 when WeChat is missing and 40 when it can't share to the
 * timeline.
 */
public class WXFriendsHelper {

	private static final String WX_PACKAGE = "com.tencent.mm";
	private static final String WX_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	public static void shareToWXFriends(Context context, String title, String url, String desc,
			String iconUrl, boolean isFriend, Handler handler) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent.
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			handler.sendEmptyMessage(30);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
		if (isFriend) {
			// Setting only the package lets the system pick among WeChat's send screens.
			intent.setPackage(WX_PACKAGE);
		} else {
			intent.setComponent(new ComponentName(WX_PACKAGE, WX_TIMELINE));
			// The named timeline screen is checked first, so a missing one gives 40 instead of an
			// exception.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				handler.sendEmptyMessage(40);
				return;
			}
		}
		// NEW_TASK lets the share start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
