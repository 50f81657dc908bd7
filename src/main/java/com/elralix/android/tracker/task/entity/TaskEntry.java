/*
 * Task record mapped to and from JSON with Jackson, with helpers that format its time window and
 * its distance for display. Form, files, uploads and local fields are also handled as separate
 * JSON strings through the set…Json and get…Json methods, which share one mapper. The copy
 * constructor copies references, so a copy shares its location, form, files, uploads and local
 * field objects with the source. equals and hashCode cover the same fields, which keeps the pair
 * consistent for hash collections.
 */
package com.elralix.android.tracker.task.entity;

import app.tracker.DateFormats;
import app.tracker.DateFormatter;
import app.tracker.JsonMapper;

import android.content.Context;
import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.upload.entity.FileInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TaskEntry {

  public TaskType type;
  /**
   * Boxed so it can be absent; the list adapters use it as a stable row id.
   */
  public Integer id;
  public Integer parentId;
  public Integer order;
  public String externalId;
  public String label;


  public String description;
  public TaskLocation location;
  /**
   * Left out of automatic JSON mapping; set through setLocalFieldsJson.
   */
  @JsonIgnore
  public LocalFieldValues localFields;

  /**
   * The three duration limits default to 0 when unset, while stayDuration is boxed and may be
   * null.
   */
  public int maxDelay = 0;
  public int minArrivalDuration = 0;
  public int minStayDuration = 0;
  public Integer stayDuration;
  public DateTime arrivalDate;

  public String origin;
  public DateTime creationDate;
  public DateTime syncDate;
  public Form form;
  public TaskStatus status;
  public DateTime statusChangeDate;


  /**
   * Bounds of the task's time window; formatPeriod needs both to be set.
   */
  public DateTime from;
  public DateTime to;


  /**
   * Null means no files; filesForField then returns an empty list.
   */
  @JsonIgnore
  public FilesHolder files;
  /**
   * setUploadsJson never leaves this null, and equals calls uploads.equals directly, so keep it
   * non-null.
   */
  @JsonIgnore
  public UploadsHolder uploads = new UploadsHolder();

  public TaskEntry() {
  }

  /**
   * Reference copy: mutable objects such as form, files and uploads are shared, so changing one
   * through the copy also changes it in the source.
   */
  public TaskEntry(TaskEntry source) {
    this.type = source.type;
    this.id = source.id;
    this.parentId = source.parentId;
    this.order = source.order;
    this.externalId = source.externalId;
    this.label = source.label;
    this.description = source.description;
    this.location = source.location;

    this.from = source.from;
    this.to = source.to;
    this.maxDelay = source.maxDelay;
    this.arrivalDate = source.arrivalDate;
    this.minArrivalDuration = source.minArrivalDuration;
    this.minStayDuration = source.minStayDuration;
    this.stayDuration = source.stayDuration;

    this.status = source.status;
    this.statusChangeDate = source.statusChangeDate;
    this.origin = source.origin;
    this.creationDate = source.creationDate;
    this.syncDate = source.syncDate;
    this.form = source.form;
    this.files = source.files;
    this.uploads = source.uploads;
    this.localFields = source.localFields;
  }

  /**
   * Null clears the form. Malformed JSON surfaces as IllegalArgumentException wrapping the parse
   * error, and the old form stays in place.
   */
  public void setFormJson(String formJson) {
    if (formJson == null) {
      form = null;
      return;
    }
    try {
      form = JsonMapper.mapper.readValue(formJson, Form.class);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns null when there is no form, so set and get round-trip a missing form.
   */
  public String getFormJson() {
    if (form == null) {
      return null;
    }
    try {
      return JsonMapper.mapper.writeValueAsString(form);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Same contract as setFormJson, applied to the local field values.
   */
  public void setLocalFieldsJson(String fieldsJson) {
    if (fieldsJson == null) {
      localFields = null;
      return;
    }
    try {
      localFields = JsonMapper.mapper.readValue(fieldsJson, LocalFieldValues.class);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Parses the files holder with the same contract: null clears it and errors are wrapped.
   */
  public void setFilesJson(String filesJson) {
    if (filesJson == null) {
      files = null;
      return;
    }
    try {
      files = JsonMapper.mapper.readValue(filesJson, FilesHolder.class);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Missing files serialize to null rather than to a JSON value.
   */
  public String getFilesJson() {
    if (files == null) {
      return null;
    }
    try {
      return JsonMapper.mapper.writeValueAsString(files);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Unlike the other setters, null or empty input yields a fresh empty holder instead of null.
   */
  public void setUploadsJson(String listJson) {
    if (listJson == null || listJson.isEmpty()) {
      this.uploads = new UploadsHolder();
    } else {
      try {
        uploads = JsonMapper.mapper.readValue(listJson, UploadsHolder.class);
      } catch (IOException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  /**
   * Distance in meters from the given location to this task's coordinates, using
   * Location.distanceTo; both the argument and this.location must be non-null.
   */
  public float distanceTo(Location location) {
    Location taskPoint = new Location("");
    taskPoint.setLatitude(this.location.lat);
    taskPoint.setLongitude(this.location.lng);
    return location.distanceTo(taskPoint);
  }


  @Override
  public String toString() {
    // Lists every field; uploads appears under the key list.
    return "TaskEntry{" +
        "type=" + type +
        ", id=" + id +
        ", parentId=" + parentId +
        ", order=" + order +
        ", externalId='" + externalId + '\'' +
        ", label='" + label + '\'' +
        ", description='" + description + '\'' +
        ", location=" + location +
        ", from=" + from +
        ", to=" + to +
        ", maxDelay=" + maxDelay +
        ", arrivalDate=" + arrivalDate +
        ", minArrivalDuration=" + minArrivalDuration +
        ", minStayDuration=" + minStayDuration +
        ", stayDuration=" + stayDuration +
        ", status=" + status +
        ", statusChangeDate=" + statusChangeDate +
        ", origin='" + origin + '\'' +
        ", creationDate=" + creationDate +
        ", syncDate=" + syncDate +
        ", form=" + form +
        ", localFields=" + localFields +
        ", files=" + files +
        ", list=" + uploads +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class match, so a subclass instance never equals a plain TaskEntry, even with
    // identical fields.
    if (o == null || getClass() != o.getClass()) return false;

    TaskEntry taskEntry = (TaskEntry) o;

    if (maxDelay != taskEntry.maxDelay) return false;
    if (minArrivalDuration != taskEntry.minArrivalDuration) return false;
    if (minStayDuration != taskEntry.minStayDuration) return false;
    if (type != taskEntry.type) return false;
    // Boxed and object fields are compared with null-safe equals; the enum fields type and status
    // are compared by identity.
    if (id != null ? !id.equals(taskEntry.id) : taskEntry.id != null) return false;
    if (parentId != null ? !parentId.equals(taskEntry.parentId) : taskEntry.parentId != null)
      return false;
    if (order != null ? !order.equals(taskEntry.order) : taskEntry.order != null) return false;
    if (externalId != null ? !externalId.equals(taskEntry.externalId) : taskEntry.externalId != null)
      return false;
    if (label != null ? !label.equals(taskEntry.label) : taskEntry.label != null) return false;
    if (description != null ? !description.equals(taskEntry.description) : taskEntry.description != null)
      return false;
    if (location != null ? !location.equals(taskEntry.location) : taskEntry.location != null)
      return false;
    if (from != null ? !from.equals(taskEntry.from) : taskEntry.from != null) return false;
    if (to != null ? !to.equals(taskEntry.to) : taskEntry.to != null) return false;
    if (arrivalDate != null ? !arrivalDate.equals(taskEntry.arrivalDate) : taskEntry.arrivalDate != null)
      return false;
    if (stayDuration != null ? !stayDuration.equals(taskEntry.stayDuration) : taskEntry.stayDuration != null)
      return false;
    if (status != taskEntry.status) return false;
    if (statusChangeDate != null ? !statusChangeDate.equals(taskEntry.statusChangeDate) : taskEntry.statusChangeDate != null)
      return false;
    if (origin != null ? !origin.equals(taskEntry.origin) : taskEntry.origin != null) return false;
    if (creationDate != null ? !creationDate.equals(taskEntry.creationDate) : taskEntry.creationDate != null)
      return false;
    if (syncDate != null ? !syncDate.equals(taskEntry.syncDate) : taskEntry.syncDate != null)
      return false;
    if (form != null ? !form.equals(taskEntry.form) : taskEntry.form != null) return false;
    if (localFields != null ? !localFields.equals(taskEntry.localFields) : taskEntry.localFields != null)
      return false;
    if (files != null ? !files.equals(taskEntry.files) : taskEntry.files != null) return false;
    return uploads.equals(taskEntry.uploads);

  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier hash over the same fields that equals compares, with the primitive
    // fields added directly.
    int result = type != null ? type.hashCode() : 0;
    result = 31 * result + (id != null ? id.hashCode() : 0);
    result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
    result = 31 * result + (order != null ? order.hashCode() : 0);
    result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
    result = 31 * result + (label != null ? label.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (from != null ? from.hashCode() : 0);
    result = 31 * result + (to != null ? to.hashCode() : 0);
    result = 31 * result + maxDelay;
    result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
    result = 31 * result + minArrivalDuration;
    result = 31 * result + minStayDuration;
    result = 31 * result + (stayDuration != null ? stayDuration.hashCode() : 0);
    result = 31 * result + (status != null ? status.hashCode() : 0);
    result = 31 * result + (statusChangeDate != null ? statusChangeDate.hashCode() : 0);
    result = 31 * result + (origin != null ? origin.hashCode() : 0);
    result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
    result = 31 * result + (syncDate != null ? syncDate.hashCode() : 0);
    result = 31 * result + (form != null ? form.hashCode() : 0);
    result = 31 * result + (localFields != null ? localFields.hashCode() : 0);
    result = 31 * result + (files != null ? files.hashCode() : 0);
    result = 31 * result + (uploads != null ? uploads.hashCode() : 0);
    return result;
  }

  /**
   * Formats the window as "from - to" with the app's date-time formatter; from and to must be
   * non-null.
   */
  public String formatPeriod(Context context) {
    DateFormatter df = DateFormats.getDateTimeFormatter();

    DateTime fromDate = this.from;
    DateTime toDate = this.to;

    TimeZone tz = TimeZone.getDefault();
    DateTimeZone timezone;

    // Example: with the device zone at +2 hours and from at 08:00 UTC, the offset taken at that
    // instant is added, giving 10:00 UTC, which prints as 10:00, the local wall-clock time. Taking
    // the offset for each instant follows daylight-saving changes between the two dates.
    if (TrackerApplication.getInstance().isUtcMode()) {
      // shift by the local offset and show the result in UTC
      timezone = DateTimeZone.UTC;
      fromDate = fromDate.plusMillis(tz.getOffset(fromDate.getMillis()));
      toDate = toDate.plusMillis(tz.getOffset(toDate.getMillis()));
    } else {
      // Otherwise the same instants are shown in the device's default zone.
      timezone = DateTimeZone.forTimeZone(tz);
    }
    return MessageFormat.format("{0} - {1}"
        , df.format(fromDate.withZone(timezone))
        , df.format(toDate.withZone(timezone)));
  }

  /**
   * Returns a short distance label: meters with "?" when there is no location, kilometers above
   * 1000 meters, and whole meters otherwise.
   */
  public String formatDistance(Context context, Location currentLocation) {
    if (currentLocation == null) {
      return context.getString(R.string.meters_short, "?");
    }

    float distance = distanceTo(currentLocation);
    // Example: 2500.0 m passes 2.5 to the kilometers pattern; exactly 1000.0 stays in meters as
    // "1000"; 999.7 is truncated to "999", not rounded.
    if (distance > 1000) {
      // String.format uses the default locale, so the decimal separator follows the device
      // settings.
      return String.format(context.getString(R.string.kilometers_short), distance / 1000);
    } else {
      return context.getString(R.string.meters_short, String.valueOf((int) distanceTo(currentLocation)));
    }
  }

  /**
   * Empty list when the task has no files; otherwise the lookup is handed to the files holder.
   */
  public List<FileInfo> filesForField(String fieldId) {
    if (files == null) {
      return Collections.emptyList();
    }
    return files.forField(fieldId);
  }
}
