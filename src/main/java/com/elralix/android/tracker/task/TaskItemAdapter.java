/*
 * Task list adapter that inflates task_item rows into TaskListItemViewHolder instances, all
 * sharing one click listener. It binds each row from the entry at its position and the fragment's
 * current location.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lacak.mobile.R;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

class TaskItemAdapter extends TaskListAdapter<TaskListItemViewHolder> {
  private final TaskListFragment fragment;
  private OnItemClickListener itemListener;


  TaskItemAdapter(Context context, TaskListFragment fragment, OnItemClickListener listener) {
    super(context);
    this.fragment = fragment;
    this.itemListener = listener;
  }

  @Override
  public TaskListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.task_item, parent, false);
    return new TaskListItemViewHolder(view, itemListener);
  }


  @Override
  public void onBindViewHolder(TaskListItemViewHolder holder, int position) {
    // The location is read from the fragment at bind time, so rows rebound after it changes show
    // updated distance and direction.
    holder.bind(getItem(position), fragment.currentLocation);
  }
}
