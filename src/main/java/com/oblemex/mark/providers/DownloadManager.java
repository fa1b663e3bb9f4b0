/*
 * Downloads files over HTTP on one thread per request and keeps a row for each in an in-memory
 * list. enqueue numbers a row and calls start, which sets the row pending and hands it a new
 * worker thread. download runs the transfer. It keeps writing only while row.worker is still that
 * same thread, and this is how pauseDownload1 and a restart stop an older thread. finish sets the
 * end status once. Every status change notifies mContentUri, the notification URI that query sets
 * on its cursors, so watchers can query again. The mRows list is guarded by its own lock and each
 * row's status and worker by the row's lock.
 */
package com.oblemex.mark.providers;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.oblemex.mark.OblemexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's download manager. Each enqueued request is fetched on its own worker thread into its
 * destination folder, and its row (_id, status, title, description, local_filename) is kept while
 * the app runs. A finished file is announced by the broadcast "com.oblemex.downloadfinish" with its
 * path as the extra "url".
 */
public class DownloadManager {
	/** Query filter for every download not finished yet: pending, running or paused. */
	private static final int STATUS_DOWNLOADING = 32;
	/**
	 * The unfinished states are all below STATUS_SUCCESSFUL; query relies on this for the 32
	 * filter.
	 */
	private static final int STATUS_PENDING = 100;
	private static final int STATUS_RUNNING = 102;
	private static final int STATUS_PAUSED = 103;
	private static final int STATUS_SUCCESSFUL = 200;
	private static final int STATUS_FAILED = 400;

	private static final String[] COLUMNS = { "_id", "status", "title", "description", "local_filename" };
	/**
	 * For filename="a b.apk" or filename=a.apk; x=1 the group is "a b.apk" or "a.apk": quotes are
	 * dropped and a ';' ends the name.
	 */
	private static final Pattern DISPOSITION_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

