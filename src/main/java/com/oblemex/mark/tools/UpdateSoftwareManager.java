/*
 * Checks a server for a newer app version and offers to download it. checkUpdate starts a
 * background thread running CheckVersionTask, which fetches JSON, compares its version with the
 * caller's and posts one of three codes to a Handler. The Handler then calls the matching
 * OnCheckTaskListener method. For a newer version, showUpdateDialog can then show the release note
 * and queue the APK download through the app's DownloadManager.
 */
package com.oblemex.mark.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.oblemex.mark.AppContext;
import com.oblemex.mark.R;
import com.oblemex.mark.providers.DownloadManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateSoftwareManager {
	private final static String TAG = "UpdateSoftwareManager";
	private static UpdateSoftwareManager mManager = null;

	private UpdateSoftwareManager() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public synchronized static UpdateSoftwareManager getInstance() {
		if (mManager == null) {
			mManager = new UpdateSoftwareManager();
		}
		return mManager;
	}

	/**
	 * The task's Handler is created here on the calling thread, so listener callbacks arrive on
	 * that thread's Looper and the caller must have one, such as the main thread.
	 */
	public void checkUpdate(Context mContext, String url, int version,
			OnCheckTaskListener listener) {
		CheckVersionTask task = new CheckVersionTask(mContext, url, version,
				listener);
		Thread mTaskThread = new Thread(task);
		mTaskThread.start();
	}

	/**
	 * 显示更新对话框
	 * 
	 * @param mContext
	 * @param entry
	 * @param mDownloadManager
	 */
	public void showUpdateDialog(final Context mContext,
			final VersionEntry entry, final DownloadManager mDownloadManager) {
		// A null context shows nothing.
		if (mContext != null) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(mContext,
					android.R.style.Theme_Holo_Light_Dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			builder.setTitle(mContext.getString(R.string.version_updeate))
					.setMessage(entry.releaseNote)
					.setPositiveButton(mContext.getString(R.string.down_update),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Without SD storage only a toast appears and nothing is
									// queued.
									String sd = Utils.getSDPath();
									if (sd == null) {
										Toast.makeText(mContext, "sd卡不可用",Toast.LENGTH_SHORT).show();
									}else{
										DownloadManager.Request request = new DownloadManager.Request(Uri.parse(entry.apk_url)); 
										request.setDestinationInExternalPublicDir(sd + "/oblemexDown/", "/");
										// The title is the file name taken from the URL; the
										// description string is passed on unchanged with the
										// request.
										request.setTitle(getFileName(entry.apk_url));
										request.setDescription("oblemex|update");
										AppContext.getInstance(mContext.getApplicationContext()).getDownloadManager().enqueue(request);
									}
								}
							})
					.setNegativeButton(mContext.getString(R.string.delay_update),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			builder.create().show();
		}
	}
	
	/**
	 * Keeps the text after the last slash and strips the download.php?fn= prefix, so
	 * ".../download.php?fn=app.apk" becomes "app.apk".
	 */
	private String getFileName(String mApk_url) {
		String filename = mApk_url.substring(mApk_url.lastIndexOf("/") + 1);
		if(filename.contains("download.php?fn=")){
			filename = filename.replace("download.php?fn=", "");
		}
		// 如果获取不到文件名称
		if (filename == null) {
			filename = "downloadfile";
		}

		return filename;
	}
	/**
	 * Fetches the version document once per run; its Handler field is built with the task, on the
	 * thread that constructed it.
	 */
	private class CheckVersionTask implements Runnable {
		private String mUrl;
		private Context mContext;
		private OnCheckTaskListener mListener;
		private int mCurrentVersion;

		public CheckVersionTask(Context context, String url, int version,
				OnCheckTaskListener listener) {
			// The given path is turned into a full server URL before the request is built.
			mUrl = OblemexConstants.serverUrl(url);
			mContext = context;
			// The listener is stored only when non-null.
			if (listener != null) {
				mListener = listener;
			}
			mCurrentVersion = version;
		}

		@Override
		public void run() {
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			try {
				final HttpGet mGet = new HttpGet(mUrl);
				// Both the read timeout and the connect timeout are 10 seconds.
				mHttpClient.getParams().setIntParameter(
						HttpConnectionParams.SO_TIMEOUT, 10 * 1000);
				mHttpClient.getParams().setIntParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse response = mHttpClient.execute(mGet);
				// A non-200 status reports an error (code 2); a 200 response with no entity posts
				// no message at all.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String info = EntityUtils.toString(response.getEntity(),"UTF-8");
						// A body of exactly "-1" means no update is available (code 1).
						JSONObject obj = "-1".equals(info) ? null : new JSONObject(info);
						if(obj == null){
							tempHandler.sendEmptyMessage(1);
						}else{
							// A missing "ver" yields -1, which never exceeds a non-negative
							// current version; with ver 12 and current 11 the entry is posted as
							// code 0.
							int newVersion = obj.optInt("ver",-1);
							Log.e(TAG, "newVersion = " + newVersion + "mCurrentVersion = " + mCurrentVersion);
							if(newVersion > mCurrentVersion){
								VersionEntry entry = new VersionEntry();
								entry.apk_url = obj.getString("url");
								LogUtils.e("devtag", "apk_url = " + entry.apk_url);
								entry.version = newVersion;
								// The newer version number is saved under "newversion" in the
								// "fx_set" preferences before the listener hears about it.
								SharedPreferences mSpf = mContext.getApplicationContext().getSharedPreferences("fx_set", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = mSpf.edit();
								editor.putInt("newversion",newVersion);
								editor.commit();
								Message msg = tempHandler.obtainMessage(0, entry);
								tempHandler.sendMessage(msg);
							}else{
								tempHandler.sendEmptyMessage(1);
							}
						}
					}
				}else{
					tempHandler.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				e.printStackTrace();
				tempHandler.sendEmptyMessage(2);
			} finally {
				// Releases the client's connections on every path, including exceptions.
				mHttpClient.getConnectionManager().shutdown();
			}
		}

		// 0: 有新版本, 1: 没有新版本, 2: 检查出错
		@SuppressLint("HandlerLeak")
		private Handler tempHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the Looper of the thread that created the task, not on the network
				// thread.
				switch (msg.what) {
				case 0:
					mListener.onHaveNewVersion((VersionEntry) msg.obj);
					break;

				case 1:
					mListener.onNotHaveNewVersion();
					break;

				case 2:
					mListener.onCheckError();
					break;
				}
			}
		};
	}

	public interface OnCheckTaskListener {
		public void onHaveNewVersion(VersionEntry entry);

		public void onNotHaveNewVersion();

		public void onCheckError();
	}

	/**
	 * run fills only apk_url and version, so the update dialog shows the default releaseNote.
	 */
	public class VersionEntry {
		public String apk_url;
		public int version;
		public String releaseNote = "乐乐达有新版本了，界面更清新，速度更快！";
		public String createtime;
		public String filename;
	}
}
