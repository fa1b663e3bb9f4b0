/*
 * Shows the comment web page named by the intent's "url" extra and exposes the same AndroidWebview
 * bridge as the article page. Here shareMa logs its arguments and opens a CustomDialog whose two
 * share buttons call WXFriendsHelper directly, while goToPinLunPage does nothing. mHanlder only
 * turns codes 30 and 40 into toasts.
 */
package com.oblemex.mark;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.LogUtils;
import com.oblemex.mark.tools.WXFriendsHelper;
import com.oblemex.mark.view.CustomDialog;

public class NewsPinLunActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}


	class DownloadHelper {
		public String getDeviceInfo() {
			LogUtils.e("appdev", "getDeviceInfo");
			return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(NewsPinLunActivity.this)
					+ "\", \"devicetype\":\"" + PsDeviceInfo.getDeviceModel() + "\"}";
		}

		/**
		 * The parameters are final so the runnable and the dialog listener can capture them.
		 */
		public void shareMa(final String title,final String url,final String desc,final String icon_url){
			Log.e("appdev", "shareMa");
			Log.e("appdev", "title = "+title);
			Log.e("appdev", "url = "+url);
			Log.e("appdev", "desc = "+desc);
			Log.e("appdev", "icon_url = "+icon_url);
			// Bridge calls arrive off the UI thread, so the dialog is created and shown inside
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomDialog dialog=new CustomDialog(NewsPinLunActivity.this);
					dialog.setText("分享本文");
					dialog.setOnCustom2PositiveButtonListener(new CustomDialog.Custom2PositiveButtonListener() {
						
						@Override
						public void onWxFriendQuanBtn() {
							// Passing false selects the second share target and true selects the
							// first, matching the article page's popup.
							WXFriendsHelper.shareToWXFriends(NewsPinLunActivity.this, title, url, desc, icon_url, false,mHanlder);
						}
						
						@Override
						public void onWxFriendBtn() {
							WXFriendsHelper.shareToWXFriends(NewsPinLunActivity.this, title, url, desc, icon_url, true,mHanlder);
						}
						
						@Override
						public void onCancle() {
							
						}
					});
					dialog.show();
				}
			});
		}
		
		public void goToPinLunPage(String url){
			
		}		
	}
	
	/**
	 * Created with the activity, so it runs on the main looper. It is handed to WXFriendsHelper so
	 * that result codes 30 and 40 appear as toasts.
	 */
	Handler mHanlder=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==30){
				Toast.makeText(NewsPinLunActivity.this, "抱歉，您尚未安装微信客户端，无法进行微信分享！", Toast.LENGTH_SHORT).show();
			}else if(msg.what==40){
				Toast.makeText(NewsPinLunActivity.this, "抱歉，您的微信版本不支持分享到朋友圈！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
}
