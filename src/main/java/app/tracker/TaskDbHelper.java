/*
 * Creates and migrates the SQLite file that holds the tasks table. onCreate builds the current
 * version-3 schema directly, while onUpgrade adds columns step by step to older files, so both
 * paths must end with the same columns.
 */
package app.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDbHelper extends SQLiteOpenHelper {
    public TaskDbHelper(Context context) {
        // Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
        // files.
        super(context, "tasks.db", null, 3);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on id with ON CONFLICT REPLACE makes a duplicate id replace the
        // existing row; from, to and order are SQL keywords and are backtick-quoted.
        db.execSQL("CREATE TABLE tasks(" +
                "type INTEGER, " +
                "id INTEGER NOT NULL, " +
                "parentId INTEGER, " +
                "`order` INTEGER, " +
                "externalId TEXT, " +
                "label TEXT NOT NULL, " +
                "description TEXT NOT NULL, " +
                "radius INTEGER, " +
                "address TEXT, " +
                "lat REAL, " +
                "lng REAL, " +
                "`from` INTEGER NOT NULL, " +
                "`to` INTEGER NOT NULL, " +
                "maxDelay INTEGER, " +
                "arrivalDate INTEGER, " +
                "minArrivalDuration INTEGER NOT NULL, " +
                "minStayDuration INTEGER NOT NULL, " +
                "stayDuration INTEGER, " +
                "status INTEGER NOT NULL, " +
                "statusChangeDate INTEGER, " +
                "origin TEXT, " +
                "creationDate INTEGER NOT NULL, " +
                "syncDate INTEGER NOT NULL, " +
                "formJson TEXT, " +
                "localFieldsJson TEXT, " +
                "filesJson TEXT, " +
                "uploadsJson TEXT, " +
                "UNIQUE (\"id\") ON CONFLICT REPLACE);"
        );
        // The index leads with type, from and to, the columns the range query in TaskDao filters
        // on.
        db.execSQL(
                "CREATE INDEX index_tasks_type_from_to_status " +
                        "ON tasks(type, `from`, `to`, status);"
        );
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version-1 file runs both blocks, and a version-2 file runs only
        // the second.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE tasks ADD COLUMN \"formJson\" TEXT;");
            db.execSQL("ALTER TABLE tasks ADD COLUMN \"localFieldsJson\" TEXT;");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE tasks ADD COLUMN \"filesJson\" TEXT;");
            db.execSQL("ALTER TABLE tasks ADD COLUMN \"uploadsJson\" TEXT;");
        }
    }
}
