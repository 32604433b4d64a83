/*
 * Wraps a DatePicker under a title and starts it on today's date. It converts the picker's
 * zero-based month to a one-based month for listener calls and yyyy-MM-dd strings.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.mamasecret.util.CommonUtil;
import com.bridelin.aniueer.R;

import java.util.Calendar;

/**
 * 日期选择器：标题、确定按钮(confirm_ib)和年月日滚轮，日期格式为 yyyy-MM-dd
 */
public class Picker_DueDate extends LinearLayout {

	public interface OnTimeChangeListener {
		/** month is 1-based. */
		void onTimeChange(Picker_DueDate v, int year, int month, int day);
	}

	private TextView picker_title_tv;
	private DatePicker picker_date_dp;
	private OnTimeChangeListener mOnTimeChangeListener;

	public Picker_DueDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.picker_duedate, this, true);
		picker_title_tv = (TextView) findViewById(R.id.picker_title_tv);
		picker_date_dp = (DatePicker) findViewById(R.id.picker_date_dp);
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH and DatePicker both count months from 0, so today's values pass through
		// unchanged.
		picker_date_dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (mOnTimeChangeListener != null) {
					// Adds 1 to the month before reporting, so a monthOfYear of 2 arrives as 3.
					// The listener field is read on each change, so a listener set after
					// construction still gets every later change.
					mOnTimeChangeListener.onTimeChange(Picker_DueDate.this, year, monthOfYear + 1, dayOfMonth);
				}
			}
		});
	}

	public void setTitle(String title) {
		picker_title_tv.setText(title);
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		mOnTimeChangeListener = listener;
	}

	/**
	 * @param timeString yyyy-MM-dd; an empty one leaves the picker where it is
	 */
	public void setTimeString(String timeString) {
		// The string is turned into milliseconds by CommonUtil. A result of 0 returns early and
		// the picker keeps its current date.
		long time = CommonUtil.StringTime2LongTime("yyyy-MM-dd", timeString);
		if (time == 0) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Reading the fields back through a Calendar in the default time zone gives updateDate the
		// zero-based month it expects.
		calendar.setTimeInMillis(time);
		picker_date_dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * @return yyyy-MM-dd
	 */
	public String getTimeString() {
		// The year is not zero-padded here, unlike the month and day.
		return String.format("%d-%02d-%02d", picker_date_dp.getYear(), picker_date_dp.getMonth() + 1, picker_date_dp.getDayOfMonth());
	}
}
