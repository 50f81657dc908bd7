/*
 * Spinner adapter whose rows are the localized labels of the TaskPeriod constants in declaration
 * order, so a row position and a constant's ordinal are interchangeable.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elralix.android.tracker.task.entity.TaskPeriod;

public class PeriodSpinnerAdapter extends ArrayAdapter<String> {

  public PeriodSpinnerAdapter(Context context) {
    super(context, android.R.layout.simple_spinner_dropdown_item, getPeriodLabels(context));
  }

  /**
   * Resolves each period's string resource against the context, so labels[i] always belongs to
   * values()[i].
   */
  private static String[] getPeriodLabels(Context context) {
    TaskPeriod[] periods = TaskPeriod.values();
    String[] labels = new String[periods.length];

    for (int i = 0; i < periods.length; i++) {
      labels[i] = context.getString(periods[i].getStringRes());
    }

    return labels;
  }

  public int getPosition(TaskPeriod period) {
    return period.ordinal();
  }

  /**
   * A position outside the enum's range throws ArrayIndexOutOfBoundsException.
   */
  public TaskPeriod getPeriod(int selectedPosition) {
    return TaskPeriod.values()[selectedPosition];
  }
}
