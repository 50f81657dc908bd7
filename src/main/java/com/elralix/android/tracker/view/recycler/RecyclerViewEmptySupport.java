/*
 * Keeps either this list or a separate empty view visible, by item count. One observer follows
 * whichever adapter is current and rechecks on full changes, inserts and removals; setAdapter
 * moves it from the old adapter to the new one.
 */
package com.elralix.android.tracker.view.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// A RecyclerView that shows its empty view instead of itself while its adapter has no items
public class RecyclerViewEmptySupport extends RecyclerView {
  private View emptyView;

  /**
   * Range changes and moves are not observed; they keep the count, so they cannot flip emptiness.
   */
  private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
    @Override
    public void onChanged() {
      updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      updateEmptyView();
    }
  };

  public RecyclerViewEmptySupport(Context context) {
    super(context);
  }

  public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    // Unregistering first stops a replaced adapter from still toggling visibility.
    Adapter oldAdapter = getAdapter();
    if (oldAdapter != null) {
      oldAdapter.unregisterAdapterDataObserver(emptyObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(emptyObserver);
    }
    updateEmptyView();
  }

  public void setEmptyView(View emptyView) {
    this.emptyView = emptyView;
    updateEmptyView();
  }

  private void updateEmptyView() {
    if (emptyView == null) {
      return;
    }
    // A null adapter counts as empty, so clearing the adapter shows the empty view.
    boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    setVisibility(empty ? View.GONE : View.VISIBLE);
  }
}
