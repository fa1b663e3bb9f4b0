/*
 * Covers the main screen and the four tabs held in its ViewPager. The home tab shows device facts
 * and entry rows; the news tab's webview talks back through a JavaScript bridge; the more tab
 * holds account rows. The check tab, the update prompt and the floating window at start are
 * covered too. start keeps the built activity in the main field, so text and nextStarted work only
 * after it. idle drains the main looper for work that bridges and broadcasts post, and popup reads
 * from the latest popup window.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.floatwindow.IdeaFloatingWindowService;
import com.oblemex.mark.fragment.NewsFragment;
import com.oblemex.mark.hard.CheckMainFragment;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start; the helpers read it, so it is null until a test calls start.
	 */
	private MainActivity main;

	@Before
	public void mountStorage() {
		// Runs before each test so that code checking the external storage state finds it mounted
		// before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String nextStarted() {
		// Consumes the next started intent, so two calls in a row look at two different starts.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Looks up the view in the most recent popup window, so the preceding click must have
		// opened that popup.
		return pop.getContentView().findViewById(id);
	}

	@Test
	public void startChecksTheUpdateWhoseApkOpensInTheInstallerAndStartsTheFloatingWindowLeftOn() throws Exception {
		// Turning the floating window on beforehand makes start launch the floating window service
		// at once.
		app.getSharedPreferences("float_set", Context.MODE_PRIVATE).edit().putBoolean("isFloatOpen", true).commit();
		start();
		assertEquals(IdeaFloatingWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The update check runs in the background; its confirm dialog appears once the stub server
		// has answered.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Confirming downloads the package and opens it with an ACTION_VIEW intent typed as an
		// apk, pointing at the file in the download folder under the SD path.
		assertEquals(new File(Utils.getSDPath() + "/oblemexDown/oblemex_2.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void tabButtonsAndSwipesSwitchTitleAndRightActionAndBackAsksToExit() {
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("首页", text(R.id.actionbar_content));
		main.findViewById(R.id.setting_layout).performClick();
		// On the home tab the right action opens the share popup.
		assertNotNull(popup(R.id.wx_friend));

		main.findViewById(R.id.main_tab_2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("检测", text(R.id.actionbar_content));
		// A stored touch_time gives the check tab's right action something to clear; confirming
		// its dialog resets the value to an empty string.
		SharePrefUtil.saveString(app, "touch_time", "2026-12-15 07:00:00");
		main.findViewById(R.id.setting_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		assertEquals("", SharePrefUtil.getString(app, "touch_time", null));

		pager.setCurrentItem(3);
		assertEquals("管理", text(R.id.actionbar_content));
		// On the fourth page the right action is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.setting_layout).getVisibility());
		// main_tab_3 is the news tab button, not the fourth page.
		main.findViewById(R.id.main_tab_3).performClick();
		assertEquals("资讯", text(R.id.actionbar_content));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Back on the main screen asks for confirmation instead of finishing at once.
		assertEquals("您确定要退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any work the button posted run before the finish is checked.
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeTabShowsTheDeviceAndOpensItsEntries() {
		// The application's device field is cleared before start so the home tab fills in from
		// PsDeviceInfo.
		OblemexApplication.device = null;
		start();
		assertEquals(PsDeviceInfo.getDeviceModel(), text(R.id.xinghao));
		assertEquals("Android" + PsDeviceInfo.getSysVersion(), text(R.id.xitong));
		String imei = PsDeviceInfo.getDeviceId(main);
		// The regex puts a dash after every four characters except at the end, so 123456789012345
		// becomes 1234-5678-9012-345.
		assertEquals(imei.replaceAll("(.{4})(?!$)", "$1-"), text(R.id.chuanhao));
		assertEquals(Utils.SCREEN_WIDTH + "*" + Utils.SCREEN_HEIGHT, text(R.id.pingmu));
		assertTrue(text(R.id.cunchu).contains("/"));
		assertEquals(R.drawable.iphone_qita, shadowOf(((ImageView) main.findViewById(R.id.iphone_btn)).getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.shangcheng_lin).performClick();
		assertEquals(MallActivity.class.getName(), nextStarted());
		main.findViewById(R.id.myorder_lin).performClick();
		// My orders needs a saved phone; without one it shows a toast and opens the log-in page.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLoginActivity.class.getName(), nextStarted());
		SharePrefUtil.saveString(app, "phone", "13700000001");
		main.findViewById(R.id.myorder_lin).performClick();
		// With a phone saved, the same row goes straight to the repair orders.
		assertEquals(RepairOrderActivity.class.getName(), nextStarted());
		main.findViewById(R.id.ershou_lin).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("phoneType_new.php"));
		main.findViewById(R.id.shangmen_lin).performClick();
		assertEquals(ShangMenFuWuActivity.class.getName(), nextStarted());
		main.findViewById(R.id.iphone_btn).performClick();
		Intent diagram = shadowOf(main).getNextStartedActivity();
		assertEquals(IphoneActivity.class.getName(), diagram.getComponent().getClassName());
		assertEquals(Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName()), diagram.getStringExtra("url"));
		main.findViewById(R.id.check).performClick();
		// The check button on the home tab switches the pager to page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void newsTabOpensArticlesGoesBackReloadsAndHearsTheShareResult() throws Exception {
		start();
		WebView news = (WebView) main.findViewById(R.id.webview);
		assertEquals(NewsFragment.NEWS_URL, shadowOf(news).getLastLoadedUrl());
		main.findViewById(R.id.main_tab_3).performClick();
		// The bridge is fetched as a plain Object and its method is called by reflection;
		// setAccessible lets the call through whatever access the bridge class has.
		Object bridge = shadowOf(news).getJavascriptInterface("AndroidWebview");
		String article = "http://wx.app.example/wapapp/news.php?id=7";
		java.lang.reflect.Method open = bridge.getClass().getMethod("openNewsDetail", String.class);
		open.setAccessible(true);
		open.invoke(bridge, article);
		// Idling runs the work the bridge posted, which starts the detail screen.
		idle();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(article, detail.getStringExtra("url"));

		shadowOf(news).pushEntryToHistory(NewsFragment.NEWS_URL);
		// Two history entries give the webview a page to go back to before onPageFinished is
		// reported.
		shadowOf(news).pushEntryToHistory(article);
		shadowOf(news).getWebViewClient().onPageFinished(news, article);
		assertEquals(View.VISIBLE, main.findViewById(R.id.back_layout).getVisibility());
		main.findViewById(R.id.back_layout).performClick();
		assertEquals(1, shadowOf(news).getGoBackInvocations());
		// Going back hides the back button again.
		assertEquals(View.GONE, main.findViewById(R.id.back_layout).getVisibility());

		main.findViewById(R.id.main_tab_3).performClick();
		// Tapping the news tab while it is already shown reloads the page.
		assertEquals(1, shadowOf(news).getReloadInvocations());
		main.sendBroadcast(new Intent("com.share.success"));
		idle();
		// The share-success broadcast reaches the page as a javascript: URL.
		assertEquals("javascript:shareSuccess()", shadowOf(news).getLastLoadedUrl());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void moreTabRowsOpenTheirScreensAndGreetTheLoggedInPhone() {
		start();
		int[] rows = { R.id.mycenter, R.id.about_layout, R.id.feedback_layout, R.id.tools_layout, R.id.set_layout, R.id.tuijian_layout, R.id.mybaoxiu_layout, R.id.more_login_text };
		Class<?>[] screens = { PersonCenterActivity.class, AboutOblemexActivity.class, FeedbackActivity.class, ToolsActivity.class, SettingActivity.class, RecommendActivity.class, MyLoginActivity.class, MyLoginActivity.class };
		// rows and screens are parallel arrays: the row at index i must open the screen at the
		// same index.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted());
		}
		main.findViewById(R.id.manager_layout).performClick();
		popup(R.id.wx_friend).performClick();
		idle();
		// The popup's first share target fails with a toast when the messaging client is not
		// installed, as on the emulated device.
		assertEquals("抱歉，您尚未安装微信客户端，无法进行微信分享！", ShadowToast.getTextOfLatestToast());

		SharePrefUtil.saveString(app, "phone", "13700000001");
		// The login status broadcast with isLogin true makes the more tab greet the saved phone
		// and hide its log-in row.
		main.sendBroadcast(new Intent("com.login.status.change").putExtra("isLogin", true));
		idle();
		assertEquals("欢迎您！13700000001", text(R.id.more_welcome_text));
		assertEquals(View.GONE, main.findViewById(R.id.more_login_layout).getVisibility());
		main.findViewById(R.id.mybaoxiu_layout).performClick();
		// Once logged in, the warranty row opens BaoXiuActivity instead of the log-in page.
		assertEquals(BaoXiuActivity.class.getName(), nextStarted());
		main.sendBroadcast(new Intent("com.login.status.change").putExtra("isLogin", false));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.more_welcome_text).getVisibility());
	}

	@Test
	public void headPictureIsCroppedShownAndUploadedAndALoginShowsTheNickname() throws Exception {
		// The account exists on the stub server so the login that follows the result below
		// succeeds.
		server.accounts().register("13700000002", "secret", "");
		start();
		main.findViewById(R.id.head_icon).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		SharePrefUtil.saveString(app, "userName", "13700000002");
		SharePrefUtil.saveString(app, "password", "secret");
		// Result code 20 matches what LoginActivity sets after a successful login; the user name
		// and password are saved first for the login that follows.
		shadowOf(main).receiveResult(login, 20, null);
		until(() -> main.findViewById(R.id.version_text).getVisibility() == View.VISIBLE);
		assertEquals("13700000002", text(R.id.version_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.exit_btn).getVisibility());

		main.findViewById(R.id.head_icon).performClick();
		popup(R.id.to_pic).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Picking an image from the gallery leads straight to a crop request.
		shadowOf(main).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		File uploads = new File("target/stub-server/uploads/ddd");
		// The upload count is taken before the crop result so the wait below can look for exactly
		// one new file.
		int before = uploads.exists() ? uploads.list().length : 0;
		shadowOf(main).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(picture, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.head_icon)).getDrawable()).getBitmap());
		// The cropped bitmap is shown at once, while the upload completes in the background.
		until(() -> uploads.exists() && uploads.list().length == before + 1);
	}
}
