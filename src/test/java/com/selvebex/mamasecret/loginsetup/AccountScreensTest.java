/*
 * Robolectric tests of the account screens against the backend: phone login, registration with a
 * texted code, and the forgotten-password flow. Accounts are made on random phone numbers,
 * directly at the backend or through the screens. The backend reports the last code it texted, so
 * the tests can type it. Clicks start background requests, so helpers wait for a toast or a
 * started activity. Results pass between screens by hand through receiveResult, and passwordWorks
 * checks the outcome at the backend.
 */
package com.selvebex.mamasecret.loginsetup;

import static com.selvebex.mamasecret.loginsetup.LoginSetupScreensTest.homeEntry;
import static com.selvebex.mamasecret.loginsetup.LoginSetupScreensTest.page;
import static com.selvebex.mamasecret.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Base of every backend path posted below. Paths are appended without a leading slash.
	 */
	private static final String API = "https://api.service.example/";

	@BeforeClass
	public static void startBackend() {
		StubBackendProcess.ensureStarted();
	}

	private static String newPhone() {
		// Prefix 139 plus eight random digits, zero-padded; for example 5 gives 13900000005. Each
		// test so works with a new number.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static String post(String path, String... pairs) throws Exception {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return AdHttpUtils.httpPost(API + path, list, RuntimeEnvironment.getApplication());
	}

	/** Makes an account straight at the backend. */
	private static void registerAccount(String phone, String password) throws Exception {
		// Asks for a register code, reads the code the backend texted, and registers with it. The
		// number carries +86 here, as in the other backend calls.
		String codeId = new JSONObject(post("account/phone_send_code", "phone", "+86" + phone, "type", "register")).getString("codeId");
		post("account/register", "phone", "+86" + phone, "password", password, "codeId", codeId, "code", StubBackendProcess.lastSmsCode(phone));
	}

	private static boolean passwordWorks(String phone, String password) throws Exception {
		// True only when the password grant returns an access_token.
		return new JSONObject(post("oauth2/token", "grant_type", "password", "username", "+86" + phone, "password", password)).has("access_token");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void clickAndWaitForToast(Activity a, int id, final String toast) throws Exception {
		// Resetting first keeps an identical toast from an earlier step from ending the wait at
		// once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent clickAndWaitForStarted(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		final ShadowActivity shadow = shadowOf(a);
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
		// return it after the wait.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void phoneLoginWithRightPasswordStoresAccountWrongOneStaysOut() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1");
		// With the login-only action the skip link is hidden.
		Activity a = Robolectric.buildActivity(LoginSetupActivity.class, new Intent(LoginSetupActivity.ACTION_LOGIN_ONLY)).setup().get();
		assertEquals(android.view.View.GONE, a.findViewById(R.id.login_skip_tv).getVisibility());
		type(a, R.id.login_phone_et, phone);
		type(a, R.id.login_pwd_et, "wrong11");
		// A wrong password stores nothing: the token stays empty and the forum uid stays 0.
		clickAndWaitForToast(a, R.id.login_btn, "登录失败，手机号或密码错误");
		assertEquals("", UserConfig.getUserData().getAddingToken());
		assertEquals(0, UiConfig.getYmtcUUID());

		type(a, R.id.login_pwd_et, "secret1");
		Intent home = clickAndWaitForStarted(a, R.id.login_btn);
		assertEquals(ToolsJumpActivity.class.getName(), home.getComponent().getClassName());
		// The home screen starts with CLEAR_TASK, so the login screens do not stay behind it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		int uid = UserConfig.getUserData().getAddingId();
		String token = UserConfig.getUserData().getAddingToken();
		assertTrue(uid > 0 && token.length() > 0);
		assertEquals(uid, UiConfig.getYmtcUUID());
		// The nickname masks the fourth to seventh digits; for example 13912345678 becomes
		// 139****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), UserConfig.getUserData().getNickName());

		// Reloading user data from storage must keep the id and token the login wrote.
		final AsyncTask<Void, Void, Void> reload = new UserConfig.UpdateUserDataAsyncTask(a).execute();
		waitFor(() -> reload.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(token, UserConfig.getUserData().getAddingToken());
		assertEquals(uid, UserConfig.getUserData().getAddingId());
	}

	@Test
	public void registerWithTheTextedCodeLogsInAndGoesOn() throws Exception {
		String phone = newPhone();
		Activity login = homeEntry(R.id.tools_entry_login);
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_et, "secret1");

		// An expired code is refused; registering again sends a new one.
		Intent expired = clickAndWaitForStarted(login, R.id.login_register_tv);
		Activity captcha = Robolectric.buildActivity(LoginAdCaptchaActivity.class, expired).setup().get();
		// Expires the backend's codes for this number, so the correct last code is refused as
		// expired.
		post("stub/expire_codes?phone=" + phone);
		type(captcha, R.id.login_ad_number_et, StubBackendProcess.lastSmsCode(phone));
		clickAndWaitForToast(captcha, R.id.login_ad_confirm_tv, "验证码已过期，请重新获取");

		// Registering again sends a new code and starts the code screen with the number and
		// password as extras.
		Intent intent = clickAndWaitForStarted(login, R.id.login_register_tv);
		assertEquals(LoginAdCaptchaActivity.ACTION_CAPTCHA_NEW_REGIEST, intent.getAction());
		assertEquals("+86" + phone, intent.getStringExtra("phone"));
		assertEquals("secret1", intent.getStringExtra("password"));
		captcha = Robolectric.buildActivity(LoginAdCaptchaActivity.class, intent).setup().get();
		String code = StubBackendProcess.lastSmsCode(phone);
		type(captcha, R.id.login_ad_number_et, code.substring(0, 3));
		// Three digits are refused at once without a request, so the toast can be read without
		// waiting.
		captcha.findViewById(R.id.login_ad_confirm_tv).performClick();
		assertEquals("请输入完整验证码", ShadowToast.getTextOfLatestToast());
		// The code plus one, modulo 10000 and padded to four digits, always differs from the real
		// code; for example 9999 gives 0000.
		type(captcha, R.id.login_ad_number_et, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		clickAndWaitForToast(captcha, R.id.login_ad_confirm_tv, "验证码输入错误，请重新输入");

		type(captcha, R.id.login_ad_number_et, code);
		captcha.findViewById(R.id.login_ad_confirm_tv).performClick();
		final Activity c = captcha;
		// The correct code registers and logs in. The screen then finishes with result 55912.
		waitFor(() -> c.isFinishing());
		assertEquals(55912, shadowOf(captcha).getResultCode());
		assertTrue(UserConfig.getUserData().getAddingId() > 0);
		assertEquals(UserConfig.getUserData().getAddingId(), UiConfig.getYmtcUUID());
		assertTrue(passwordWorks(phone, "secret1"));

		// Passing that result back moves the login screen to page 1.
		shadowOf(login).receiveResult(intent, 55912, null);
		assertEquals(1, page(login));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "oldpass1");
		Activity login = homeEntry(R.id.tools_entry_login);
		login.findViewById(R.id.login_forget_tv).performClick();
		Activity forget = Robolectric.buildActivity(LoginAdForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(forget, R.id.login_ad_phone_et, newPhone());
		// A number with no account is refused.
		clickAndWaitForToast(forget, R.id.login_ad_confirm_tv, "请输入正确的手机号");

		type(forget, R.id.login_ad_phone_et, phone);
		Intent intent = clickAndWaitForStarted(forget, R.id.login_ad_confirm_tv);
		assertEquals(LoginAdCaptchaActivity.ACTION_CAPTCHA_FIND_PWD, intent.getAction());
		Activity captcha = Robolectric.buildActivity(LoginAdCaptchaActivity.class, intent).setup().get();

		// Resend once the countdown is over: a new code and codeId, and the countdown again.
		TextView resend = (TextView) captcha.findViewById(R.id.login_ad_resend_tv);
		// Idling 91 seconds runs the 90-second countdown to its end, and the resend text returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("重新发送", resend.getText().toString());
		clickAndWaitForToast(captcha, R.id.login_ad_resend_tv, "验证码已重新发至您的手机");
		// A resend restarts the countdown at 90 seconds.
		assertEquals("90秒", resend.getText().toString());
		String code = StubBackendProcess.lastSmsCode(phone);
		type(captcha, R.id.login_ad_number_et, code);
		Intent newPwd = clickAndWaitForStarted(captcha, R.id.login_ad_confirm_tv);
		assertEquals(code, newPwd.getStringExtra("code"));
		// The typed code is handed on to the new-password screen, and the code screen stays open
		// waiting for its result.
		assertFalse(captcha.isFinishing());

		Activity set = Robolectric.buildActivity(LoginAdSetNewPwdActivity.class, newPwd).setup().get();
		// Five characters are refused, since passwords must be 6 to 15 long.
		type(set, R.id.login_ad_pwd_et, "short");
		set.findViewById(R.id.login_ad_confirm_tv).performClick();
		assertEquals("请输入6-15位密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.login_ad_pwd_et, "newpass1");
		set.findViewById(R.id.login_ad_confirm_tv).performClick();
		waitFor(() -> set.isFinishing());
		assertEquals(55914, shadowOf(set).getResultCode());
		// the answer goes back through the code screen to the forgot-password one
		shadowOf(captcha).receiveResult(newPwd, 55914, null);
		assertTrue(captcha.isFinishing());
		assertEquals(55914, shadowOf(captcha).getResultCode());
		// After the relay the old password no longer works at the backend and the new one does.
		assertTrue(!passwordWorks(phone, "oldpass1"));
		assertTrue(passwordWorks(phone, "newpass1"));
	}
}
