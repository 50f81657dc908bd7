package com.elralix.android.tracker;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import net.gotev.uploadservice.UploadService;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

import app.tracker.TaskDao;
import app.tracker.TaskDbHelper;
import app.tracker.TrackerSettings;
import app.tracker.UrlFetchTask;

public class TrackerApplication extends Application {

    /** Sent when a new service config is stored; {@code view.ServiceBarController} is registered for it. */
    public static final String SERVICE_CONFIG_CHANGED = "com.lacak.mobile.SERVICE_CONFIG_CHANGED";

    private static TrackerApplication instance;

    private TrackerSettings settings;
    private TaskDao taskDao;

    public static TrackerApplication getInstance() {
        return instance;
    }

    public static TrackerSettings getSettings() {
        return instance.settings;
    }

    public static synchronized TaskDao getTaskDao() {
        if (instance.taskDao == null) {
            instance.taskDao = new TaskDao(new TaskDbHelper(instance));
        }
        return instance.taskDao;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new TrackerSettings(this);
        UploadService.NAMESPACE = getPackageName();
    }

    public void checkServiceConfig() {
        String url = settings.getServiceConfigUrl();
        if (!TextUtils.isEmpty(url)) {
            new UrlFetchTask(this).execute(url);
        }
    }

    public void onUrlFetched(String serviceConfig) {
        if (TextUtils.isEmpty(serviceConfig)) {
            return;
        }
        settings.setServiceConfig(serviceConfig);
        sendBroadcast(new Intent(SERVICE_CONFIG_CHANGED));
    }

    public void onDeviceIdChanged() {
        // tasks and controls belong to the previous device
        getTaskDao().clearTasks();
        settings.setControls(new byte[0]);
    }

    /** True when joda-time does not know the system time zone, so times are shifted by hand and shown in UTC. */
    public boolean isUtcMode() {
        try {
            DateTimeZone.forTimeZone(TimeZone.getDefault());
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
