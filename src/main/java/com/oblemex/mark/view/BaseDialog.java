/*
 * Base dialog that applies the app's BaseDialog theme and serves as click listener for its views;
 * its empty onClick leaves the clicks to subclasses.
 */
package com.oblemex.mark.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.oblemex.mark.R;

/**
 * The base of the app's own dialogs: themed alike, and listening to the clicks on their views.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
	}

	@Override
	public void onClick(View v) {
	}
}
