/*
 * Lists two recommended apps, each as a row plus a download icon. Tapping either view queues a
 * download of that app's package through the app-wide DownloadManager that AppContext supplies.
 * The back area and the back key both finish the screen with the same slide-out animation.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.providers.DownloadManager;
import com.oblemex.mark.tools.Utils;

public class RecommendActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout mBack_layout;
	private LinearLayout m360_layout;
	private LinearLayout mDaZiBao_layout;
	private ImageView m360_download;
	private ImageView mDaZiBao_download;
	
	private DownloadManager mDownloadManager; 
	
	private TextView mTv_action_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_layout);
		
		// The first action-bar image button from the shared layout is hidden on this screen.
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		
		mTv_action_title=(TextView) findViewById(R.id.actionbar_content);
		mTv_action_title.setText("推荐");
		
		mBack_layout=(RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(this);
		
		m360_layout=(LinearLayout) findViewById(R.id.s360_layout);
		m360_layout.setOnClickListener(this);
		m360_download=(ImageView) findViewById(R.id.s360_download);
		m360_download.setOnClickListener(this);
		
		mDaZiBao_layout=(LinearLayout) findViewById(R.id.fapiao_layout);
		mDaZiBao_layout.setOnClickListener(this);
		mDaZiBao_download=(ImageView) findViewById(R.id.recommend_download);
		mDaZiBao_download.setOnClickListener(this);
		
		// Taken from the AppContext singleton rather than created here, so every screen queues
		// into the same manager.
		mDownloadManager=AppContext.getInstance(getApplicationContext()).getDownloadManager();
		
	}

	@Override
	public void onClick(View v) {
		if(v==mBack_layout){
			finish();
			overridePendingTransition(R.anim.translate_between_interface_left_in,R.anim.translate_between_interface_right_out);
		}else if(v==m360_download || v==m360_layout){
			downloadApk("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box", "360手机助手");
		} else if(v==mDaZiBao_download || v==mDaZiBao_layout){
			downloadApk("http://wx.repairapp.example/invoice/invoice_down.php", "发票大字报");
		}
	}
	
	/**
	 * The name becomes the title shown for the download. Nothing checks for a repeat tap, so each
	 * tap queues another request.
	 */
	private void downloadApk(String url,String name) {
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		String sd=Utils.getSDPath();
		// A null from Utils.getSDPath is treated as storage being unavailable: a toast is shown
		// and nothing is queued.
		if(sd==null){
			Toast.makeText(this, "sd卡不可用", Toast.LENGTH_SHORT).show();
		}else{
			// The SD path plus "/repairAppDown/" is passed as the directory argument and "/" as
			// the file name.
			request.setDestinationInExternalPublicDir(sd+"/repairAppDown/", "/");
			request.setTitle(name);
			mDownloadManager.enqueue(request);
		}
	}
	
	@Override
	public void onBackPressed() {
		// finish and the animation override run before super.onBackPressed, which then finishes
		// the already finishing activity.
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,R.anim.translate_between_interface_right_out);
		super.onBackPressed();
	}
	
}
