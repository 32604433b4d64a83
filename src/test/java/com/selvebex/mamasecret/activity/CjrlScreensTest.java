/*
 * Robolectric tests of the check-up calendar: choosing dates in its popup window, the limits on
 * those dates, the record list, the week pages, the reminder alarm and the tools title bar. Each
 * test builds activities, clicks views and reads labels, toasts, alarms and the provider back.
 * Loading and saving finish asynchronously, so the shared helpers choose a date and then wait
 * through Waits.waitFor until the next-check-up label shows the expected text. setUp puts the due
 * date 100 days out, and the date limits checked below follow from that.
 */
package com.selvebex.mamasecret.activity;

import static com.selvebex.mamasecret.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.provider.Provider.CjrlColumns;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.util.Constants;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CjrlScreensTest {

	/**
	 * One day in milliseconds; day offsets are multiplied by it.
	 */
	static final long DAY = CommonUtil.dayTimeInMillis;

	/**
	 * Formats a day relative to today as yyyy-MM-dd. The extra half day puts the instant well
	 * inside the target day, so formatting lands on that day even if the base is not exactly at a
	 * day boundary. For example, day(3) is the base plus 3.5 days, which formats as the date three
	 * days after today.
	 */
	public static String day(long offsetDays) {
		return CommonUtil.LongTime2StringTime("yyyy-MM-dd", CommonUtil.getToadyLongTime() + offsetDays * DAY + DAY / 2);
	}

	/** Opens the date window and confirms the given day. */
	static void choose(Activity calendar, long offsetDays) {
		// The next-check-up row opens the date window as a popup, which the application shadow
		// records as its latest popup.
		calendar.findViewById(R.id.cjrl_mynextcj_rl).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Calendar c = Calendar.getInstance();
		// Parses the formatted day back to milliseconds so the picker gets the same year, month
		// and day that day() names. Calendar.MONTH is zero-based, as DatePicker.updateDate
		// expects.
		c.setTimeInMillis(CommonUtil.StringTime2LongTime("yyyy-MM-dd", day(offsetDays)));
		((DatePicker) window.getContentView().findViewById(R.id.styled_date_picker_dp)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming applies the date. The toast or the new label may come later, which is why
		// callers that expect a change wait afterwards.
		window.getContentView().findViewById(R.id.confirm_ib).performClick();
	}

	/**
	 * Text of the next-check-up label: either the set-up prompt or the next-check-up prefix
	 * followed by a date.
	 */
	static String shown(Activity calendar) {
		return ((TextView) calendar.findViewById(R.id.cjrl_mynextcj_tv)).getText().toString();
	}

	@Before
	public void setUp() {
		// With the due date at day 100, the tests show that day 113 is accepted and day 114 is
		// refused. The limit lies two weeks after the due date.
		UserConfig.getUserData().setDuedateString(day(100));
	}

	static Activity open() throws Exception {
		// setup() drives the activity through create, start and resume before the first load is
		// awaited.
		return open(Robolectric.buildActivity(CjrlMainActivity.class).setup().get());
	}

	/** Waits for the first load of a calendar without check-ups. */
	public static Activity open(final Activity calendar) throws Exception {
		// The set-up prompt appears once the load has finished and found no check-up. Tests that
		// need an empty calendar wait for it before choosing a date.
		waitFor(() -> calendar.getString(R.string.cjrl_setcjrl_tv).equals(shown(calendar)));
		return calendar;
	}

	/**
	 * shownDays can differ from offsetDays. The earliest stored check-up is shown, so choosing 112
	 * can leave 110 on the label.
	 */
	public static void chooseAndWait(final Activity calendar, long offsetDays, final long shownDays) throws Exception {
		choose(calendar, offsetDays);
		waitFor(() -> shown(calendar).equals(calendar.getString(R.string.cjrl_next_tv) + day(shownDays)));
	}

	@Test
	public void calendarStoresShowsAndMovesTheNextCheckUp() throws Exception {
		Activity home = Robolectric.buildActivity(ToolsJumpActivity.class).setup().get();
		home.findViewById(R.id.tools_entry_cjrl).performClick();
		// The calendar is built from the intent the home entry started, so the test covers the
		// route through the home screen as well.
		Activity calendar = open(Robolectric.buildActivity(CjrlMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
		// The first choice adds a record; the second one, made while that record is shown, moves
		// it. That is why the list below has exactly one row, holding day 110.
		chooseAndWait(calendar, 3, 3);
		// a date chosen while one is shown moves that record
		chooseAndWait(calendar, 110, 110);

		calendar.findViewById(R.id.cjrl_mycj_tv).performClick();
		Intent intent = shadowOf(calendar).getNextStartedActivity();
		assertEquals(CjrlMyListActivity.class.getName(), intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(CjrlMyListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.cjrl_mylist_lv);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(day(110), rows.getAdapter().getItem(0));

		int[] weeks = { R.id.cjrl_1cj_tv, R.id.cjrl_2cj_tv, R.id.cjrl_3cj_tv, R.id.cjrl_4cj_tv, R.id.cjrl_5cj_tv, R.id.cjrl_6cj_tv,
				R.id.cjrl_7cj_tv, R.id.cjrl_8cj_tv, R.id.cjrl_9cj_tv, R.id.cjrl_10cj_tv, R.id.cjrl_11cj_tv };
		// Each of the eleven week entries starts the detail activity with an action ending in its
		// week number. The page title must equal column 0 of that week's row in CJRL_WEEK_DEATIL.
		for (int i = 0; i < weeks.length; i++) {
			calendar.findViewById(weeks[i]).performClick();
			intent = shadowOf(calendar).getNextStartedActivity();
			assertEquals("com.selvebex.mamasecret.CJRL_ACTION_" + (i + 1) + "WEEK", intent.getAction());
			Activity page = Robolectric.buildActivity(CjrlDetailActivity.class, intent).setup().get();
			assertEquals(Constants.CJRL_WEEK_DEATIL[i][0], ((TextView) page.findViewById(R.id.cjrl_detail_top_title)).getText().toString());
		}
	}

	@Test
	public void calendarTakesTodayUpToTwoWeeksAfterTheDueDateAndOneCheckUpADay() throws Exception {
		ActivityController<CjrlMainActivity> first = Robolectric.buildActivity(CjrlMainActivity.class).setup();
		Activity calendar = open(first.get());
		// A day before today is refused with one toast, and day 114, past the limit, with another.
		// The label keeps the set-up prompt because nothing was stored.
		choose(calendar, -1);
		assertEquals(calendar.getString(R.string.cjrl_duedate_error_b), ShadowToast.getTextOfLatestToast());
		choose(calendar, 114);
		assertEquals(calendar.getString(R.string.cjrl_duedate_error), ShadowToast.getTextOfLatestToast());
		assertEquals(calendar.getString(R.string.cjrl_setcjrl_tv), shown(calendar));
		// Today itself and day 113 are both accepted. 113 moves the same record.
		chooseAndWait(calendar, 0, 0);
		chooseAndWait(calendar, 113, 113);
		// The first activity is destroyed so that the reopened one loads the stored 113 afresh.
		first.pause().stop().destroy();

		// after a week page the next choice adds a record: the same day again is refused
		final Activity reopened = Robolectric.buildActivity(CjrlMainActivity.class).setup().get();
		waitFor(() -> shown(reopened).equals(reopened.getString(R.string.cjrl_next_tv) + day(113)));
		reopened.findViewById(R.id.cjrl_1cj_tv).performClick();
		choose(reopened, 113);
		// Choosing 113 again after the week page is refused with a duplicate-day toast. The wait
		// is needed because the check runs in the background.
		waitFor(() -> "已有该日产检提醒,不可重复添加!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reloadFindingAnEarlierDateThanTheShownOneTellsSo() throws Exception {
		ActivityController<CjrlMainActivity> first = Robolectric.buildActivity(CjrlMainActivity.class).setup();
		// Stores day 110 while the due date is 100.
		chooseAndWait(first.get(), 110, 110);
		first.pause().stop().destroy();
		// with an earlier due date 110 is past the limit, so the next choice adds a record
		UserConfig.getUserData().setDuedateString(day(90));
		ActivityController<CjrlMainActivity> second = Robolectric.buildActivity(CjrlMainActivity.class).setup();
		// Day 3 is added beside the stored 110. No alert dialog appears, since 110 is no longer
		// earlier than the shown date.
		chooseAndWait(second.get(), 3, 3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		second.pause().stop().destroy();

		UserConfig.getUserData().setDuedateString(day(100));
		final Activity calendar = Robolectric.buildActivity(CjrlMainActivity.class).setup().get();
		// Back at due date 100, the reload shows 3, the earliest of the two stored dates.
		waitFor(() -> shown(calendar).equals(calendar.getString(R.string.cjrl_next_tv) + day(3)));
		// moving the shown 3 past the stored 110
		chooseAndWait(calendar, 112, 110);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aShownCheckUpThatIsGoneIsNotMovedButTheNextChoiceAddsOne() throws Exception {
		final Activity calendar = open();
		chooseAndWait(calendar, 3, 3);
		// the record goes, as a cloud sync can remove it; the calendar reloads on the change
		calendar.getContentResolver().delete(CjrlColumns.CONTENT_URI, null, null);
		waitFor(() -> calendar.getString(R.string.cjrl_setcjrl_tv).equals(shown(calendar)));
		// With the shown record gone, the next choice adds a new record instead of moving a
		// missing one.
		chooseAndWait(calendar, 5, 5);
	}

	@Test
	public void reminderAlarmFollowsTheShownDateAndPostsTheReminder() throws Exception {
		Activity calendar = open();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) calendar.getSystemService(Context.ALARM_SERVICE));
		// No alarm exists until a check-up is chosen.
		assertEquals(0, alarms.getScheduledAlarms().size());
		chooseAndWait(calendar, 3, 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm fires at the start of the check-up day, the base plus 3 whole days, without
		// day()'s extra half day.
		assertEquals(CommonUtil.getToadyLongTime() + 3 * DAY, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		chooseAndWait(calendar, 6, 6);
		// Rescheduling replaces the alarm rather than adding a second one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(CommonUtil.getToadyLongTime() + 6 * DAY, alarm.getTriggerAtMs());

		alarms.fireAlarm(alarm);
		// Firing the alarm and idling the looper lets the receiver post exactly one notification
		// carrying the reminder text.
		ShadowLooper.idleMainLooper();
		List<Notification> posted = shadowOf((NotificationManager) calendar.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(calendar.getString(R.string.cjrl_notification_text), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void toolsTitleButtonCollectsTheCalendarAndItsHintShowsOnce() throws Exception {
		Activity calendar = open();
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first open of a tools screen shows a hint popup. Clicking its content dismisses it.
		assertTrue(hint.isShowing());
		assertEquals(calendar.getString(R.string.tools_first_hint), ((TextView) hint.getContentView()).getText().toString());
		hint.getContentView().performClick();
		assertFalse(hint.isShowing());

		TextView collect = (TextView) calendar.findViewById(R.id.tools_right_tv);
		assertEquals(calendar.getString(R.string.tools_collection_add), collect.getText().toString());
		// Each click toggles the button's text and the stored collection. Adding also sets the
		// local modify time, which removal never moves backwards.
		collect.performClick();
		assertEquals(calendar.getString(R.string.tools_collection_remove), collect.getText().toString());
		assertEquals("[100005]", storedToolsCollection());
		long modified = UserConfig.getUserData().getLastLocalModifyTimeToolsCollection();
		assertTrue(modified > 0);
		collect.performClick();
		assertEquals("[]", storedToolsCollection());
		assertTrue(UserConfig.getUserData().getLastLocalModifyTimeToolsCollection() >= modified);
		calendar.findViewById(R.id.tools_back_ib).performClick();
		assertTrue(calendar.isFinishing());

		open();
		// The second open leaves the same, dismissed popup as the latest one, so no new hint was
		// shown.
		assertSame(hint, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(hint.isShowing());
	}

	static String storedToolsCollection() {
		// Reads the user table's first row; the assertion fails if no user row exists.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(UserColumns.CONTENT_URI, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String tools = cursor.getString(cursor.getColumnIndex(UserColumns.TOOLS_COLLECTION));
		cursor.close();
		return tools;
	}
}
