/*
 * Keeps the scan's found apps in one SQLite table of four text columns with no key or unique
 * constraint, so the table itself allows duplicate packages and checkVList is the way to test for
 * one. Each method that touches the database is synchronized on the helper instance. getVList
 * turns rows into HashMaps keyed by column name, and renewalVList filters such a list against the
 * package manager without touching the database.
 */
package com.WellaVik.quariRen.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The VList: the apps that a scan found, in SQLite. Each row is read as a Map keyed by its column names.
 * A closed manager opens again on its next use.
 */
public final class DBManager extends SQLiteOpenHelper {
    public static final String ID = "id";
    public static final String PACKAGE = "package";
    public static final String INFO = "info";
    public static final String TYPE = "type";
    private static final String TABLE = "vlist";

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Each call builds a new helper, so two callers get two objects whose synchronized methods
        // do not lock each other.
        return new DBManager(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT, " + PACKAGE + " TEXT, " + INFO + " TEXT, " + TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table, so every saved row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void deleteVList() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Whether the package is in the list already. */
    public synchronized boolean checkVList(String packageName) {
        if (packageName == null) {
            return false;
        }
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{PACKAGE}, PACKAGE + "=?",
                new String[]{packageName}, null, null, null)) {
            // True when at least one row matches; the cursor is closed by try-with-resources
            // whether or not one does.
            return c.moveToFirst();
        }
    }

    public synchronized void insertVList(String id, String packageName, String info, String type) {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(PACKAGE, packageName);
        values.put(INFO, info);
        values.put(TYPE, type);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The list in the order it was written. */
    public synchronized ArrayList getVList() {
        ArrayList list = new ArrayList();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{ID, PACKAGE, INFO, TYPE},
                null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // A HashMap keeps no column order inside a row; callers must look values up by the
                // column name constants.
                Map row = new HashMap();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString gives null for a NULL column, so a row stored without a package
                    // keeps a null value under PACKAGE.
                    row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(row);
            }
        }
        return list;
    }

    /** The entries of the list whose app is still installed. */
    public ArrayList renewalVList(PackageManager pm, ArrayList list) {
        ArrayList installed = new ArrayList();
        for (Object item : list) {
            try {
                // The result is unused; the call only tests whether the package exists. For three
                // entries with the second uninstalled, the first and third are returned in their
                // order.
                pm.getPackageInfo((String) ((Map) item).get(PACKAGE), 0);
                installed.add(item);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                // removed since the scan
            }
        }
        return installed;
    }

    public synchronized void closeDatabase() {
        close();
    }
}
