/*
 * Helpers the forum tests use to talk straight to the stub backend. call posts a form and returns
 * the reply body. newAccount registers and signs in a fresh phone account through the backend's
 * SMS code flow. login installs such an account as the app's current user, and newPost creates a
 * post as a given account. Accounts travel as {token, uid, nickname} arrays, which are passed back
 * into login and newPost.
 */
package com.selvebex.mamasecret.ymtc;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.settings.UserConfig;

/** Forum test helpers: the backend's API and fresh accounts. */
class ForumTestSupport {

	/** POSTs a form to the stub backend's forum/account API; returns the reply text. */
	static String call(String path, String... keyValues) throws Exception {
		StubBackendProcess.ensureStarted();
		StringBuilder form = new StringBuilder();
		// keyValues must alternate key and value. Only values are URL-encoded; keys go in as
		// given.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Replies of status 400 and above are read from the error stream, so an error body is
		// returned instead of raising an exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a new phone account; returns {token, uid, nickname}. */
	static String[] newAccount() throws Exception {
		// A random 8-digit tail after 139 gives an 11-digit number, so accounts from different
		// tests are unlikely to collide on the shared backend.
		String phone = "139" + ThreadLocalRandom.current().nextInt(10000000, 99999999);
		String codeId = new JSONObject(call("/account/phone_send_code", "phone", phone, "type", "register")).getString("codeId");
		String uid = new JSONObject(call("/account/register", "phone", phone, "password", "pw123456", "codeId", codeId,
				"code", StubBackendProcess.lastSmsCode(phone))).getString("uid");
		String token = new JSONObject(call("/oauth2/token", "grant_type", "password", "username", phone, "password",
				"pw123456", "client_id", "app", "client_secret", "secret")).getString("access_token");
		// The nickname is the number with its middle four digits masked: 13912345678 gives
		// 139****5678.
		return new String[] { token, uid, phone.substring(0, 3) + "****" + phone.substring(7) };
	}

	/** Makes the account the app's current one, as the login page does. */
	static String[] login(String[] account) {
		UserConfig.getUserData().setAddingToken(account[0]);
		UserConfig.getUserData().setAddingId(Integer.parseInt(account[1]));
		UserConfig.getUserData().setNickName(account[2]);
		// init runs last, once the token, id and nickname are all set.
		UserConfig.init(RuntimeEnvironment.getApplication());
		return account;
	}

	static String newPost(String[] account, String body) throws Exception {
		return new JSONObject(call("/lightforum/v2/create_post", "oauth_token", account[0], "body", body)).getString("postId");
	}
}
