/*
 * Typed access to the app's default SharedPreferences: tracking modes for battery and plugged
 * power, schedule, server address, input bit flags, stored controls, device ids, JSON-serialized
 * map, status and task settings, and notification switches. Each accessor fetches the preferences
 * again and falls back to a resource value or a literal when the key is missing. Most writes use
 * apply, which updates memory at once and saves later. Those marked with commit wait for the save
 * to finish before returning.
 */
package app.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lacak.mobile.R;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.tracker.status.StatusInfoBundle;
import com.elralix.android.tracker.task.entity.TaskListSettings;

import java.io.IOException;

import org.joda.time.DateTime;

public class TrackerSettings {
    private final Context context;

    public TrackerSettings(Context context) {
        this.context = context;
    }

    public String getTrackingType() {
        return getPreferences().getString("tracking_type", context.getString(R.string.defaultTrackingMode));
    }

    /**
     * Writes the resource default explicitly instead of removing the key.
     */
    public void resetTrackingType() {
        String trackingType = context.getString(R.string.defaultTrackingMode);
        getPreferences()
                .edit()
                .putString("tracking_type", trackingType)
                .apply();
    }

    /**
     * Sets both modes at once, so isNotPrecise returns false afterwards.
     */
    public void setPreciseTracking() {
        getPreferences()
                .edit()
                .putString("tracking_type", "precise")
                .putString("tracking_type_plugged", "precise")
                .apply();
    }

    public int getTrackingInterval() {
        return getPreferences().getInt("tracking_interval", context.getResources().getInteger(R.integer.defaultTrackingInterval));
    }

    public int getTrackingDistance() {
        return getPreferences().getInt("tracking_distance", context.getResources().getInteger(R.integer.defaultTrackingDistance));
    }

    public int getTrackingAngle() {
        return getPreferences().getInt("tracking_angle", context.getResources().getInteger(R.integer.defaultTrackingAngle));
    }

    public boolean isTrackingAngleEnabled() {
        return getPreferences().getBoolean("tracking_angle_enabled", true);
    }

    public String getPluggedTrackingType() {
        return getPreferences().getString("tracking_type_plugged", context.getString(R.string.defaultTrackingModePlugged));
    }

    /**
     * Plugged-in interval, distance and angle fall back to the same resources as the battery-mode
     * values.
     */
    public int getPluggedInterval() {
        return getPreferences().getInt("tracking_interval_plugged", context.getResources().getInteger(R.integer.defaultTrackingInterval));
    }

    public int getPluggedDistance() {
        return getPreferences().getInt("tracking_distance_plugged", context.getResources().getInteger(R.integer.defaultTrackingDistance));
    }

    public int getPluggedAngle() {
        return getPreferences().getInt("tracking_angle_plugged", context.getResources().getInteger(R.integer.defaultTrackingAngle));
    }

    public boolean isPluggedAngleEnabled() {
        return getPreferences().getBoolean("tracking_angle_plugged_enabled", true);
    }

    public boolean isScheduleEnabled() {
        return getPreferences().getBoolean("schedule_enabled", false);
    }

    public int getStartTime() {
        return getPreferences().getInt("start_time", 0);
    }

    public int getFinishTime() {
        return getPreferences().getInt("finish_time", 2359);
    }

    public boolean isScheduleEveryday() {
        return getPreferences().getBoolean("schedule_everyday", true);
    }

    /**
     * Each weekday has its own key, for example schedule_day_3. A day never stored counts as
     * enabled.
     */
    public boolean isScheduleDayEnabled(int day) {
        return getPreferences().getBoolean("schedule_day_" + day, true);
    }

    private boolean isCustomServer() {
        return getPreferences().getBoolean("custom_server", false);
    }

    private void setCustomServer(boolean value) {
        getPreferences().edit().putBoolean("custom_server", value).apply();
    }

    /**
     * Stored server values are used only while the custom flag is set; otherwise the built-in
     * default is returned.
     */
    public String getServerAddress() {
        return isCustomServer() ? getPreferences().getString("server_address", "socket.tracking.example") : "socket.tracking.example";
    }

    /**
     * The port is stored as text and parsed here, so a non-numeric stored value throws
     * NumberFormatException.
     */
    public int getServerPort() {
        return Integer.parseInt(isCustomServer() ? getPreferences().getString("server_port", "47770") : "47770");
    }

    /**
     * Empty host and port together clear the custom server. Otherwise a missing half is filled
     * with the default, so host "h" with an empty port becomes a custom server on the default
     * port. The flag, host and port are saved in three separate edits.
     */
    public void setServer(String host, String port) {
        if (TextUtils.isEmpty(host) && TextUtils.isEmpty(port)) {
            setCustomServer(false);
            getPreferences()
                    .edit()
                    .remove("server_address")
                    .remove("server_port")
                    .apply();
        } else {
            setCustomServer(true);

            if (TextUtils.isEmpty(host)) {
                host = "socket.tracking.example";
            }
            getPreferences().edit().putString("server_address", host).apply();

            if (TextUtils.isEmpty(port)) {
                port = "47770";
            }
            getPreferences().edit().putString("server_port", port).apply();
        }
    }

