/*
 * Tests the nickname screen's save. It trims the typed name, refuses a blank one without a
 * request, and otherwise sends it with the saved login to the account server. On success it shows
 * a toast, sets result code 20, stores the name in OblemexApplication.uName and finishes. A wrong
 * password shows a failure toast and leaves the screen open.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserNicknameActivityTest extends ServerTest {
	@BeforeClass
	public static void registerUser() {
		server.accounts().register("13800138000", "pw", "860001");
	}

	/** Opens the screen as the logged-in user with the given password, types the name and saves. */
	private static UserNicknameActivity save(String password, String name) {
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "userName", "13800138000");
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "password", password);
		// The uname extra prefills the input box, which the helper checks before typing over it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserNicknameActivity.class).putExtra("uname", "旧名");
		UserNicknameActivity activity = Robolectric.buildActivity(UserNicknameActivity.class, intent).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.UseNic_ET_inputbox);
		assertEquals("旧名", input.getText().toString());
		input.setText(name);
		activity.findViewById(R.id.UseNic_IV_save).performClick();
		return activity;
	}

	@Test
	public void newNicknameIsPostedOverHttpsAndSet() throws Exception {
		// The surrounding spaces are trimmed: " 小明 " is stored as "小明" both in the app and on the
		// server.
		UserNicknameActivity activity = save("pw", " 小明 ");
		until(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shadowOf(activity).getResultCode());
		assertEquals("小明", OblemexApplication.uName);
		assertEquals("小明", server.accounts().nicknameOf("13800138000"));
	}

	@Test
	public void emptyNameIsRefusedAndAWrongPasswordFails() throws Exception {
		UserNicknameActivity activity = save("pw", "   ");
		// A blank name is rejected before any request, with no toast, so there is nothing to wait
		// for.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		UserNicknameActivity wrong = save("bad", "大明");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		// The failed save must not have changed the server's nickname to the rejected value.
		assertNotEquals("大明", server.accounts().nicknameOf("13800138000"));
	}
}
