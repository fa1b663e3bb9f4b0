/*
 * Drives the personal centre from its web page to the nickname screen and back. The page's
 * JavaScript bridge asks for the nickname screen, that screen saves the name on the account
 * server, and the centre passes the result back into the page as a JavaScript call. The account
 * must be registered and the login saved in preferences before the centre is built, because the
 * URL it loads carries the phone and password.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterActivityTest extends ServerTest {

	@Test
	public void nicknameEntrySavesTheNewNameAndTheCentreShowsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server.accounts().register("13600000001", "pw", "860003");
		SharePrefUtil.saveString(app, "userName", "13600000001");
		SharePrefUtil.saveString(app, "password", "pw");
		// setup() runs the activity through create, start and resume, so the web view has already
		// loaded its page when the URL is read.
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		WebView web = (WebView) centre.findViewById(R.id.webvieww);
		assertEquals("http://wx.app.example/userapply/personCenter.php?phone=13600000001&password=pw", shadowOf(web).getLastLoadedUrl());

		((PersonCenterActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).goToNicknamePage("13600000001");
		// Idling lets any work the bridge call posted to the main thread run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult entry = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(UserNicknameActivity.class.getName(), entry.intent.getComponent().getClassName());
		UserNicknameActivity nickname = Robolectric.buildActivity(UserNicknameActivity.class, entry.intent).setup().get();
		EditText input = (EditText) nickname.findViewById(R.id.UseNic_ET_inputbox);
		assertEquals("13600000001", input.getText().toString());
		input.setText("阿修");
		nickname.findViewById(R.id.UseNic_IV_save).performClick();
		until(nickname::isFinishing);
		assertEquals("阿修", server.accounts().nicknameOf("13600000001"));

		// Feeding the nickname screen's result code back to the centre triggers the setNickname
		// call checked next. No data intent is passed, so the name in that call does not come from
		// the result.
		shadowOf(centre).receiveResult(entry.intent, shadowOf(nickname).getResultCode(), null);
		assertEquals("javascript:setNickname(\"阿修\")", shadowOf(web).getLastLoadedUrl());
	}
}
