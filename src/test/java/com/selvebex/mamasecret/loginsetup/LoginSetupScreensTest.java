/*
 * Robolectric tests of the login-and-setup pager reached from the home screen's entries. homeEntry
 * opens home, taps an entry and builds LoginSetupActivity from the intent that tap started. page
 * reads which pager page shows: 0 is login and 1 is status. choose and saveAndExpectHome drive the
 * status page as a user would, and check that saving restarts home as a fresh task. The tests
 * share UiConfig and UserConfig state between screens, so the values one screen writes are read
 * back through those classes.
 */
package com.selvebex.mamasecret.loginsetup;

import static com.selvebex.mamasecret.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginSetupScreensTest {

	static Activity homeEntry(int entryId) {
		// Type 1 is set first because with type 0 home starts the first-run due-date screen
		// instead of showing its entries, as the due-date tests show.
		UiConfig.setPregnantType(1);
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		home.findViewById(entryId).performClick();
		// getNextStartedActivity returns the intent the click started, so the setup screen gets
		// the same action and extras that home chose for that entry.
		return Robolectric.buildActivity(LoginSetupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static int page(Activity a) {
		return ((CustomViewPager) a.findViewById(R.id.fragment_contenter)).getCurrentItem();
	}

	/**
	 * Taps a status option, sets the date picker and confirms. Months are 1-based here, so
	 * choose(a, id, 2026, 5, 4) passes 4 to updateDate, and the stored value later reads
	 * 2026-05-04.
	 */
	private static void choose(Activity a, int choiceId, int year, int month, int day) {
		a.findViewById(choiceId).performClick();
		((DatePicker) a.findViewById(R.id.picker_date_dp)).updateDate(year, month - 1, day);
		a.findViewById(R.id.confirm_ib).performClick();
	}

	private static void saveAndExpectHome(final Activity a) throws Exception {
		a.findViewById(R.id.title_right_btn).performClick();
		waitFor(() -> a.isFinishing());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(ToolsJumpActivity.class.getName(), home.getComponent().getClassName());
		// Only these two flags are checked, through the mask, so other flags on the intent don't
		// fail the test.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, home.getFlags() & flags);
	}

	@Test
	public void statusSetupStoresBabyBirthdayOrDueDateAndOpensHome() throws Exception {
		Activity a = homeEntry(R.id.tools_entry_status);
		assertEquals(1, page(a));
		View done = a.findViewById(R.id.title_right_btn);
		// The status page opens with Done shown but disabled. Tapping an option alone keeps it
		// disabled; only a confirmed date enables it.
		assertEquals(View.VISIBLE, done.getVisibility());
		assertFalse(done.isEnabled());
		a.findViewById(R.id.pa_status_born_tv).performClick();
		assertFalse(done.isEnabled());
		choose(a, R.id.pa_status_born_tv, 2026, 5, 4);
		assertTrue(done.isEnabled());
		saveAndExpectHome(a);
		// A born baby sets both the pregnant type and the user mode to 2.
		assertEquals(2, UiConfig.getPregnantType());
		assertEquals(2, UserConfig.getUserData().getMode());

		// Second pass with a due date. The birthday from the first pass must survive it, which the
		// stored row checks below.
		a = homeEntry(R.id.tools_entry_status);
		choose(a, R.id.pa_status_pregnant_tv, 2027, 1, 31);
		saveAndExpectHome(a);
		assertEquals(1, UiConfig.getPregnantType());
		// The account was written: its stored row has both dates and the mode.
		Cursor c = a.getContentResolver().query(UserColumns.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		UserData stored = new UserData(c);
		c.close();
		assertEquals("2027-01-31", stored.getDuedateString());
		assertEquals("2026-05-04", stored.getBirthDayBabyString());
		assertEquals(1, stored.getMode());
	}

	@Test
	public void statusSetupStillSavesAfterTheScreenIsRecreated() throws Exception {
		ActivityController<LoginSetupActivity> controller = Robolectric
				.buildActivity(LoginSetupActivity.class, new Intent(LoginSetupActivity.ACTION_SETUP_ONLY)).setup();
		// recreate destroys and rebuilds the activity, so the date choice and the Done button must
		// still work on the rebuilt instance.
		controller.recreate();
		Activity a = controller.get();
		choose(a, R.id.pa_status_born_tv, 2026, 6, 7);
		assertTrue(a.findViewById(R.id.title_right_btn).isEnabled());
		saveAndExpectHome(a);
		assertEquals(2, UiConfig.getPregnantType());
		assertEquals("2026-06-07", UserConfig.getUserData().getBirthDayBabyString());
	}

	@Test
	public void loginWithSetupStartsOnLoginSkipGoesToStatusBackReturns() {
		Activity a = homeEntry(R.id.tools_entry_login);
		assertEquals(0, page(a));
		View done = a.findViewById(R.id.title_right_btn);
		assertEquals(View.GONE, done.getVisibility());
		a.findViewById(R.id.login_skip_tv).performClick();
		assertEquals(1, page(a));
		assertEquals(View.VISIBLE, done.getVisibility());
		// Back on the status page returns to the login page and hides Done again, instead of
		// closing the screen.
		a.onBackPressed();
		assertEquals(0, page(a));
		assertEquals(View.GONE, done.getVisibility());
		assertFalse(a.isFinishing());
	}
}
