/*
 * Receives a click on a list item along with its view and position.
 */
package com.elralix.android.tracker.view.recycler;

import android.view.View;

public interface OnItemClickListener {
  void onItemClick(View view, int position);
}
