/*
 * Checks the app-recommendation screen's download. With storage mounted, the button fetches the
 * app file and saves it under the SD path. It then broadcasts the finish with the file path and
 * moves the entry from the app's downloading list to its downloaded list. With storage removed, a
 * toast is shown and nothing is queued. The saved bytes must match the reference copy byte for
 * byte.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.oblemex.mark.tools.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest extends ServerTest {

	@Test
	public void invoiceDownloadButtonSavesTheAppAndAnnouncesIt() throws Exception {
		// The storage state must be set before the activity is built and clicked; the second test
		// sets the removed case instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		activity.findViewById(R.id.recommend_download).performClick();

		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The download completes asynchronously, so the test polls the main looper until the
		// finish broadcast appears instead of reading the list at once.
		until(() -> !sent.isEmpty());
		assertEquals("com.oblemex.downloadfinish", sent.get(0).getAction());
		File file = new File(Utils.getSDPath() + "/repairAppDown/invoice.apk");
		assertEquals(file.getPath(), sent.get(0).getStringExtra("url"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/invoice.apk").toPath()), Files.readAllBytes(file.toPath()));

		// The app's list of finished downloads (status 200) has it, and its unfinished list (32) no longer does.
		Cursor done = AppContext.getInstance(app).getDownloadedCursor();
		assertTrue(done.moveToLast());
		assertEquals("发票大字报", done.getString(done.getColumnIndexOrThrow("title")));
		assertEquals(file.getPath(), done.getString(done.getColumnIndexOrThrow("local_filename")));
		// A finished download must leave nothing behind in the downloading list.
		assertEquals(0, AppContext.getInstance(app).getDownloadingCursor().getCount());
	}

	@Test
	public void withoutStorageNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// fapiao_layout is a second entry point to the same download. Without storage it stops at
		// the toast, before anything is queued.
		activity.findViewById(R.id.fapiao_layout).performClick();
		assertEquals("sd卡不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppContext.getInstance(activity).getDownloadingCursor().getCount());
	}
}
