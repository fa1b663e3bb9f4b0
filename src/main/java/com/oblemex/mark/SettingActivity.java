/*
 * A settings screen that checks for updates, opens the about and feedback pages, shares the app
 * and logs out. A single onClick handles every tap, including the buttons of the share popup that
 * is built on first use, by comparing the view against stored fields. Login state is the "phone"
 * preference, and a com.login.status.change broadcast, which is both sent and received here, shows
 * or hides the exit button. The update check reports back through the OnCheckTaskListener
 * callbacks, each of which hides the progress bar.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.UpdateSoftwareManager;
import com.oblemex.mark.tools.Utils;
import com.oblemex.mark.tools.WXFriendsHelper;
import com.oblemex.mark.view.ExitCustomDialog;
import com.oblemex.mark.view.MyPopupWindow;

public class SettingActivity extends Activity implements View.OnClickListener , UpdateSoftwareManager.OnCheckTaskListener{
	
	private LayoutInflater mInflater;
	
	private LinearLayout mLinearLayout_manager; 
	private LinearLayout mLinearLayout_feedback; 
	private LinearLayout mLinearLayout_checkversion; 
	private LinearLayout mLinearLayout_about;

	private RelativeLayout mBack_layout;

	private TextView mVersion_tv;

	private ImageView mVersion_Iv;

	private TextView mTv_action_title;

	private ImageView mExit_btn;

	private SharedPreferences mSpf;
	private int currentVersion;
	private int newVersion;

	private ProgressBar mPgb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout2);
		findViewById(R.id.setting_layout).setVisibility(View.GONE);
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.login.status.change");
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}

	private void initView() {
		mPgb=(ProgressBar) findViewById(R.id.checkupdateBar);
		mTv_action_title=(TextView) findViewById(R.id.actionbar_content);
		mTv_action_title.setText("系统设置");
		
		mBack_layout=(RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(this);
		
		mExit_btn=(ImageView) findViewById(R.id.exit_btn);
		mExit_btn.setOnClickListener(this);
		String phone=SharePrefUtil.getString(getApplicationContext(), "phone", "");
		// An empty or missing phone value means logged out, so the exit button is hidden.
		if(TextUtils.isEmpty(phone)){
			mExit_btn.setVisibility(View.GONE);
		}else{
			mExit_btn.setVisibility(View.VISIBLE);
		}

		mSpf=getSharedPreferences("fx_set", MODE_PRIVATE);
		// The default of 0 means that, with nothing stored, the new-version icon stays hidden for
		// any non-negative installed code.
		newVersion=mSpf.getInt("newversion", 0);
		// The version code arrives as a string, and parseInt throws NumberFormatException if it is
		// not an integer.
		currentVersion=Integer.parseInt(PsDeviceInfo.getVersionCode(this));
		mLinearLayout_checkversion=(LinearLayout) findViewById(R.id.check_newversion);
		mLinearLayout_about=(LinearLayout) findViewById(R.id.about_layout);
		mLinearLayout_manager=(LinearLayout) findViewById(R.id.manager_layout);
		mLinearLayout_feedback=(LinearLayout) findViewById(R.id.feedback_layout);
		mLinearLayout_manager.setOnClickListener(this);
		mLinearLayout_feedback.setOnClickListener(this);
		mLinearLayout_checkversion.setOnClickListener(this);
		mLinearLayout_about.setOnClickListener(this);
		mVersion_tv=(TextView) findViewById(R.id.newversion_text);
		mVersion_Iv=(ImageView) findViewById(R.id.newversion_icon);
		// The icon shows only when the stored code is strictly greater. For example, stored 12
		// against installed 11 shows the icon, while 12 against 12 shows the text.
		if(newVersion>currentVersion){
			mVersion_Iv.setVisibility(View.VISIBLE);
			mVersion_tv.setVisibility(View.GONE);
		}else{
			mVersion_Iv.setVisibility(View.GONE);
			mVersion_tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==mLinearLayout_checkversion){
			// The bar shown here is hidden again by whichever of the three check callbacks fires.
			mPgb.setVisibility(View.VISIBLE);
			UpdateSoftwareManager.getInstance().checkUpdate(this, "http://203.0.113.87/android_appupdate/", currentVersion,this);
		}else if(v==mLinearLayout_about){
			Intent intent=new Intent(this,AboutOblemexActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v==mLinearLayout_manager){
			OpenSharePopupWindow();
		}else if(v==mLinearLayout_feedback){
			Intent intent=new Intent(this,FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v==mShareTofriend){
			// share parses this string, so "1" selects the first target (true) and "2" the other
			// (false).
			share("1");
			if(mPop!=null && mPop.isShowing()){
				mPop.dismiss();
			}
		}else if(v==mShareTofriendQuan){
			share("2");
			if(mPop!=null && mPop.isShowing()){
				mPop.dismiss();
			}
		}else if(v==mCopyLink){
			Utils.copy("http://wx.repairapp.example/wapapp/downApp.php",getApplicationContext());
			if(mPop!=null && mPop.isShowing()){
				mPop.dismiss();
			}
			Toast.makeText(this, "已复制到剪贴板" , Toast.LENGTH_SHORT).show();
		}
		else if(v==mCancle){
			
			if(mPop!=null && mPop.isShowing()){
				mPop.dismiss();
			}
		}
		else if(v==mExit_btn){
			ExitCustomDialog dialog=new ExitCustomDialog(this, "是否退出登录？", "确定", "取消");
			dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {
				
				@Override
				public void onYesBtn() {
					// Clears the phone value, broadcasts isLogin false (this activity's own
					// receiver hides the button as well), hides the button directly and then
					// removes all WebView cookies.
					SharePrefUtil.saveString(SettingActivity.this, "phone", "");
					Intent intent=new Intent("com.login.status.change");
					intent.putExtra("isLogin", false);
					sendBroadcast(intent);
					mExit_btn.setVisibility(View.GONE);
					clearCookies(SettingActivity.this);
				}
				
				@Override
				public void onNoBtn() {
					
				}
			});
			dialog.show();
		}else if(v==mBack_layout){
			finish();
			overridePendingTransition(R.anim.translate_between_interface_left_in,R.anim.translate_between_interface_right_out);
		}
	}
	
	public void clearCookies(Context context) {
		// The sync manager is created before CookieManager is used, as older WebView versions
		// need. removeAllCookie then clears cookies for every site.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called here; finish alone closes the screen so the custom
		// animation applies.
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,R.anim.translate_between_interface_right_out);
	}
	
	
	public void share(String type){
		// Shares a fixed title, link and description with a null icon. Type 1 maps to true, any
		// other integer maps to false, and a non-numeric type throws.
		WXFriendsHelper.shareToWXFriends(SettingActivity.this, "快修侠手机维修重磅来袭！", "http://wx.repairapp.example/wapapp/downApp.php", "最值得信赖的手机维修，安装使用快修侠APP即可体验！",null,Integer.parseInt(type)==1,mHanlder);
	}
	
	private MyPopupWindow mPop;
	private TextView mShareTofriend;
	private TextView mShareTofriendQuan;
	private TextView mCopyLink;
	private TextView mCancle;
	public void OpenSharePopupWindow(){
		// Built once. All four buttons route to this activity's onClick instead of their own
		// listeners.
		if(mPop==null){
			View mMenuView=mInflater.inflate(R.layout.pop_layout, null);
			mShareTofriend=(TextView) mMenuView.findViewById(R.id.wx_friend);
			mShareTofriendQuan=(TextView) mMenuView.findViewById(R.id.wx_friend_quan);
			mCopyLink=(TextView) mMenuView.findViewById(R.id.copy_lianjie);
			mCancle=(TextView) mMenuView.findViewById(R.id.cancle);
			mShareTofriend.setOnClickListener(this);
			mShareTofriendQuan.setOnClickListener(this);
			mCopyLink.setOnClickListener(this);
			mCancle.setOnClickListener(this);
			mPop=new MyPopupWindow(this, mMenuView);
		}
		// The popup is anchored to the set_main view of the settings layout.
		mPop.showAtLocation(findViewById(R.id.set_main));
	}

	/**
	 * Bound to the main looper. WXFriendsHelper reports codes 30 and 40 here, and they become
	 * toasts.
	 */
	Handler mHanlder=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==30){
				Toast.makeText(SettingActivity.this, "抱歉，您尚未安装微信客户端，无法进行微信分享！", Toast.LENGTH_SHORT).show();
			}else if(msg.what==40){
				Toast.makeText(SettingActivity.this, "抱歉，您的微信版本不支持分享到朋友圈！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	@Override
	public void onHaveNewVersion(UpdateSoftwareManager.VersionEntry ve) {
		mPgb.setVisibility(View.GONE);
		// The progress bar is hidden before the dialog appears, and null is passed as the dialog's
		// last argument.
		UpdateSoftwareManager.getInstance().showUpdateDialog(this, ve, null);
	}

	@Override
	public void onNotHaveNewVersion() {
		mPgb.setVisibility(View.GONE);
		Toast.makeText(this, getResources().getString(R.string.haved_new_version), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckError() {
		mPgb.setVisibility(View.GONE);
		Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, so the test passes for every delivered intent. A
			// missing isLogin extra defaults to false, which hides the button.
			if ("com.login.status.change".endsWith(intent.getAction())) {
				boolean isLogin=intent.getBooleanExtra("isLogin", false);
				if(isLogin){
					mExit_btn.setVisibility(View.VISIBLE);
				}else{
					mExit_btn.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver stops firing once the
		// activity is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
}
