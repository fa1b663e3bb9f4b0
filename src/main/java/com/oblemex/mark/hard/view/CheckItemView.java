/*
 * Builds an expandable check row from check_item_layout. Tapping its main area toggles a details
 * section, swapping it with the mSanTiao image, and each expansion is reported to an optional
 * ShowListener. Callers fill in the title, details text and icons through the setters.
 * setmStatusIv replaces the progress wheel with a result icon.
 */
package com.oblemex.mark.hard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.mark.R;

public class CheckItemView extends LinearLayout implements View.OnClickListener {
	private TextView mTitle;
	private TextView mContent;
	private ImageView mStatusIv;
	private LinearLayout mContent_layout;
	private LinearLayout mMain_layout;
	private boolean isContentShow = false;
	private ProgressWheel mProgressWheel;
	private ImageView mCheckResultIcon;
	private ImageView mSanTiao;
	@SuppressLint("NewApi")
	public CheckItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor calls init, so the child views exist however the row is created.
		init(context);
	}

	public CheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckItemView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		// Attaching to this with true makes the inflated views children of this LinearLayout,
		// which lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.check_item_layout,
				this, true);
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.content);
		mStatusIv = (ImageView) findViewById(R.id.status_icon);
		mContent_layout = (LinearLayout) findViewById(R.id.content_layout);
		mMain_layout = (LinearLayout) findViewById(R.id.main_layout);
		mMain_layout.setOnClickListener(this);
		mProgressWheel = (ProgressWheel) findViewById(R.id.progresswheel);
		mCheckResultIcon = (ImageView) findViewById(R.id.check_result_icon);
		mSanTiao = (ImageView) findViewById(R.id.santiao);
	}

	@Override
	public void onClick(View v) {
		if(v == mMain_layout) {
			// isContentShow is flipped only after the branch, so here it tells which state the tap
			// is leaving.
			if(isContentShow) {
				mContent_layout.setVisibility(View.GONE);
				mSanTiao.setVisibility(View.VISIBLE);
			}else {
				mContent_layout.setVisibility(View.VISIBLE);
				mSanTiao.setVisibility(View.GONE);
				// Only expanding notifies the listener; collapsing by tap stays silent.
				if(listener != null) {
					listener.show(this);
				}
			}
			isContentShow = !isContentShow;
		}
		
		
	}
	
	/**
	 * Public and may be null; the click handler checks for null before calling it.
	 */
	public ShowListener listener;
	public interface ShowListener{
		void show(CheckItemView view);
	}
	
	public void setShow(ShowListener l) {
		listener = l;
	}
	
	public void close() {
		mContent_layout.setVisibility(View.GONE);
		mSanTiao.setVisibility(View.VISIBLE);
		// Collapses without notifying the listener and resets the flag, so the next tap expands
		// again, matching what is on screen.
		isContentShow = false;
	}
	
	public void setLeftIcon(int id) {
		mCheckResultIcon.setImageResource(id);
	}

	public ImageView getmStatusIv() {
		return mStatusIv;
	}

	public void setmStatusIv(int id) {
		this.mStatusIv.setImageResource(id);
		mStatusIv.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the space the wheel took reserved in the layout.
		mProgressWheel.setVisibility(View.INVISIBLE);
	}

	public String getmTitle() {
		return mTitle.getText().toString();
	}

	public void setmTitle(String mTitle) {
		this.mTitle.setText(mTitle);
	}

	public TextView getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent.setText(mContent);
	}
}
