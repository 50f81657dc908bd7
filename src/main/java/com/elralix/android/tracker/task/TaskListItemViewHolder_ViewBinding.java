/*
 * Fills the item holder's own view fields from the row view and clears them again on unbind. Each
 * lookup is required, so a row layout missing one of the ids fails when the holder is created.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class TaskListItemViewHolder_ViewBinding extends BaseTaskListItemViewHolder_ViewBinding {
  private TaskListItemViewHolder target;

  public TaskListItemViewHolder_ViewBinding(TaskListItemViewHolder target, View source) {
    // The base binding runs first, so inherited fields are set before these.
    super(target, source);

    this.target = target;

    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.statusIcon, "field 'statusIcon'", ImageView.class);
    target.taskAddress = Utils.findRequiredViewAsType(source, R.id.taskAddress, "field 'taskAddress'", TextView.class);
    target.taskAddressTo = Utils.findRequiredViewAsType(source, R.id.taskAddressTo, "field 'taskAddressTo'", TextView.class);
    target.taskDistance = Utils.findRequiredViewAsType(source, R.id.textViewDistance, "field 'taskDistance'", TextView.class);
    target.addressIcon = Utils.findRequiredViewAsType(source, R.id.addressIcon, "field 'addressIcon'", ImageView.class);
    target.routeIcon1 = Utils.findRequiredViewAsType(source, R.id.routeIcon1, "field 'routeIcon1'", ImageView.class);
    // routeIcon2 is declared as a plain View, so it is fetched without a type check.
    target.routeIcon2 = Utils.findRequiredView(source, R.id.routeIcon2, "field 'routeIcon2'");
    target.directionIcon = Utils.findRequiredViewAsType(source, R.id.directionIcon, "field 'directionIcon'", ImageView.class);
    target.taskDistanceLayout = Utils.findRequiredViewAsType(source, R.id.distanceLayout, "field 'taskDistanceLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TaskListItemViewHolder target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusIcon = null;
    target.taskAddress = null;
    target.taskAddressTo = null;
    target.taskDistance = null;
    target.addressIcon = null;
    target.routeIcon1 = null;
    target.routeIcon2 = null;
    target.directionIcon = null;
    target.taskDistanceLayout = null;

    // The base unbind runs last, the reverse of the constructor's order.
    super.unbind();
  }
}
