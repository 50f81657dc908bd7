/*
 * Shows a date field as an EditText that displays the stored LocalDate in a medium date format and
 * opens a date picker dialog when clicked. The picker's bounds come from the field's disablePast
 * and disableFuture flags, and its start date is parsed back from the displayed text. A chosen
 * date is written both to the text and, through applyDate, to the DateValue in the shared local
 * values, and then validated. fragmentManager must be set before any click, because the picker is
 * shown through it.
 */
package com.elralix.android.tracker.task.form;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.view.DatePickerFragment;

import java.util.Calendar;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFieldViewHolder extends FieldViewHolder {

  @BindView(R.id.dateEditText)
  public EditText dateEditText;

  /**
   * Set from outside the holder; it must be non-null before the picker opens.
   */
  public FragmentManager fragmentManager;


  /**
   * The same formatter prints dates into the EditText and parses them back for the picker's start
   * date, so both directions share one format.
   */
  private DateTimeFormatter dateFormatter = DateTimeFormat.mediumDate();

  public DateFieldViewHolder(View itemView, LocalFieldValues localFieldValues) {
    super(itemView, localFieldValues);
    // The layout may have no clear button, hence the null check.
    if (clearFieldButton != null) {
      clearFieldButton.setVisibility(View.VISIBLE);
    }

    VectorDrawableCompat calendarIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_calendar,
        dateEditText.getContext().getTheme());

    // The relative variant puts the icon on the end side, which flips in right-to-left layouts on
    // API 17 and later; older versions place it on the right.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      dateEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, calendarIcon, null);
    } else {
      dateEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, calendarIcon, null);
    }
  }

  @Override
  protected void bindRest(FormField field, TaskEntry task) {
    renderDateField((DateField) field, task);
  }

  @Override
  protected boolean isValueBindable(FieldValue value) {
    return isDateValueAllowed((DateValue) value);
  }

  protected void renderDateField(DateField field, TaskEntry task) {
    // Cleared first because a recycled holder may still show the previous field's date.
    dateEditText.setText("");
    // The field is kept as the tag so the click listener can read its date limits.
    dateEditText.setTag(field);
    DateValue value = (DateValue) getValue();
    if (value != null) {
      // Validation runs here only when a value is stored, so an untouched empty field shows no
      // error from this path.
      dateEditText.setText(dateFormatter.print(value.value));
      validate();
    }
  }

  protected boolean isDateValueAllowed(DateValue value) {
    LocalDate currentDate = LocalDate.now();
    // Example: with disablePast set, a stored date of yesterday is rejected and today's date is
    // allowed. disableFuture applies the same rule to tomorrow onward.
    return (!((DateField) formField).disablePast || !value.value.isBefore(currentDate))
        && (!((DateField) formField).disableFuture || !value.value.isAfter(currentDate));
  }

  private void applyDate(LocalDate date) {
    DateValue value = (DateValue) getValue();
    if (value == null) {
      value = new DateValue();
    }
    // The value is put into the map every time, so a newly created one is stored before its date
    // is set and validated.
    localValues.values.put(formField.id, value);
    value.value = date;
    validate();
  }


  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void setEditable(final boolean editable) {
    super.setEditable(editable);
    // Returning true on a non-editable field consumes every touch, blocking focus, the keyboard
    // and clicks; when editable, touches pass through.
    dateEditText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return !editable;
      }
    });
    // Only an editable field gets the picker listener.
    dateEditText.setOnClickListener(editable ? createDatePickerListener() : null);
  }

  @Override
  protected void clearValue() {
    // Returns early when no value is stored, leaving the text untouched.
    if (getValue() == null) {
      return;
    }
    dateEditText.setText("");
    super.clearValue();
  }

  private View.OnClickListener createDatePickerListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DateField field = (DateField) v.getTag();
        Bundle args = new Bundle();

        if (field.disablePast) {
          // The current time is passed under MIN_DATE or MAX_DATE as the picker's bound, matching
          // the today comparison in isDateValueAllowed.
          args.putLong("MIN_DATE", System.currentTimeMillis());
        }
        if (field.disableFuture) {
          args.putLong("MAX_DATE", System.currentTimeMillis());
        }

        if (dateEditText.getText().length() > 0) {
          // The shown text is parsed with the same formatter so the picker opens on the current
          // value; text in any other format would make parseLocalDate throw.
          args.putSerializable("START_DATE", dateFormatter.parseLocalDate(dateEditText.getText().toString()));
        }

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);

        fragment.setStyle(DatePickerFragment.STYLE_NO_TITLE, 0);

        fragment.setDateSetListener(new DatePickerFragment.DateSetListener() {
          // Cancelling leaves both the text and the stored value unchanged.
          @Override
          public void onCancelled() {
          }

          @Override
          public void onDateSet(SelectedDate selectedDate, int hourOfDay, int minute) {
            // Calendar months are zero-based
            LocalDate newDate = new LocalDate();
            // Starting from today and replacing year, month and day in turn works because Joda
            // clamps the day when the month changes. For example, on the 31st a picked 15th of a
            // 30-day month first becomes the 30th, then the 15th.
            newDate = newDate.withYear(selectedDate.getStartDate().get(Calendar.YEAR));
            newDate = newDate.withMonthOfYear(selectedDate.getStartDate().get(Calendar.MONTH) + 1);
            newDate = newDate.withDayOfMonth(selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH));

            // The picked date is shown and stored before the field is marked as edited.
            dateEditText.setText(dateFormatter.print(newDate));
            applyDate(newDate);
            formField.wasEdited = true;
          }
        });

        // The tag names the dialog inside the fragment manager.
        fragment.show(fragmentManager, "SUBLIME_PICKER");
      }
    };
  }
}
