/*
 * Checks that AdHttpUtils adds user and device data to every request. This covers GET query
 * parameters, POST form fields, the user agent and a cookie. The test fills the location
 * preferences, the pregnancy state, the dates and the device id, then sends one GET and one POST
 * to the backend. Through last() it reads back what the backend recorded for that path. In the
 * baby-born case it also decrypts the cookie's uid with DES to prove the round trip.
 */
package com.selvebex.mamasecret.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.selvebex.mamasecret.StubBackendProcess;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHttpUtilsTest {

	/** What the backend saw in the last request to path. */
	private static JSONObject last(String path) throws Exception {
		// The backend reports the last request to the given path as JSON holding the method, the
		// query or form, the user agent and the cookie.
		try (InputStream in = new URL("http://api.service.example/stub/last?path=" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static long seconds(String date) throws Exception {
		// Parses in the default time zone and divides by 1000 to get epoch seconds, the unit the
		// requests carry dates in.
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
	}

	@Test
	public void getAndPostCarryStatusDateVersionAgentAndUidCookie() throws Exception {
		StubBackendProcess.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		// The device id set on the telephony shadow becomes the imei value of the cookie.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		String agent = "PregnantAssistant/1.0.0 Android/" + android.os.Build.VERSION.RELEASE;

		// The last location stored: its province goes as pr and its city as ci.
		context.getSharedPreferences("ui_config", Context.MODE_PRIVATE).edit().putString("last_province", "guangdong")
				.putString("last_city", "shenzhen").commit();
		// Pregnant, no forum uid: the due date in seconds, no uidenc.
		UiConfig.setPregnantType(1);
		UserConfig.getUserData().setDuedateString("2027-03-05");
		// Pregnant type 1 sends userStatus 1 and the due date. The location comes from the
		// ui_config preferences written above.
		assertNotNull(AdHttpUtils.httpGet(AdHttpUtils.AD_URL + "e=show", context));
		JSONObject get = last("/s.gif");
		JSONObject query = get.getJSONObject("query");
		assertEquals("GET", get.getString("method"));
		assertEquals("show", query.getString("e"));
		assertEquals("guangdong", query.getString("pr"));
		assertEquals("shenzhen", query.getString("ci"));
		assertEquals("1", query.getString("userStatus"));
		assertEquals(String.valueOf(seconds("2027-03-05")), query.getString("duedate"));
		assertEquals("1.0.0", query.getString("av"));
		assertEquals(agent, get.getString("userAgent"));
		assertEquals("imei=860000000000001", get.getString("cookie"));

		// Baby born, forum uid stored: the birthday in seconds and the uid DES-encrypted.
		UiConfig.setPregnantType(2);
		UserConfig.getUserData().setBirthDayBabyString("2026-05-04");
		UiConfig.setYmtcUUID(42);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", "none"));
		assertNotNull(AdHttpUtils.httpPost("https://api.service.example/account/get_user_info", params, context));
		JSONObject post = last("/account/get_user_info");
		JSONObject form = post.getJSONObject("form");
		assertEquals("POST", post.getString("method"));
		assertEquals("2", form.getString("userStatus"));
		assertEquals("guangdong", form.getString("pr"));
		assertEquals("shenzhen", form.getString("ci"));
		assertEquals(String.valueOf(seconds("2026-05-04")), form.getString("birthdate"));
		assertEquals("1.0.0", form.getString("av"));
		assertEquals(agent, post.getString("userAgent"));
		String cookie = post.getString("cookie");
		assertTrue(cookie, cookie.startsWith("imei=860000000000001;uidenc="));
		// The cookie value is Base64 of DES/ECB/PKCS5 ciphertext made with the same key string.
		// Decrypting it must give back the decimal uid.
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes("UTF-8"))));
		// Seven is the length of "uidenc=", so the substring starts at the encoded value.
		String uidenc = cookie.substring(cookie.indexOf("uidenc=") + 7);
		assertEquals("42", new String(des.doFinal(Base64.decode(uidenc, Base64.DEFAULT)), "UTF-8"));
	}
}
