/*
 * A BaseWebActivity that loads the device warranty page with the stored phone number as a query
 * parameter. It exposes DownloadHelper to page script under the name AndroidWebview. Script calls
 * and the back action go through mHandler: message 1 opens IphoneActivity with a url extra, and
 * message 2 closes the screen with a slide animation.
 */
package com.oblemex.mark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.LogUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

public class BaoXiuActivity extends BaseWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的设备");
		
		// Falls back to an empty string when no phone is stored, so the request then carries an
		// empty phone parameter.
		String user = SharePrefUtil.getString(this, "phone", "");
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		Log.e("yanlc", "http://wx.app.example/wapapp/isWarranty.php?phone=" + user);
		mWebview.loadUrl("http://wx.app.example/wapapp/isWarranty.php?phone=" + user);
	}

	@Override
	public void onClickBack() {
		Utils.closeSoftInput(this);
		// The keyboard is hidden first, and the screen is closed 100 ms later through message 2
		// rather than finished at once.
		mHandler.sendEmptyMessageDelayed(2, 100);
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				String url = Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName());
				Intent intent = new Intent(BaoXiuActivity.this, IphoneActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				BaoXiuActivity.this.overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
				
			}else if(msg.what == 2){
				BaoXiuActivity.this.finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}
		}
		
	};
	
	class DownloadHelper {

		public DownloadHelper(){}
		
		/**
		 * WebView calls interface methods on a background thread, so this posts message 1 and the
		 * activity is started from the main thread in handleMessage.
		 */
		public void gotoXiuKuangTu() {
			mHandler.sendEmptyMessage(1);
		}

		public String getDeviceInfo(){
			LogUtils.e("yanlc", "getDeviceInfo");
			// Returns a JSON object text with imei and devicetype fields, filled from
			// PsDeviceInfo.
			return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(BaoXiuActivity.this) + "\", \"devicetype\":\"" + PsDeviceInfo.getDeviceModel() + "\"}";
		}
	}

}
