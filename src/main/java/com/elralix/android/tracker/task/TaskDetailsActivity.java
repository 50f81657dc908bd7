/*
 * Shows one task or checkpoint and lets the user open and submit its form. createSubscription
 * observes the task on the main thread. call redraws every view from each delivered TaskEntry and
 * keeps it in task for the distance line and for submitForm. submitForm merges the stored field
 * values and checks them against the form. It sends them only when the tracking service exists and
 * the tracker is connected. The form button opens TaskFormActivity with the same task id.
 */
package com.elralix.android.tracker.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.tracker.TrackerState;

import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.out.FormSubmissionPacket;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.form.TaskFormActivity;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

// A task or a checkpoint: its details, its form and the form's submission
public class TaskDetailsActivity extends BaseTaskActivity implements Action1<TaskEntry> {

	/**
	 * The last entry delivered by call. It is null until the first delivery, and
	 * onLocationRecorded and submitForm both check for that.
	 */
	private TaskEntry task;

	private TextView label;
	private TextView description;
	private TextView address;
	private TextView period;
	private TextView status;
	private ImageView statusIcon;
	private TextView distance;
	private Button formButton;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		setSupportActionBar((Toolbar) findViewById(R.id.taskToolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		label = findViewById(R.id.taskLabel);
		description = findViewById(R.id.taskDescription);
		address = findViewById(R.id.taskAddress);
		period = findViewById(R.id.taskPeriod);
		status = findViewById(R.id.taskStatus);
		statusIcon = findViewById(R.id.statusIcon);
		distance = findViewById(R.id.textViewDistance);
		formButton = findViewById(R.id.taskFormButton);
		submitButton = findViewById(R.id.taskSubmitButton);

		formButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TaskDetailsActivity.this, TaskFormActivity.class).putExtra("taskId", getTaskId()));
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
	}

	@Override
	protected Subscription createSubscription() {
		return getTaskStorage().observeTask(getTaskId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	@Override
	public void call(TaskEntry taskEntry) {
		// A null entry is treated as a missing task.
		if (taskEntry == null) {
			showTaskNotFound();
			return;
		}
		task = taskEntry;
		label.setText(task.label);
		description.setText(task.description);
		// A task without a location shows an empty address.
		address.setText(task.location == null ? null : task.location.address);
		period.setText(task.formatPeriod(this));
		status.setText(task.status.getStringRes());
		status.setTextColor(ContextCompat.getColor(this, task.status.getColorId()));
		statusIcon.setImageResource(task.status.getIconId());
		// Both form buttons are hidden when the task has no form. The submit button stays visible
		// but disabled when the status does not allow submission.
		formButton.setVisibility(task.form == null ? View.GONE : View.VISIBLE);
		submitButton.setVisibility(task.form == null ? View.GONE : View.VISIBLE);
		submitButton.setEnabled(task.status.isFormSubmissionAllowed());
		// Redraws the distance line, since the new entry may have gained or lost a location.
		onLocationRecorded();
	}

	@Override
	protected void onLocationRecorded() {
		// The distance is hidden unless task, its location and the device location are all known.
		if (task == null || task.location == null || getLocation() == null) {
			distance.setVisibility(View.GONE);
		} else {
			distance.setVisibility(View.VISIBLE);
			distance.setText(task.formatDistance(this, getLocation()));
		}
	}

	// Checks the form's values and sends them; the server answers with a FormSubmissionResult
	void submitForm() {
		if (task == null || task.form == null) {
			return;
		}
		// Built fresh for each submission and filled from the task by mergeWith.
		LocalFieldValues localValues = new LocalFieldValues();
		localValues.mergeWith(task);
		Map<String, FieldValue> values = localValues.valuesForSubmission();
		// A task without files is checked against an empty list.
		List<FileInfo> files = task.files == null ? Collections.<FileInfo>emptyList() : task.files.getFiles();

		// checkValues returns the id of a field whose value fails, or null when the values pass.
		String invalidFieldId = task.form.checkValues(values, task.uploads.getList(), files);
		if (invalidFieldId != null) {
			FormField<?> field = task.form.findField(invalidFieldId);
			// Falls back to the raw id when the form has no field with that id.
			Toast.makeText(this, getString(R.string.formInvalidField, field == null ? invalidFieldId : field.label),
					Toast.LENGTH_LONG).show();
			return;
		}

		TrackingService service = TrackingService.getInstance();
		// Without a running service or a CONNECTED tracker, nothing is sent and the user is told
		// there is no connection.
		if (service == null || TrackingService.getTrackerState() != TrackerState.CONNECTED) {
			Toast.makeText(this, R.string.formSubmissionNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		service.send(new FormSubmissionPacket(new FormSubmission(task.id, task.form.getId(), values)));
		// This toast reports that the packet was handed to the service, not that the server
		// accepted it.
		Toast.makeText(this, R.string.formSubmissionSent, Toast.LENGTH_SHORT).show();
	}
}
