/*
 * Share dialog with two share targets and a cancel entry. Each button calls its
 * Custom2PositiveButtonListener method and then dismisses, and every dismissal ends with onCancle,
 * so a listener must be set before showing.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oblemex.mark.R;

public class CustomDialog extends BaseDialog{

	private Custom2PositiveButtonListener listener;
	private TextView mDialog_friend;
	private TextView mDialog_friend_quan;
	private TextView mCancle;
	private TextView mTitle_tv;
	
	public CustomDialog(Context context) {
		super(context);
		init();
		// Touches outside do not close it; only the three entries or a cancel do.
		setCanceledOnTouchOutside(false);
	}

	private void init() {
		setContentView(R.layout.custom_dialog2);
		mDialog_friend = (TextView) findViewById(R.id.wx_friend);
		mDialog_friend_quan= (TextView) findViewById(R.id.wx_friend_quan);
		mCancle = (TextView) findViewById(R.id.cancle);
		mDialog_friend.setOnClickListener(this);
		mDialog_friend_quan.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		mTitle_tv= (TextView) findViewById(R.id.title_content);
	}

	// 设置弹出框内容
	public void setText(String title) {
		mTitle_tv.setText(title);
	}

	public void setOnCustom2PositiveButtonListener(
			Custom2PositiveButtonListener listener) {
		this.listener = listener;
	}

	public interface Custom2PositiveButtonListener {

		public void onWxFriendBtn();

		public void onWxFriendQuanBtn();
		
		public void onCancle();
	}

	@Override
	public void dismiss() {
		// The guard makes onCancle fire once per showing, after onWxFriendBtn or onWxFriendQuanBtn
		// when a share entry was tapped.
		if (isShowing()) {
			super.dismiss();
			listener.onCancle();
			Log.e("devtag", "dismiss");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.cancle) {
			dismiss();
		} else if (v.getId() == R.id.wx_friend) {
			listener.onWxFriendBtn();
			dismiss();
		}else if (v.getId() == R.id.wx_friend_quan) {
			listener.onWxFriendQuanBtn();
			dismiss();
		}
		
	}

}
