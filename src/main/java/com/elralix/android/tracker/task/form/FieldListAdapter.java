/*
 * Feeds the task form's RecyclerView with one row for each field of taskEntry.form. Each row's
 * layout and holder come from the field's FieldType. setTaskEntry merges the task's stored values
 * into the shared LocalFieldValues and points the task's localFields at it before redrawing. Date
 * rows also receive the activity's fragment manager, and file pickers come from the activity.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

/**
 * The rows of the task form, one per form field. All rows edit one shared {@link LocalFieldValues}.
 */
public class FieldListAdapter extends RecyclerView.Adapter<FieldViewHolder> {

	private final TaskFormActivity activity;

	// Kept for the adapter's lifetime: every holder holds this instance
	public final LocalFieldValues localFieldValues = new LocalFieldValues();

	public TaskEntry taskEntry;

	public FieldListAdapter(TaskFormActivity activity) {
		this.activity = activity;
	}

	public void setTaskEntry(TaskEntry task) {
		// The merge happens before notifyDataSetChanged so that the rebound rows see the merged
		// values.
		localFieldValues.mergeWith(task);
		task.localFields = localFieldValues;
		this.taskEntry = task;
		notifyDataSetChanged();
	}

	public TaskFormFilePicker getFilePicker() {
		return activity.getFilePicker();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// There are no rows until setTaskEntry is called. After that, the task's form must not be
		// null.
		return taskEntry == null ? 0 : taskEntry.form.getFields().size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the FieldType's viewType, which onCreateViewHolder maps back to the
		// type.
		return getField(position).getType().viewType;
	}

	@Override
	public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FieldType type = FieldType.fromViewType(viewType);
		if (type == null) {
			// A view type with no mapping falls back to the layout and holder of _unknown.
			type = FieldType._unknown;
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(type.layoutId, parent, false);
		FieldViewHolder holder = type.createViewHolder(view, localFieldValues, this);
		// Only DateFieldViewHolder is given the activity's fragment manager.
		if (holder instanceof DateFieldViewHolder) {
			((DateFieldViewHolder) holder).fragmentManager = activity.getSupportFragmentManager();
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(FieldViewHolder holder, int position) {
		holder.bind(getField(position), taskEntry);
	}

	private FormField<?> getField(int position) {
		return taskEntry.form.getFields().get(position);
	}
}
