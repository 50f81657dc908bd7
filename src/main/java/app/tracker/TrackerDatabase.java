/*
 * SQLite store with two tables: tracks queues location records for upload, and messages holds chat
 * history. One shared instance opens the writable database once, with write-ahead logging, and
 * keeps it open until release. onCreate builds the version-5 schema directly. onUpgrade applies
 * each missing step in order, so any older database reaches the same shape. Track rows are read in
 * a fixed column order that readTrack maps by index.
 */
package app.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elralix.android.tracker.chat.ChatMessage;

public class TrackerDatabase extends SQLiteOpenHelper {
	
	/**
	 * The order must match the indices in readTrack; inserting a column shifts every later getter.
	 */
	private static final String[] TRACK_COLUMNS = new String[] { "_id", "lat", "lon",
			"speed", "heading", "satellites", "event_id",
			"get_time", "input_status", "location_source", "location_radius",
			"ext_data" };

	private static final String[] MESSAGE_COLUMNS = new String[] { "_id", "server_id", "get_time",
			"message", "type" };

	private static final String[] NO_ARGS = new String[0];
	
	private SQLiteDatabase db;

	private static TrackerDatabase instance;

	/**
	 * Lazily creates the shared instance. release closes it and clears the field, so the next call
	 * reopens the database.
	 */
	public static synchronized TrackerDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new TrackerDatabase(context);
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.close();
		}
		instance = null;
	}

	public TrackerDatabase(Context context) {
		// Raising this version needs a matching step in onUpgrade.
		super(context, "tracker.db", null, 5);
		db = getWritableDatabase();
		db.enableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is a single INTEGER primary key, so SQLite assigns it when an insert leaves it out.
		db.execSQL("CREATE TABLE \"tracks\" (" + "\"_id\"  INTEGER NOT NULL, " + "\"lat\"  REAL NOT NULL, " + "\"lon\"  REAL NOT NULL, "
				+ "\"satellites\"  INTEGER NOT NULL, " + "\"speed\"  INTEGER NOT NULL, " + "\"heading\"  INTEGER NOT NULL, " + "\"event_id\"  INTEGER NOT NULL, "
                + "\"get_time\"  INTEGER, " + "\"input_status\"  INTEGER NOT NULL DEFAULT 0, " + "\"location_source\"  INTEGER NOT NULL DEFAULT 0, "
                + "\"location_radius\"  INTEGER NOT NULL DEFAULT 0, " + "\"ext_data\" TEXT DEFAULT NULL, " + "PRIMARY KEY (\"_id\") " + ");");
		createMessagesTable(db);
	}

	private void createMessagesTable(SQLiteDatabase db) {
		// A second message with an existing server_id is silently dropped. Rows with a null
		// server_id never conflict with each other.
		db.execSQL("CREATE TABLE \"messages\" ("
				+ "\"_id\"  INTEGER NOT NULL, "
				+ "\"server_id\"  INTEGER, "
				+ "\"get_time\"  INTEGER, "
				+ "\"message\"  TEXT, "
				+ "\"type\"  INTEGER NOT NULL DEFAULT 0, "
				+ "PRIMARY KEY (\"_id\"), "
				+ "UNIQUE (\"server_id\") ON CONFLICT IGNORE "
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step is guarded by the old version alone. For example, upgrading from 3 adds
		// location_source, location_radius and ext_data.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"input_status\" INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 3) {
			createMessagesTable(db);
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"location_source\" INTEGER NOT NULL DEFAULT 0;");
			db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"location_radius\" INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE \"tracks\" ADD COLUMN \"ext_data\" TEXT DEFAULT NULL;");
		}
	}

    public LocationRecord getLatestTrack() {
        // Returns the newest record by get_time, or null when the table is empty.
        Cursor cursor = db.query("tracks", TRACK_COLUMNS, null, NO_ARGS, null, null, "get_time desc", "1");
        try {
            return cursor.moveToNext()? readTrack(cursor) : null;
        } finally {
            cursor.close();
        }
    }

	public int countTracks() {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tracks", NO_ARGS);
		try {
			return cursor.moveToNext()? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Builds a list such as "3,7,9" for an in clause; substring(1) drops the leading comma. An
	 * empty call returns early, so no empty list is ever built.
	 */
	public void deleteTracks(int... ids) {
		if (ids.length == 0) return;
		StringBuilder builder = new StringBuilder();
		for (int id : ids) {
			builder.append(",").append(id);
		}
		db.delete("tracks", "_id in (" + builder.toString().substring(1) + ")" , NO_ARGS);
	}

	/**
	 * _id is not set, so the database gives the record a new id.
	 */
	public synchronized void insertTrack(LocationRecord record) {
		ContentValues values = new ContentValues();
		values.put("lat", record.getLat());
		values.put("lon", record.getLon());
		values.put("speed", record.getSpeed());
		values.put("heading", record.getHeading());
		values.put("satellites", record.getSatellites());
		values.put("event_id", record.getEventId());
		values.put("get_time", record.getTime());
		values.put("input_status", record.getInputStatus());
		values.put("location_source", record.getLocationSource());
		values.put("location_radius", record.getLocationRadius());
        values.put("ext_data", record.getExtData());
		db.insert("tracks", "", values);
	}

	public synchronized void insertMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		// server_id is written only when known, and the unique rule ignores null values.
		Integer id = message.getServerId();
		if (id != null) {
			values.put("server_id", id);
		}
		values.put("get_time", message.getTime());
		values.put("message", message.getText());
		// The type is stored by enum ordinal, so reordering that enum changes what stored rows
		// mean.
		values.put("type", message.getType().ordinal());
		db.insert("messages", "", values);
	}

	/**
	 * The subquery picks the newest limit rows by _id, and the outer order returns them oldest
	 * first; with limit 50, the last 50 messages come in ascending order. Returns null after
	 * logging an SQLite error. The caller must close the cursor.
	 */
	public Cursor queryMessages(int limit) {
		try {
			return db.query("messages",
					MESSAGE_COLUMNS,
					"_id in (SELECT _id  FROM messages ORDER BY _id DESC LIMIT " + limit + " )",
					NO_ARGS,
					null,
					null, "_id asc", limit + "");
		} catch (SQLiteException e) {
			AppLog.logException(e);
			return null;
		}
	}
	
	/**
	 * Returns up to max records, oldest by get_time first. The array is sized from the cursor
	 * count, so it is empty when nothing is stored.
	 */
	public LocationRecord[] getTracks(int max) {
		Cursor cursor = db.query("tracks", TRACK_COLUMNS, null, NO_ARGS, null, null, "get_time asc", max + "");
		LocationRecord[] list = new LocationRecord[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			list[i++] = readTrack(cursor);
		}
		cursor.close();
		return list;
	}

	private static LocationRecord readTrack(Cursor cursor) {
		return new LocationRecord(cursor.getInt(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
				cursor.getInt(6), cursor.getLong(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getString(11));
	}

	/**
	 * Keeps the maxSize newest messages by get_time and deletes all others.
	 */
	public void trimMessages(int maxSize) {
		db.delete("messages", "_id not in ( "
				+ "select _id from `messages` order by `get_time` desc "
				+ "limit " + maxSize + " )", NO_ARGS
		);
	}
}
