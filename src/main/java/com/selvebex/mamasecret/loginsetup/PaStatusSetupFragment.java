/*
 * First-run and settings page for the status. A tap on a type picks 1 or 2, clears the date and
 * opens the picker preset with the stored date for that type. Confirm copies the picker's date.
 * Every change goes through updateViews, which redraws the selection and tells the listener
 * whether the right button may be enabled. The listener must be set before onCreateView to receive
 * the initial false. saveData then stores the type in UiConfig and the date and mode in the
 * account.
 */
package com.selvebex.mamasecret.loginsetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.Picker_DueDate;
import com.bridelin.aniueer.R;

/**
 * 状态设置页：怀孕中(预产期) 或 宝宝已出生(宝宝生日)
 */
public class PaStatusSetupFragment extends Fragment implements View.OnClickListener {

	public interface OnRightButtonEnableChangedListener {
		void onRightButtonEnableChanged(boolean enable);
	}

	/**
	 * May be null. updateViews then skips the enable callback.
	 */
	private OnRightButtonEnableChangedListener mOnRightButtonEnableChanged;
	private TextView pa_status_pregnant_tv, pa_status_born_tv, pa_status_date_tv;
	private Picker_DueDate pa_status_picker;
	/** 1 pregnant, 2 the baby is born, 0 not chosen yet. */
	private int pregnantType = 0;
	/** yyyy-MM-dd, "" until chosen. */
	private String dateString = "";

	public void setOnRightButtonEnableChanged(OnRightButtonEnableChangedListener listener) {
		mOnRightButtonEnableChanged = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pa_status_setup_fragment, container, false);
		pa_status_pregnant_tv = (TextView) view.findViewById(R.id.pa_status_pregnant_tv);
		pa_status_born_tv = (TextView) view.findViewById(R.id.pa_status_born_tv);
		pa_status_date_tv = (TextView) view.findViewById(R.id.pa_status_date_tv);
		pa_status_picker = (Picker_DueDate) view.findViewById(R.id.pa_status_picker);
		pa_status_pregnant_tv.setOnClickListener(this);
		pa_status_born_tv.setOnClickListener(this);
		pa_status_date_tv.setOnClickListener(this);
		// The confirm button is inside the picker's own layout, so it is looked up there. This
		// fragment handles its click.
		pa_status_picker.findViewById(R.id.confirm_ib).setOnClickListener(this);
		updateViews();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pa_status_pregnant_tv:
		case R.id.pa_status_born_tv:
			// A new choice needs its own date.
			pregnantType = v.getId() == R.id.pa_status_pregnant_tv ? 1 : 2;
			// Clearing the date disables the right button until the new choice is confirmed.
			dateString = "";
			showPicker();
			updateViews();
			break;
		case R.id.pa_status_date_tv:
			// A date tap before any type is chosen does nothing, because the picker would not know
			// which date to show.
			if (pregnantType != 0) {
				showPicker();
			}
			break;
		case R.id.confirm_ib:
			// Only confirm copies the date. Hiding the picker some other way keeps the earlier
			// value.
			dateString = pa_status_picker.getTimeString();
			pa_status_picker.setVisibility(View.GONE);
			updateViews();
			break;
		default:
			break;
		}
	}

	private void showPicker() {
		UserData userData = UserConfig.getUserData();
		if (pregnantType == 1) {
			pa_status_picker.setTitle(getString(R.string.setting_duedate_title_tv));
			// Preset with the stored date, which is "" when the account has none.
			pa_status_picker.setTimeString(userData.getDuedateString());
		} else {
			pa_status_picker.setTitle(getString(R.string.pa_status_birthday_title));
			pa_status_picker.setTimeString(userData.getBirthDayBabyString());
		}
		pa_status_picker.setVisibility(View.VISIBLE);
	}

	private void updateViews() {
		pa_status_pregnant_tv.setSelected(pregnantType == 1);
		pa_status_born_tv.setSelected(pregnantType == 2);
		// Shows yyyy-MM-dd as yyyy.MM.dd, and shows nothing while the date is "".
		pa_status_date_tv.setText(dateString.replace("-", "."));
		if (mOnRightButtonEnableChanged != null) {
			// The button is enabled only when both a type and a date are set. A type alone, right
			// after a tap, gives false.
			mOnRightButtonEnableChanged.onRightButtonEnableChanged(pregnantType != 0 && !TextUtils.isEmpty(dateString));
		}
	}

	/**
	 * Stores the chosen type, its date and the mode, and writes the account. Runs off the UI thread.
	 */
	public void saveData() {
		UserData userData = UserConfig.getUserData();
		// ToolsJumpActivity checks this type for 0 to decide whether to open setup. With type 0,
		// the else branch would store the date as the birthday with mode 0.
		UiConfig.setPregnantType(pregnantType);
		if (pregnantType == 1) {
			userData.setDuedateString(dateString);
		} else {
			userData.setBirthDayBabyString(dateString);
		}
		// The mode mirrors the type, and it is the value the user sync sends as mode.
		userData.setMode(pregnantType);
		// Writes the whole account row, so any earlier changes to the shared UserData are saved
		// too.
		UserConfig.updateUserDataBase(getActivity().getApplicationContext());
	}
}
