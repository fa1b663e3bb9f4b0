package com.oblemex.mark.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.oblemex.mark.ServerTest;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.UpdateSoftwareManager.VersionEntry;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateSoftwareManagerTest extends ServerTest {
	private final List<Object> heard = new ArrayList<Object>();

	/** The update check of the home, more and settings screens, at the fixed address they name. */
	private void check(Context context, int version) throws InterruptedException {
		check(context, "http://203.0.113.10/android_appupdate/", version);
	}

	private void check(Context context, String url, int version) throws InterruptedException {
		UpdateSoftwareManager.getInstance().checkUpdate(context, url, version,
				new UpdateSoftwareManager.OnCheckTaskListener() {
					public void onHaveNewVersion(VersionEntry entry) {
						heard.add(entry);
					}

					public void onNotHaveNewVersion() {
						heard.add("none");
					}

					public void onCheckError() {
						heard.add("error");
					}
				});
		until(() -> !heard.isEmpty());
	}

	@Test
	public void findsTheNewerVersionAndItsDialogDownloadsTheApk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		check(activity, Integer.parseInt(PsDeviceInfo.getVersionCode(activity)));

		VersionEntry entry = (VersionEntry) heard.get(0);
		assertEquals(2, entry.version);
		assertEquals("http://127.0.0.1/android_appupdate/download.php?fn=oblemex_2.apk", entry.apk_url);
		assertEquals(2, activity.getSharedPreferences("fx_set", Context.MODE_PRIVATE).getInt("newversion", 0));

		UpdateSoftwareManager.getInstance().showUpdateDialog(activity, entry, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
		Intent finished = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.oblemex.downloadfinish", finished.getAction());
		File apk = new File(Utils.getSDPath() + "/oblemexDown/oblemex_2.apk");
		assertEquals(apk.getPath(), finished.getStringExtra("url"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/oblemex_2.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theServersVersionIsNotNewerThanItself() throws Exception {
		check(Robolectric.buildActivity(Activity.class).setup().get(), 2);
		assertEquals("none", heard.get(0));
	}

	@Test
	public void theNoUpdateMarkerMeansNoNewVersion() throws Exception {
		HttpServer marker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		marker.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("-1".getBytes());
			ex.close();
		});
		marker.start();
		try {
			check(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1:" + marker.getAddress().getPort() + "/", 1);
		} finally {
			marker.stop(0);
		}
		assertEquals("none", heard.get(0));
	}
}
