/*
 * Loads the order page named by the "url" extra and exposes saveOrder to it as "AndroidWebview".
 * Each call rewrites the saved "orderId" set so that it keeps only the latest progress of each
 * order, then starts PollingService. The fixed title stays only until the first page finishes,
 * because isSetWebPageTitle is left true.
 */
package com.oblemex.mark;

import android.os.Bundle;

import com.oblemex.mark.service.PollingService;
import com.oblemex.mark.service.PollingUtils;
import com.oblemex.mark.tools.SharePrefUtil;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 我的维修单: the order page that the caller names in "url". The page hands each order it shows
 * to the app, which keeps it and polls its progress.
 */
public class RepairOrderActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的维修单");
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		mWebview.loadUrl(getIntent().getStringExtra("url"));
	}

	class DownloadHelper {
		/** Keeps "orderId-progress" in the "orderId" set, one entry per order, and polls every 5 minutes. */
		public void saveOrder(String orderId, String progress) {
			HashSet<String> set = SharePrefUtil.getStringSet(RepairOrderActivity.this, "orderId", new HashSet<String>());
			// Matching on the "orderId-" prefix drops only this order's entry: saving ("12","3")
			// over {"12-1","123-2"} gives {"123-2","12-3"}.
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				if (it.next().startsWith(orderId + "-")) {
					it.remove();
				}
			}
			set.add(orderId + "-" + progress);
			SharePrefUtil.saveStringSet(RepairOrderActivity.this, "orderId", set);
			// Runs on every save, not only the first, with an interval of 5 * 60.
			PollingUtils.startPollingService(RepairOrderActivity.this, 5 * 60, PollingService.class, PollingService.ACTION);
		}
	}
}
