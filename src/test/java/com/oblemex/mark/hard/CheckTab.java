/*
 * Hosts CheckMainFragment in a bare FragmentActivity and gives the tests short steps through it.
 * open builds the tab and runs its pending work. start clicks a view and builds the screen that
 * click requested. back returns that screen's result to the tab, and text, icon and assertHelp
 * read views. start stores the intent it followed in started, so back must follow a start and
 * always returns from the screen started last.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.mark.R;

import org.robolectric.Robolectric;

/**
 * The check tab as the main screen shows it: CheckMainFragment in a plain host activity, with the
 * steps the tests take through it.
 */
public class CheckTab extends FragmentActivity {
	/**
	 * Package-visible so a test can call fragment methods such as onRemoveItem directly.
	 */
	CheckMainFragment fragment;
	private Intent started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CheckMainFragment();
		// Placed in android.R.id.content so that findViewById on the tab reaches the fragment's
		// views.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	static CheckTab open() {
		CheckTab tab = Robolectric.buildActivity(CheckTab.class).setup().get();
		// Runs whatever the fragment posted while starting, so its views are filled before a test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** Clicks the view and brings up the screen it started, as the system would. */
	<T extends Activity> T start(int viewId, Class<T> type) {
		findViewById(viewId).performClick();
		// Kept for back; if the click starts nothing, started is null and the next line throws.
		started = shadowOf(this).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Builds the target through its whole start-up with the intent the tab sent, so any extras
		// reach it.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Comes back from the screen started last, handing its result to the tab. */
	void back() {
		// The result is always RESULT_CANCELED with no data.
		shadowOf(this).receiveResult(started, Activity.RESULT_CANCELED, null);
		// Runs the tab's refresh on return before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	/** The drawable resource an icon shows, or 0 when it is not visible. */
	int icon(int id) {
		ImageView view = (ImageView) findViewById(id);
		// A hidden icon reads as 0, which the tests take to mean no saved result.
		return view.getVisibility() == View.VISIBLE
				? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
	}

	/** The test screen's help button opens the help screen with the given picture. */
	static void assertHelp(Activity test, int picture) {
		test.findViewById(R.id.help_btn).performClick();
		Intent intent = shadowOf(test).getNextStartedActivity();
		// Builds the help screen from the intent its button sent, then checks which drawable
		// resource its img shows.
		CheckHelpActivity help = Robolectric.buildActivity(CheckHelpActivity.class, intent).setup().get();
		ImageView img = (ImageView) help.findViewById(R.id.img);
		assertEquals(picture, shadowOf(img.getDrawable()).getCreatedFromResId());
	}
}
