package com.elralix.android.tracker.options;

import app.tracker.DateFormats;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.lacak.mobile.R;

import org.joda.time.LocalTime;

/**
 * Time-of-day preference stored as one int in HHMM form.
 */
public class TimePickerPreference extends BaseDialogPreference {

	private TimePicker timePicker = null;

	private int hour = 0;
	private int minute = 0;
	private int defaultValue = 0;

	public TimePickerPreference(Context context, final AttributeSet attrs) {
		super(context, attrs);

		setPositiveButtonText(getContext().getString(R.string.set));
		setNegativeButtonText(getContext().getString(R.string.cancel));
	}

	@Override protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return timePicker;
	}

	@Override protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// setHour and setMinute exist only from API 23. Older devices use the current-hour methods
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setHour(hour);
			timePicker.setMinute(minute);
		} else {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
	}

	@Override protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hour = timePicker.getHour();
				minute = timePicker.getMinute();
			} else {
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
			}

			// stored as HHMM
			int time = hour * 100 + minute;

			// The change listener can veto the new value. If it does, nothing is persisted, but
			// hour and minute keep the picked time.
			if (callChangeListener(time)) {
				persistInt(time);
			}
		}
	}

	@Override protected Object onGetDefaultValue(TypedArray array, int index) {
		return array.getString(index);
	}

	@Override protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (defaultValue != null) {
			// The XML default arrives as a string, such as "2230", and is parsed here.
			this.defaultValue = Integer.valueOf((String) defaultValue);
		}

		int time = getPersistedInt(this.defaultValue);
		// Decodes HHMM. For example, 2230 gives hour 22 and minute 30.
		hour = time / 100;
		minute = time % 100;
	}

	public String getFormattedTime() {
		// Reads the stored value instead of the fields, so it works before any dialog has been
		// shown.
		int value = getSharedPreferences().getInt(getKey(), defaultValue);
		int hh = value / 100;
		int mm = value % 100;
		LocalTime time = new LocalTime().withHourOfDay(hh).withMinuteOfHour(mm);
		return DateFormats.getTimeFormat().print(time);
	}

	@Override protected int getDialogHeight() {
		return 540;
	}
}
