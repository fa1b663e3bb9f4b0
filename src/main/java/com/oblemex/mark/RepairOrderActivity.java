package com.oblemex.mark;

import android.os.Bundle;

/**
 * 我的维修单: the order page that the caller names in "url".
 */
public class RepairOrderActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的维修单");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}
}
