/*
 * Row view holder for a task. On top of the base binding it sets the status icon and one or two
 * addresses, depending on whether the entry is a route. When a current location is known it also
 * sets the distance and a direction arrow. Every visibility is set in both branches because
 * holders are recycled and would otherwise keep the previous row's state.
 */
package com.elralix.android.tracker.task;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.RouteStartEndTaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

class TaskListItemViewHolder extends BaseTaskListItemViewHolder {
  @BindView(R.id.statusIcon)
  protected ImageView statusIcon;

  @BindView(R.id.taskAddress)
  protected TextView taskAddress;
  @BindView(R.id.taskAddressTo)
  protected TextView taskAddressTo;
  @BindView(R.id.textViewDistance)
  protected TextView taskDistance;

  @BindView(R.id.addressIcon)
  protected ImageView addressIcon;
  @BindView(R.id.routeIcon1)
  protected ImageView routeIcon1;
  @BindView(R.id.routeIcon2)
  protected View routeIcon2;

  @BindView(R.id.directionIcon)
  protected ImageView directionIcon;

  @BindView(R.id.distanceLayout)
  protected RelativeLayout taskDistanceLayout;

  TaskListItemViewHolder(View itemView, OnItemClickListener itemClickListener) {
    super(itemView, itemClickListener);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(TaskEntry item, Location currentLocation) {
    super.bind(item, currentLocation);
    statusIcon.setImageResource(item.status.getIconId());

    if (item instanceof RouteStartEndTaskEntry) {
      RouteStartEndTaskEntry routeTask = (RouteStartEndTaskEntry) item;
      TaskEntry startTask = routeTask.startCheckpoint;
      TaskEntry endTask = routeTask.endCheckpoint;

      // A route whose checkpoint is missing shows an empty address line instead of failing.
      taskAddress.setText(startTask != null ? startTask.location.address : "");
      taskAddressTo.setText(endTask != null ? endTask.location.address : "");
      addressIcon.setImageResource(R.drawable.ic_task_route);
      routeIcon1.setVisibility(View.VISIBLE);
      routeIcon2.setVisibility(View.VISIBLE);
      taskAddressTo.setVisibility(View.VISIBLE);
    } else {
      taskAddress.setText(item.location.address);

      addressIcon.setImageResource(R.drawable.ic_marker);
      routeIcon1.setVisibility(View.GONE);
      routeIcon2.setVisibility(View.GONE);
      taskAddressTo.setVisibility(View.GONE);
    }

    // Without a location the whole distance block is hidden instead of showing a placeholder.
    if (currentLocation != null) {
      taskDistanceLayout.setVisibility(View.VISIBLE);
      // For a route, the distance comes from the overridden distanceTo and so measures to the
      // start checkpoint, while the arrow below points at the entry's own location.
      taskDistance.setText(item.formatDistance(context, currentLocation));
      Location loc = new Location("dummy");
      loc.setLatitude(item.location.lat);
      loc.setLongitude(item.location.lng);
      // bearingTo gives degrees east of true north, which are used directly as the icon's
      // rotation; the provider name given above plays no part in it.
      directionIcon.setRotation(currentLocation.bearingTo(loc));
    } else {
      taskDistanceLayout.setVisibility(View.GONE);
    }
  }


  @Override
  protected String getTitle(TaskEntry task) {
    return task.label;
  }
}
