/*
 * Robolectric tests of three settings screens: the disclaimer page, the about page that reuses the
 * same view ids, and the logout confirmation dialog. They check what each screen shows and which
 * activity a tap starts. For logout they check that confirming clears the account from UserConfig,
 * UiConfig and the user table, while cancelling leaves it in place.
 */
package com.selvebex.mamasecret.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.ymkk.YmkkWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@Test
	public void disclaimerShowsVersionOpensStatementAndTellsChannelOnEighthTap() {
		Activity activity = Robolectric.buildActivity(SetDeclarationActivity.class).setup().get();
		TextView version = (TextView) activity.findViewById(R.id.versionTv);
		assertEquals("V1.0.0", version.getText().toString());

		activity.findViewById(R.id.settings_item_declaration).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		// The statement opens in the app's web view activity, with the url and title passed as
		// string extras.
		assertEquals(YmkkWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.vendor.example/pa/statement", web.getStringExtra("url"));
		assertEquals(activity.getString(R.string.settings_declaration_tv), web.getStringExtra("title"));

		// Seven taps show no toast and the eighth shows the channel name, so the count must reach
		// exactly eight.
		for (int i = 0; i < 7; i++) {
			version.performClick();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		version.performClick();
		assertEquals("来自渠道:local", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageShowsVersionAndItsEntryOpensNothing() {
		Activity activity = Robolectric.buildActivity(SetDeclarationWebActivity.class).setup().get();
		assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.versionTv)).getText().toString());
		// The about page has an entry with the same id, but tapping it starts nothing.
		activity.findViewById(R.id.settings_item_declaration).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void logoutConfirmClearsAccountAndCancelKeepsIt() {
		UserConfig.getUserData().setAddingToken("token-1");
		UserConfig.getUserData().setAddingId(42);
		// init runs after the token and id are set. The cancel check below shows that this is what
		// makes UiConfig report the id 42.
		UserConfig.init(RuntimeEnvironment.getApplication());
		UiConfig.setYmtcWxToken("wx");
		UiConfig.setWechartLoginUserName("name");
		UiConfig.setLastTdTime(5L);

		Activity cancel = Robolectric.buildActivity(LogoutDialogActivity.class).setup().get();
		assertEquals("确认退出登录?", ((TextView) cancel.findViewById(R.id.dialog_content_text)).getText().toString());
		cancel.findViewById(R.id.btn_nagative).performClick();
		// Cancel finishes with result code 0 and leaves the id in place.
		assertEquals(0, shadowOf(cancel).getResultCode());
		assertEquals(42, UiConfig.getYmtcUUID());

		Activity confirm = Robolectric.buildActivity(LogoutDialogActivity.class).setup().get();
		confirm.findViewById(R.id.btn_positive).performClick();
		// Confirm gives result code 1 and resets every account field set above to an empty string
		// or zero.
		assertEquals(1, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());
		assertEquals("", UserConfig.getUserData().getAddingToken());
		assertEquals(0, UiConfig.getYmtcUUID());
		assertEquals("", UiConfig.getYmtcWxToken());
		assertEquals("", UiConfig.getWechartLoginUserName());
		assertEquals(0L, UiConfig.getLastTdTime());
		// The stored user row is deleted, not just blanked, so the table is empty.
		Cursor stored = confirm.getContentResolver().query(UserColumns.CONTENT_URI, null, null, null, null);
		assertEquals(0, stored.getCount());
		stored.close();
	}
}
