/*
 * Tests the floating icon that IdeaFloatingWindowService adds to the window manager. Each start
 * command carries an operation extra: 2 and 1 pick the icon picture, 100 shows the icon and 101
 * stops the service. Dragging moves the icon, and releasing snaps it to a screen edge and saves
 * its position in float_set, so a fresh service places it there again. A tap without real movement
 * opens FuSheActivity in a new task. By default the icon shows only while the launcher is on top,
 * which is checked again as time passes.
 */
package com.oblemex.mark.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.oblemex.mark.FuSheActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdeaFloatingWindowServiceTest {

	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences spf = app.getSharedPreferences("float_set", Context.MODE_PRIVATE);

	/**
	 * The views currently added through the window manager; the icon is the first.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/**
	 * Builds a new service, creates it and delivers one start command carrying the given
	 * operation.
	 */
	private ServiceController<IdeaFloatingWindowService> start(int operation) {
		return Robolectric.buildService(IdeaFloatingWindowService.class,
				new Intent().putExtra("operation", operation)).create().startCommand(0, 1);
	}

	/**
	 * Sends one touch event straight to the view at the given coordinates.
	 */
	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Returns the drawable resource id the icon's image was created from.
	 */
	private int picture(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void iconFollowsTheLevelSnapsToAnEdgeKeepsItsPlaceAndOpensTheMonitorOnTap() {
		// With isOnlyHome off, the icon shows regardless of the top app, so this test needs no
		// launcher setup.
		spf.edit().putBoolean("isOnlyHome", false).commit();
		ServiceController<IdeaFloatingWindowService> service = start(2);
		View icon = windows().get(0);
		assertEquals(R.drawable.fs_float_icon03, picture(icon));
		service.withIntent(new Intent().putExtra("operation", 1)).startCommand(0, 2);
		assertEquals(R.drawable.fs_float_icon02, picture(icon));

		touch(icon, MotionEvent.ACTION_DOWN, 100, 300);
		touch(icon, MotionEvent.ACTION_MOVE, 250, 400);
		// Releasing near the right edge, at SCREEN_WIDTH - 20, snaps x to SCREEN_WIDTH and writes
		// windowX and windowY. A drag is not a tap, so no activity opens.
		touch(icon, MotionEvent.ACTION_UP, Utils.SCREEN_WIDTH - 20, 400);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(Utils.SCREEN_WIDTH, at.x);
		assertEquals(Utils.SCREEN_WIDTH, spf.getInt("windowX", -1));
		assertEquals(at.y, spf.getInt("windowY", -1));
		assertNull(shadowOf(app).getNextStartedActivity());

		// destroy removes the icon; the new service restores x from the saved windowX.
		service.destroy();
		assertTrue(windows().isEmpty());
		start(100);
		icon = windows().get(0);
		assertEquals(Utils.SCREEN_WIDTH, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

		// A press and release only 2 px apart each way counts as a tap.
		touch(icon, MotionEvent.ACTION_DOWN, Utils.SCREEN_WIDTH - 10, 350);
		touch(icon, MotionEvent.ACTION_UP, Utils.SCREEN_WIDTH - 8, 352);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FuSheActivity.class.getName(), opened.getComponent().getClassName());
		// The service starts the activity from outside any activity, so the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void byDefaultTheIconShowsOnlyOverTheLauncherAndOperation101StopsTheService() {
		// The launcher is whatever resolves the home intent; making it the top task's activity
		// lets the service see the home screen as showing.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.example.launcher", "Home");
		shadowOf(am).setTasks(Collections.singletonList(top));

		ServiceController<IdeaFloatingWindowService> service = start(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows().size());
		// Putting the app's own activity on top hides the icon once the service checks again
		// within a second of looper time.
		top.topActivity = new ComponentName(app, FuSheActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(windows().isEmpty());

		service.withIntent(new Intent().putExtra("operation", 101)).startCommand(0, 2);
		// Operation 101 makes the service stop itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
