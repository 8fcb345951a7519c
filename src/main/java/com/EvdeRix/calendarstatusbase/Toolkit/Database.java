/*
 * Keeps calendar selections, task lists and tasks in a local SQLite database of three tables,
 * turning app containers and Google Tasks model objects into rows and back. Most public methods
 * get the writable connection, create or check the table they need, do one insert, delete or
 * query, and close the connection through closeDB, so no open handle is shared between calls.
 * Dates are stored as millisecond longs with 0 meaning no date, booleans as "1" or "0", and task
 * links as one separator-joined string. Reading tasks first loads every task list, so each task
 * row can be joined to its parent list by id.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Containers.TasksListAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class Database extends SQLiteOpenHelper {
	
	private final static String TAG = Database.class.getCanonicalName();

	public final static String DATABASE_NAME = "CalendarsStatus";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing file.
	 */
	private final static int DATABASE_VERSION = 2;

	/**
	 * Written for a missing DateTime; longToDateTime maps 0 back to null, so a stored 0 always
	 * reads back as no date.
	 */
	private final static Long NOT_DATED = 0L;

	// <<<<<<<<<< Calendars Table Schema: >>>>>>>>>>
	private static final String LINKS_SERIALIZE_SEPARATOR = "|";
	/**
	 * Booleans are written as these strings, and readers treat only TRUE_VALUE as true; in an
	 * INTEGER column SQLite stores "1" as the integer 1, and getString returns it as "1" again.
	 */
	private static final String FALSE_VALUE = "0";
	private static final String TRUE_VALUE = "1";

	private static final String CALENDARS_TABLE_NAME = "CalendarsSelectionsTable";
	private static final String CALENDARS_COLUMN_TABLE_ID = "_id";
	private static final String CALENDARS_COLUMN_ID = "calendarId";
	private static final String CALENDARS_COLUMN_NAME = "name";
	private static final String CALENDARS_COLUMN_COLOR = "color";
	private static final String CALENDARS_COLUMN_ISCHECKED = "ischecked";

	/**
	 * No unique constraint on calendarId, so adding the same calendar twice makes two rows;
	 * getAllCalendars then keeps whichever row the cursor yields last for that id.
	 */
	private static final String CALENDARS_TABLE_CREATE =
			"CREATE TABLE " + CALENDARS_TABLE_NAME + "(" +
					CALENDARS_COLUMN_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					CALENDARS_COLUMN_ID + " TEXT NOT NULL, " +
					CALENDARS_COLUMN_NAME + " TEXT NOT NULL, " +
					CALENDARS_COLUMN_COLOR + " TEXT NOT NULL, " +
					CALENDARS_COLUMN_ISCHECKED + " INTEGER " + ")";


	// <<<<<<<<<< TasksListsTable Schema: >>>>>>>>>>
	private static final String TASKS_LISTS_TABLE_NAME = "TasksListsTable";
	private static final String TASKS_LISTS_COLUMN_TABLE_ID = "_id";
	private static final String TASKS_LISTS_COLUMN_ID = "tasksListsId";
	private static final String TASKS_LISTS_COLUMN_TITLE = "title";
	private static final String TASKS_LISTS_COLUMN_ETAG = "etag";
	private static final String TASKS_LISTS_COLUMN_KIND = "kind";
	private static final String TASKS_LISTS_COLUMN_SELF_LINK = "links";
	private static final String TASKS_LISTS_COLUMN_LAST_UPDATED = "lastupdated";
	private static final String TASKS_LISTS_COLUMN_ISCHECKED = "ischecked";

	
	/**
	 * lastupdated holds the list's update time in milliseconds, or 0 when it had none.
	 */
	private static final String TASKS_LISTS_TABLE_CREATE =
			"CREATE TABLE " + TASKS_LISTS_TABLE_NAME + "(" +
					TASKS_LISTS_COLUMN_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					TASKS_LISTS_COLUMN_ID + " TEXT NOT NULL, " +
					TASKS_LISTS_COLUMN_TITLE + " TEXT NOT NULL, " +
					TASKS_LISTS_COLUMN_ETAG + " TEXT, " +
					TASKS_LISTS_COLUMN_KIND + " TEXT, " +
					TASKS_LISTS_COLUMN_SELF_LINK + " TEXT, " +
					TASKS_LISTS_COLUMN_LAST_UPDATED + " INTEGER, " +
					TASKS_LISTS_COLUMN_ISCHECKED + " INTEGER " + ")";


	// <<<<<<<<<< TasksTable Schema: >>>>>>>>>>
	private static final String TASKS_TABLE_NAME = "TasksTable";
	private static final String TASKS_COLUMN_TABLE_ID = "_id";
	private static final String TASKS_COLUMN_ID = "taskId";
	private static final String TASKS_COLUMN_TITLE = "title";
	private static final String TASKS_COLUMN_KIND = "kind";
	private static final String TASKS_COLUMN_STATUS = "status";
	private static final String TASKS_COLUMN_COMPLETED_TIME = "completed";
	private static final String TASKS_COLUMN_LIST_ID = "parentListId";
	private static final String TASKS_COLUMN_LINKS = "links";
	private static final String TASKS_COLUMN_HIDDEN = "hidden";
	private static final String TASKS_COLUMN_NOTES = "notes";
	private static final String TASKS_COLUMN_DELETED = "deleted";
	private static final String TASKS_COLUMN_ETAG = "etag";
	private static final String TASKS_COLUMN_LAST_UPDATED = "lastupdated";
	private static final String TASKS_COLUMN_DUE_DATE = "duedate";
	
	/**
	 * deleted and hidden are NOT NULL text columns that addTask always fills with "1" or "0";
	 * links holds the output of serializeLinks.
	 */
	private static final String TASKS_TABLE_CREATE =
			"CREATE TABLE " + TASKS_TABLE_NAME + "(" +
					TASKS_COLUMN_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					TASKS_COLUMN_ID + " TEXT NOT NULL, " +
					TASKS_COLUMN_LIST_ID + " TEXT NOT NULL, " +
					TASKS_COLUMN_TITLE + " TEXT NOT NULL, " +
					TASKS_COLUMN_COMPLETED_TIME + " INTEGER, " +
					TASKS_COLUMN_DUE_DATE + " INTEGER, " +
					TASKS_COLUMN_NOTES + " TEXT, " +
					TASKS_COLUMN_DELETED + " TEXT NOT NULL, " +
					TASKS_COLUMN_ETAG + " TEXT, " +
					TASKS_COLUMN_HIDDEN + " TEXT NOT NULL, " +
					TASKS_COLUMN_KIND + " TEXT, " +
					TASKS_COLUMN_LINKS + " TEXT, " +
					TASKS_COLUMN_STATUS + " TEXT, " +
					TASKS_COLUMN_LAST_UPDATED + " INTEGER " + ")";


	/**
	 * Nothing is opened here; the file is opened, created or upgraded on the first
	 * getWritableDatabase call.
	 */
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createTables(db);
	}

	/**
	 * Each table is checked before creation so this can also run from onUpgrade, where some tables
	 * still exist, without a "table already exists" error.
	 */
	private void createTables(SQLiteDatabase db)
	{
		if (!isTableExists(db, CALENDARS_TABLE_NAME)) {

			db.execSQL(CALENDARS_TABLE_CREATE);
		}

		if (!isTableExists(db, TASKS_LISTS_TABLE_NAME)) {

			db.execSQL(TASKS_LISTS_TABLE_CREATE);
		}

		if (!isTableExists(db, TASKS_TABLE_NAME)) {

			db.execSQL(TASKS_TABLE_CREATE);
		}
	}

	/**
	 * Only the tasks table is dropped; createTables then recreates it and skips the calendars and
	 * task-list tables, which keep their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String msg = "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";

		Logger.n(TAG, msg);

		db.execSQL("DROP TABLE IF EXISTS " + TASKS_TABLE_NAME);
		createTables(db);
	}

	/**
	 * getWritableDatabase returns the helper's cached connection, so this closes the same handle
	 * the caller was using; the next getWritableDatabase reopens it.
	 */
	public void closeDB() {

		SQLiteDatabase mDatabase = getWritableDatabase();
		if (mDatabase != null && mDatabase.isOpen())
			mDatabase.close();
	}

	/**
	 * A null list is ignored; otherwise every insert shares one connection that is closed once at
	 * the end, and an empty list just opens and closes it.
	 */
	public void addCalendarList(List<CalendarAttr> calendarsList) {

		if (calendarsList != null) {

			SQLiteDatabase db = getWritableDatabase();

			for (CalendarAttr calendar : calendarsList) {

				addCalendar(calendar, db);
			}

			closeDB();
		}
	}

	/**
	 * The caller owns db and closes it; a failed insert is logged and swallowed so the remaining
	 * calendars in addCalendarList still get inserted.
	 */
	private void addCalendar(CalendarAttr calendar, SQLiteDatabase db) {

		ContentValues values = new ContentValues();
		String checked;

		values.put(CALENDARS_COLUMN_ID, calendar.getId());
		values.put(CALENDARS_COLUMN_NAME, calendar.getName());
		values.put(CALENDARS_COLUMN_COLOR, calendar.getRawColor());

		checked = calendar.isChecked() ? TRUE_VALUE : FALSE_VALUE;

		values.put(CALENDARS_COLUMN_ISCHECKED, checked);
		try {

			db.insertOrThrow(CALENDARS_TABLE_NAME, null, values);

		} catch (SQLException e) {

			String msg = "failed to insert new calendar: " + e.toString();
			Logger.e(TAG, msg);
		}
	}

	/**
	 * Remove calendar from database.
	 *
	 * @param calId the calendar id.
	 */
	public void removeCalendar(String calId) {

		// The connection is opened and closed even when calId is null; a non-null id deletes every
		// row with that calendarId, duplicates included.
		SQLiteDatabase db = getWritableDatabase();
		if (calId != null)
			db.delete(CALENDARS_TABLE_NAME, CALENDARS_COLUMN_ID + " = ?", new String[] {calId});
		closeDB();
	}

	/**
	 * Returns null when the table is absent; the caller must close a non-null cursor.
	 */
	private Cursor doGetAllCalendars(SQLiteDatabase db) {
		String selectQuery;

		if (isTableExists(db, CALENDARS_TABLE_NAME)) {

			selectQuery = "SELECT  * FROM " + CALENDARS_TABLE_NAME;

			return db.rawQuery(selectQuery, null);
		}

		return null;
	}

	// return a map of calendars id to calendarAttr
	public HashMap<String, CalendarAttr> getAllCalendars() {
		HashMap<String, CalendarAttr> calendarsMap;
		CalendarAttr calendarAttr;
		String boolStr;

		calendarsMap = new HashMap<>();

		// The writable connection is used for this read because closeDB closes that same
		// connection afterwards.
		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = doGetAllCalendars(db);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				calendarAttr = new CalendarAttr();

				// Only id, name and checked state are read back; the stored color is not set on
				// the returned CalendarAttr.
				String calId =  cursor.getString(cursor.getColumnIndex(CALENDARS_COLUMN_ID));
				calendarAttr.setCalId(calId);

				String calName =  cursor.getString(cursor.getColumnIndex(CALENDARS_COLUMN_NAME));
				calendarAttr.setName(calName);

				boolStr = cursor.getString(cursor.getColumnIndex(CALENDARS_COLUMN_ISCHECKED));
				calendarAttr.setChecked(boolStr.equals(TRUE_VALUE));

				calendarsMap.put(calendarAttr.getId(), calendarAttr);

			} while (cursor.moveToNext());

		}

		if (cursor != null)
			cursor.close();

		closeDB();

		return calendarsMap;
	}

	/**
	 * Uses its own helper instance and empties all three tables while keeping their schemas;
	 * tables that do not exist are skipped.
	 */
	public static void removeAll(Context context) {

		Database database = new Database(context);

		if (Constants.IS_DATABASE_DEBUG)
			Logger.d(TAG, "removeAll was called");

		SQLiteDatabase db = database.getWritableDatabase();

		if (database.isTableExists(db, CALENDARS_TABLE_NAME))
			db.delete(CALENDARS_TABLE_NAME, null, null);

		if (database.isTableExists(db, TASKS_TABLE_NAME))
			db.delete(TASKS_TABLE_NAME, null, null);

		if (database.isTableExists(db, TASKS_LISTS_TABLE_NAME))
			db.delete(TASKS_LISTS_TABLE_NAME, null, null);

		database.closeDB();
	}

	public void removeAllCalendars() {

		if (Constants.IS_DATABASE_DEBUG)
			Logger.d(TAG, "removeAllCalendars was called");

		SQLiteDatabase db = getWritableDatabase();


		if (isTableExists(db, CALENDARS_TABLE_NAME))
			db.delete(CALENDARS_TABLE_NAME, null, null);

		closeDB();
	}

	/**
	 * tasksLists must not be null; each addTaskList call opens and closes the database on its own,
	 * so there is one open/close cycle per list.
	 */
	public void addListOfTasksLists(TasksListAttr[] tasksLists) {

		for (TasksListAttr tasksListAttr: tasksLists) {

			addTaskList(tasksListAttr);
		}
	}

	/**
	 * The parent list id is taken from each entry's taskList; as with lists, every addTask call
	 * opens and closes the database.
	 */
	public void addListOfTasks(List<BaseTaskAttr> tasksAttrs) {

		Task task;
		String listId;

		for (BaseTaskAttr taskAttr: tasksAttrs) {

			task = taskAttr.task;
			listId = taskAttr.taskList.getId();

			addTask(task, listId);
		}
	}

	/**
	 * The table is created here when missing, so inserts work even after rows or tables were
	 * removed; a null lastUpdated is stored as 0.
	 */
	public void addTaskList(TasksListAttr tasksListAttr) {

		if (tasksListAttr == null)
			return;

		SQLiteDatabase db = getWritableDatabase();
		if (!isTableExists(db, TASKS_LISTS_TABLE_NAME)) {

			db.execSQL(TASKS_LISTS_TABLE_CREATE);
		}

		ContentValues values = new ContentValues();
		values.put(TASKS_LISTS_COLUMN_ID, tasksListAttr.getId());
		values.put(TASKS_LISTS_COLUMN_TITLE, tasksListAttr.getTitle());
		values.put(TASKS_LISTS_COLUMN_ETAG, tasksListAttr.getETag());
		values.put(TASKS_LISTS_COLUMN_KIND, tasksListAttr.getKind());
		values.put(TASKS_LISTS_COLUMN_SELF_LINK, tasksListAttr.getSelfLink());
		values.put(TASKS_LISTS_COLUMN_LAST_UPDATED, dateTimeToLong(tasksListAttr.getLastUpdated()));
		values.put(TASKS_LISTS_COLUMN_ISCHECKED, tasksListAttr.isChecked() ? TRUE_VALUE : FALSE_VALUE);

		try {

			db.insertOrThrow(TASKS_LISTS_TABLE_NAME, null, values);

		} catch (SQLException e) {

			Logger.e(TAG, "failed to insert task list: " + e.toString());
		}

		closeDB();
	}

	/**
	 * listId must not be null because the parent-list column is NOT NULL; a constraint failure is
	 * only logged.
	 */
	private void addTask(Task task, String listId) {

		SQLiteDatabase db = getWritableDatabase();
		if (!isTableExists(db, TASKS_TABLE_NAME)) {

			db.execSQL(TASKS_TABLE_CREATE);
		}

		ContentValues values = new ContentValues();
		values.put(TASKS_COLUMN_ID, task.getId());
		values.put(TASKS_COLUMN_LIST_ID, listId);
		values.put(TASKS_COLUMN_TITLE, task.getTitle());
		values.put(TASKS_COLUMN_DUE_DATE, dateTimeToLong(task.getDue()));
		values.put(TASKS_COLUMN_COMPLETED_TIME, dateTimeToLong(task.getCompleted()));
		values.put(TASKS_COLUMN_NOTES, task.getNotes());
		// getDeleted and getHidden return Boolean objects that may be null; null counts as false,
		// so the NOT NULL columns always get "0" or "1".
		values.put(TASKS_COLUMN_DELETED, task.getDeleted() != null && task.getDeleted() ? TRUE_VALUE : FALSE_VALUE);
		values.put(TASKS_COLUMN_ETAG, task.getEtag());
		values.put(TASKS_COLUMN_HIDDEN, task.getHidden() != null && task.getHidden() ? TRUE_VALUE : FALSE_VALUE);
		values.put(TASKS_COLUMN_KIND, task.getKind());
		// serializeLinks returns null when the task has no links list, leaving the column NULL.
		values.put(TASKS_COLUMN_LINKS, serializeLinks(task.getLinks()));
		values.put(TASKS_COLUMN_STATUS, task.getStatus());
		values.put(TASKS_COLUMN_LAST_UPDATED, dateTimeToLong(task.getUpdated()));

		try {

			db.insertOrThrow(TASKS_TABLE_NAME, null, values);

		} catch (SQLException e) {

			Logger.e(TAG, "failed to insert task: " + e.toString());
		}

		closeDB();
	}

	/**
	 * Same contract as doGetAllCalendars: null when the table is absent, otherwise the caller
	 * closes the cursor.
	 */
	private Cursor doGetAllTasks(SQLiteDatabase db) {
		String selectQuery;

		if (isTableExists(db, TASKS_TABLE_NAME)) {

			selectQuery = "SELECT  * FROM " + TASKS_TABLE_NAME;

			return db.rawQuery(selectQuery, null);
		}

		return null;
	}

	private Cursor doGetAllTasksLists(SQLiteDatabase db) {
		String selectQuery;

		if (isTableExists(db, TASKS_LISTS_TABLE_NAME)) {

			selectQuery = "SELECT  * FROM " + TASKS_LISTS_TABLE_NAME;

			return db.rawQuery(selectQuery, null);
		}

		return null;
	}

	/**
	 * Rebuilds each TaskList from its row and returns them keyed by list id; rows without an id or
	 * title are skipped, and a repeated id keeps the later row.
	 */
	public HashMap<String, TasksListAttr> getAllTasksLists() {
		HashMap<String, TasksListAttr> taskListsMap;
		TasksListAttr tasksListWrapper;
		TaskList tasksList;
		String boolStr;

		taskListsMap = new HashMap<>();

		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = doGetAllTasksLists(db);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				tasksList = new TaskList();

				String listId =  cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_ID));
				String title = cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_TITLE));
				String etag = cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_ETAG));
				String kind = cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_KIND));
				String selfLink = cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_SELF_LINK));
				DateTime lastUpdated = longToDateTime(cursor.getLong(cursor.getColumnIndex(TASKS_LISTS_COLUMN_LAST_UPDATED)));

				boolStr = cursor.getString(cursor.getColumnIndex(TASKS_LISTS_COLUMN_ISCHECKED));
				// A NULL ischecked is read as unchecked.
				boolean isChecked = (boolStr != null && boolStr.equals(TRUE_VALUE));

				tasksList.setId(listId);
				tasksList.setTitle(title);

				if (etag != null)
					tasksList.setEtag(etag);

				if (kind != null)
					tasksList.setKind(kind);

				if (selfLink != null)
					tasksList.setSelfLink(selfLink);

				if (lastUpdated != null)
					tasksList.setUpdated(lastUpdated);

				// The check comes after the setters, but skipped rows are never stored; continue
				// in a do-while goes to the moveToNext condition, so the loop carries on with the
				// next row.
				if (listId == null || listId.isEmpty() || title == null || title.isEmpty())
					continue;

				tasksListWrapper = new TasksListAttr(tasksList, isChecked);

				taskListsMap.put(listId, tasksListWrapper);

			} while (cursor.moveToNext());

		}

		if (cursor != null)
			cursor.close();

		Logger.d(TAG, "Loaded " + taskListsMap.size() + " tasks lists from DB");

		closeDB();

		return taskListsMap;
	}

	/**
	 * getAllTasksLists runs first and closes the connection itself, so the database is reopened
	 * below; tasks whose parent list is unknown or whose title is empty are left out.
	 */
	public List<BaseTaskAttr> getAllTasks() {
		List<BaseTaskAttr> taskAttrList;
		BaseTaskAttr taskAttr;
		Task task;
		TasksListAttr tasksListAttr;
		TaskList list;
		HashMap<String, TasksListAttr> tasksListsMap = getAllTasksLists();

		taskAttrList = new ArrayList<>();

		SQLiteDatabase db = getWritableDatabase();

		Cursor cursor = doGetAllTasks(db);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				task = new Task();

				String taskId =  cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_ID));
				String listId =  cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_LIST_ID));
				String title =  cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_TITLE));
				DateTime dueDate = longToDateTime(cursor.getLong(cursor.getColumnIndex(TASKS_COLUMN_DUE_DATE)));
				DateTime completedTime = longToDateTime(cursor.getLong(cursor.getColumnIndex(TASKS_COLUMN_COMPLETED_TIME)));
				String notes = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_NOTES));
				// These equals calls rely on addTask always writing "0" or "1" into the NOT NULL
				// deleted and hidden columns.
				boolean isDeleted = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_DELETED)).equals(TRUE_VALUE);
				String etag = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_ETAG));
				boolean isHidden = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_HIDDEN)).equals(TRUE_VALUE);
				String kind = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_KIND));
				// Null when the column is NULL; an empty result is not set on the task, so the
				// task then has no links list.
				List<Task.Links> taskLinksList = deSerializeLinks(cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_LINKS)));
				String status = cursor.getString(cursor.getColumnIndex(TASKS_COLUMN_STATUS));
				DateTime lastUpdated = longToDateTime(cursor.getLong(cursor.getColumnIndex(TASKS_COLUMN_LAST_UPDATED)));

				task.setId(taskId);
				task.setTitle(title);

				if (dueDate != null)
					task.setDue(dueDate);

				if (completedTime != null)
					task.setCompleted(completedTime);

				if (notes != null)
					task.setNotes(notes);

				task.setDeleted(isDeleted);

				if (etag != null)
					task.setEtag(etag);

				task.setHidden(isHidden);

				if (kind != null)
					task.setKind(kind);

				if (taskLinksList != null && !taskLinksList.isEmpty())
					task.setLinks(taskLinksList);

				if (status != null)
					task.setStatus(status);

				if (lastUpdated != null)
					task.setUpdated(lastUpdated);

				// The task is joined to its list through the map built above; a task whose list
				// row was removed or skipped is logged and dropped.
				tasksListAttr = tasksListsMap.get(listId);
				if (tasksListAttr == null) {
					Logger.e(TAG, "Couldn't get parent list for id: " + listId);
					continue;
				}

				list = tasksListAttr.getList();

				if (title == null || title.isEmpty())
					continue;

				taskAttr = new BaseTaskAttr(task, list);
				taskAttrList.add(taskAttr);

			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		Logger.d(TAG, "loaded " + taskAttrList.size() + " tasks from DB");

		closeDB();

		return taskAttrList;
	}

	public void removeAllTasksLists() {

		if (Constants.IS_DATABASE_DEBUG)
			Logger.d(TAG, "removeAllTasksLists was called");

		SQLiteDatabase db = getWritableDatabase();


		if (isTableExists(db, TASKS_LISTS_TABLE_NAME))
			db.delete(TASKS_LISTS_TABLE_NAME, null, null);

		closeDB();
	}

	public void removeAllTasks() {

		if (Constants.IS_DATABASE_DEBUG)
			Logger.d(TAG, "removeAllTasks was called");

		SQLiteDatabase db = getWritableDatabase();


		if (isTableExists(db, TASKS_TABLE_NAME))
			db.delete(TASKS_TABLE_NAME, null, null);

		closeDB();
	}

	/**
	 * Writes three fields per link, each followed by the separator: two links give
	 * "l1|d1|t1|l2|d2|t2|". An empty list gives an empty string, not null, and a null field is
	 * appended as the text "null".
	 */
	private String serializeLinks(List<Task.Links> links) {

		if (links == null)
			return null;

		StringBuilder linksBuilder = new StringBuilder();
		for (Task.Links link: links) {
			linksBuilder.append(link.getLink()).append(LINKS_SERIALIZE_SEPARATOR).append(link.getDescription()).append(LINKS_SERIALIZE_SEPARATOR).append(link.getType()).append(LINKS_SERIALIZE_SEPARATOR);
		}

		return linksBuilder.toString();
	}

	/**
	 * String.split drops trailing empty strings, so the final separator adds no extra element; the
	 * loop then takes complete triples only, and any leftover one or two fields are ignored.
	 */
	private List<Task.Links> deSerializeLinks(String linksStr) {
		List<Task.Links> linksList = null;

		if (linksStr != null) {

			linksList = new ArrayList<>();
			// The separator is quoted because split takes a regex and "|" on its own means
			// alternation.
			String[] linksArr = linksStr.split(Pattern.quote(LINKS_SERIALIZE_SEPARATOR));
			Task.Links link;

			for (int i = 0; i + 2 < linksArr.length; i += 3) {
				link = new Task.Links();
				link.setLink(linksArr[i]);
				link.setDescription(linksArr[i + 1]);
				link.setType(linksArr[i + 2]);

				linksList.add(link);
			}
		}

		return linksList;
	}

	/**
	 * Returns the DateTime's millisecond value, or NOT_DATED for null, so the INTEGER date columns
	 * never receive null from this path.
	 */
	private Long dateTimeToLong(DateTime date) {

		if (date == null)
			return NOT_DATED;

		return date.getValue();
	}

	/**
	 * null and 0 both mean no date; any other value becomes a DateTime built from those
	 * milliseconds.
	 */
	private DateTime longToDateTime(Long datetime) {

		if (datetime == null || datetime == 0)
			return null;

		return new DateTime(datetime);
	}

	/**
	 * Counts sqlite_master entries of type table with the given name; a null name or a null or
	 * closed database gives false without a query.
	 */
	private boolean isTableExists(SQLiteDatabase db, String tableName) {

		if (tableName == null || db == null || !db.isOpen()) {
			return false;
		}

		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
		if (!cursor.moveToFirst()) {
			return false;
		}

		int count = cursor.getInt(0);
		cursor.close();

		return count > 0;
	}
}
