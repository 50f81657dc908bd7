/*
 * Screen that shows a task's form as a scrolling list of field rows. After the task id is known, a
 * subscription to task storage delivers each TaskEntry through call to onTaskLoaded, which hands
 * valid entries to FieldListAdapter. The adapter's localFieldValues, the user's unsaved input, are
 * written back to storage in onPause. Picker results and saved state are passed to
 * TaskFormFilePicker, which rows reach through getFilePicker.
 */
package com.elralix.android.tracker.task.form;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lacak.mobile.R;
import com.elralix.android.tracker.task.BaseTaskActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.upload.UploadHelper;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

/**
 * Implements Action1 so the activity itself can be the subscriber in createSubscription.
 */
public class TaskFormActivity extends BaseTaskActivity implements Action1 {

	@BindView(R.id.fieldList)
	protected RecyclerView fieldList;

	private FieldListAdapter adapter;

	private TaskFormFilePicker filePicker;

	@Override
	public void call(Object o) {
		onTaskLoaded((TaskEntry) o);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UploadHelper.checkPlayServices(this);

		setContentView(R.layout.activity_task_form);
		// Binding needs the inflated layout, so it follows setContentView; fieldList must be bound
		// before setupFieldList uses it.
		ButterKnife.bind(this);

		filePicker = new TaskFormFilePicker(this);
		adapter = new FieldListAdapter(this);
		setupFieldList();
	}

	private void setupFieldList() {
		fieldList.setLayoutManager(new LinearLayoutManager(fieldList.getContext()));
		fieldList.setAdapter(adapter);
		// Any touch on the list hides the keyboard and pulls focus onto the list. Returning false
		// lets the touch carry on, so scrolling still works.
		fieldList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				fieldList.requestFocus();
				return false;
			}
		});
	}

	@Override
	protected Subscription createSubscription() {
		// Storage is read on the io scheduler. A burst of updates within 100 ms collapses to the
		// last one, which reaches call on the main thread.
		return getTaskStorage().observeTask(getTaskId())
				.asObservable()
				.subscribeOn(Schedulers.io())
				.debounce(100L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	public void onTaskLoaded(TaskEntry taskEntry) {

		// An entry with no form or a null or empty label is handled like a missing task.
		if (taskEntry != null && taskEntry.form != null && taskEntry.label != null && !taskEntry.label.isEmpty()) {
			adapter.setTaskEntry(taskEntry);
			// The form is still shown when submission is not allowed; the snackbar stays until
			// dismissed.
			if (!taskEntry.status.isFormSubmissionAllowed()) {

				Snackbar.make(findViewById(android.R.id.content),
						R.string.formSnackUnableEditing,
						Snackbar.LENGTH_INDEFINITE).show();
			}
		} else {
			showTaskNotFound();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nothing is saved before a task has been set on the adapter.
		if (adapter.taskEntry != null) try {
			getTaskStorage().saveLocalFields(getTaskId(), adapter.localFieldValues);
		} catch (JsonProcessingException e) {
			// A serialization failure is rethrown unchecked, which ends the activity instead of
			// losing input silently.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the file picker, which holds the state of any pending pick.
		filePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's state is written next to the activity's, so a pick survives recreation.
		filePicker.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePicker.restoreState(savedInstanceState);
	}

	public TaskFormFilePicker getFilePicker() {
		return filePicker;
	}
}
