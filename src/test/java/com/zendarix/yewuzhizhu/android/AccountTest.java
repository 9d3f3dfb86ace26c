/*
 * Drives the account screens under Robolectric against the test backend, and checks what each
 * screen sent by reading the backend's request log from a mark onward. Helpers save a logged-in
 * user and build screens from the intent the app actually started. They also find views by
 * contained text, climb from a text to its clickable ancestor, and run the looper through
 * Start.settle until a logged request's reply is handled. started() drains the queue of launched
 * activities, so calling it before a tap isolates what that tap starts.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.SettingInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.AddFriendActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;
import com.zendarix.yewuzhizhu.android.ui.privacy.BlackListActivity;
import com.zendarix.yewuzhizhu.android.ui.privacy.UpPhoneActivity;
import com.zendarix.yewuzhizhu.android.ui.privacy.UpPwdActivity;
import com.zendarix.yewuzhizhu.android.ui.setting.AboutActivity;
import com.zendarix.yewuzhizhu.android.ui.setting.CompanyIntroductionActivity;
import com.zendarix.yewuzhizhu.android.ui.setting.SettingActivity;

import host.Start;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The account's own screens: a lost session, settings, about, password and phone, the blacklist, web pages. */
@RunWith(AppTestRunner.class)
public class AccountTest
{
	/**
	 * The token is "token" plus the id, so id 10001 sends token10001 and the regexes below can
	 * match user_id and token together; save() stores the user so screens and UserInfo.read() find
	 * it.
	 */
	private static void user(String id)
	{
		UserInfo.mId = id;
		UserInfo.mToken = "token" + id;
		UserInfo.mName = "张伟";
		UserInfo.mPhone = "13800138000";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
	}

	private static MainActivity main() throws Exception
	{
		// The 2.5 s settle lets the main screen's startup requests and their replies finish before
		// the test acts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle(2500);
		return main;
	}

