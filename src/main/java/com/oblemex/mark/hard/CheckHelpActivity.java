/*
 * Shows one help image picked by the int extra "code" under an action bar titled "帮助", and
 * finishes with a slide transition from either the back layout or the back key.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.R;

public class CheckHelpActivity extends Activity {
	
	private ImageView mImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		mImg = (ImageView)findViewById(R.id.img);
		Intent intent = getIntent();
		// A missing extra gives -1, which, like any code outside 1 to 4, leaves the layout's own
		// image.
		int code = intent.getIntExtra("code", -1);
		if(code == 1){
			mImg.setImageResource(R.drawable.check_help_duodian);
		}else if(code == 2){
			mImg.setImageResource(R.drawable.check_help_touch);
		}else if(code == 3){
			mImg.setImageResource(R.drawable.check_help_haidian);
		}else if(code == 4){
			mImg.setImageResource(R.drawable.check_help_juli);
		}
		// Only the back layout is shown; the first action bar button is hidden.
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		((TextView)findViewById(R.id.actionbar_content)).setText("帮助");
		
		RelativeLayout mBack_layout = (RelativeLayout)findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				CheckHelpActivity.this.overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Same exit transition as the back layout click.
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
	}

	
	
}
