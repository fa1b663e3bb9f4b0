/*
 * Full-screen dialog with either one button or two buttons, switched by setType. Button taps call
 * CustomPositiveButtonListener; the one-button layout reports onNoBtn. The isClickBtn flag lets
 * dismiss tell button closes from every other close, which are reported through onTouchOutside.
 */
package com.oblemex.mark.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.mark.R;

public class ExitCustomDialog extends Dialog implements View.OnClickListener {

	private TextView mDialog_content;
	private TextView dialog_yes;
	private TextView dialog_no;
	private TextView dialog_one;
	private CustomPositiveButtonListener listener;
	private LinearLayout mOne;
	private LinearLayout mTwo;
	private LinearLayout mMainBg;
	/**
	 * Set by a button tap just before dismiss, and cleared again inside dismiss.
	 */
	private boolean isClickBtn;
	public ExitCustomDialog(Context context, String text, String yes, String no) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		initView();
		mDialog_content.setText(text);
		dialog_yes.setText(yes);
		dialog_no.setText(no);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 0 -> 显示单按钮布局<br>
	 * 其他 -> 显示双按钮布局*/
	public void setType(int type){
		// Type 0 shows the single-button row with its own background; any other value shows the
		// two-button row.
		if(type == 0){
			mOne.setVisibility(View.VISIBLE);
			mTwo.setVisibility(View.GONE);
			mMainBg.setBackgroundResource(R.drawable.delete_bg1);
		}else{
			mOne.setVisibility(View.GONE);
			mTwo.setVisibility(View.VISIBLE);
			mMainBg.setBackgroundResource(R.drawable.delete_bg);
		}
	}
	
	public void setTitle(String text){
		mDialog_content.setText(text);
	}
	
	private void initView() {
		setContentView(R.layout.hardware_custom_dialog);
		dialog_yes = (TextView) findViewById(R.id.dialog_yes);
		dialog_no = (TextView) findViewById(R.id.dialog_no);
		mDialog_content = (TextView) findViewById(R.id.dialog_content);
		dialog_one= (TextView) findViewById(R.id.dialog_one);
		mOne = (LinearLayout) findViewById(R.id.one_text_layout);
		mTwo=(LinearLayout) findViewById(R.id.two_text_layout);
		mMainBg = (LinearLayout) findViewById(R.id.main_bg);
		dialog_yes.setOnClickListener(this);
		dialog_no.setOnClickListener(this);
		dialog_one.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_no){
			listener.onNoBtn();
			isClickBtn = true;
			dismiss();
		}else if(v.getId() == R.id.dialog_yes){
			listener.onYesBtn();
			isClickBtn=true;
			dismiss();
		}else if(v.getId() == R.id.dialog_one){
			// The single button is reported as onNoBtn.
			isClickBtn = true;
			listener.onNoBtn();
			dismiss();
		}
	}

	public void setOnCustomPositiveButtonListener(CustomPositiveButtonListener listener) {
		this.listener = listener;
	}

	public interface CustomPositiveButtonListener {
		public void onNoBtn();
		public void onYesBtn();
	}
	
	private onTouchOutside TouchOutsideListener;
	public void setOnTouchOutside(onTouchOutside listener){
		this.TouchOutsideListener = listener;
	}
	
	public interface onTouchOutside {
		public void onTouchOutside();
	}
	
	@Override
	public void dismiss() {
		if(isShowing()){
			// Any close not started by a button, such as a cancel or a direct dismiss() call,
			// notifies the optional onTouchOutside listener first.
			if (!isClickBtn) {
				if(TouchOutsideListener != null){
					TouchOutsideListener.onTouchOutside();
				}
				super.dismiss();
			}
			// Resetting the flag makes the next showing start as not-clicked.
			isClickBtn = false;
			super.dismiss();
		}
	}

}
