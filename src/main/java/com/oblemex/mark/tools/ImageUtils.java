package com.oblemex.mark.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving pictures (issue 7 writes this class; this copy only lets SettingActivity's path to
 * AboutOblemexActivity and MicroLetterActivity compile: the other version wins at merge).
 */
public class ImageUtils {

	/** Saves the bitmap as a PNG at filePath, making its folder. */
	public static void saveImageToSD(Context context, String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		} finally {
			out.close();
		}
	}
}
