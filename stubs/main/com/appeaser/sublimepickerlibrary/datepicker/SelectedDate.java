/*
 * Stand-in for com.appeaser.sublimepickerlibrary.datepicker.SelectedDate of the SublimePicker library
 * (com.appeaser.sublimepickerlibrary, not served by any registry here). It holds the day picked in
 * view.DatePickerFragment; only the member the app calls (getStartDate) is present.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
	private final Calendar startDate;

	public SelectedDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getStartDate() {
		return startDate;
	}
}
