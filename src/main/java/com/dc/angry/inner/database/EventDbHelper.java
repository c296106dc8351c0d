/*
 * Opens the SQLite database file through SQLiteOpenHelper and defines its one eventList table; on
 * any version change the table is dropped and rebuilt, so stored rows do not survive an upgrade.
 */
package com.dc.angry.inner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class EventDbHelper extends SQLiteOpenHelper {

  /**
   * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which discards
   * all eventList rows.
   */
  private static final int DATABASE_VERSION = 2;
  private static final String DATABASE_NAME = "adMonitor.db";

  public EventDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String CREATE_TABLE =
        "create table if not exists eventList (id integer primary key autoincrement, eventId varchar(10), eventName varchar(100), jsonStr varchar(200), timeStamp varchar(20))";
    db.execSQL(CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    String DROP_TABLE = "DROP TABLE IF EXISTS eventList";
    db.execSQL(DROP_TABLE);
    onCreate(db);
  }
}
