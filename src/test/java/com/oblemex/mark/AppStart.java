/*
 * Runs the start sequence once as a test. It fakes a phone, completes registration on the
 * launcher's page, builds the main screen from the intent the launcher started, then prints that
 * screen and draws it to a file.
 */
package com.oblemex.mark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command: starts the app from its launcher in Robolectric with the server
 * replacement up, passes the verification as the page would, prints the texts the main screen shows
 * and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

	@Test
	public void start() throws Exception {
		// the phone Robolectric plays: an IMEI and a storage card
		Context app = RuntimeEnvironment.getApplication();
		// The device id and the storage stats must be in place before the launcher is built,
		// because setup runs its creation.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000012345678");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 5 << 18, 5 << 18);
		RegisterActivity launcher = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		WebView page = (WebView) launcher.findViewById(R.id.webview);
		((RegisterActivity.DownloadHelper) shadowOf(page).getJavascriptInterface("AndroidWebview")).registerResult("1");
		until(launcher::isFinishing);
		// MainActivity is built from the intent the launcher started, extras included; visible()
		// attaches and lays out its window so the decor view has a size.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		until(() -> true);
		View screen = main.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero size;
		// NATIVE graphics mode lets draw fill real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is hidden or has no visible area is skipped along with its whole subtree;
		// otherwise its non-empty text is printed and its children are visited depth-first.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
