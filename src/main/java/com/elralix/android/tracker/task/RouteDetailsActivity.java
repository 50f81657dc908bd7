/*
 * Shows one route and lists its checkpoints, updating whenever storage changes. createSubscription
 * observes the task and its children on the main thread and passes each list to call. call fills
 * the header from the first entry and hands the remaining entries to CheckpointAdapter. Tapping a
 * checkpoint opens TaskDetailsActivity for that checkpoint, and each newly recorded location
 * rebinds the rows with the latest location.
 */
package com.elralix.android.tracker.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lacak.mobile.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

// A route and its checkpoints; a checkpoint opens its details
public class RouteDetailsActivity extends BaseTaskActivity implements Action1<List<TaskEntry>>, OnItemClickListener {

	private TextView label;
	private TextView description;
	private TextView period;
	private TextView status;
	private ImageView statusIcon;
	/**
	 * Set in onCreate and used by call, onLocationRecorded and onItemClick.
	 */
	private CheckpointAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_details);
		setSupportActionBar((Toolbar) findViewById(R.id.taskToolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		label = findViewById(R.id.taskLabel);
		description = findViewById(R.id.taskDescription);
		period = findViewById(R.id.taskPeriod);
		status = findViewById(R.id.taskStatus);
		statusIcon = findViewById(R.id.statusIcon);

		RecyclerView checkpointList = findViewById(R.id.checkpointList);
		checkpointList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CheckpointAdapter(this);
		checkpointList.setAdapter(adapter);
	}

	@Override
	protected Subscription createSubscription() {
		return getTaskStorage().observeTaskAndChildren(getTaskId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	@Override
	public void call(List<TaskEntry> tasks) {
		// the route comes first, then its checkpoints in order
		if (tasks.isEmpty() || tasks.get(0).type != TaskType.route) {
			// An empty result and a first entry that is not a route both count as a missing task.
			showTaskNotFound();
			return;
		}
		TaskEntry route = tasks.get(0);
		label.setText(route.label);
		description.setText(route.description);
		period.setText(route.formatPeriod(this));
		status.setText(route.status.getStringRes());
		status.setTextColor(ContextCompat.getColor(this, route.status.getColorId()));
		statusIcon.setImageResource(route.status.getIconId());
		// subList is only a view of tasks, so it is copied into a new ArrayList for the adapter.
		// Example: five entries give four checkpoint rows, taken from indices 1 to 4.
		adapter.setItems(new ArrayList<>(tasks.subList(1, tasks.size())));
	}

	@Override
	protected void onLocationRecorded() {
		// Rebinds every row so that each one receives the current getLocation().
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(View view, int position) {
		// The extra is an int, so the item's id is cast before it is stored under "taskId".
		startActivity(new Intent(this, TaskDetailsActivity.class).putExtra("taskId", (int) adapter.getItem(position).id));
	}

	/**
	 * Checkpoint rows. The inflater, the item list and getItem come from TaskListAdapter.
	 */
	private class CheckpointAdapter extends TaskListAdapter<TaskListItemViewHolder> {

		CheckpointAdapter(Context context) {
			super(context);
		}

		@Override
		public TaskListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.task_item, parent, false);
			// The activity is the click listener, so a tap reaches onItemClick with the adapter
			// position.
			return new TaskListItemViewHolder(view, RouteDetailsActivity.this);
		}

		@Override
		public void onBindViewHolder(TaskListItemViewHolder holder, int position) {
			// Each bind receives the activity's latest location.
			holder.bind(getItem(position), getLocation());
		}
	}
}
