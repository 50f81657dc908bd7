/*
 * Stores tasks, their form JSON, local field values and upload records in the tasks table, and
 * exposes reactive queries over it. SqlBrite wraps TaskDbHelper, so each createQuery observable
 * runs on the io scheduler and emits again after this instance writes to the tasks table. Rows
 * become TaskEntry objects through TaskRowMapper and CursorMapper with the database mapper, while
 * the JSON columns are written and read with the API mapper. Multi-step writes run in one
 * transaction, and most write methods are synchronized on the instance, so nested calls reuse the
 * same lock.
 */
package app.tracker;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;
import com.elralix.android.tracker.upload.entity.FileInfo;
import com.elralix.android.tracker.upload.entity.UploadState;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskDao {

    /**
     * Routes SqlBrite's log lines to AppLog at debug level.
     */
    private static final SqlBrite sqlBrite = SqlBrite.create(new SqlBrite.Logger() {
        @Override public void log(String message) {
            AppLog.debug(message, new Object[0]);
        }
    });

    private final BriteDatabase database;

    private static final TaskRowMapper taskRowMapper = new TaskRowMapper();

    public TaskDao(TaskDbHelper helper) {
        this.database = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
    }

    public synchronized int saveTasks(
            final List<TaskEntry> tasks,
            final DateTime clearDeletedThreshold,
            final Integer parentId
    ) {
        return saveTasks(tasks, clearDeletedThreshold, parentId, false);
    }

    /**
     * Upserts each task by id inside one transaction and returns how many rows were inserted
     * rather than updated; if anything throws, end() runs without markSuccessful and the whole
     * batch is rolled back.
     */
    public synchronized int saveTasks(
            final List<TaskEntry> tasks,
            final DateTime clearDeletedThreshold,
            final Integer parentId,
            boolean full
    ) {
        int added = 0;
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            for (TaskEntry task : tasks) {
                ContentValues values = CursorMapper.toContentValues(task);
                if (hasTask(task.id)) {
                    // In full mode a task without a form leaves the stored formJson untouched; the
                    // key carries backticks because toContentValues quotes every key.
                    if (full && task.form == null) {
                        values.remove("`formJson`");
                    }
                    String taskId = String.valueOf(task.id);
                    database.update("tasks", values, "id = ?", new String[] {taskId});
                    // Updated tasks that have file fields get their stored uploads pruned against
                    // the task's current files; newly inserted tasks are not pruned.
                    if (task.form != null && task.form.containsFileFields()) {
                        pruneUploads(task);
                    }
                } else {
                    database.insert("tasks", values);
                    added++;
                }
            }
            // Deletes rows whose syncDate is older than the threshold: every such row when
            // parentId is null, otherwise only the parent and its direct children; for example
            // parentId 7 deletes stale rows with id 7 or parentId 7.
            if (clearDeletedThreshold != null) {
                String threshold = String.valueOf(clearDeletedThreshold.getMillis());
                if (parentId == null) {
                    database.delete("tasks", "syncDate < ?", threshold);
                } else {
                    String parentIdString = String.valueOf(parentId);
                    database.delete("tasks", "syncDate < ? AND (id = ? OR parentId = ?)", threshold, parentIdString, parentIdString);
                }
            }
            transaction.markSuccessful();
            return added;
        } finally {
            transaction.end();
        }
    }

    /**
     * Keeps only uploads for which hasCorrespondingFile returns true against the task's file list,
     * which is empty when task.files is null, then writes them back; read or write failures are
     * logged and nothing is written.
     */
    private void pruneUploads(final TaskEntry task) {
        List<FileInfo> files = Collections.emptyList();
        if (task.files != null) {
            files = task.files.getFiles();
        }
        UploadsHolder uploads;
        try {
            uploads = readUploads(task.id);
            if (uploads == null) {
                return;
            }
            final Iterator<ExtendedUploadCredentials> uploadIterator =
                    uploads.getList().iterator();
            while (uploadIterator.hasNext()) {
                if (!uploadIterator.next().hasCorrespondingFile(files)) {
                    uploadIterator.remove();
                }
            }
            saveUploads(task.id, uploads);
        } catch (IOException e) {
            AppLog.error(e);
        }
    }

    /**
     * Form JSON is written with the API mapper, and a null form clears the column.
     */
    public synchronized void saveForm(int taskId, Form form) throws JsonProcessingException {
        ContentValues values = new ContentValues();
        if (form == null) {
            values.putNull("formJson");
        } else {
            values.put("formJson", JsonMapper.mapper.writeValueAsString(form));
        }
        String id = String.valueOf(taskId);
        database.update("tasks", values, "id = ?", new String[] {id});
    }

    /**
     * A plain one-shot query; when called from saveTasks it runs inside that transaction.
     */
    private boolean hasTask(int id) {
        Cursor c = database.query("SELECT 1 FROM `tasks` WHERE id = ?", new String[] {String.valueOf(id)});
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) c.close();
        }
    }

    public synchronized void deleteTask(int taskId) {
        // Removes the task and its direct children; rows whose parentId points to a child are not
        // matched.
        database.delete("tasks", "id = ? OR parentId = ?", String.valueOf(taskId), String.valueOf(taskId));
    }

    public Observable<List<TaskEntry>> observeTasksInPeriod(org.joda.time.Interval period) {
        return queryTasksInRange(period.getStart(), period.getEnd());
    }

    /**
     * Selects tasks of type 0 or 1 whose from..to overlaps the range, bounds inclusive, compared
     * as epoch milliseconds: a task from 10 to 20 matches a range 20 to 30 because 20 >= 20 and 10
     * <= 30.
     */
    private Observable<List<TaskEntry>> queryTasksInRange(DateTime from, DateTime to) {
        String[] args = new String[] {String.valueOf(from.getMillis()), String.valueOf(to.getMillis())};
        return database.createQuery(
                "tasks",
                "SELECT * FROM `tasks` WHERE `to` >= ? AND `from` <= ? AND `type` IN (0, 1)",
                args
        ).mapToList(taskRowMapper);
    }

    /**
     * Emits the type-2 child with the lowest order, or null when there is none, again after each
     * change to tasks.
     */
    public synchronized Observable<TaskEntry> firstChildTask(int parentId) {
        String id = String.valueOf(parentId);
        return database.createQuery(
                "tasks", "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" ASC LIMIT 1", new String[] {id}
        ).mapToOneOrDefault(taskRowMapper, null);
    }

    /**
     * Same as firstChildTask, but with the highest order.
     */
    public synchronized Observable<TaskEntry> lastChildTask(int parentId) {
        String id = String.valueOf(parentId);
        return database.createQuery(
                "tasks", "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" DESC LIMIT 1", new String[] {id}
        ).mapToOneOrDefault(taskRowMapper, null);
    }

    /**
     * Matches only types 0 and 2, while observeTaskById matches any type.
     */
    public synchronized Observable<TaskEntry> observeTask(int id) {
        return database.createQuery(
                "tasks", "SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1", new String[] {String.valueOf(id)}
        ).mapToOneOrDefault(taskRowMapper, null);
    }

    /**
     * Blocking read with the same filter as observeTask; returns null when no row matches and
     * closes the cursor on both paths.
     */
    private TaskEntry readTask(int id) throws IOException {
        final Cursor cursor = database.query(
                "SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1", new String[] {String.valueOf(id)}
        );
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        final TaskEntry entry = taskRowMapper.call(cursor);
        cursor.close();
        return entry;
    }

    public synchronized Observable<TaskEntry> observeTaskById(int id) {
        return database.createQuery("tasks", "SELECT * FROM tasks WHERE id = ? LIMIT 1", new String[] {String.valueOf(id)}).mapToOneOrDefault(taskRowMapper, null);
    }

    public Observable<List<TaskEntry>> observeTaskAndChildren(int id) {
        String value = String.valueOf(id);
        // Ordering by type puts type-1 rows before type-2 rows, and children follow their order
        // column.
        return database.createQuery(
                "tasks",
                "SELECT * FROM `tasks` WHERE (id = ? or parentId = ?) AND `type` IN (1, 2) ORDER BY type, \"order\"",
                new String[] {value, value}
        ).mapToList(taskRowMapper);
    }

    public static TaskEntry toTaskEntry(Cursor cursor) {
        return CursorMapper.readAs(cursor, TaskEntry.class);
    }

    public synchronized void saveLocalFields(int taskId, LocalFieldValues localFields) throws JsonProcessingException {
        ContentValues values = new ContentValues();
        values.put("localFieldsJson", toJson(localFields));
        database.update("tasks", values, "id = ?", new String[] {String.valueOf(taskId)});
    }

    /**
     * Private but synchronized; callers already hold the lock, and Java monitors allow it to be
     * entered again.
     */
    private synchronized void saveUploads(int taskId, UploadsHolder uploads) throws JsonProcessingException {
        ContentValues values = new ContentValues();
        values.put("uploadsJson", toJson(uploads));
        database.update("tasks", values, "id = ?", new String[] {String.valueOf(taskId)});
    }

    /**
     * Drops every upload whose id matches, not just the first, and saves local fields in the same
     * transaction when they are given. A JSON failure on the local fields is rethrown unchecked
     * and rolls everything back; an IOException is only logged, which also rolls back.
     */
    public synchronized void removeUpload(int taskId, String uploadId, LocalFieldValues localFields) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            UploadsHolder uploads = readUploads(taskId);
            Iterator<ExtendedUploadCredentials> uploadIterator = uploads.getList().iterator();
            while (uploadIterator.hasNext()) {
                ExtendedUploadCredentials next = uploadIterator.next();
                if (next.getUploadId().equals(uploadId)) {
                    uploadIterator.remove();
                }
            }
            saveUploads(taskId, uploads);
            if (localFields != null) {
                try {
                    saveLocalFields(taskId, localFields);
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }
            transaction.markSuccessful();
        } catch (IOException e) {
            AppLog.error(e);
        } finally {
            transaction.end();
        }
    }

    /**
     * Appends the credentials to the task's uploads and merges them into the local value of their
     * form field through field.addUpload, creating local field values when absent. Both JSON
     * columns are then saved in one transaction. Throws when the task has no form or the form
     * lacks the field.
     */
    public synchronized void addUpload(int taskId, ExtendedUploadCredentials credentials) throws IOException {
        final BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            TaskEntry task = readTask(taskId);

            if (task.form == null) {
                throw new NullPointerException("Task id=" + taskId + " has no form");
            }

            final String fieldId = credentials.getLocalFileData().getFieldId();

            // The field found must be an AbstractFileField; any other kind throws
            // ClassCastException.
            final AbstractFileField field = (AbstractFileField) task.form.findField(fieldId);

            if (field == null) {
                throw new NullPointerException("Form of task id=" + taskId + " has no field " + fieldId);
            }

            if (task.localFields == null) {
                task.localFields = new LocalFieldValues();
            }

            AppLog.debug(">> Old local fields:" + task.localFields, new Object[0]);

            task.uploads.getList().add(credentials);
            task.localFields.values.put(
                    fieldId,
                    field.addUpload(
                            (AbstractFileValue) task.localFields.values.get(fieldId),
                            credentials
                    )
            );

            AppLog.debug(">> New local fields:" + task.localFields, new Object[0]);

            saveUploads(taskId, task.uploads);
            saveLocalFields(taskId, task.localFields);

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Sets newState on the first upload with a matching id and writes the uploads only if one was
     * found; a task without a form throws NullPointerException first.
     */
    public synchronized void updateUploadState(
            final int taskId,
            final String uploadId,
            UploadState newState
    ) throws IOException {
        final BriteDatabase.Transaction transaction = database.newTransaction();

        try {
            final TaskEntry task = readTask(taskId);

            if (task.form == null) {
                throw new NullPointerException("Task id=" + taskId + " has no form");
            }

            boolean modified = false;

            for (ExtendedUploadCredentials credentials : task.uploads.getList()) {
                if (credentials.getUploadId().equals(uploadId)) {
                    credentials.setState(newState);
                    modified = true;
                    break;
                }
            }

            if (modified) {
                saveUploads(taskId, task.uploads);
            }

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * A missing row, a NULL column or an empty string all yield a new empty UploadsHolder;
     * otherwise the JSON is parsed with the API mapper, and parse errors propagate as IOException.
     */
    private UploadsHolder readUploads(int taskId) throws IOException {
        Cursor cursor = database.query(
                "SELECT uploadsJson FROM tasks WHERE id = ? LIMIT 1", new String[] {String.valueOf(taskId)}
        );
        String json = null;
        UploadsHolder uploads;
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                json = cursor.getString(0);
            }
            if (json == null || json.isEmpty()) {
                uploads = new UploadsHolder();
            } else {
                uploads = JsonMapper.mapper.readValue(json, UploadsHolder.class);
            }
        } finally {
            cursor.close();
        }
        return uploads;
    }

    private static String toJson(Object obj) throws JsonProcessingException {
        return JsonMapper.mapper.writeValueAsString(obj);
    }

    /**
     * Adapts toTaskEntry to the Func1 that mapToList and mapToOneOrDefault expect.
     */
    private static class TaskRowMapper implements Func1<Cursor, TaskEntry> {
        @Override public TaskEntry call(Cursor value) {
            return toTaskEntry(value);
        }
    }

    public void clearTasks() {
        // Deletes every row outside any transaction and without the instance lock; open tasks
        // queries are notified.
        database.delete("tasks", null);
    }
}
