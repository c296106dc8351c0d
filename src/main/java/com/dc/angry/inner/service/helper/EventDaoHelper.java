/*
 * Stores event records in a SQLite table named eventList and reads them back through an
 * EventDbHelper. onStart must run first, since it builds dbHelper from the Android context that
 * every other method uses. getAllData and insertData each open their own database handle and close
 * it in finally. They log errors through Agl and swallow them, so callers see null or no effect
 * instead of an exception.
 */
package com.dc.angry.inner.service.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.inner.database.EventDbHelper;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(IEventDaoHelper.class)
public class EventDaoHelper implements IEventDaoHelper {

    @FindService
    IAndroidService mAndroidService;

    private String TAG = EventDaoHelper.class.getSimpleName();

    private EventDbHelper dbHelper;
    private String tableName = "eventList";
    /**
     * The column order is fixed, and both getAllData and insertData address columns by these
     * indices; insertData never supplies index 0 ("id").
     */
    private final String[] columnNames = new String[]{"id", "eventId", "eventName", "jsonStr", "timeStamp"};

    void onStart() {
        dbHelper = new EventDbHelper(mAndroidService.getContext());
    }

    @Override
    public List<EventInfo> getAllData() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(tableName, columnNames, null, null, null, null, null);
            // An empty table yields null rather than an empty list, and the finally block still
            // closes the cursor and database.
            if (cursor.getCount() <= 0) {
                return null;
            }

            List<EventInfo> events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {

                EventInfo event = new EventInfo();
                // Each column index is looked up by name on every row, so the mapping does not
                // depend on the column order the query returns.
                event.id = cursor.getInt(cursor.getColumnIndex(columnNames[0]));
                event.eventId = cursor.getString(cursor.getColumnIndex(columnNames[1]));
                event.eventName = cursor.getString(cursor.getColumnIndex(columnNames[2]));
                event.jsonStr = cursor.getString(cursor.getColumnIndex(columnNames[3]));
                event.timeStamp = cursor.getString(cursor.getColumnIndex(columnNames[4]));
                events.add(event);
            }

            return events;
        } catch (Exception e) {
            Agl.e(TAG,  " getAllData e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        // Reached only after an exception, so null means either an empty table or a failed read.
        return null;
    }

    @Override
    public void insertData(String eventId, String eventName, String jsonStr,String timeStamp) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // The single insert runs in a transaction that is marked successful only after
            // insertOrThrow returns, so a failed insert is rolled back by endTransaction.
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(columnNames[1], eventId);
            values.put(columnNames[2], eventName);
            values.put(columnNames[3], jsonStr);
            values.put(columnNames[4], timeStamp);
            database.insertOrThrow(tableName, null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Agl.d(TAG,   " insertData e = " + e);
        } finally {
            if (database != null) {
                // endTransaction must come before close, because it commits or rolls back on this
                // same handle.
                database.endTransaction();
                database.close();
            }
        }
    }


    @Override
    public void deleteTable() {
        // Unlike the other methods, this one has no try/catch, so SQLite exceptions reach the
        // caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
