/*
 * Builds the "管理" screen: it shows either a login prompt or a welcome line and routes each row's
 * click to an activity, a popup or a network call. One `onClick` dispatcher handles every
 * clickable view, including views inside the two popups, by comparing the clicked view against the
 * stored fields. The avatar flow chains activity results: camera or gallery, then the crop
 * activity, then a background upload of the cropped bitmap. Login state comes from the stored
 * "phone" and `isLogin`; `getPersonInfo` refreshes the avatar, name and exit button after
 * `LoginActivity` returns `LOGIN_SUCCESS`.
 */
package com.oblemex.mark.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.oblemex.mark.AboutOblemexActivity;
import com.oblemex.mark.BaoXiuActivity;
import com.oblemex.mark.FeedbackActivity;
import com.oblemex.mark.LoginActivity;
import com.oblemex.mark.MyLoginActivity;
import com.oblemex.mark.PersonCenterActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.RecommendActivity;
import com.oblemex.mark.RepairOrderActivity;
import com.oblemex.mark.SettingActivity;
import com.oblemex.mark.ToolsActivity;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.MultipartEntity;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.UpdateSoftwareManager;
import com.oblemex.mark.tools.UpdateSoftwareManager.OnCheckTaskListener;
import com.oblemex.mark.tools.UpdateSoftwareManager.VersionEntry;
import com.oblemex.mark.tools.Utils;
import com.oblemex.mark.tools.VolleyLoader;
import com.oblemex.mark.tools.WXFriendsHelper;
import com.oblemex.mark.view.MyPopupWindow;
import com.oblemex.mark.view.RoundImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the update listener: `UpdateSoftwareManager` calls back exactly one of the three
 * `OnCheckTaskListener` methods below after `checkUpdate`.
 */
public class MoreFragment extends Fragment implements OnClickListener,OnCheckTaskListener{

	private LayoutInflater mInflater;
	private View mRootView;
	private TextView mTv_version_text,mTopLoginText,mTopWeclomeText;
	private TextView mTv_action_title;
	/**
	 * `mPop` is the share popup and `mHeadPop` is the avatar-source popup; both stay null until
	 * first opened and are reused afterwards.
	 */
	private MyPopupWindow mPop,mHeadPop;
	/**
	 * These and the three `mHead*` views are null until their popup is inflated, so `onClick` only
	 * matches them once the popup exists.
	 */
	private TextView mShareTofriend,mShareTofriendQuan,mCopyLink,mCancle;
	private TextView mHeadToCamera,mHeadToPic,mHeadCancle;
	private RelativeLayout mBack_layout;
	private RoundImageView mHeadImg;//头像
	private LinearLayout mLinearLayout_mycenter,
			mLinearLayout_checkversion,
			mLinearLayout_about,
			mLinearLayout_manager,
			mLinearLayout_feedback,
			mLinearLayout_kefu,
			mLinearLayout_setting,
			mLinearLayout_tool,
			mLinearLyaout_myorder,
			mLinearLayout_myBaoXiu,
			mTopLoginLayout;

	private TextView mVersion_tv,mHeadText;
	/**
	 * Highest version code stored under "newversion" in the "fx_set" preferences; it defaults to
	 * 0, so it never exceeds a real installed version code.
	 */
	private int newVersion;
	private SharedPreferences mSpf;
	private ImageView mVersion_Iv;
	/**
	 * Installed version code, compared with `newVersion` in `initView` and sent to the update
	 * check.
	 */
	private int currentVersion;
	/**
	 * Chooses between the avatar popup and the login screen when the avatar is tapped; it is set
	 * true by a successful `getPersonInfo` and false by logout.
	 */
	private boolean isLogin;
	private ImageView mExit_btn;
	private ProgressBar mPgb;
	
