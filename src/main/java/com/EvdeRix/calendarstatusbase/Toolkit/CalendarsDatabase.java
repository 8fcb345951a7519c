/*
 * SQLite helper for one table of calendar selections, each row holding a calendar id, name, color
 * and checked flag. Rows are inserted one at a time, deleted by calendar id, and read back into a
 * map keyed by calendar id. The checked flag is written as "1" or "0" and read back by comparing
 * with "1". Any version change drops the table and recreates it empty, losing stored selections.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;

import java.util.HashMap;

public class CalendarsDatabase extends SQLiteOpenHelper {

    public static String TAG = CalendarsDatabase.class.getName();

    public static final String DATABASE_NAME = "CalendarsStatus";
    protected static final int DATABASE_VERSION = 2;
    public static final String CALENDARS_TABLE_NAME = "CalendarsSelectionsTable";

    /**
     * _id is the autoincrement row key; calendarId has no unique constraint, so the same calendar
     * can be stored in more than one row.
     */
    public static final String CALENDARS_COLUMN_TABLE_ID = "_id";
    public static final String CALENDARS_COLUMN_ID = "calendarId";
    public static final String CALENDARS_COLUMN_NAME = "name";
    public static final String CALENDARS_COLUMN_COLOR = "color";
    public static final String CALENDARS_COLUMN_ISCHECKED = "ischecked";

    protected static final String CALENDARS_TABLE_CREATE = "CREATE TABLE " + CALENDARS_TABLE_NAME
            + "("
            + CALENDARS_COLUMN_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CALENDARS_COLUMN_ID + " TEXT NOT NULL, "
            + CALENDARS_COLUMN_NAME + " TEXT NOT NULL, "
            + CALENDARS_COLUMN_COLOR + " TEXT NOT NULL, "
            + CALENDARS_COLUMN_ISCHECKED + " INTEGER "
            + ")";

    /**
     * Written into the INTEGER ischecked column; SQLite's integer affinity stores "1" as 1, and
     * getString reads it back as "1".
     */
    protected String TRUE_VALUE = "1";
    protected String FALSE_VALUE = "0";


    public CalendarsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CALENDARS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String logText = "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
        Log.w(CalendarsDatabase.class.getName(), logText);

        // Runs for any old and new version pair, including a downgrade call routed here.
        db.execSQL("DROP TABLE IF EXISTS " + CALENDARS_TABLE_NAME);
        onCreate(db);
    }

    public void closeDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void addCalendarToDB(CalendarAttr data, Context ctx) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CALENDARS_COLUMN_ID, data.getId());
        values.put(CALENDARS_COLUMN_NAME, data.getName());
        values.put(CALENDARS_COLUMN_COLOR, data.getRawColor());
        values.put(CALENDARS_COLUMN_ISCHECKED, (data.isChecked() ? TRUE_VALUE : FALSE_VALUE));

        // insertOrThrow raises SQLException when a constraint fails, for example a null name or
        // color against NOT NULL. The error goes to logcat and the app log file, the row is not
        // stored, and the caller gets no exception.
        try {
            // Inserting Row
            db.insertOrThrow(CALENDARS_TABLE_NAME, null, values);
        } catch (SQLException e) {
            Log.w(TAG, "ERROR inserting to DB: " + e.toString());
            FileManager.appendToLog("ERROR inserting to DB: " + e.toString(), ctx);
        }

    }

    /**
     * Deletes every row with this calendarId; an id with no rows deletes nothing.
     */
    public void removeCalendarFromDB(String calendarID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CALENDARS_TABLE_NAME, CALENDARS_COLUMN_ID + " = ?", new String[]{calendarID});
    }

    /**
     * Returns an open cursor over all rows; the caller must close it.
     */
    protected Cursor getAllCalendarsCursor() {
        String selectQuery = "SELECT  * FROM " + CALENDARS_TABLE_NAME;
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(selectQuery, null);
    }


    public HashMap<String, CalendarAttr> getAllCalendars() {
        HashMap<String, CalendarAttr> cals = new HashMap<String, CalendarAttr>();

        Cursor c = null;
        c = getAllCalendarsCursor();

        if (c.moveToFirst() && (c != null)) {
            do {
                CalendarAttr t = new CalendarAttr();
                t.setCalId(c.getString(c.getColumnIndex(CALENDARS_COLUMN_ID)));
                t.setName(c.getString(c.getColumnIndex(CALENDARS_COLUMN_NAME)));
                // addCalendarToDB always writes "1" or "0", so rows it inserted have a non-null
                // flag here.
                t.setChecked(c.getString(c.getColumnIndex(CALENDARS_COLUMN_ISCHECKED)).equals(TRUE_VALUE));
                // With several rows for one calendarId, the later row read replaces the earlier
                // one in the map; an empty table yields an empty map.
                cals.put(t.getId(), t);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return cals;

    }

    public void removeAllCalendarsFromTable(Context ctx) {
        // Logging to the app file happens only when this constant flag is set.
        if (Constants.IS_DATABASE_DEBUG)
            FileManager.appendToLog("DB | RemoveAllCalendars was called", ctx);

        Cursor c = null;
        c = getAllCalendarsCursor();

        if (c.moveToFirst() && (c != null)) {
            do {
                // Deletes by calendarId, so the first delete for an id removes all its rows and
                // later deletes for the same id match nothing.
                removeCalendarFromDB(c.getString(c.getColumnIndex(CALENDARS_COLUMN_ID)));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

}
