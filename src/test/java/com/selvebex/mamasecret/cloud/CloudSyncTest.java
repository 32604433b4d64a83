/*
 * Robolectric tests of cloud sync for the check-up calendar against the backend. The tests log in
 * a fresh Weibo account through it and bind CloudSyncService by hand. They then drive the calendar
 * through pause and resume, which starts a sync. One test checks that a local change reaches the
 * backend. The other checks that a newer cloud copy replaces the empty local data and shows on the
 * label.
 */
package com.selvebex.mamasecret.cloud;

import com.selvebex.mamasecret.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.activity.CjrlMainActivity;
import com.selvebex.mamasecret.activity.CjrlScreensTest;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	/**
	 * Starts the backend once for the class, before any test posts to it.
	 */
	@BeforeClass
	public static void startBackend() {
		StubBackendProcess.ensureStarted();
	}

	/** Robolectric starts no bound services: the test does the system's part for the sync service. */
	public static void bindSyncService() {
		Context app = RuntimeEnvironment.getApplication();
		// bindService for this component then returns the binder the set-up service produced.
		// Without this, no sync would ever run.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, CloudSyncService.class), Robolectric.setupService(CloudSyncService.class).onBind(null));
	}

	/**
	 * Takes alternating names and values. An odd count throws at pairs[i + 1].
	 */
	static String post(String path, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return AdHttpUtils.httpPost("https://api.service.example" + path, params, RuntimeEnvironment.getApplication());
	}

	/**
	 * Sends a POST without a body to a backend path and requires HTTP 200.
	 */
	public static void stubPost(String pathAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example" + pathAndQuery).openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
	}

	/** A Weibo account logged in through the backend. */
	static String login() throws Exception {
		// A random partner token yields a new account on each call, so tests do not share cloud
		// data.
		String token = new JSONObject(post("/account/partner_login", "partner", "weibo", "partner_token",
				UUID.randomUUID().toString(), "client", "test")).getString("access_token");
		// Fetches and stores the user info for the token. The uid and token used later by sync
		// come from this step.
		assertTrue(CommonUtil.getUserInfo(RuntimeEnvironment.getApplication(), token));
		return token;
	}

	/**
	 * Start-of-day milliseconds for a relative day, the same form the records are stored in, as
	 * the expected JSON shows.
	 */
	static long dayMillis(long offsetDays) {
		return CommonUtil.StringTime2LongTime("yyyy-MM-dd", CjrlScreensTest.day(offsetDays));
	}

	@Test
	public void calendarResumeSyncsAnOfflineChangeAndTheBackendHoldsIt() throws Exception {
		login();
		UserConfig.getUserData().setDuedateString(CjrlScreensTest.day(100));
		bindSyncService();
		ActivityController<CjrlMainActivity> controller = Robolectric.buildActivity(CjrlMainActivity.class).setup();
		Activity calendar = CjrlScreensTest.open(controller.get());
		CjrlScreensTest.chooseAndWait(calendar, 3, 3);
		final long modified = UserConfig.getUserData().getLastLocalModifyTimeCjrl();
		String cloud = "/stub/cloud?uid=" + UserConfig.getUserData().getAddingId() + "&dataId=10003";
		// Before the resume the backend holds nothing for this uid and data id.
		assertEquals(null, StubBackendProcess.get(cloud));

		// Pausing and resuming the calendar starts the sync that uploads the offline change.
		controller.pause().resume();
		// The sync is done once its recorded time has reached the local modify time taken after
		// the choice.
		Waits.waitFor(() -> UserConfig.getUserData().getLastCloudSyncTimeCjrl() >= modified);
		assertEquals("[{\"time\":\"" + dayMillis(3) + "\"}]", StubBackendProcess.get(cloud));
	}

	@Test
	public void aFirstSyncTakesTheNewerCloudCopyAndTheCalendarShowsIt() throws Exception {
		String token = login();
		UserConfig.getUserData().setDuedateString(CjrlScreensTest.day(100));
		// another device of the account stored its check-ups
		post("/cloud/sync", "oauth_token", token, "dataId", "10003", "data", "[{\"time\":\"" + dayMillis(2) + "\"}]",
				"modifyTime", String.valueOf(System.currentTimeMillis()));
		bindSyncService();
		ActivityController<CjrlMainActivity> controller = Robolectric.buildActivity(CjrlMainActivity.class).setup();
		final Activity calendar = CjrlScreensTest.open(controller.get());
		controller.pause().resume();
		// Waiting for the label proves the pulled record was stored and the calendar reloaded to
		// show it.
		Waits.waitFor(() -> ((TextView) calendar.findViewById(R.id.cjrl_mynextcj_tv)).getText().toString()
				.equals(calendar.getString(R.string.cjrl_next_tv) + CjrlScreensTest.day(2)));
		assertTrue(UserConfig.getUserData().getLastCloudSyncTimeCjrl() > 0);
	}
}