	//requestCode
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	/**
	 * Request codes for `onActivityResult`; the login screen uses the literal code 10 instead of a
	 * constant.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/**
	 * Result code the login activity must return with request 10 to trigger `getPersonInfo`.
	 */
	private static final int LOGIN_SUCCESS = 20;
	private static final int LOGIN_FAIL = 40;
	// 照相机拍照得到的图片
	private File tempFile;
	/**
	 * File name under external storage root, shared by `camera` (as the capture target) and the
	 * camera branch of `onActivityResult` (as the crop source).
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";//图片名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes a fresh inflater from the activity rather than the one passed in; the same
		// `mInflater` later inflates both popups.
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		mRootView = mInflater.inflate(R.layout.setting_layout, container, false);
		// Login flag read from the preference helper; the header itself is driven by the separate
		// "phone" value below.
		isLogin = SharePrefUtil.getBoolean(getActivity(), "isLogin", false);
		mSpf = getActivity().getSharedPreferences("fx_set", Context.MODE_PRIVATE);
		newVersion = mSpf.getInt("newversion", 0);
		// `getVersionCode` must return a decimal string, otherwise `Integer.parseInt` throws
		// `NumberFormatException` and the view is never returned.
		currentVersion = Integer.parseInt(PsDeviceInfo.getVersionCode(getActivity()));
		mRootView.findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		mTv_action_title = (TextView)mRootView.findViewById(R.id.actionbar_content);
		mTv_action_title.setText("管理");
		mBack_layout = (RelativeLayout) mRootView.findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(this);
		mTv_version_text = (TextView) mRootView.findViewById(R.id.version_text);
		// Must run before the phone check below, because it assigns `mTopLoginLayout` and
		// `mTopWeclomeText`, and before the version comparison, because it reads `newVersion` and
		// `currentVersion`.
		initView(mRootView);
		mExit_btn = (ImageView) mRootView.findViewById(R.id.exit_btn);
		mExit_btn.setOnClickListener(this);
		// An empty stored phone means logged out, so the login prompt is shown; otherwise the
		// prompt is replaced by a greeting that ends with the phone, e.g. "欢迎您！" followed by the
		// number.
		String phone = SharePrefUtil.getString(getActivity(), "phone", "");
		if(TextUtils.isEmpty(phone)){
			mTopLoginLayout.setVisibility(View.VISIBLE);
			mTopWeclomeText.setVisibility(View.GONE);
		}else{
			mTopLoginLayout.setVisibility(View.GONE);
			mTopWeclomeText.setVisibility(View.VISIBLE);
			mTopWeclomeText.setText("欢迎您！"+phone);
		}
		mRootView.findViewById(R.id.tuijian_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), RecommendActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}
		});
		return mRootView;
	}

	/**
	 * Looks up every row of the list, points each at this fragment's `onClick`, and sets the
	 * new-version badge.
	 */
	private void initView(View mRootView) {
		mPgb = (ProgressBar) mRootView.findViewById(R.id.checkupdateBar);
		mLinearLayout_mycenter = (LinearLayout)mRootView
				.findViewById(R.id.mycenter);
		mLinearLayout_checkversion = (LinearLayout)mRootView
				.findViewById(R.id.check_newversion);
		mLinearLayout_about = (LinearLayout)mRootView
				.findViewById(R.id.about_layout);
		mLinearLayout_manager = (LinearLayout)mRootView
				.findViewById(R.id.manager_layout);
		mLinearLayout_feedback = (LinearLayout)mRootView
				.findViewById(R.id.feedback_layout);
		mLinearLayout_kefu = (LinearLayout)mRootView
				.findViewById(R.id.kefu_layout);
		mLinearLayout_tool = (LinearLayout)mRootView
				.findViewById(R.id.tools_layout);
		mLinearLayout_setting = (LinearLayout)mRootView
				.findViewById(R.id.set_layout);
		mLinearLyaout_myorder = (LinearLayout)mRootView
				.findViewById(R.id.myorder_layout);
		mLinearLayout_myBaoXiu = (LinearLayout)mRootView
				.findViewById(R.id.mybaoxiu_layout);
		mLinearLyaout_myorder.setOnClickListener(this);
		mLinearLayout_myBaoXiu.setOnClickListener(this);
		mLinearLayout_setting.setOnClickListener(this);
		mLinearLayout_tool.setOnClickListener(this);
		mLinearLayout_kefu.setOnClickListener(this);
		mLinearLayout_manager.setOnClickListener(this);
		mLinearLayout_feedback.setOnClickListener(this);
		mLinearLayout_mycenter.setOnClickListener(this);
		mLinearLayout_checkversion.setOnClickListener(this);
		mLinearLayout_about.setOnClickListener(this);
		mTopLoginLayout = (LinearLayout) mRootView.findViewById(R.id.more_login_layout);
		mTopLoginText = (TextView)mRootView.findViewById(R.id.more_login_text);
		mTopWeclomeText = (TextView) mRootView.findViewById(R.id.more_welcome_text);
		mTopLoginText.setOnClickListener(this);
		
		mVersion_tv = (TextView) mRootView.findViewById(R.id.newversion_text);
		mVersion_Iv = (ImageView) mRootView.findViewById(R.id.newversion_icon);
		// For example, with a stored `newVersion` of 12 and an installed 10, the badge icon
		// replaces the version text; equal or lower values, including the default 0, keep the
		// text.
		if(newVersion>currentVersion){
			mVersion_Iv.setVisibility(View.VISIBLE);
			mVersion_tv.setVisibility(View.GONE);
		}else{
			mVersion_Iv.setVisibility(View.GONE);
			mVersion_tv.setVisibility(View.VISIBLE);
		}
		mHeadText = (TextView)mRootView.findViewById(R.id.head_text);
		mHeadImg = (RoundImageView) mRootView.findViewById(R.id.head_icon);
		mHeadImg.setOnClickListener(this);
		mHeadText.setOnClickListener(this);
	}

