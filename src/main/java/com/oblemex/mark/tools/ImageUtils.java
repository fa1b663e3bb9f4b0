/*
 * Saves a Bitmap to a file path and tells the media scanner about the new file.
 */
package com.oblemex.mark.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Writes the picture to the path (PNG for a .png name, else JPEG) and lets the gallery know of it. */
	public static void saveImageToSD(Context context, String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The match is case-sensitive, so ".PNG" gets JPEG; PNG ignores quality.
			bitmap.compress(filePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
		// The scan is asked for only after the file is closed and complete.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
