/*
 * Binds the task list fragment's views into its fields and wires the period spinner, filter button
 * and sort button to its handler methods; unbind reverses all of it. The constructor looks up each
 * view as required in the given root, so a layout lacking any of the ids fails at binding time.
 * References to the three views that carry listeners are kept, so unbind can detach those
 * listeners after the fragment's fields are cleared.
 */
package com.elralix.android.tracker.task;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lacak.mobile.R;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

public class TaskListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null marks the binding as cleared.
   */
  private TaskListFragment target;

  private View periodSpinnerView;
  private View filterButtonView;
  private View sortButtonView;

  public TaskListFragment_ViewBinding(final TaskListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.periodSpinner, "field 'periodSpinner' and method 'onPeriodSelected'");
    target.periodSpinner = Utils.castView(view, R.id.periodSpinner, "field 'periodSpinner'", Spinner.class);
    periodSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the selected position reaches the fragment; the parent, the row view and the row id
        // are dropped.
        target.onPeriodSelected(p2);
      }

      // Clearing the selection is ignored.
      @Override public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.filterButton, "field 'filterButton' and method 'onFilterClick'");
    target.filterButton = Utils.castView(view, R.id.filterButton, "field 'filterButton'", ImageButton.class);
    filterButtonView = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap runs onFilterClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view =
        Utils.findRequiredView(source, R.id.sortButton, "field 'sortButton' and method 'onSortClick'");
    target.sortButton = Utils.castView(view, R.id.sortButton, "field 'sortButton'", ImageButton.class);
    sortButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortClick(p0);
      }
    });
    target.taskList = Utils.findRequiredViewAsType(source, R.id.taskList, "field 'taskList'", RecyclerViewEmptySupport.class);
    target.emptyView = Utils.findRequiredView(source, R.id.taskListEmpty, "field 'emptyView'");
    target.taskRefreshLayout =
        Utils.findRequiredViewAsType(source, R.id.taskSwipeRefresh, "field 'taskRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    TaskListFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.periodSpinner = null;
    target.filterButton = null;
    target.sortButton = null;
    target.taskList = null;
    target.emptyView = null;
    target.taskRefreshLayout = null;

    ((AdapterView<?>) periodSpinnerView).setOnItemSelectedListener(null);
    periodSpinnerView = null;
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    sortButtonView.setOnClickListener(null);
    sortButtonView = null;
  }
}