	/**
	 * Dispatches by view identity through an if/else chain, so each view must be a distinct object
	 * and only the first matching branch runs.
	 */
	@Override
	public void onClick(View v) {
		if(v == mLinearLayout_mycenter){
			isLogin = true;
			if(isLogin){
				Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("url", OblemexConstants.LOGIN_URL);
				intent.putExtra("from", "setting");
				startActivityForResult(intent, 10);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}
		}else if(v == mLinearLayout_checkversion){
			// The progress bar stays visible until `UpdateSoftwareManager` calls one of the three
			// listener methods, each of which hides it again.
			mPgb.setVisibility(View.VISIBLE);
			UpdateSoftwareManager.getInstance().checkUpdate(
					getActivity(), "http://203.0.113.10/android_appupdate/", currentVersion, this);
		}else if(v == mLinearLayout_about){
			Intent intent = new Intent(getActivity(), AboutOblemexActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v == mLinearLayout_manager){
			OpenSharePopupWindow();
		}else if(v == mLinearLayout_feedback){
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v == mLinearLayout_tool){
			Intent intent = new Intent(getActivity(), ToolsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v == mLinearLayout_kefu){
			// The helper starts the customer-service chat; the transition animation is applied
			// here as for the other rows.
			Utils.OpenQQKeFu(getActivity());
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v == mLinearLayout_setting){
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}else if(v==mLinearLyaout_myorder){
			// The stored phone is the only login test for orders: when it is empty the user is
			// sent to `MyLoginActivity` with the "isDingdian" flag, and otherwise the phone is
			// appended as the order page's phone parameter.
			String phone = SharePrefUtil.getString(getActivity(), "phone", "");
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), MyLoginActivity.class);
				intent.putExtra("isDingdian", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}else{
				Intent orderIntent = new Intent(getActivity(), RepairOrderActivity.class);
				String myOrderUrl = "http://wx.app.example/wapapp/viewOrder.php?canPay=true&phone="+phone;
				orderIntent.putExtra("url", myOrderUrl);
				startActivity(orderIntent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}
		}else if(v==mLinearLayout_myBaoXiu){
			// Same phone gate as the orders row, but it passes "isBaoXiuDan" to the login screen
			// and opens `BaoXiuActivity` without extras when a phone exists.
			String phone = SharePrefUtil.getString(getActivity(), "phone", "");
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), MyLoginActivity.class);
				intent.putExtra("isBaoXiuDan", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}else{
				Intent intent = new Intent(getActivity(), BaoXiuActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}
		}else if(v==mShareTofriend){//分享到微信好友
			// "1" selects the WX friend target and "2" the timeline target; `share` parses the
			// string and tests it against 1.
			share("1");
			if(null!=mPop){
				if(mPop.isShowing()){
					mPop.dismiss();
				}
			}
		}else if(v==mShareTofriendQuan){//分享到微信朋友圈
			share("2");
			if(null!=mPop){
				if(mPop.isShowing()){
					mPop.dismiss();
				}
			}
		}else if(v==mCopyLink){//复制链接
			// Copies the same link that `share` sends, then closes the popup and confirms with a
			// toast.
			Utils.copy("http://wx.app.example/verification/sqmWap.php?g=e2e648f8f3aba6f1cfc3b2437b63ee25",getActivity().getApplicationContext());
			if(null!=mPop){
				if(mPop.isShowing()){
					mPop.dismiss();
				}
			}
			Toast.makeText(getActivity(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		}else if(v==mCancle){//取消
			if(null!=mPop){
				if(mPop.isShowing()){
					mPop.dismiss();
				}
			}
		}else if(v==mHeadImg||v==mHeadText){//头像
			// A logged-in user gets the camera/gallery popup; otherwise `LoginActivity` is started
			// for request code 10, and its result is handled at the end of `onActivityResult`.
			if(isLogin){
				OpenHeadPopupWindow();
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("url", OblemexConstants.LOGIN_URL);
				intent.putExtra("from", "setting");
				startActivityForResult(intent, 10);
				getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
			}
		}else if(v == mHeadToCamera){//手机拍照
			if(null!=mHeadPop){
				if(mHeadPop.isShowing()){
					mHeadPop.dismiss();
				}
			}
			// The popup is dismissed before the camera activity starts, so it is not left showing
			// when the result comes back.
			camera();
		}else if(v==mHeadToPic){//从图库获取
			if(null!=mHeadPop){
				if(mHeadPop.isShowing()){
					mHeadPop.dismiss();
				}
			}
			gallery();
		}else if(v==mHeadCancle){//取消
			if(null!=mHeadPop){
				if(mHeadPop.isShowing()){
					mHeadPop.dismiss();
				}
			}
		}else if(v == mExit_btn){//退出登录
			// Clearing "phone" makes the order and repair-slip rows treat the user as logged out
			// from now on; `exitLogin` then restores the login prompt.
			SharePrefUtil.saveString(getActivity(), "phone", "");
			isLogin = false;
			mExit_btn.setVisibility(View.GONE);
			exitLogin();
		}else if(v==mTopLoginText){//登录
			Intent intent = new Intent(getActivity(), MyLoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,R.anim.translate_between_interface_left_out);
		}
	}
	
	/**
	 * Refreshes the header for a logged-in user from the stored phone; it dereferences the header
	 * views without null checks, so it needs `onCreateView` to have run.
	 */
	public void Login(){
		String phone = SharePrefUtil.getString(getActivity(), "phone", "");
		mTopLoginLayout.setVisibility(View.GONE);
		mTopWeclomeText.setVisibility(View.VISIBLE);
		mTopWeclomeText.setText("欢迎您！"+phone);
	}
	
	/**
	 * Null checks let this run before `onCreateView` has assigned the header views, in which case
	 * it does nothing.
	 */
	public void exitLogin(){
		if(mTopLoginLayout!=null){
			mTopLoginLayout.setVisibility(View.VISIBLE);
		}
		if(mTopWeclomeText!=null){
			mTopWeclomeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 发现服务器有新版本
	 */
	@Override
	public void onHaveNewVersion(VersionEntry newVersionEntry) {
		// Hides the progress bar and lets `UpdateSoftwareManager` show its own dialog for the
		// entry it found.
		mPgb.setVisibility(View.GONE);
		UpdateSoftwareManager.getInstance().showUpdateDialog(getActivity(), newVersionEntry, null);
	}

	/**
	 * 不用更新
	 */
	@Override
	public void onNotHaveNewVersion() {
		// Shown when the installed version is already current.
		mPgb.setVisibility(View.GONE);
		Toast.makeText(getActivity(), getResources().getString(R.string.haved_new_version), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检测版本错误
	 */
	@Override
	public void onCheckError() {
		// A failed check only hides the progress bar and shows a toast; no retry is scheduled.
		mPgb.setVisibility(View.GONE);
		Toast.makeText(getActivity(), "检查更新失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	//分享弹出窗口
	public void OpenSharePopupWindow(){
		// The popup is built and wired once, and later calls only show it again; it is anchored to
		// `set_main` in this fragment's root view.
		if (null == mPop) {
			View mMenuView = mInflater.inflate(R.layout.pop_layout, null);
			mShareTofriend = (TextView) mMenuView.findViewById(R.id.wx_friend);
			mShareTofriendQuan = (TextView) mMenuView.findViewById(R.id.wx_friend_quan);
			mCopyLink = (TextView) mMenuView.findViewById(R.id.copy_lianjie);
			mCancle = (TextView) mMenuView.findViewById(R.id.cancle);
			mShareTofriend.setOnClickListener(this);
			mShareTofriendQuan.setOnClickListener(this);
			mCopyLink.setOnClickListener(this);
			mCancle.setOnClickListener(this);
			mPop = new MyPopupWindow(getActivity(), mMenuView);
		}
		mPop.showAtLocation(mRootView.findViewById(R.id.set_main));
	}
	//头像点击弹出窗口
	public void OpenHeadPopupWindow(){
		if(null==mHeadPop){
			View mMenuView = mInflater.inflate(R.layout.pop_camera_layout, null);
			mHeadToCamera = (TextView) mMenuView.findViewById(R.id.to_camera);
			mHeadToPic = (TextView) mMenuView.findViewById(R.id.to_pic);
			mHeadCancle = (TextView) mMenuView.findViewById(R.id.head_cancle);
			mHeadToCamera.setOnClickListener(this);
			mHeadToPic.setOnClickListener(this);
			mHeadCancle.setOnClickListener(this);
			mHeadPop = new MyPopupWindow(getActivity(), mMenuView);
		}
		// Unlike the share popup, the anchor is found through the activity's hierarchy, so the
		// fragment must be attached with its view inside the activity.
		mHeadPop.showAtLocation(getActivity().findViewById(R.id.set_main));
	}
	
	/**
	 * 微信分享
	 * @param type
	 */
	public void share(String type){
		// Passes true for type "1" and false for anything else, such as "2"; `mHanlder` receives
		// the helper's status messages.
		WXFriendsHelper.shareToWXFriends(getActivity(),"快修宝免费修机重磅来袭！","http://wx.app.example/verification/sqmWap.php?g=e2e648f8f3aba6f1cfc3b2437b63ee25","永久免费手机维修保养，安装使用APP即可拥有！",null,Integer.parseInt(type)==1,mHanlder);
	}
	
	/**
	 * Blocks on the network, so it is only called from the worker thread started in
	 * `onActivityResult`; it posts the bitmap as a multipart "image" part together with two text
	 * fields.
	 */
	@SuppressWarnings("deprecation")
	public void upLoad(Bitmap bitmap){
		//将图片压缩为PNG并转成输入流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG, which ignores the quality value 100, and held in memory so
        // it can be re-read as a stream for the multipart body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream in = new ByteArrayInputStream(baos.toByteArray());
        
        DefaultHttpClient httpclient = new DefaultHttpClient();   
        HttpPost httppost;
        HttpResponse response = null;
        // 10000 ms applies to both connecting and waiting for data, so a stalled server ends the
        // upload with an `IOException` after about ten seconds.
        int time_out = 10000;
        httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, time_out);
        httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, time_out);

        try {
        	httppost = new HttpPost("http://wx.app.example/testupload.php");
        	MultipartEntity reqEntity = new MultipartEntity();   
            reqEntity.addPart("user", "ddd"); 
            reqEntity.addPart("password", "passs"); 
            // The part's file name is the current time in milliseconds plus ".jpg", for example
            // "1700000000000.jpg", even though the bytes are PNG.
            reqEntity.addPart("image", System.currentTimeMillis()+".jpg",in); 
            
	        httppost.setEntity(reqEntity);
	
	        response = httpclient.execute(httppost);   
			
			if(response!=null){
	        	Log.e("devuser", "response "+response.getStatusLine().toString());	
		    	
			    // The response body is read and logged only on HTTP 200; other status codes are
			    // logged by their status line alone.
			    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
			    	String strResult = EntityUtils.toString(response.getEntity());
			    	Log.e("devuser", "strResult = "+strResult);
				}
	         }   
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			
			// Closing in `finally` runs on success and on both caught exceptions; the null checks
			// never fail here, because both streams are created before the try.
			try {
				if (in != null) in.close();
				if (baos != null) baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created while the fragment is constructed on the main thread, so its toasts run on the main
	 * thread; what 30 reports a missing WX client and what 40 reports that timeline sharing is
	 * unsupported.
	 */
	Handler mHanlder = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==30){
				Toast.makeText(getActivity(), "抱歉，您尚未安装微信客户端，无法进行微信分享！", Toast.LENGTH_SHORT).show();
			}else if(msg.what==40){
				Toast.makeText(getActivity(), "抱歉，您的微信版本不支持分享到朋友圈！", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * 相册
	 */
	public void gallery() {
		// The picked image's Uri comes back in `data.getData()` under `PHOTO_REQUEST_GALLERY` and
		// goes straight to `crop`.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	/**
	 * 拍照获取图片
	 */
	public void camera() {
		// The full-size output file is requested only when external storage is mounted; the camera
		// branch of `onActivityResult` checks the same condition before cropping that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	/**
	 * Asks the system crop activity for a square 250 by 250 result returned inline
	 * ("return-data"), which arrives as the "data" extra under `PHOTO_REQUEST_CUT`.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results form a chain: gallery or camera leads to `crop`, crop leads to display and
		// upload, and request 10 with `LOGIN_SUCCESS` leads to `getPersonInfo`.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				crop(data.getData());
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// `RESULT_OK` is required here because a cancelled capture still returns to this
			// method, and the file would then not hold a new photo.
			if (resultCode == Activity.RESULT_OK && hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// A cancelled crop returns no "data" extra, so the avatar and the upload are skipped,
			// but the temp file below is still removed.
			if (data != null && data.getParcelableExtra("data") != null) {
				final Bitmap bitmap = data.getParcelableExtra("data");
				mHeadImg.setImageBitmap(bitmap);
				// A separate thread keeps the blocking HTTP call off the main thread, where
				// Android rejects network access.
				new Thread(new Runnable() {
					@Override
					public void run() {
						upLoad(bitmap);
					}
				}).start();
			}
			// `tempFile` is set only by the camera path, so after a gallery pick it is null unless
			// an earlier camera crop set it.
			if (tempFile != null) {
				tempFile.delete();
			}
		} else if (requestCode == 10 && resultCode == LOGIN_SUCCESS) {
			// Reads the stored credentials and reloads the profile that `LoginActivity` saved.
			getPersonInfo(SharePrefUtil.getString(getActivity(), "userName", ""),
					SharePrefUtil.getString(getActivity(), "password", ""));
		}
	}

	/**
	 * True only when the primary external storage is mounted read-write.
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
	}
	/**
     * 获取个人信息
     */
    private void getPersonInfo(final String user,final String password){
		// Posts the credentials through `getParams` and, on a matching "ret", loads "headimg" into
		// the avatar, shows "uname" in `mTv_version_text` and reveals the exit button; any other
		// reply, a `JSONException` or a network error leaves the header unchanged.
		StringRequest loginRequest = new StringRequest(Method.POST,
				"http://wx.app.example/userapply/selectUserinfo.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							if(jsonobj.has("ret")){
								String res = jsonobj.getString("ret");
								if("1".endsWith(res)){
									// The touxiang drawable serves both as the placeholder while
									// loading and as the image shown if the load fails.
									ImageListener listener = ImageLoader.getImageListener(mHeadImg,
											R.drawable.touxiang, R.drawable.touxiang);
									VolleyLoader.getInstance().getImageLoader().get(jsonobj.getString("headimg"), listener);
									mHeadText.setVisibility(View.GONE);
									mTv_version_text.setText(jsonobj.getString("uname"));
									mTv_version_text.setVisibility(View.VISIBLE);
									mExit_btn.setVisibility(View.VISIBLE);
									// Marks the user as logged in so that a later avatar tap opens
									// the camera/gallery popup instead of the login screen.
									isLogin = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userphone", user);
				map.put("password", password);
				return map;
			}
		};
		// Runs on the shared queue; Volley delivers the response or error on the main thread, so
		// the listener can touch the views directly.
		VolleyLoader.getInstance().getRequestQueue().add(loginRequest);
	}
}
