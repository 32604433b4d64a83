/*
 * Robolectric tests of the Weibo login screen against the stub backend, which is started once per
 * class. login binds the cloud sync service, runs LoginWbMainActivity until it finishes, and
 * returns it so its result code and side effects can be checked. The success test follows the
 * whole path: the login page's button, storing the account, syncing, and reloading UserData. The
 * failure test drives a refused login and a cancelled one, and checks that neither leaves a token
 * behind.
 */
package com.selvebex.mamasecret.loginsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.Waits;
import com.selvebex.mamasecret.cloud.CloudSyncTest;
import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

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
public class LoginWbMainActivityTest {

	@BeforeClass
	public static void startBackend() {
		StubBackendProcess.ensureStarted();
	}

	static Activity login() throws Exception {
		CloudSyncTest.bindSyncService();
		final Activity activity = Robolectric.buildActivity(LoginWbMainActivity.class).setup().get();
		// The activity finishes on its own once the login outcome is known, so its result code is
		// read only after this wait.
		Waits.waitFor(() -> activity.isFinishing());
		return activity;
	}

	@Test
	public void weiboLoginStoresTheAccountSyncsAndReloadsTheUserData() throws Exception {
		// This due date is set before login, so the test can check that the sync sent it to the
		// backend under the new account.
		UserConfig.getUserData().setDuedateString("2030-01-02");
		final UserData before = UserConfig.getUserData();
		Activity loginPage = LoginSetupScreensTest.homeEntry(R.id.tools_entry_login);
		loginPage.findViewById(R.id.login_wb_tv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(loginPage).getNextStartedActivityForResult();
		assertEquals(LoginWbMainActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity activity = login();
		assertEquals(55912, shadowOf(activity).getResultCode());
		// The same code is fed back to the login page, which then moves on to the status page (1).
		shadowOf(loginPage).receiveResult(started.intent, 55912, null);
		assertEquals(1, LoginSetupScreensTest.page(loginPage));

		Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(UserColumns.CONTENT_URI, null, null, null, null);
		assertTrue(stored.moveToFirst());
		int uid = stored.getInt(stored.getColumnIndex(UserColumns.ADDING_ID));
		assertTrue(uid > 0 && stored.getString(stored.getColumnIndex(UserColumns.ADDING_TOKEN)).length() > 0);
		stored.close();
		// The id stored in the user row is also the one UiConfig reports.
		assertEquals(uid, UiConfig.getYmtcUUID());

		// The reload replaces the UserData object, so the wait compares references, not contents.
		Waits.waitFor(() -> UserConfig.getUserData() != before);
		UserData reloaded = UserConfig.getUserData();
		assertTrue(reloaded.getLastCloudSyncTimeUser() > 0 && reloaded.getLastCloudSyncTimeToolsCollection() > 0);
		JSONObject user = new JSONObject(StubBackendProcess.get("/stub/cloud?uid=" + uid + "&dataId=10001"));
		// The backend's record for this uid holds the due date set before login and the nickname
		// the app now has.
		assertEquals("2030-01-02", user.getString("duedate"));
		assertEquals(reloaded.getNickName(), user.getString("nickname"));
		assertEquals("[]", StubBackendProcess.get("/stub/cloud?uid=" + uid + "&dataId=10007"));
	}

	@Test
	public void aRefusedOrCancelledWeiboLoginLeavesTheUserLoggedOut() throws Exception {
		// The refusal switch is reset in finally, so a failing assertion does not leave the
		// backend refusing Weibo logins for later tests.
		CloudSyncTest.stubPost("/stub/refuse_partner?partner=weibo&refuse=1");
		try {
			Activity activity = login();
			assertEquals(55913, shadowOf(activity).getResultCode());
			assertEquals("微博登陆出错", ShadowToast.getTextOfLatestToast());
		} finally {
			CloudSyncTest.stubPost("/stub/refuse_partner?partner=weibo&refuse=0");
		}
		assertEquals("", UserConfig.getUserData().getAddingToken());

		// SsoHandler.userCancels makes the login report a user cancel. It is cleared in finally
		// for the same reason as the refusal switch.
		SsoHandler.userCancels = true;
		try {
			Activity activity = login();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		} finally {
			SsoHandler.userCancels = false;
		}
		assertEquals("", UserConfig.getUserData().getAddingToken());
	}
}
