/*
 * Shows a diagram page in a WebView under a fixed title, and the back area finishes the screen
 * with the slide-out animation. The address comes from getUrl, which reads the "url" extra here
 * and which subclasses override to choose another address.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The repair diagram page of this phone (one of the offline pages under assets/html) at the
 * "url" the caller gives.
 */
public class IphoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iphone_layout);
		((TextView) findViewById(R.id.actionbar_content)).setText("维修图");
		View back = findViewById(R.id.back_layout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// getUrl is called during onCreate, so an override cannot rely on fields the subclass sets
		// after super.onCreate.
		webview.loadUrl(getUrl());
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
