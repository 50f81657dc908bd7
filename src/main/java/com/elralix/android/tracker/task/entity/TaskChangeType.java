/*
 * Enumerates eight kinds of task change, named in lowercase with underscores.
 */
package com.elralix.android.tracker.task.entity;

public enum TaskChangeType {
  assigned
  , removed
  , status_changed
  , updated
  , progress_changed
  , form_attached
  , form_updated
  , form_removed
}
