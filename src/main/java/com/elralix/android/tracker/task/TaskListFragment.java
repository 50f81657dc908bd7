package com.elralix.android.tracker.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;

import app.tracker.TaskDao;
import app.tracker.TrackerSettings;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Unbinder;

import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.task.TaskListData;
import com.elralix.android.tracker.task.entity.RouteStartEndTaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskListSettings;
import com.elralix.android.tracker.task.entity.TaskSortType;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.tracking.LocationTracker;
import com.elralix.android.tracker.view.recycler.OnItemClickListener;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class TaskListFragment extends Fragment implements OnItemClickListener {
  /**
   * Both actions are listened for only between onResume and onPause.
   */
  private static final String LOCATION_RECORDED_ACTION = "com.lacak.mobile.LOCATION_RECORDED";
  private static final String API_ERROR_ACTION = "com.lacak.mobile.GOT_API_ERROR";

  @BindView(R.id.periodSpinner)
  Spinner periodSpinner;
  @BindView(R.id.filterButton)
  ImageButton filterButton;
  @BindView(R.id.sortButton)
  ImageButton sortButton;
  @BindView(R.id.taskList)
  RecyclerViewEmptySupport taskList;
  @BindView(R.id.taskListEmpty)
  View emptyView;
  @BindView(R.id.taskSwipeRefresh)
  SwipeRefreshLayout taskRefreshLayout;

  Location currentLocation;

  private Unbinder unbinder;
  private TaskItemAdapter adapter;
  private PeriodSpinnerAdapter periodAdapter;
  private TaskListSettings settings;
  private TrackerSettings trackerSettings;
  private TaskDao taskDao;
  private Subscription subscription;

  /**
   * Stores the latest location and redraws the rows. The sort order picks up the new location only
   * when the task query emits again.
   */
  private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      currentLocation = intent.getParcelableExtra("location");
      adapter.notifyDataSetChanged();
    }
  };

  /**
   * An API error stops the refresh spinner, because no new task list will arrive to stop it.
   */
  private final BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      taskRefreshLayout.setRefreshing(false);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_task_list, container, false);
    unbinder = ButterKnife.bind(this, view);

    trackerSettings = TrackerApplication.getSettings();
    settings = trackerSettings.getTaskListSettings();
    taskDao = TrackerApplication.getTaskDao();

    adapter = new TaskItemAdapter(getContext(), this, this);
    taskList.setLayoutManager(new LinearLayoutManager(getContext()));
    taskList.setAdapter(adapter);
    taskList.setEmptyView(emptyView);

    periodAdapter = new PeriodSpinnerAdapter(getContext());
    periodSpinner.setAdapter(periodAdapter);
    // onPeriodSelected may fire for this first selection. onSettingsChanged then resubscribes only
    // if the fragment is resumed.
    periodSpinner.setSelection(periodAdapter.getPosition(settings.period));

    taskRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        requestTaskList();
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Take the last known location here, because location broadcasts sent while the fragment was
    // paused were not received.
    currentLocation = LocationTracker.getLastLocation();
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
    broadcastManager.registerReceiver(locationReceiver, new IntentFilter(LOCATION_RECORDED_ACTION));
    broadcastManager.registerReceiver(apiErrorReceiver, new IntentFilter(API_ERROR_ACTION));
    resubscribe();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The query and the receivers stop while paused; onResume restarts both.
    unsubscribe();
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
    broadcastManager.unregisterReceiver(locationReceiver);
    broadcastManager.unregisterReceiver(apiErrorReceiver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnItemSelected(R.id.periodSpinner)
  void onPeriodSelected(int position) {
    settings.period = periodAdapter.getPeriod(position);
    onSettingsChanged();
  }

  @OnClick(R.id.filterButton)
  void onFilterClick(View view) {
    PopupMenu menu = new PopupMenu(getContext(), view);
    menu.inflate(R.menu.task_filter);
    menu.getMenu().findItem(settings.filterType.menuId).setChecked(true);
    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        settings.filterType = TaskFilterType.menuIdToFilterType(item.getItemId());
        onSettingsChanged();
        return true;
      }
    });
    menu.show();
  }

  @OnClick(R.id.sortButton)
  void onSortClick(View view) {
    PopupMenu menu = new PopupMenu(getContext(), view);
    menu.inflate(R.menu.task_sort);
    menu.getMenu().findItem(settings.sortType.menuId).setChecked(true);
    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        settings.sortType = TaskSortType.menuIdToSortType(item.getItemId());
        onSettingsChanged();
        return true;
      }
    });
    menu.show();
  }

  @Override
  public void onItemClick(View view, int position) {
    TaskEntry task = adapter.getItem(position);
    // Route tasks open RouteDetailsActivity and all others TaskDetailsActivity. The id is passed
    // as an int extra, so the target must read it as an int.
    Class<?> target = task.type == TaskType.route ? RouteDetailsActivity.class : TaskDetailsActivity.class;
    startActivity(new Intent(getContext(), target).putExtra("taskId", (int) task.id));
  }

  /**
   * Every change is saved at once. The list is queried again only while resumed; otherwise
   * onResume resubscribes with the saved settings.
   */
  private void onSettingsChanged() {
    trackerSettings.setTaskListSettings(settings);
    if (isResumed()) {
      resubscribe();
    }
  }

  /**
   * Sends a request for the tasks in the sync range. The spinner stops on the next list emission
   * or on an API error broadcast. With no running service it stops at once.
   */
  private void requestTaskList() {
    TrackingService service = TrackingService.getInstance();
    if (service == null) {
      taskRefreshLayout.setRefreshing(false);
      return;
    }
    // The sync range comes from the tracker settings, not from the period chosen in the spinner.
    Interval range = trackerSettings.getTaskSyncRange();
    service.getPendingRequests().send(new TaskListCall(range.getStart(), range.getEnd()), new TaskListData(true, false));
  }

  private void resubscribe() {
    // Any previous subscription is dropped first, so only one query feeds the adapter.
    unsubscribe();
    final TaskListSettings current = settings;
    // Period bounds are taken in UTC in UTC mode, and in the device's default zone otherwise.
    DateTimeZone zone = TrackerApplication.getInstance().isUtcMode() ? DateTimeZone.UTC : DateTimeZone.getDefault();
    subscription = taskDao.observeTasksInPeriod(current.period.getInterval(zone))
        .map(new Func1<List<TaskEntry>, List<TaskEntry>>() {
          @Override
          public List<TaskEntry> call(List<TaskEntry> tasks) {
            // This runs on whatever thread the DAO emits on, because observeOn comes after this
            // map. That includes the blocking child lookups.
            List<TaskEntry> shown = new ArrayList<>();
            for (TaskEntry task : tasks) {
              if (!current.filterType.allows(task)) {
                continue;
              }
              if (task.type == TaskType.route) {
                // Each route is wrapped with its first and last child task, which costs two
                // blocking queries per route on every emission.
                task = new RouteStartEndTaskEntry(task,
                    taskDao.firstChildTask(task.id).toBlocking().first(),
                    taskDao.lastChildTask(task.id).toBlocking().first());
              }
              shown.add(task);
            }
            // The comparator reads currentLocation at emission time.
            Collections.sort(shown, current.sortType.getComparator(currentLocation));
            return shown;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Action1<List<TaskEntry>>() {
          @Override
          public void call(List<TaskEntry> tasks) {
            // Any emission ends a pending pull-to-refresh.
            taskRefreshLayout.setRefreshing(false);
          }
        })
        .subscribe(adapter);
  }

  private void unsubscribe() {
    // Safe to call repeatedly; it does nothing when there is no subscription.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }
}
