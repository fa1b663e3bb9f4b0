/*
 * Passes to OnChangeListener only the changes not made through setSelect, by listening to its own
 * checked changes and filtering them with a flag.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 两态开关：用户拨动时通知 OnChangeListener，setSelect 只设状态不通知。
 */
public class SwitchButton extends Switch implements CompoundButton.OnCheckedChangeListener {
	private OnChangeListener mListener;
	private boolean mSetting;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to itself; another setOnCheckedChangeListener call would replace this
		// listener and silence OnChangeListener.
		setOnCheckedChangeListener(this);
	}

	public void setSelect(boolean select) {
		// setChecked reports a change at once, so the flag set around the call marks that callback
		// as one made in code.
		mSetting = true;
		setChecked(select);
		mSetting = false;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!mSetting && mListener != null) {
			mListener.onChange(this, isChecked);
		}
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
