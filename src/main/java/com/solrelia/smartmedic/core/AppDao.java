/*
 * Reads and writes rows through AppDatabase. Each public method opens its own database handle,
 * runs one or two SQL statements, and closes the cursor and handle in a finally block. The
 * statement text and every column name and map key come from Y.anyValidIdentifierName and
 * b.anyValidIdentifierName. Query methods copy cursor columns into HashMap rows and return either
 * the first row or a list of all rows. Every failure is printed and rethrown unchanged. The class
 * holds no fields, so calls do not depend on each other or on call order.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.quariren.crypto.Y;
import com.dalleria.quariren.crypto.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppDao
{
  /**
   * Runs two statements one after the other, binding the same single argument to each. If the
   * first throws, the second never runs. No transaction surrounds them, so if the second fails,
   * the first stays applied.
   */
  public void deleteRecord(Context paramContext, String paramString)
    throws Exception
  {
    // Starts as null so the finally block can still run when openDatabase throws, in which case
    // the close helper receives null.
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      String str1 = Y.anyValidIdentifierName("");
      // Both statements receive this same one-element argument array.
      Object[] arrayOfObject = { paramString };
      localSQLiteDatabase.execSQL(str1, arrayOfObject);
      localSQLiteDatabase.execSQL(b.anyValidIdentifierName(""), arrayOfObject);
      return;
    }
    catch (Exception localException)
    {
      // Printing and then rethrowing keeps the original exception for the caller, while the
      // finally block still closes the handle.
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
  }

  /**
   * Returns a map of seven column values from the first matching row only, or null when nothing
   * matches. For example, two matching rows give a map built from the first row alone.
   */
  public Map findRecord(Context paramContext, String paramString)
    throws Exception
  {
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      localCursor = localSQLiteDatabase.rawQuery(b.anyValidIdentifierName(""), new String[] { paramString });
      // On a fresh cursor, moveToNext moves to the first row, so this is true only when at least
      // one row came back.
      if (localCursor.moveToNext())
      {
        HashMap localHashMap = new HashMap();
        // Each put stores a column's string value under a key. If a key string repeats, the later
        // put replaces the earlier one, so the map can hold fewer than seven entries.
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        return localHashMap;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      // The cursor is closed before the database that produced it.
      AppDatabase.closeCursor(localCursor);
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
    // Reached only when the query returned no rows, because the found-row path returns inside the
    // try block.
    return null;
  }

  /**
   * Follows findRecord's pattern but copies two columns from the first matching row, or returns
   * null when nothing matches.
   */
  public Map findSummary(Context paramContext, String paramString)
    throws Exception
  {
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      localCursor = localSQLiteDatabase.rawQuery(Y.anyValidIdentifierName(""), new String[] { paramString });
      if (localCursor.moveToNext())
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put(b.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(Y.anyValidIdentifierName(""))));
        localHashMap.put(b.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(Y.anyValidIdentifierName(""))));
        return localHashMap;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeCursor(localCursor);
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
    return null;
  }

  /**
   * Binds twenty map values in array order, so index n must line up with the statement's nth
   * placeholder. A key missing from the map binds null for that position.
   */
  public void insertRecord(Context paramContext, Map paramMap)
    throws Exception
  {
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      // The array length of 20 fixes the argument count, so adding a column means growing this
      // array together with the statement it is bound to.
      Object[] arrayOfObject = new Object[20];
      arrayOfObject[0] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[1] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[2] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[3] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[4] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[5] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[6] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[7] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[8] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[9] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[10] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[11] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[12] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[13] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[14] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[15] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[16] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[17] = paramMap.get(Y.anyValidIdentifierName(""));
      arrayOfObject[18] = paramMap.get(b.anyValidIdentifierName(""));
      arrayOfObject[19] = paramMap.get(Y.anyValidIdentifierName(""));
      localSQLiteDatabase.execSQL(Y.anyValidIdentifierName(""), arrayOfObject);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
  }

  /**
   * Runs a single statement with the three strings bound in parameter order.
   */
  public void insertRecord(Context paramContext, String paramString1, String paramString2, String paramString3)
    throws Exception
  {
    SQLiteDatabase localSQLiteDatabase = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      localSQLiteDatabase.execSQL(Y.anyValidIdentifierName(""), new Object[] { paramString1, paramString2, paramString3 });
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
  }

  /**
   * Collects every row of the query into a list of maps with four values each. No rows gives an
   * empty list, never null.
   */
  public List listRecords(Context paramContext, String paramString)
    throws Exception
  {
    // Created before the try block so the method can return it as an empty list when the loop
    // never runs.
    ArrayList localArrayList = new ArrayList();
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      // Passing null as the selection arguments runs the query with nothing bound.
      localCursor = localSQLiteDatabase.rawQuery(b.anyValidIdentifierName(""), null);
      while (localCursor.moveToNext())
      {
        HashMap localHashMap = new HashMap();
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localArrayList.add(localHashMap);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeCursor(localCursor);
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
    return localArrayList;
  }

  /**
   * Works like listRecords, but binds the argument and keeps three columns per row.
   */
  public List listRecordsFor(Context paramContext, String paramString)
    throws Exception
  {
    ArrayList localArrayList = new ArrayList();
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    try
    {
      localSQLiteDatabase = AppDatabase.openDatabase(paramContext);
      localCursor = localSQLiteDatabase.rawQuery(b.anyValidIdentifierName(""), new String[] { paramString });
      while (localCursor.moveToNext())
      {
        // Each row gets a fresh HashMap, so list entries share no state.
        HashMap localHashMap = new HashMap();
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localHashMap.put(Y.anyValidIdentifierName(""), localCursor.getString(localCursor.getColumnIndex(b.anyValidIdentifierName(""))));
        localArrayList.add(localHashMap);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      throw localException;
    }
    finally
    {
      AppDatabase.closeCursor(localCursor);
      AppDatabase.closeDatabaseSafely(localSQLiteDatabase);
    }
    return localArrayList;
  }
}
