/*
 * Jackson annotations for two TaskEntry fields: the properties of location are flattened into the
 * enclosing JSON object, and form is left out.
 */
package com.elralix.android.tracker.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.elralix.android.tracker.task.entity.form.Form;

public class TaskEntryDbMixin {
  @JsonUnwrapped
  public TaskLocation location;
  @JsonIgnore
  public Form form;
}
