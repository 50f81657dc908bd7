/*
 * Task entry for a route. It copies every field of a base entry and adds optional start and end
 * checkpoints.
 */
package com.elralix.android.tracker.task.entity;

import android.location.Location;

public class RouteStartEndTaskEntry extends TaskEntry {

  public final TaskEntry startCheckpoint;
  public final TaskEntry endCheckpoint;

  public RouteStartEndTaskEntry(TaskEntry base, TaskEntry startCheckpoint, TaskEntry endCheckpoint) {
    super(base);
    this.startCheckpoint = startCheckpoint;
    this.endCheckpoint = endCheckpoint;
  }

  @Override
  public float distanceTo(Location location) {
    // With no start checkpoint the distance is 0, so a task row shows 0 meters.
    if (startCheckpoint == null) {
      return 0;
    }
    return startCheckpoint.distanceTo(location);
  }

  @Override
  public String toString() {
    // Prints both checkpoints, followed by the base entry's own string.
    return "RouteStartEndTaskEntry{" +
        "startCheckpoint=" + startCheckpoint +
        ", endCheckpoint=" + endCheckpoint +
        "} " + super.toString();
  }
}
