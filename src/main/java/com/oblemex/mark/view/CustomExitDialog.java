/*
 * Yes/no confirmation dialog with image buttons. Yes calls CustomPositiveButtonListener.onYesBtn
 * and closes; No or an outside touch only closes, without any callback.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.mark.R;

public class CustomExitDialog extends BaseDialog {

	private CustomPositiveButtonListener listener;
	private TextView mDialog_content;
	private ImageView mDialog_yes;
	private ImageView mDialog_no;
	
	public CustomExitDialog(Context context,String text) {
		super(context);
		init();
		mDialog_content.setText(text);
		setCanceledOnTouchOutside(true);
	}

	private void init() {
		setContentView(R.layout.custom_dialog);
		mDialog_yes = (ImageView) findViewById(R.id.dialog_yes);
		mDialog_no = (ImageView) findViewById(R.id.dialog_no);
		mDialog_content = (TextView) findViewById(R.id.dialog_content);
		mDialog_yes.setOnClickListener(this);
		mDialog_no.setOnClickListener(this);
	}

	// 设置弹出框内容
	public void setText(String title,String content) {
		mDialog_content.setText(content);
	}

	public void setOnCustomPositiveButtonListener(
			CustomPositiveButtonListener listener) {
		this.listener = listener;
	}

	public interface CustomPositiveButtonListener {

		public void onYesBtn();

	}

	@Override
	public void dismiss() {
		// The guard ignores repeated calls once the dialog is already closed.
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// No, like a touch outside, closes without notifying the listener.
		if (v.getId() == R.id.dialog_no) {
			dismiss();
		} else if (v.getId() == R.id.dialog_yes) {
			listener.onYesBtn();
			dismiss();
		}

	}
	
}
