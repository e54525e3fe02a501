/*
 * Opens the app database in the files folder for reading and writing, and closes cursors and
 * databases while swallowing any exception. This lets callers close them in finally blocks without
 * extra handling. The alias methods delegate to the same two close helpers.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Opens and closes the app database (smartmedic2.db) that AppDao reads and writes. */
public final class AppDatabase {
    private static final String DB_FILE_SUFFIX = "/smartmedic2.db";

    public static SQLiteDatabase openDatabase(Context context) {
        String dbPath = context.getFilesDir().getAbsolutePath();
        // OPEN_READWRITE without the create flag fails when the file is missing; SmartMedic.init
        // creates it beforehand.
        return SQLiteDatabase.openDatabase(new File(dbPath + "/smartmedic" + "2.db").getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void closeDatabaseSafely(SQLiteDatabase database) {
        closeDatabase(database);
    }

    public static void closeDatabase(SQLiteDatabase database) {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void release(Cursor cursor) {
        closeCursor(cursor);
    }
}
