/*
 * Connects TaskFormActivity to its layout by assigning the fieldList RecyclerView. unbind clears
 * that reference and fails if it is called a second time.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lacak.mobile.R;

public class TaskFormActivity_ViewBinding implements Unbinder {
	private TaskFormActivity target;

	public TaskFormActivity_ViewBinding(TaskFormActivity target, View source) {
		this.target = target;

		target.fieldList = Utils.findRequiredViewAsType(source, R.id.fieldList, "field 'fieldList'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		TaskFormActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.fieldList = null;
	}
}
