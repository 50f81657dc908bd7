/*
 * Shows a platform DatePickerDialog built from the fragment arguments. It reports either the
 * picked day or a cancel to dateSetListener.
 */
package com.elralix.android.tracker.view

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate
import org.joda.time.LocalDate
import java.util.Calendar

/**
 * Picks one day. Arguments: "MIN_DATE" and "MAX_DATE" (millis, optional), "START_DATE" (LocalDate, optional).
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    interface DateSetListener {
        fun onCancelled()

        fun onDateSet(selectedDate: SelectedDate, hourOfDay: Int, minute: Int)
    }

    /**
     * Set by the caller. While it is null, results and cancels are dropped.
     */
    var dateSetListener: DateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        // Defaults to the current date when START_DATE is absent.
        val start = Calendar.getInstance()
        (args.getSerializable("START_DATE") as LocalDate?)?.let { start.time = it.toDate() }
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        val dialog = DatePickerDialog(requireContext(), this,
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        // containsKey is checked first, because getLong returns 0 for a missing key and would then
        // set a limit.
        if (args.containsKey("MIN_DATE")) {
            dialog.datePicker.minDate = args.getLong("MIN_DATE")
        }
        if (args.containsKey("MAX_DATE")) {
            dialog.datePicker.maxDate = args.getLong("MAX_DATE")
        }
        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val picked = Calendar.getInstance()
        // clear zeroes every field, so after set the Calendar holds midnight of the chosen day.
        // Hour and minute are passed as 0 to match.
        picked.clear()
        picked.set(year, month, dayOfMonth)
        dateSetListener?.onDateSet(SelectedDate(picked), 0, 0)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dateSetListener?.onCancelled()
    }
}
