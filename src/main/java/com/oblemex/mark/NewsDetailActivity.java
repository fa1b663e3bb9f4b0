/*
 * Shows a web article whose address comes from the launching intent's "url" extra, and registers a
 * JavaScript bridge named AndroidWebview so the page can read device info, ask for a share sheet
 * or open a comment page. Bridge calls only store values and post codes to mHandler, which does
 * the UI work on the main thread. Code 1 opens the share popup, 2 starts NewsPinLunActivity, 3
 * closes the popup, and 30 and 40 show share-failure toasts. When the comment page returns, the
 * page's getComment script is run again.
 */
package com.oblemex.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.Utils;
import com.oblemex.mark.tools.WXFriendsHelper;
import com.oblemex.mark.view.MyPopupWindow;

@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseWebActivity implements View.OnClickListener {

	private TextView mShareTofriend;
	private TextView mShareTofriendQuan;
	private TextView mCopyLink;
	private TextView mCancle;
	
	private LayoutInflater mInflater;
	private MyPopupWindow mPop;
	
	private String title;
	private String url;
	private String desc;
	private String icon_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bridge is added before loadUrl so that the first page loaded can already reach
		// AndroidWebview.
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}

	public void OpenSharePopupWindow(){
		Log.e("appdev", "OpenSharePopupWindow");
		// The popup and its four buttons are built on the first call only and then reused, so
		// later calls just show it again.
		if(mPop==null){
			View mMenuView=mInflater.inflate(R.layout.pop_layout, null);
			mShareTofriend=(TextView) mMenuView.findViewById(R.id.wx_friend);
			mShareTofriendQuan=(TextView) mMenuView.findViewById(R.id.wx_friend_quan);
			mCopyLink=(TextView) mMenuView.findViewById(R.id.copy_lianjie);
			mCancle=(TextView) mMenuView.findViewById(R.id.cancle);
			mShareTofriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sharing runs on a new thread. Code 3 is posted first so the popup is
					// dismissed on the UI thread through mHandler, not from this worker thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(3);
							// The flag is true here and false in the next listener, which selects
							// between the two share targets. The title, url, desc and icon_url
							// used are whatever the last shareMa call stored.
							WXFriendsHelper.shareToWXFriends(NewsDetailActivity.this, title, url, desc, icon_url, true,mHandler);
						}
					}).start();
				}
			});
			mShareTofriendQuan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(3);
							WXFriendsHelper.shareToWXFriends(NewsDetailActivity.this, title, url, desc, icon_url, false,mHandler);
						}
					}).start();
				}
			});
			mCopyLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.copy(url,getApplicationContext());
					Toast.makeText(NewsDetailActivity.this, "已复制到剪贴板" , Toast.LENGTH_SHORT).show();
					// The popup is closed after the copy and toast, through the same code 3 path
					// as the other buttons.
					mHandler.sendEmptyMessage(3);
				}
			});
			mCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(3);
				}
			});
			mPop=new MyPopupWindow(this, mMenuView);
		}
		mPop.showAtLocation(mWebview);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. Messages from
	 * bridge calls or share threads are therefore handled on the UI thread.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				OpenSharePopupWindow();
			}else if(msg.what==2){
				Intent mIntent=new Intent(NewsDetailActivity.this,NewsPinLunActivity.class);
				mIntent.putExtra("url", (String)msg.obj);
				// Request code 10 is the value onActivityResult checks to refresh the page.
				startActivityForResult(mIntent, 10);
				overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}else if(msg.what==3){
				if(mPop!=null && mPop.isShowing()){
					mPop.dismiss();
				}
			}else if(msg.what==30){
				Toast.makeText(NewsDetailActivity.this, "抱歉，您尚未安装微信客户端，无法进行微信分享！", Toast.LENGTH_SHORT).show();
			}else if(msg.what==40){
				Toast.makeText(NewsDetailActivity.this, "抱歉，您的微信版本不支持分享到朋友圈！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs whatever result code the comment page finished with, including a cancel.
		if(requestCode==10){
			// Calls the page's getComment function with argument 5 to refresh it after returning
			// from the comment page.
			mWebview.loadUrl("javascript:getComment(5)");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending codes 1 to 3 are dropped so that no popup or activity launch runs after
		// destruction; codes 30 and 40 are left queued.
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
	}
	
	class DownloadHelper {
		public String getDeviceInfo() {
			// Returns a JSON object string with keys imei and devicetype, built by plain
			// concatenation.
			return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(NewsDetailActivity.this)
					+ "\", \"devicetype\":\"" + PsDeviceInfo.getDeviceModel() + "\"}";
		}

		/**
		 * Page scripts call this off the UI thread, so it only stores the share fields and posts
		 * code 1 for the popup.
		 */
		public void shareMa(String title,String url,String desc,String icon_url){
			Log.e("appdev", "shareMa");
			NewsDetailActivity.this.title=title;
			NewsDetailActivity.this.url=url;
			NewsDetailActivity.this.desc=desc;
			NewsDetailActivity.this.icon_url=icon_url;
			mHandler.sendEmptyMessage(1);
		}
		
		public void goToPinLunPage(String url){
			// The comment page URL travels in msg.obj, and the handler casts it back to String for
			// the intent extra.
			Message msg=new Message();
			msg.what=2;
			msg.obj=url;
			mHandler.sendMessage(msg);
		}
		
	}
	
}
