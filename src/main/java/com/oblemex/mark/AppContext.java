/*
 * Keeps one process-wide holder around a DownloadManager built from the content resolver and
 * package name. It offers cursors over download rows filtered by status, and it pauses and resumes
 * active downloads while a page scrolls. SetIsPageScrollering drives this: on a change to
 * scrolling it pauses every row with status 102 and stores their ids, and on a change back it
 * resumes exactly those ids. The static flag and the ids field are the shared state between these
 * calls.
 */
package com.oblemex.mark;

import android.content.Context;
import android.database.Cursor;

import com.oblemex.mark.providers.DownloadManager;
import com.oblemex.mark.tools.LogUtils;

public class AppContext {
	
	public static boolean isPageScrollering = false;
	private DownloadManager mDownloadManager;
	private static AppContext mInstance;
	private Context mContext;
	/**
	 * The ids paused by pauseDownloadingTasks, read by resumPauseDownload. It is null when the
	 * last pause found nothing, so the next resume does nothing.
	 */
	long[] ids;
	
	/**
	 * Acts only when the value changes, so repeated calls with the same value never pause or
	 * resume twice. The flag is set after the action runs.
	 */
	public void SetIsPageScrollering(boolean scrolling){
		if(isPageScrollering != scrolling){
			if (scrolling) {
				pauseDownloadingTasks();
				LogUtils.e("yanlc", "pauseDownloadingTasks");
			} else {
				resumPauseDownload();
				LogUtils.e("yanlc", "resumPauseDownload");
			}
			isPageScrollering = scrolling; 
		}
	}
	private AppContext(Context context) {
		mContext = context;
		mDownloadManager = 
				new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
	}
	
	/**
	 * Created on the first call and kept afterwards, so later calls ignore their context argument.
	 */
	public static AppContext getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new AppContext(context);
		}
		return mInstance;		
	}
	
	public DownloadManager getDownloadManager() {
		
		if (mDownloadManager == null) {
			mDownloadManager = 
					new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
		}

		return mDownloadManager;
	}
	
	/**
	 * These three queries share the visible-in-downloads filter and differ only by status: 32,
	 * 200, or no status filter. The caller must close the returned cursor.
	 */
	public Cursor getDownloadingCursor() {
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		
		return mDownloadManager.query(baseQuery.setFilterByStatus(32));
	}
	
	public Cursor getDownloadedCursor() {
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		
		return mDownloadManager.query(baseQuery.setFilterByStatus(200));		
	}
	
	public Cursor getAllDownloadedCursor() {
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		
		return mDownloadManager.query(baseQuery);		
	}
	
	/**
	 * 暂停后台正在下载的任务
	 */
	public void pauseDownloadingTasks(){
		DownloadManager.Query baseQuery = new DownloadManager.Query();
		Cursor cursor = null;
		try {
			cursor =
					mDownloadManager.query(baseQuery.setFilterByStatus(102));
			// An empty result clears ids, so a later resume finds null and skips the call.
			if(cursor == null || cursor.getCount() == 0) {
				ids = null;
				return;
			}
			int columnId = cursor.getColumnIndexOrThrow("_id");
			int columnStatus = cursor.getColumnIndexOrThrow("status");

			// The array is sized to the row count and filled by cursor position, so its order
			// follows the query rows.
			ids = new long[cursor.getCount()];
	        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
	            int status = cursor.getInt(columnStatus);
	            
	            if (status == 102) {
	            	long rid = cursor.getLong(columnId);
	            	ids[cursor.getPosition()] = rid;
		        }   	            		             			  
	        }
	        mDownloadManager.pauseDownload1(ids);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	/**
	 * 重新开始被暂停的后台下载
	 */
	public void resumPauseDownload(){
		if(ids != null)
			mDownloadManager.resumeDownload1(ids);
	}
	
	
	/**
	 * Works like the pause method but for status 103 rows. It keeps the ids in a local array and
	 * calls resumeDownload rather than resumeDownload1, so it does not touch the stored ids.
	 */
	public void resumDownloadingTasks(){
		DownloadManager.Query baseQuery = new DownloadManager.Query();
		Cursor cursor = null;
		try {
			cursor =
					mDownloadManager.query(baseQuery.setFilterByStatus(103));
		
			if(cursor == null || cursor.getCount() == 0) {
				return;
			}
			int columnId = cursor.getColumnIndexOrThrow("_id");
			int columnStatus = cursor.getColumnIndexOrThrow("status");

			long[] ids = new long[cursor.getCount()];
	        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
	            int status = cursor.getInt(columnStatus);
	            
	            if (status == 103) {
	            	long rid = cursor.getLong(columnId);
		        	ids[cursor.getPosition()] = rid;
		        }   	            		             			  
	        }
	        mDownloadManager.resumeDownload(ids);
	        
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
