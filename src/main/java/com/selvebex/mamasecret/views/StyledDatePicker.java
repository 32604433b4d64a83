/*
 * Inflates its layout into itself and exposes the inner DatePicker's date as a padded string.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bridelin.aniueer.R;

import java.util.Locale;

/** A date picker with its own title bar: the cancel_ib and confirm_ib buttons around the title. */
public class StyledDatePicker extends LinearLayout {

	private DatePicker datePicker;

	public StyledDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.styled_date_picker, this);
		datePicker = (DatePicker) findViewById(R.id.styled_date_picker_dp);
	}

	/** The chosen date in yyyy-MM-dd. */
	public String getTimeString() {
		// Locale.CHINA keeps the digits ASCII whatever the device locale is. %04d pads the year,
		// and month index 0 prints as 01.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
	}
}
