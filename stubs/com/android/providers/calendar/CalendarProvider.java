package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which is part of
 * Android itself and not on these machines. It keeps calendars and events in SQLite, accepts
 * inserted, updated and deleted rows, and answers the Calendars query and the
 * Instances/when/begin/end query (events that overlap the window), each with the selection and
 * sort order the caller gives. Non-recurring events only: one instance per event.
 * The run registers it and fills it, for example with {@link #load}.
 */
public class CalendarProvider extends ContentProvider {
    private static final String INSTANCES = "SELECT e._id AS event_id, e.calendar_id AS calendar_id, e.title AS title,"
            + " e.dtstart AS begin, e.dtend AS end, e.allDay AS allDay, e.eventLocation AS eventLocation,"
            + " e.description AS description, e.eventColor AS eventColor, e.selfAttendeeStatus AS selfAttendeeStatus,"
            + " e.accessLevel AS accessLevel, e.startDay AS startDay, e.startMinute AS startMinute"
            + " FROM Events e WHERE e.dtstart < ? AND e.dtend > ?";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, calendar_timezone TEXT, sync_events INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                        + " dtend INTEGER, allDay INTEGER DEFAULT 0, eventLocation TEXT, description TEXT, eventColor INTEGER,"
                        + " selfAttendeeStatus INTEGER DEFAULT 1, accessLevel INTEGER DEFAULT 0, startDay INTEGER, startMinute INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Picks the table from the first path segment alone, so an id appended to the URI, as in
     * events/12, is ignored, and update and delete then touch every row the selection matches,
     * where Android's provider limits them to that one row; any other first segment, such as
     * reminders or attendees, throws here.
     */
    private static String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (first.equals("calendars")) {
            return "Calendars";
        }
        if (first.equals("events")) {
            return "Events";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        SQLiteDatabase db = helper.getReadableDatabase();
        if (segments.size() == 4 && segments.get(0).equals("instances") && segments.get(1).equals("when")) {
            List<String> args = new ArrayList<>(Arrays.asList(segments.get(3), segments.get(2)));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            String columns = projection == null ? "*" : android.text.TextUtils.join(", ", projection);
            String sql = "SELECT " + columns + " FROM (" + INSTANCES + ")"
                    + (selection == null ? "" : " WHERE " + selection)
                    + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
            return db.rawQuery(sql, args.toArray(new String[0]));
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Inserts a row as given, with no check that an event carries the columns Android's provider
     * requires, such as its time zone, which that provider rejects an insert without.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("Events")) {
            values = withStartDayAndMinute(values);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("Events") && values.containsKey(CalendarContract.Events.DTSTART)) {
            values = withStartDayAndMinute(values);
        }
        int count = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange();
        return count;
    }

    /**
     * Gives no MIME type for any URI, unlike Android's provider, which names types for its event
     * and calendar URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
    }

    /**
     * The Julian day and the minute of the day at which the event starts, in local time: the
     * columns the Instances sort order names.
     */
    private static ContentValues withStartDayAndMinute(ContentValues values) {
        ContentValues result = new ContentValues(values);
        long start = values.getAsLong(CalendarContract.Events.DTSTART);
        long local = start + TimeZone.getDefault().getOffset(start);
        result.put(CalendarContract.Instances.START_DAY, Math.floorDiv(local, 86400000L) + 2440588);
        result.put(CalendarContract.Instances.START_MINUTE, Math.floorMod(local, 86400000L) / 60000);
        return result;
    }

    /**
     * Fills the provider from an events file, one entry a line; '#' starts a comment:
     * <pre>
     * calendar id | account | name | colour (#RRGGBB) [| visible 1/0]
     * event calendar id | title | start | end [| all day 1/0 | location | description | colour | attendance | access]
     * </pre>
     * A time is "+Nd HH:mm" (N days from today, local time) or "yyyy-MM-dd HH:mm". All-day events
     * run from midnight UTC to midnight UTC, as on a device. Empty fields are left out.
     */
    public static void load(Context context, Reader input) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BufferedReader reader = new BufferedReader(input);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String kind = line.substring(0, line.indexOf(' '));
            String[] f = line.substring(kind.length()).split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            ContentValues v = new ContentValues();
            if (kind.equals("calendar")) {
                v.put(CalendarContract.Calendars._ID, Long.parseLong(f[0]));
                v.put(CalendarContract.Calendars.ACCOUNT_NAME, f[1]);
                v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, f[2]);
                v.put(CalendarContract.Calendars.CALENDAR_COLOR, (int) Long.parseLong(f[3].substring(1), 16) | 0xFF000000);
                v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
                if (f.length > 4 && !f[4].isEmpty()) {
                    v.put(CalendarContract.Calendars.SYNC_EVENTS, Integer.parseInt(f[4]));
                }
                resolver.insert(CalendarContract.Calendars.CONTENT_URI, v);
            } else if (kind.equals("event")) {
                boolean allDay = f.length > 4 && f[4].equals("1");
                v.put(CalendarContract.Events.CALENDAR_ID, Long.parseLong(f[0]));
                v.put(CalendarContract.Events.TITLE, f[1]);
                v.put(CalendarContract.Events.DTSTART, parseTime(f[2], allDay));
                v.put(CalendarContract.Events.DTEND, parseTime(f[3], allDay));
                v.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
                String[] optional = {null, null, null, null, null, CalendarContract.Events.EVENT_LOCATION,
                        CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_COLOR,
                        CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Events.ACCESS_LEVEL};
                for (int i = 5; i < f.length && i < optional.length; i++) {
                    if (f[i].isEmpty()) {
                        continue;
                    }
                    if (i == 7) {
                        v.put(optional[i], (int) Long.parseLong(f[i].substring(1), 16) | 0xFF000000);
                    } else {
                        v.put(optional[i], f[i]);
                    }
                }
                resolver.insert(CalendarContract.Events.CONTENT_URI, v);
            } else {
                throw new IOException("Unknown entry: " + line);
            }
        }
    }

    static long parseTime(String text, boolean allDay) {
        String[] dayAndTime = text.split(" ");
        String[] hm = dayAndTime[1].split(":");
        Calendar c = Calendar.getInstance();
        if (dayAndTime[0].startsWith("+") || dayAndTime[0].startsWith("-")) {
            c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(dayAndTime[0].substring(dayAndTime[0].startsWith("+") ? 1 : 0, dayAndTime[0].length() - 1)));
        } else {
            String[] ymd = dayAndTime[0].split("-");
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (allDay) {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            return utc.getTimeInMillis();
        }
        return c.getTimeInMillis();
    }
}