    public boolean isWidgetControl() {
        return getPreferences().getBoolean("widget_control", true);
    }

    public boolean isServiceStarted() {
        return getPreferences().getBoolean("service_started", true);
    }

    /**
     * commit waits until the value is written before returning.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void setServiceStarted(boolean value) {
        getPreferences().edit().putBoolean("service_started", value).commit();
    }

    public synchronized int getInputStatus() {
        return getPreferences().getInt("inputStatus", 0);
    }

    private synchronized void setInputStatus(int status) {
        getPreferences().edit().putInt("inputStatus", status).apply();
    }

    /**
     * Input n maps to bit n-1. Turning input 3 on with status 1 uses mask 4 and gives 5.
     * Synchronized so two updates cannot read the same old status and lose one change.
     */
    public synchronized int updateInputStatus(int inputId, boolean isOn) {
        int status = getInputStatus();
        int mask = 1 << (inputId - 1);
        status = isOn? (status | mask) : (status & ~mask);
        setInputStatus(status);
        return status;
    }

    /**
     * Tests the same bit that updateInputStatus sets for this input.
     */
    public boolean isInputEnabled(int inputId) {
        int status = getInputStatus();
        int mask = 1 << (inputId - 1);
        return (status & mask) > 0;
    }

    /**
     * An empty array is stored as an empty string, which getControls reads back as null, so empty
     * and unset controls look the same.
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setControls(byte[] controls) {
        SharedPreferences prefs = getPreferences();
        String ascii85 = controls.length == 0? "" : Ascii85.encode(controls);
        prefs.edit().putString("controls", ascii85).commit();
    }

    public byte[] getControls() {
        String controls = getPreferences().getString("controls", "");
        if (controls.equals("")) {
            return null;
        }
        return Ascii85.decode(controls);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setLastMessage(String message) {
        getPreferences().edit().putString("lastMessage", message).commit();
    }

    public String getLastMessage() {
        return getPreferences().getString("lastMessage", "");
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setDeviceId(String deviceId) {
        getPreferences().edit().putString("deviceId", deviceId).commit();
    }

    public String getDeviceId() {
        return getPreferences().getString("deviceId", "");
    }

    public synchronized void setOldDeviceId(String deviceId) {
        getPreferences().edit().putString("oldDeviceId", deviceId).apply();
    }

    public String getOldDeviceId() {
        return getPreferences().getString("oldDeviceId", "");
    }

    /**
     * Returns true without reading any preference.
     */
    public boolean isAlwaysEnabled() {
        return true;
    }

    public synchronized void setFirstRun(boolean isFirstRun) {
        getPreferences().edit().putBoolean("firstRun", isFirstRun).apply();
    }

    public boolean isFirstRun() {
        return getPreferences().getBoolean("firstRun", true);
    }

    /**
     * Stored JSON is parsed back. A parse failure is logged and returns null, unlike an empty
     * value, which returns the default.
     */
    public MapSettings getMapSettings() {
        String mapSettings = getPreferences().getString("mapSettings", "");
        if (mapSettings.isEmpty()) {
            // default settings: Jakarta
            return new MapSettings(-6.2105, 106.8465, 15.0F, MapType.google, false);
        } else {
            try {
                return readJson(mapSettings, MapSettings.class);
            } catch (IOException e) {
                AppLog.logException(e);
                return null;
            }
        }
    }

    /**
     * A null argument is ignored and the stored value is kept.
     */
    public void setMapSettings(MapSettings mapSettings) {
        if (mapSettings == null) {
            return;
        }
        try {
            getPreferences()
                    .edit()
                    .putString("mapSettings", JsonMapper.toJson(mapSettings))
                    .apply();
        } catch (JsonProcessingException e) {
            AppLog.logException(e);
        }
    }

    private <T> T readJson(String json, Class<T> type) throws IOException {
        return JsonMapper.mapper.readValue(json, type);
    }

    /**
     * Returns null both when nothing is stored and when the JSON cannot be read.
     */
    public StatusInfoBundle getStatusBundle() {
        String statusBundle = getPreferences().getString("statusBundle", "");
        if (statusBundle.isEmpty()) {
            return null;
        } else {
            try {
                return readJson(statusBundle, StatusInfoBundle.class);
            } catch (IOException e) {
                AppLog.logException(e);
                return null;
            }
        }
    }

    public void setStatusBundle(StatusInfoBundle statusBundle) {
        try {
            getPreferences()
                    .edit()
                    .putString("statusBundle", JsonMapper.toJson(statusBundle))
                    .apply();
        } catch (JsonProcessingException e) {
            AppLog.logException(e);
        }
    }

    /**
     * -1 stands for "no status", and any negative stored value reads as null.
     */
    public Integer getCurrentStatusId() {
        int storedStatusId = getPreferences().getInt("currentStatusId", -1);
        return storedStatusId >= 0 ? storedStatusId : null;
    }

