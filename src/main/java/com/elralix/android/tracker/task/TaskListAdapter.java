/*
 * Base RecyclerView adapter over a list of task entries. As an RxJava Action1, each emitted value
 * is cast to a list, replaces the items and redraws every row.
 */
package com.elralix.android.tracker.task;

import rx.functions.Action1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.Collections;
import java.util.List;

public abstract class TaskListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Action1 {
  /**
   * Starts empty so the count is zero before the first list arrives.
   */
  private List<TaskEntry> items = Collections.emptyList();
  protected final LayoutInflater inflater;

  @Override
  public void call(Object arg) {
    //noinspection unchecked
    setItems((List<TaskEntry>) arg);
  }

  public TaskListAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    // Stable ids come from getItemId, so each entry needs a non-null id that stays the same across
    // lists.
    setHasStableIds(true);
  }

  public void setItems(List<TaskEntry> items) {
    // Keeps the caller's list itself, not a copy; later changes to it appear only after another
    // notify.
    this.items = items;
    notifyDataSetChanged();
  }

  public TaskEntry getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).id;
  }
}
