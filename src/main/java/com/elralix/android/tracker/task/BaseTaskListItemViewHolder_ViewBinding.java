/*
 * Fills the two text fields of a BaseTaskListItemViewHolder from its item view, and nulls them
 * again on unbind.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class BaseTaskListItemViewHolder_ViewBinding implements Unbinder {
  private BaseTaskListItemViewHolder target;

  public BaseTaskListItemViewHolder_ViewBinding(BaseTaskListItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view is not a
    // TextView, and the message names the field.
    target.taskTitle = Utils.findRequiredViewAsType(source, R.id.taskTitle, "field 'taskTitle'", TextView.class);
    target.taskPeriod = Utils.findRequiredViewAsType(source, R.id.taskPeriod, "field 'taskPeriod'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseTaskListItemViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskTitle = null;
    target.taskPeriod = null;
  }
}
