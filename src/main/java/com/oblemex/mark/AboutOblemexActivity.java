/*
 * Shows an about screen and routes taps on its rows. onCreate inflates the layout and calls
 * initView, which looks up the header, back and link rows and registers this activity as their one
 * shared click listener. onClick then sends each tap to its target: the back row closes the screen
 * with a slide-out animation, the official row opens MicroLetterActivity, and the two website rows
 * pass a fixed web address to whatever installed app handles ACTION_VIEW.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.analytics.PsDeviceInfo;

public class AboutOblemexActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout mGw_website;
	private LinearLayout mGw_wb;
	private TextView mTv_version_text;
	private LinearLayout AboLel_LL_official;
	private TextView actionbar_content;  // 标题
	private RelativeLayout back_layout; // 返回键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_oblemex_layout);
		// initView must run before the title and back row are touched, because it is what assigns
		// actionbar_content and back_layout.
		initView();
		actionbar_content.setText("关于示例应用");
		
		back_layout.setVisibility(View.VISIBLE);
		mTv_version_text = (TextView) findViewById(R.id.version_text);
		// The label is the fixed version prefix plus the name from PsDeviceInfo, so a version name
		// of 2.1 is shown with V2.1 at its end.
		mTv_version_text.setText("版本 V" + PsDeviceInfo.getVersionName(this));
	}

	private void initView() {
		actionbar_content = (TextView) findViewById(R.id.actionbar_content);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		AboLel_LL_official = (LinearLayout) findViewById(R.id.AboLel_LL_official);
		
		back_layout.setOnClickListener(this);
		AboLel_LL_official.setOnClickListener(this);
		mGw_website = (LinearLayout) findViewById(R.id.gw_website);
		mGw_wb = (LinearLayout) findViewById(R.id.gw_wb);

		mGw_website.setOnClickListener(this);
		mGw_wb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch by layout id covers only the back and official rows. The website rows reach
		// default here and are matched by view identity below, so both checks run on every tap.
		switch (v.getId()) {
		case R.id.back_layout:
			AboutOblemexActivity.this.finish();
			overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			break;
			
		case R.id.AboLel_LL_official:
			startActivity(new Intent(this, MicroLetterActivity.class));
			overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
			break;
			
		default:
			break;
		}

		// Each external link is an implicit VIEW intent. startActivity throws
		// ActivityNotFoundException when no installed app can open the address.
		if (v == mGw_website) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://wap.app.example/");
			intent.setData(content_url);
			startActivity(intent);
		} else if (v == mGw_wb) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://weibo.com/exampleapp");
			intent.setData(content_url);
			startActivity(intent);
		} 
	}

	@Override
	public void onBackPressed() {
		// Uses the same reverse slide as the back row, so both ways of leaving the screen look the
		// same.
		AboutOblemexActivity.this.finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		super.onBackPressed();
	}
	
}