    private synchronized void setCurrentStatusId(Integer currentStatusId) {
        getPreferences().edit()
                .putInt("currentStatusId", currentStatusId == null ? -1 : currentStatusId)
                .apply();
    }

    /**
     * True when either the battery or the plugged mode is not precise.
     */
    public boolean isNotPrecise() {
        return !"precise".equals(getTrackingType()) || !"precise".equals(getPluggedTrackingType());
    }

    private void setLastStatusChangeTime(long lastStatusChangeTime) {
        getPreferences().edit().putLong("lastStatusChangeTime", lastStatusChangeTime).apply();
    }

    public long getLastStatusChangeTime() {
        return getPreferences().getLong("lastStatusChangeTime", 0);
    }

    public void setLastTaskSyncTime(DateTime time) {
        getPreferences().edit().putLong("lastTaskSyncTime", time.getMillis()).apply();
    }

    /**
     * The id and time are saved by two separate apply edits.
     */
    public void setStatus(Integer statusId, long lastStatusChangeTime) {
        setCurrentStatusId(statusId);
        setLastStatusChangeTime(lastStatusChangeTime);
    }

    public void setDifferentTime(boolean differentTime) {
        getPreferences().edit().putBoolean("isDifferentTime", differentTime).apply();
    }

    public boolean isDifferentTime() {
        return getPreferences().getBoolean("isDifferentTime", false);
    }

    public void setLastError(String error) {
        getPreferences().edit().putString("lastError", error).apply();
    }

    /**
     * Falls back to a new default object when the value is empty or unreadable.
     */
    public TaskListSettings getTaskListSettings() {
        String json = getPreferences().getString("taskListSettings", "");
        if (TextUtils.isEmpty(json)) {
            return new TaskListSettings();
        } else {
            try {
                return readJson(json, TaskListSettings.class);
            } catch (IOException e) {
                AppLog.logException(e);
                return new TaskListSettings();
            }
        }
    }

    public void setTaskListSettings(TaskListSettings taskListSettings) {
        if (taskListSettings == null) {
            return;
        }
        try {
            getPreferences()
                    .edit()
                    .putString("taskListSettings", JsonMapper.toJson(taskListSettings))
                    .apply();
        } catch (JsonProcessingException e) {
            AppLog.logException(e);
        }
    }

    private int getTaskSyncTimeSpanDays() {
        return getPreferences().getInt("taskSyncTimeSpanDays", context.getResources().getInteger(R.integer.defaultTaskSyncTimeSpanDays));
    }

    /**
     * Spans from 3 days before now to the configured number of days after; with a span of 7,
     * now-3d to now+7d.
     */
    public org.joda.time.Interval getTaskSyncRange() {
        DateTime now = DateTime.now();
        return new org.joda.time.Interval(
                now.minusDays(3),
                now.plusDays(getTaskSyncTimeSpanDays())
        );
    }


    public boolean isCompressPhoto() {
        return getPreferences().getBoolean("compress_photo", true);
    }


    public boolean useSystemTzDatabase() {
        return getPreferences().getBoolean("useSystemTzDatabase", false);
    }

    public String getPrivacyPolicyLink() {
        return getPreferences().getString("privacyPolicyLink", "");
    }

    public void setPrivacyPolicyLink(String link) {
        getPreferences()
                .edit()
                .putString("privacyPolicyLink", link)
                .apply();
    }


    public String getTermsOfUse() {
        return getPreferences().getString("termsOfUse", "");
    }

    public void setTermsOfUse(String terms) {
        getPreferences()
                .edit()
                .putString("termsOfUse", terms)
                .apply();
    }

    /**
     * Increments and saves synchronously; the first call returns 1. Synchronized so two callers
     * cannot get the same number.
     */
    @SuppressLint("ApplySharedPref")
    public synchronized int nextPhotoCounter() {
        int value = getPreferences().getInt("photoCounter", 0);
        getPreferences().edit()
                .putInt("photoCounter", ++value)
                .commit();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setServiceConfig(String serviceConfig) {
        getPreferences().edit()
                .putString("serviceConfig", serviceConfig)
                .commit();
    }

    public String getServiceConfig() {
        return getPreferences().getString("serviceConfig", "");
    }

    public String getServiceConfigUrl() {
        return getPreferences().getString("serviceConfigUrl", context.getString(R.string.service_config_url));
    }

    public boolean isAllNotifications() {
        return getPreferences().getBoolean("all_notifications", true);
    }

    public boolean isChatNotifications() {
        return getPreferences().getBoolean("chat_notifications", true);
    }

    public boolean isStatusNotifications() {
        return getPreferences().getBoolean("status_notifications", true);
    }

    public boolean isTaskNotifications() {
        return getPreferences().getBoolean("task_notifications", true);
    }

    public boolean isTaskDoneNotifications() {
        return getPreferences().getBoolean("task_done_notifications", true);
    }
}
