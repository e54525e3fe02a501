/*
 * Opens smartmedic.db in the app's files directory for reading and writing, and closes cursors and
 * databases without letting errors escape; both release overloads just forward to the matching
 * close method.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager {
    private static final String DB_FILE_SUFFIX = "/smartmedic.db";

    /**
     * The flags include no create option, so the database file must already exist or openDatabase
     * throws.
     */
    public static SQLiteDatabase open(Context context) {
        String dbPath = context.getFilesDir().getAbsolutePath();
        return SQLiteDatabase.openDatabase(
                new File(dbPath + "/smartmedic" + ".db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Null is skipped and any exception from close is swallowed, so this can run in a finally
     * block without checks.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void closeDatabase(SQLiteDatabase database) {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception exception) {
        }
    }

    public static void release(SQLiteDatabase database) {
        closeDatabase(database);
    }

    public static void release(Cursor cursor) {
        closeCursor(cursor);
    }
}