	private final ContentResolver mResolver;
	private final String mPackageName;
	private final Uri mContentUri;
	private final List<Row> mRows = new ArrayList<Row>();
	/**
	 * Ids start at 1, are raised under the mRows lock and are never reused.
	 */
	private long mLastId;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
		mContentUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
	}

	public static class Request {
		private final Uri mUri;
		private File mDir;
		private String mSubPath;
		private String mTitle;
		private String mDescription;

		public Request(Uri uri) {
			mUri = uri;
		}

		/** The file goes to dirType/subPath; a subPath of "/" lets the server's file name stand. */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDir = new File(dirType);
			mSubPath = subPath;
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = String.valueOf(title);
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = String.valueOf(description);
			return this;
		}
	}

	public static class Query {
		private int mStatus;

		/** An exact status, or 32 for all unfinished downloads. */
		public Query setFilterByStatus(int status) {
			mStatus = status;
			return this;
		}

		/** Every download the app makes shows in its list, so this narrows nothing. */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			return this;
		}
	}

	private static class Row {
		long id;
		Request request;
		File file;
		/**
		 * Volatile because query and resumeDownload read it without the row's lock.
		 */
		volatile int status;
		/**
		 * The only thread allowed to write the row's file; null while none is.
		 */
		Thread worker;
	}

	public long enqueue(Request request) {
		Row row = new Row();
		row.request = request;
		synchronized (mRows) {
			// The id is given and the row listed before start, so a query right after enqueue sees
			// it.
			row.id = ++mLastId;
			mRows.add(row);
		}
		start(row);
		return row.id;
	}

	public Cursor query(Query query) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		synchronized (mRows) {
			for (Row row : mRows) {
				boolean unfinished = row.status < STATUS_SUCCESSFUL;
				// A Query whose filter was never set keeps 0 and matches every row; 32 matches the
				// pending, running and paused rows.
				if (query.mStatus == 0 || query.mStatus == row.status
						|| (query.mStatus == STATUS_DOWNLOADING && unfinished)) {
					cursor.addRow(new Object[] { row.id, row.status, row.request.mTitle,
							row.request.mDescription, row.file == null ? null : row.file.getPath() });
				}
			}
		}
		// Lets a cursor's observers hear of the notifyChange calls made on every status change.
		cursor.setNotificationUri(mResolver, mContentUri);
		return cursor;
	}

	/** Pauses those of the given downloads that are under way; the bytes so far are kept. */
	public void pauseDownload1(long[] ids) {
		for (Row row : rows(ids)) {
			synchronized (row) {
				if (row.status == STATUS_PENDING || row.status == STATUS_RUNNING) {
					row.status = STATUS_PAUSED;
					// Clearing the worker makes the running thread return at its next chunk,
					// leaving the partial file for a later Range request.
					row.worker = null;
				}
			}
		}
		mResolver.notifyChange(mContentUri, null);
	}

	/** Takes up again the downloads that pauseDownload1 paused. */
	public void resumeDownload1(long[] ids) {
		resumeDownload(ids);
	}

	/** Takes up the given paused downloads from where they stopped. */
	public void resumeDownload(long[] ids) {
		for (Row row : rows(ids)) {
			// Only paused rows restart; running, finished or failed ones are left alone.
			if (row.status == STATUS_PAUSED) {
				start(row);
			}
		}
	}

	/**
	 * Rows come back in list order; unknown ids are skipped, and an id given twice yields its row
	 * twice. resumeDownload still starts such a row only once, because start leaves it pending.
	 */
	private List<Row> rows(long[] ids) {
		List<Row> found = new ArrayList<Row>();
		synchronized (mRows) {
			for (Row row : mRows) {
				for (long id : ids) {
					if (row.id == id) {
						found.add(row);
					}
				}
			}
		}
		return found;
	}

	private void start(final Row row) {
		synchronized (row) {
			row.status = STATUS_PENDING;
			// A new worker replaces any older one, which then sees it is no longer the row's
			// worker and stops.
			row.worker = new Thread("download-" + row.id) {
				public void run() {
					download(row, this);
				}
			};
			row.worker.start();
		}
		mResolver.notifyChange(mContentUri, null);
	}

	/** Runs on the row's worker; stops quietly once the row has been paused or handed to another worker. */
	private void download(Row row, Thread me) {
		HttpURLConnection connection = null;
		try {
			long have;
			synchronized (row) {
				if (row.worker != me) {
					return;
				}
				row.status = STATUS_RUNNING;
				// Bytes already on disk from an earlier run; this becomes the resume offset.
				have = row.file != null && row.file.exists() ? row.file.length() : 0;
			}
			mResolver.notifyChange(mContentUri, null);
			connection = (HttpURLConnection) new URL(row.request.mUri.toString()).openConnection();
			if (have > 0) {
				// With 5000 bytes kept the header is "bytes=5000-", asking only for the rest.
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// The file is named on the first good response and kept for later resumes.
			if (row.file == null) {
				row.file = new File(row.request.mDir, "/".equals(row.request.mSubPath)
						? fileName(row.request.mUri, connection) : row.request.mSubPath);
			}
			row.file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			// Only a 206 reply appends; a 200 carries the whole body, so the file is written from
			// the start.
			OutputStream out = new FileOutputStream(row.file, code == HttpURLConnection.HTTP_PARTIAL);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Writing under the row's lock means no chunk lands after pauseDownload1 has
					// cleared the worker.
					synchronized (row) {
						if (row.worker != me) {
							// A superseded thread returns without calling finish, so the row's
							// status stays as the pause or restart set it.
							return;
						}
						out.write(buffer, 0, n);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			finish(row, me, STATUS_SUCCESSFUL);
		} catch (IOException e) {
			// Any I/O error, including a reply other than 200 or 206, marks the row failed.
			finish(row, me, STATUS_FAILED);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void finish(Row row, Thread me, int status) {
		synchronized (row) {
			// A thread that is no longer the row's worker must not overwrite a status set since.
			if (row.worker != me) {
				return;
			}
			row.status = status;
			row.worker = null;
		}
		mResolver.notifyChange(mContentUri, null);
		if (status == STATUS_SUCCESSFUL) {
			Intent intent = new Intent("com.oblemex.downloadfinish");
			// The broadcast goes only to this app's own package.
			intent.setPackage(mPackageName);
			intent.putExtra("url", row.file.getPath());
			OblemexApplication.getInstance().sendBroadcast(intent);
		}
	}

	/** The name the server gives the file, else the last part of its address. */
	private static String fileName(Uri uri, HttpURLConnection connection) {
		String disposition = connection.getHeaderField("Content-Disposition");
		if (disposition != null) {
			Matcher m = DISPOSITION_NAME.matcher(disposition);
			if (m.find()) {
				// getName keeps only the last path part of the server's name, so "dir/x.apk" gives
				// "x.apk".
				return new File(m.group(1)).getName();
			}
		}
		String name = uri.getLastPathSegment();
		return name == null ? "downloadfile" : name;
	}
}
