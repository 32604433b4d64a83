/*
 * Robolectric tests of the due-date screens in both of their flows. The first-run flow is opened
 * by home with the FIRST action and ends in the login-only setup screen. The normal edit flow ends
 * by restarting home as a new task. label reads the shown date, pick sets a picker's date and
 * confirms, and assertHomeRestarted checks the home intent. The menstruation test checks the due
 * date worked out from a last period date. The state checked throughout is the shared UiConfig
 * pregnant type and UserConfig due date.
 */
package com.selvebex.mamasecret.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.Picker_DueDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DueDateScreensTest {

	/**
	 * Action of the first-run flow. The normal flow is told apart only by not carrying it.
	 */
	private static final String FIRST = "com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE";

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.setduedate_value_tv)).getText().toString();
	}

	/** Turns the picker's wheels to a date, as a user does (month 1-based), and confirms. */
	private static void pick(Activity a, int pickerId, int year, int month, int day) {
		Picker_DueDate picker = (Picker_DueDate) a.findViewById(pickerId);
		((DatePicker) picker.findViewById(R.id.picker_date_dp)).updateDate(year, month - 1, day);
		picker.findViewById(R.id.confirm_ib).performClick();
	}

	private static void assertHomeRestarted(Intent intent) {
		assertEquals(ToolsJumpActivity.class.getName(), intent.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, intent.getFlags() & flags);
	}

	@Test
	public void firstRunSetsTheDueDateThenOpensLogin() {
		// With the pregnant type still 0, home starts the due-date screen in first-run mode as
		// soon as it is set up.
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		Intent first = shadowOf(home).getNextStartedActivity();
		assertEquals(SetDuedateActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(FIRST, first.getAction());

		Activity due = Robolectric.buildActivity(SetDuedateActivity.class, first).setup().get();
		View picker = due.findViewById(R.id.setting_duedate_picker);
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals("", label(due));
		// Next with no date yet only opens the picker: nothing is started and the type stays 0.
		due.findViewById(R.id.setduedate_next_rl).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertNull(shadowOf(due).getNextStartedActivity());
		assertEquals(0, UiConfig.getPregnantType());

		pick(due, R.id.setting_duedate_picker, 2027, 3, 5);
		assertEquals("2027.03.05", label(due));
		assertEquals(View.GONE, picker.getVisibility());
		// Confirming the picker only updates the label and hides the picker. The due date is
		// stored on the next tap of Next.
		assertEquals("", UserConfig.getUserData().getDuedateString());

		due.findViewById(R.id.setduedate_next_rl).performClick();
		assertEquals("2027-03-05", UserConfig.getUserData().getDuedateString());
		assertEquals(1, UiConfig.getPregnantType());
		Intent login = shadowOf(due).getNextStartedActivity();
		assertEquals(LoginSetupActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginSetupActivity.ACTION_LOGIN_ONLY, login.getAction());
		assertTrue(due.isFinishing());
	}

	@Test
	public void dueDateEditOpensOnStoredDateSwitchesTypeAndCloses() {
		// Type 2 and a stored date are set up, so the edit must open on that date and switch the
		// type back to 1 on save.
		UiConfig.setPregnantType(2);
		UserConfig.getUserData().setDuedateString("2026-10-01");
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		home.findViewById(R.id.tools_entry_duedate).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		Activity due = Robolectric.buildActivity(SetDuedateActivity.class, edit).setup().get();
		Picker_DueDate picker = (Picker_DueDate) due.findViewById(R.id.setting_duedate_picker);
		// In edit mode the picker shows at once and Next is hidden, so confirming the picker is
		// itself the save.
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals(View.GONE, due.findViewById(R.id.setduedate_next_rl).getVisibility());
		assertEquals("2026-10-01", picker.getTimeString());
		assertEquals("2026.10.01", label(due));

		pick(due, R.id.setting_duedate_picker, 2026, 11, 20);
		assertEquals("2026-11-20", UserConfig.getUserData().getDuedateString());
		assertEquals(1, UiConfig.getPregnantType());
		assertHomeRestarted(shadowOf(due).getNextStartedActivity());
		assertTrue(due.isFinishing());
	}

	@Test
	public void lastMenstruationGivesTheDueDateInBothFlows() {
		// First setup: 2026-01-01 + 280 days, then login; the due-date screen closes too.
		Activity due = Robolectric.buildActivity(SetDuedateActivity.class, new Intent(FIRST)).setup().get();
		due.findViewById(R.id.setduedate_menstruation_rl).performClick();
		Intent intent = shadowOf(due).getNextStartedActivity();
		assertEquals(FIRST, intent.getAction());
		Activity mens = Robolectric.buildActivity(SetMenstruationActivity.class, intent).setup().get();
		pick(mens, R.id.setting_menstruation_picker, 2026, 1, 1);
		// The main looper is idled so that work posted to it runs before the stored date is read.
		ShadowLooper.idleMainLooper();
		// 2026-01-01 plus 280 days: 30 days to the end of January plus 250 days through 8 October
		// gives 2026-10-08.
		assertEquals("2026-10-08", UserConfig.getUserData().getDuedateString());
		assertEquals(1, UiConfig.getPregnantType());
		assertEquals(LoginSetupActivity.ACTION_LOGIN_ONLY, shadowOf(mens).getNextStartedActivity().getAction());
		assertTrue(mens.isFinishing());
		// In the first-run flow the due-date screen behind the menstruation screen closes as well.
		assertTrue(due.isFinishing());

		// Normal edit by a user whose baby is born: switched to type 1, home restarts.
		UiConfig.setPregnantType(2);
		due = Robolectric.buildActivity(SetDuedateActivity.class, new Intent("com.selvebex.mamasecret.ACTION_NORMAL_SETTINGDUEDATE")).setup().get();
		due.findViewById(R.id.setduedate_menstruation_rl).performClick();
		intent = shadowOf(due).getNextStartedActivity();
		// The normal flow passes an action other than FIRST to the menstruation screen.
		assertFalse(FIRST.equals(intent.getAction()));
		mens = Robolectric.buildActivity(SetMenstruationActivity.class, intent).setup().get();
		pick(mens, R.id.setting_menstruation_picker, 2026, 3, 10);
		ShadowLooper.idleMainLooper();
		// 2026-03-10 plus 280 days: 21 days to the end of March, 244 through November and 15 into
		// December gives 2026-12-15.
		assertEquals("2026-12-15", UserConfig.getUserData().getDuedateString());
		assertEquals(1, UiConfig.getPregnantType());
		assertHomeRestarted(shadowOf(mens).getNextStartedActivity());
		// The home restart comes from the menstruation screen, while the due-date screen behind it
		// is finishing.
		assertTrue(due.isFinishing());
	}
}
