/*
 * Loads the personal centre page with the saved login and exposes goToNicknamePage to it as
 * "AndroidWebview". The page's call arrives on a WebView thread, not the main thread, so it is
 * handed to mHandler, which starts UserNicknameActivity for a result. When that result comes back
 * as request NICKNAME with code 20, the page's setNickname gets the name held in
 * OblemexApplication.uName.
 */
package com.oblemex.mark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oblemex.mark.tools.SharePrefUtil;

import org.json.JSONObject;

/**
 * 个人中心: the logged-in user's page; its nickname entry opens UserNicknameActivity, and a new
 * nickname saved there is handed back to the page.
 */
public class PersonCenterActivity extends BaseWebActivity {

	private static final int NICKNAME = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before any page loads, so the fixed title is never replaced by the page's
		// own title.
		isSetWebPageTitle = false;
		setTitle("个人中心");
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		// A login value that was never saved is sent as an empty string.
		mWebview.loadUrl("http://wx.app.example/userapply/personCenter.php?phone=" + SharePrefUtil.getString(this, "userName", "")
				+ "&password=" + SharePrefUtil.getString(this, "password", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NICKNAME && resultCode == 20) {
			// JSONObject.quote adds the quotes and escapes the name, so a name such as a"b still
			// reaches setNickname as one string literal, "a\"b".
			mWebview.loadUrl("javascript:setNickname(" + JSONObject.quote(OblemexApplication.uName) + ")");
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(PersonCenterActivity.this, UserNicknameActivity.class);
			intent.putExtra("uname", (String) msg.obj);
			startActivityForResult(intent, NICKNAME);
			overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
		}
	};

	class DownloadHelper {
		/** The nickname entry, with the name the page shows. */
		public void goToNicknamePage(String uname) {
			// mHandler reads only msg.obj, the name, which becomes the "uname" extra.
			mHandler.sendMessage(mHandler.obtainMessage(1, uname));
		}
	}
}
