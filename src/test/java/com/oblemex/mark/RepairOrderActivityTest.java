package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepairOrderActivityTest {

	@Test
	public void showsTheOrderPageItIsGiven() {
		String url = "http://wx.repairshop.example/wapapp/viewOrder.php?canPay=true&phone=13700000001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairOrderActivity.class).putExtra("url", url);
		RepairOrderActivity activity = Robolectric.buildActivity(RepairOrderActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webvieww)).getLastLoadedUrl());
		assertEquals("我的维修单", ((TextView) activity.findViewById(R.id.actionbar_content)).getText().toString());
	}
}
