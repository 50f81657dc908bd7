/*
 * Base row holder for task lists that binds a title and a period for one TaskEntry. The
 * constructor turns a click on the whole row into an OnItemClickListener call with the row's
 * adapter position. Subclasses supply the title text through getTitle.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

public abstract class BaseTaskListItemViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.taskTitle)
  protected TextView taskTitle;
  @BindView(R.id.taskPeriod)
  protected TextView taskPeriod;

  /**
   * Taken from the item view so that bind can format the period with app resources.
   */
  protected final Context context;

  BaseTaskListItemViewHolder(View itemView, final OnItemClickListener itemClickListener) {
    super(itemView);
    context = itemView.getContext();
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Read at click time rather than at construction, because the holder is reused for other
        // positions. NO_POSITION comes back while the row has no current adapter position, and
        // such a click is dropped.
        int position = getAdapterPosition();
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
          itemClickListener.onItemClick(v, position);
        }
      }
    });
  }

  public void bind(TaskEntry item, Location currentLocation) {
    taskTitle.setText(getTitle(item));
    taskPeriod.setText(item.formatPeriod(context));
  }

  protected abstract String getTitle(TaskEntry task);
}