	/** The last screen the app started, or null. */
	private static Intent started()
	{
		// Each call empties the queue, so a result of null means nothing was started since the
		// previous call; tests call it and drop the result to clear the queue before an action.
		Intent last = null;
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
		{
			last = next;
		}
		return last;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		// Fails unless the intent targets the expected screen, then builds the screen from that
		// same intent so its extras reach it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen)
	{
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The view shown on top of the screen (a dialog or menu). */
	private static View top(Activity activity)
	{
		// With no dialog or menu added, the last child is the screen's own layout.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static ArrayList<View> shown(Activity activity, String text)
	{
		ArrayList<View> views = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches text views whose text contains the given string, ignoring
		// case, so a partial label also counts.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	/** Taps the row showing text. */
	private static void tap(Activity activity, String text)
	{
		View view = shown(activity, text).get(0);
		// The matched text view is often not clickable itself, so the loop climbs to the first
		// ancestor that has a click listener.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String toast()
	{
		// Reads the newest toast only; if no toast was ever shown, getLatestToast gives null and
		// this throws.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Runs the app until the backend has logged the request (at most 5 s) and its reply is handled; the requests since mark. */
	private static String await(long mark, String request) throws Exception
	{
		// Polls in 100 ms steps, at most 50 times, and checks before each step; e.g. a request
		// logged after the third step ends the loop at 300 ms, and the extra 300 ms below makes
		// 600 ms. It never fails on timeout and returns the log anyway, leaving the assertion to
		// fail. The trailing space in the paths callers pass makes the match end at the path
		// itself.
		for (int i = 0; i < 50 && !AppTestRunner.logSince(mark).contains(request); i++)
		{
			Start.settle(100);
		}
		Start.settle(300);
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void lostSessionAsksToLogInAgain() throws Exception
	{
		// The stand-in answers this account's online check with the lost-session code 1010.
		user("10099");
		main();
		UpPwdActivity activity = open(UpPwdActivity.class);
		type(activity, R.id.et_old_pwd, "123456");
		type(activity, R.id.et_pwd, "654321");
		type(activity, R.id.et_auth_pwd, "654321");
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		String log = await(mark, "/Member/authType ");
		// The online check must carry this user's id and token, and the password request must
		// never go out once that check reports the lost session.
		assertTrue(log, log.matches("(?s).*/Member/authType \\{user_id=10099, token=token10099,.*") && !log.contains("/User/modifyPasswd"));
		View dialog = top(activity);
		assertEquals("帐号", ((TextView) dialog.findViewById(R.id.textv_dialog_title)).getText().toString());
		// By the time the dialog shows, the saved user is already gone.
		assertFalse(UserInfo.read());
		// Clears earlier starts so the next started() returns only what the dialog's right button
		// opens.
		started();
		dialog.findViewById(R.id.textv_dialog_submit_right).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void settingsKeepSwitchesCleanCacheAndLogOut() throws Exception
	{
		user("10001");
		MainActivity main = main();
		((ViewGroup) main.findViewById(R.id.ll_menu)).getChildAt(4).performClick();
		// Index 4 of the bottom menu switches to the tab holding the settings row; the settle lets
		// it show before started() drops earlier starts.
		Start.settle(300);
		started();
		tap(main, "设置");
		SettingActivity activity = open(SettingActivity.class, started());

		activity.findViewById(R.id.imgv_conversation_notification).performClick();
		activity.findViewById(R.id.imgv_system_notification).performClick();
		// read() reloads settings from storage, so the two asserts check the saved state after one
		// click on each switch.
		assertTrue(SettingInfo.read());
		assertFalse(SettingInfo.mSetting.get("conversation_notification"));
		assertFalse(SettingInfo.mSetting.get("system_notification"));

		File cached = new File(App.CacheDir, "head.png");
		// A file placed in the cache directory must be gone after the clean-cache dialog is
		// confirmed.
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		activity.findViewById(R.id.rl_clean_cache).performClick();
		top(activity).findViewById(R.id.textv_dialog_submit_right).performClick();
		Start.settle(500);
		assertFalse(cached.exists());
		assertEquals("缓存已清理", toast());

		// main was kept from the start of the test so its name label can be checked after logout
		// resets it.
		activity.findViewById(R.id.textv_login_out).performClick();
		Start.settle(500);
		assertTrue(activity.isFinishing());
		assertFalse(UserInfo.read());
		assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.textv_me_name)).getText().toString());
	}

	@Test
	public void aboutShowsVersionAndCompanyPage() throws Exception
	{
		// No user is saved here, so only the choreographer is paused.
		ShadowChoreographer.setPaused(true);
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.rl_about).performClick();
		Activity about = open(AboutActivity.class, started());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textv_version)).getText().toString());

		about.findViewById(R.id.rl_company).performClick();
		Activity company = open(CompanyIntroductionActivity.class, started());
		// The path is relative to the working directory; the loaded data must equal the asset file
		// with every newline removed.
		String page = new String(Files.readAllBytes(Paths.get("src/main/assets/company.html")), StandardCharsets.UTF_8);
		assertEquals(page.replace("\n", ""), Shadows.shadowOf((WebView) company.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void passwordChangeShowsServersRefusalThenIsSent() throws Exception
	{
		user("10001");
		UpPwdActivity activity = open(UpPwdActivity.class);
		// With old password 111111 the backend refuses and only the toast appears; the retry with
		// 123456 below is accepted.
		type(activity, R.id.et_old_pwd, "111111");
		type(activity, R.id.et_pwd, "654321");
		type(activity, R.id.et_auth_pwd, "654321");
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		await(mark, "/User/modifyPasswd ");
		assertEquals("原密码错误", toast());
		assertFalse(activity.isFinishing());

		type(activity, R.id.et_old_pwd, "123456");
		mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		String log = await(mark, "/User/modifyPasswd ");
		// The regex fixes the parameter order the backend logs: type, oldpwd, newpwd, then user_id
		// and token.
		assertTrue(log, log.matches("(?s).*/User/modifyPasswd \\{type=1, oldpwd=123456, newpwd=654321, user_id=10001, token=token10001,.*"));
		assertEquals("密码修改成功", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void passwordsThatDifferAreRefused() throws Exception
	{
		user("10001");
		UpPwdActivity activity = open(UpPwdActivity.class);
		type(activity, R.id.et_old_pwd, "123456");
		type(activity, R.id.et_pwd, "654321");
		// The confirmation differs by one digit, so the check fails on the device; the 1 s settle
		// gives any request time to reach the log, which must still lack the password path.
		type(activity, R.id.et_auth_pwd, "654320");
		long mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		Start.settle(1000);

		assertEquals("密码不能少于6位且两次输入必须一致", toast());
		assertFalse(AppTestRunner.logSince(mark).contains("/User/modifyPasswd"));
	}

	@Test
	public void phoneChangeSendsTheNewPhoneWithItsCode() throws Exception
	{
		user("10001");
		UpPhoneActivity activity = open(UpPhoneActivity.class);
		type(activity, R.id.et_phone, "13700137000");
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_auth_code).performClick();
		await(mark, "/Public/sendVerify ");
		// The code is fetched from the backend by phone number, so the test needs to know nothing
		// of how codes are made.
		String code = AppTestRunner.backend.verifyCode("13700137000");
		type(activity, R.id.et_code, code);
		mark = AppTestRunner.logMark();
		activity.getTopSubmitView("提交").performClick();
		String log = await(mark, "/User/modifyPhone ");
		assertTrue(log, log.matches("(?s).*/User/modifyPhone \\{type=1, phone=13700137000, code=" + code + ", user_id=10001,.*"));
		assertEquals("手机号码修改成功", toast());
		// read() reloads the stored user, showing the new phone was saved and not only held in
		// memory.
		assertTrue(UserInfo.read());
		assertEquals("13700137000", UserInfo.mPhone);
	}

	@Test
	public void badPhoneIsRefused() throws Exception
	{
		user("10001");
		UpPhoneActivity activity = open(UpPhoneActivity.class);
		// A ten-digit number starting with 2 must be rejected before any verify request is sent.
		type(activity, R.id.et_phone, "2370013700");
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_auth_code).performClick();
		Start.settle(1000);

		assertEquals("请输入正确的手机号码", toast());
		assertFalse(AppTestRunner.logSince(mark).contains("/Public/sendVerify"));
	}

	@Test
	public void blacklistRowIsRemoved() throws Exception
	{
		user("10001");
		// The mark is taken before the screen is built because the blacklist is requested while it
		// opens.
		long mark = AppTestRunner.logMark();
		BlackListActivity activity = open(BlackListActivity.class);
		await(mark, "/User/blacklist ");
		for (String name : new String[] { "张伟", "李娜", "王强" })
		{
			// Each name shows exactly once, so the three remove labels below correspond to three
			// rows.
			assertEquals(name, 1, shown(activity, name).size());
		}

		View row = shown(activity, "李娜").get(0);
		// Climbs from the name to the row view that holds its remove button.
		while (row.findViewById(R.id.textv_submit) == null)
		{
			row = (View) row.getParent();
		}
		mark = AppTestRunner.logMark();
		row.findViewById(R.id.textv_submit).performClick();
		// The reply drops the row; the list then reloads page 1, which the stand-in answers with the
		// row still in it, so the rows are read as soon as the reply is shown, before that reload returns.
		for (int i = 0; i < 100 && shown(activity, "移除").size() == 3; i++)
		{
			Start.settle(50);
		}

		// The loop above allowed at most 100 steps of 50 ms, 5 s in all, and stopped as soon as
		// fewer than three remove labels showed; id=1002 is the removed row's id.
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/User/delBlacklist \\{id=1002, user_id=10001,.*"));
		assertEquals(0, shown(activity, "李娜").size());
		assertEquals(2, shown(activity, "移除").size());
	}

	@Test
	public void webPageCarriesTheSessionAndItsLinksAct() throws Exception
	{
		user("10001");
		// A home banner's page, as HomeFragment opens it.
		String url = "http://127.0.0.1:" + AppTestRunner.backend.port() + "/web/banner_1.html";
		// The page address goes in the Url extra, which the web screen loads.
		WebActivity activity = open(WebActivity.class, new Intent(App.getContext(), WebActivity.class).putExtra("Url", url));
		WebView web = (WebView) activity.findViewById(R.id.webview);
		// The loaded address gains os=android and sid set to the session token, e.g. token10001
		// for user 10001.
		assertEquals(url + "?os=android&sid=token10001", Shadows.shadowOf(web).getLastLoadedUrl());

		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// Clears earlier starts so each started() below returns only what the preceding link
		// started.
		started();
		client.shouldOverrideUrlLoading(web, "http://yewuzhizhu/login");
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		// The call link's phone query value becomes a dial intent; the addfriend link below passes
		// its id as the Id extra.
		client.shouldOverrideUrlLoading(web, "http://yewuzhizhu/call?phone=13900139000");
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900139000", call.getDataString());

		client.shouldOverrideUrlLoading(web, "http://yewuzhizhu/addfriend?id=1002");
		Intent add = started();
		assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1002", add.getStringExtra("Id"));

		// The share text is URL-encoded as a page would send it; the share link shows the share
		// panel, and choosing an option reports the share with its channel to the backend.
		client.shouldOverrideUrlLoading(web, "http://yewuzhizhu/share?text=" + URLEncoder.encode("一起来接业务", "utf-8"));
		assertTrue(activity.findViewById(R.id.ll_wechat).isShown());
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.ll_wechat).performClick();
		String log = await(mark, "/User/extendApp ");
		assertTrue(log, log.matches("(?s).*/User/extendApp \\{[^\\n]*channel=shareTypeWeChat.*"));
	}
}
