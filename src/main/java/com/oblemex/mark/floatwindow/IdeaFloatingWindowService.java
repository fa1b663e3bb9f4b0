/*
 * Keeps a draggable icon in a system-alert window that opens FuSheActivity when tapped and snaps
 * to the nearer side edge on release. The mode and the last position live in the float_set
 * preferences, which are read when the view is created and rewritten after each snap. With
 * isOnlyHome set, a handler message re-posts itself each second, adding the view while a launcher
 * package is on top and removing it otherwise. onStart commands swap the icon, switch between
 * launcher-only and always-shown modes, or stop the service, whose onDestroy removes the view and
 * ends the polling.
 */
package com.oblemex.mark.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.oblemex.mark.FuSheActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class IdeaFloatingWindowService extends Service {
	private static final String LOGTAG = "IdeaFloatingWindowService";
	private SharedPreferences mSpf;

	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;

	/**
	 * Last saved window position, already in window coordinates below the status bar; savePoint
	 * writes it to windowX and windowY.
	 */
	private Point point;
	/**
	 * refreshXY measures this lazily, and while it stays 0 the measurement is retried on each
	 * call.
	 */
	private int statusBarHeight;
	/**
	 * True while mFloatingView is attached to the window manager; addView and removeView check it
	 * so neither acts twice in a row.
	 */
	private boolean bAdded = false;
	private ImageView mFloatingView;
	/**
	 * Launcher package names; isHome reads this list, so it is filled before any
	 * HANDLE_CHECK_HOME_ONLY message is posted.
	 */
	private List<String> homeList;
	private ActivityManager mActivityManager;
	private boolean isShowFuShe;

	private static final int HANDLE_CHECK_HOME_ONLY = 200;
	/**
	 * Each HANDLE_CHECK_HOME_ONLY message posts the next one, so a single chain keeps polling
	 * until removeMessages clears it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 每1s检查当前是否运行在launcher，动态改变悬浮窗显隐
			case HANDLE_CHECK_HOME_ONLY:
				if (isHome()) {
					addView();
				} else {
					removeView();
				}
				mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_HOME_ONLY, 1000);
				break;
			case 5:
				isShowFuShe = false;

			default:
				break;
			}

		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOGTAG, "----service onCreate---->");
		mSpf = getSharedPreferences("float_set", Context.MODE_PRIVATE);
		Utils.initWH(this);
		createFloatView();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(LOGTAG, "----service onStart---->");

		if (mSpf == null) {
			mSpf = getSharedPreferences("float_set", Context.MODE_PRIVATE);
		}
		if (intent != null) {
			Log.i(LOGTAG, "----service onStart---->intent");
			// A missing operation extra yields 100, which matches no case and changes nothing.
			int operation = intent.getIntExtra("operation", 100);
			switch (operation) {
			// Cases 0–2 swap the icon and reapply the stored point. Its y is already below the status
			// bar, so the bar's height is added back for refreshXY to take off. updateViewLayout throws
			// IllegalArgumentException while the view is not attached, such as when it is hidden
			// off the launcher.
			case 0:
				try {
					mFloatingView.setImageResource(R.drawable.fs_float_icon01);
					refreshXY(point.x, point.y + statusBarHeight);
					wm.updateViewLayout(mFloatingView, wmParams);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					mFloatingView.setImageResource(R.drawable.fs_float_icon02);
					refreshXY(point.x, point.y + statusBarHeight);
					wm.updateViewLayout(mFloatingView, wmParams);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					mFloatingView.setImageResource(R.drawable.fs_float_icon03);
					refreshXY(point.x, point.y + statusBarHeight);
					wm.updateViewLayout(mFloatingView, wmParams);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;

			case 101:// 关闭
				// stopSelf leads to onDestroy, which removes the view and ends any polling.
				stopSelf();
				break;
			case 102:// 仅在桌面悬浮
				mSpf.edit().putBoolean("isOnlyHome", true).commit();
				// Pending checks are cleared before a new one is posted, so a repeated 102 command
				// does not start a second polling chain.
				mHandler.removeMessages(HANDLE_CHECK_HOME_ONLY);
				if (homeList == null) {
					homeList = getHomes();
				}
				mHandler.sendEmptyMessage(HANDLE_CHECK_HOME_ONLY);
				break;
			case 103:// 全部显示
				mSpf.edit().putBoolean("isOnlyHome", false).commit();
				// Polling stops first; otherwise the next tick could remove the view again when no
				// launcher is on top.
				mHandler.removeMessages(HANDLE_CHECK_HOME_ONLY);
				addView();
				break;

			default:
				break;
			}

		}
	}

	// 获得属于桌面的应用的应用包名称
	private List<String> getHomes() {
		// Collects the packages of activities that answer a MAIN intent in the HOME category; a
		// package with several such activities appears more than once.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	// 判断当前界面是否是桌面
	public boolean isHome() {
		if (mActivityManager == null) {
			mActivityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		}
		boolean result = false;
		// getRunningTasks(1) gives only the foreground task; on SecurityException the result stays
		// false, so in launcher-only mode the view is hidden.
		try {
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager
					.getRunningTasks(1);
			result = rti.size() > 0
					&& homeList.contains(rti.get(0).topActivity
							.getPackageName());
		} catch (SecurityException e) {
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOGTAG, "----service onDestroy---->");
		removeView();
		mHandler.removeMessages(HANDLE_CHECK_HOME_ONLY);
		if (homeList != null) {
			homeList.clear();
			homeList = null;
		}
	}

	public void removeView() {
		if (bAdded) {
			wm.removeView(mFloatingView);
			bAdded = false;
		}
	}

	public void addView() {
		if (!bAdded) {
			wm.addView(mFloatingView, wmParams);
			bAdded = true;
		}
	}

	private void createFloatView() {
		mFloatingView = new ImageView(this);
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new LayoutParams();
		// TYPE_SYSTEM_ALERT floats above other apps; FLAG_NOT_FOCUSABLE keeps key input with the
		// app below, and FLAG_NOT_TOUCH_MODAL passes touches outside the icon through.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// With LEFT|TOP gravity, wmParams.x and y are offsets from the top-left corner of the
		// screen.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		if (mSpf == null) {
			mSpf = getSharedPreferences("float_set", Context.MODE_PRIVATE);
		}
		// Launcher-only mode is the default until a 103 command stores false.
		boolean bViewShowHome = mSpf.getBoolean("isOnlyHome", true);
		int x = mSpf.getInt("windowX", 0);
		int y = mSpf.getInt("windowY", 0);
		point = new Point(x, y);
		Log.i(LOGTAG, "pointX" + x + "====pointY" + y + bViewShowHome);
		mFloatingView.setOnTouchListener(new OnTouchListener() {
			// temp holds where the finger touched inside the icon and start holds the raw screen
			// point of ACTION_DOWN; both are reused by the later events of the same gesture.
			float[] temp = new float[] { 0f, 0f };
			int[] start = new int[2];
			int[] move = new int[2];

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					temp[0] = event.getX();
					temp[1] = event.getY();
					start[0] = (int) event.getRawX();
					start[1] = (int) event.getRawY();
					Log.i(LOGTAG, "startX=" + temp[0] + "----startY=" + temp[1]);
					Log.i(LOGTAG, "startRawX=" + event.getRawX()
							+ "----startRawY=" + event.getRawY());
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						// Subtracting the in-view touch offset keeps the icon under the finger
						// instead of jumping its corner to the touch point.
						refreshXY((int) (event.getRawX() - temp[0]), (int) (event
								.getRawY() - temp[1]));
						wm.updateViewLayout(mFloatingView, wmParams);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.i(LOGTAG, "endRawX=" + event.getRawX()
							+ "----endRawY=" + event.getRawY());
					int endX = (int) event.getRawX();
					int endY = (int) event.getRawY();
					move[0] = (int) (event.getRawX() - start[0]);
					move[1] = (int) (event.getRawY() - start[1]);
					Log.i(LOGTAG, "--- MotionEvent.ACTION_UP" + "----moveX="
							+ move[0] + "---moveY=" + move[1]);
					// A release within 10 px of the start on both axes counts as a tap; for
					// example, moving 4 px right and 7 px down opens the dialog.
					if (Math.abs(move[0]) < 10 && Math.abs(move[1]) < 10) {// 避免误差
						showDialog();
					}
					// The icon snaps to whichever half holds the release point, even after a tap;
					// with SCREEN_WIDTH 1080, endX 700 sends it to x 1080 and endX 300 sends it to
					// x 0.
					if (endX < Utils.SCREEN_WIDTH / 2) {
						refreshXY(0, (int) (endY - temp[1]));
						refreshView();
					} else {
						refreshXY(Utils.SCREEN_WIDTH, (int) (endY - temp[1]));
						refreshView();
					}

					break;
				default:
					break;
				}

				// Returning true consumes every event, so the icon gets no separate click
				// callbacks.
				return true;
			}
		});
		mFloatingView.setImageResource(R.drawable.fs_float_icon01);
		refreshXY(point.x, point.y);
		if (bViewShowHome) {
			homeList = getHomes();
			mHandler.sendEmptyMessage(HANDLE_CHECK_HOME_ONLY);
		} else {
			addView();
		}
	}

	public void refreshXY(final int x, final int y) {
		// The top of the visible display frame is taken as the status bar height.
		if (statusBarHeight == 0) {
			View rootView = mFloatingView.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}
		wmParams.x = x;
		if (wmParams.x < 0) {
			wmParams.x = 0;
		}
		int view_width = getResources().getDimensionPixelSize(
				R.dimen.float_window_width);
		int view_height = getResources().getDimensionPixelSize(
				R.dimen.float_window_height);
		// At either edge the window is float_window_width wide; anywhere between, it is square,
		// using float_window_height for both sides.
		if (wmParams.x == 0) {
			wmParams.width = view_width;
			wmParams.height = view_height;
		} else if (wmParams.x >= (Utils.SCREEN_WIDTH - view_width)) {
			wmParams.width = view_width;
			wmParams.height = view_height;
		} else {
			wmParams.width = view_height;
			wmParams.height = view_height;
		}
		// Incoming y is a screen value, so subtracting the bar height and clamping at 0 keeps the
		// window below the bar; for example, a 60 px bar and y 40 give 0.
		wmParams.y = y - statusBarHeight;
		if (wmParams.y < 0) {
			wmParams.y = 0;
		}
	}

	private void refreshView() {
		// If the view is not attached, the update throws and the old point is neither replaced nor
		// saved.
		try {
			wm.updateViewLayout(mFloatingView, wmParams);
			point = new Point(wmParams.x, wmParams.y);
			savePoint();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// 浮设对话框
	public void showDialog() {
		Intent intent = new Intent(this, FuSheActivity.class);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void savePoint() {
		if (mSpf == null) {
			mSpf = getSharedPreferences("float_set", Context.MODE_PRIVATE);
		}
		// Each coordinate is committed separately and synchronously.
		mSpf.edit().putInt("windowX", point.x).commit();
		mSpf.edit().putInt("windowY", point.y).commit();
	}

}
