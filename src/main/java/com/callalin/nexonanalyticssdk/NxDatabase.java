/*
 * Keeps analytics log records in a local SQLite database and hands them back in batches for
 * sending. Each log row stores its contents and a time offset, and points by log_key to a
 * log_common_info row that holds a base time and a time-sync flag. loadNxLogInfo joins the two
 * tables, rebuilds each entry's time as base plus offset, and fills shared buffers that
 * getBulkLog, getLogIds and getBulkNxLogType then read. A separate summary_info table collects
 * per-type counters, which popSummaryInfo reads and empties in one transaction; summary_sub_info
 * holds a single begin time and funnels holds funnel names. connect must run before any query
 * method, because they all go through the connection it opens.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Single shared helper obtained through getInstance; it owns the open connection and the batch
 * buffers that loadNxLogInfo fills.
 */
class NxDatabase extends SQLiteOpenHelper {
    /**
     * Created lazily on the first getInstance call and reused after that, so every caller shares
     * one connection and one set of buffers.
     */
    private static NxDatabase instance = null;

    public static final String DATABASE_NAME = "nxlog";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version; onUpgrade
     * has cases only for versions 1 and 2.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    private static final String COLUMN_FUNNEL_ID = "funnel_id";
    private static final String COLUMN_FUNNEL_NAME = "funnel_name";

    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";

    /**
     * SQL templates filled by String.format: %d takes a number and %s takes text, which callers
     * pass through escapeSqlString where it sits inside quotes. The log table links each row to
     * log_common_info through log_key, and the last two entries are bare WHERE clauses for
     * SQLiteDatabase.delete rather than full statements.
     */
    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=",
            QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=",
            QUERY_CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME_LOG +
                "(" + COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CONTENTS + " TEXT, " + COLUMN_PASSINGTIME + " INTEGER, " + COLUMN_LOG_KEY + " INTEGER" +
                    ", " + COLUMN_LOG_TYPE + " TEXT" +
                    ", " + COLUMN_IS_NXLOG_TYPE + " INTEGER" +
                    ", FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY +
                ")" +
                ");",
            QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO + "(" + COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + COLUMN_BASETIME + " INTEGER" +
                    ", " + COLUMN_TIMESYNC + " INTEGER DEFAULT 0" + ")",
            QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO + "(" + COLUMN_LOG_TYPE + " TEXT, " + COLUMN_SUMMARY_TYPE + " INTEGER " + ");",
            QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO + "(" + COLUMN_SUMMARY_BEGIN_TIME + " INTEGER " + ");",
            QUERY_CREATE_FUNNELS_TABLE = "CREATE TABLE " + TABLE_NAME_FUNNELS + " ( " + COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FUNNEL_NAME + " TEXT  " + ");",
            QUERY_SELECT_BASETIME = "SELECT " + COLUMN_BASETIME  + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY  + " = %d ",
            QUERY_SELECT_FUNNEL_NAMES = "SELECT " + COLUMN_FUNNEL_NAME + " FROM " + TABLE_NAME_FUNNELS,
            QUERY_SELECT_COUNT = "SELECT COUNT(" + COLUMN_LOGID + ") FROM " + TABLE_NAME_LOG,
            QUERY_SELECT_LOG_KEY = "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;",
            QUERY_SELECT_LAST_LOG_KEY = "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY +
                " DESC LIMIT 1",
            QUERY_SELECT_LOG_INFO_WITH_LIMIT = "SELECT " + COLUMN_LOGID + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE +
                " FROM " + TABLE_NAME_LOG + " LIMIT %d;",
            QUERY_SELECT_LOG = "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG + "." + COLUMN_CONTENTS
                    + ", " + TABLE_NAME_LOG + "." + COLUMN_PASSINGTIME + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " + TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_BASETIME
                + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC + " FROM " + TABLE_NAME_LOG + " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON " + TABLE_NAME_LOG + "." + COLUMN_LOG_KEY
                + " = " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " WHERE " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " = %d ORDER BY " + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC LIMIT %d ;",
            QUERY_SELECT_SUMMARY_INFO = "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " FROM " + TABLE_NAME_SUMMARY_INFO,
            QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1",
            QUERY_INSERT_FUNNEL_NAME = "INSERT INTO " + TABLE_NAME_FUNNELS + " ( " + COLUMN_FUNNEL_NAME + " ) VALUES ( '%s' )",
            QUERY_INSERT_COMMON_BASE_TIME_VALUE = "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO
                    + " ( " + COLUMN_BASETIME + ") VALUES ( %d );",
            QUERY_INSERT_LOG = "INSERT INTO " + TABLE_NAME_LOG + " ( " + COLUMN_CONTENTS + ", " + COLUMN_PASSINGTIME + ", " + COLUMN_LOG_KEY + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE + ") VALUES ( '%s', %d, %d, '%s', %d );",
            QUERY_INSERT_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " ( " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " ) VALUES ( '%s', %d )",
            QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO + " ( " + COLUMN_SUMMARY_BEGIN_TIME + " ) VALUES ( %d )",
            QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;",
            QUERY_UPDATE_BASETIME_TIMESYNC = "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_BASETIME + " = %d, " + COLUMN_TIMESYNC
                    + " = %d" +  "  WHERE " + COLUMN_LOG_KEY + " = %d;",
            QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO + " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d WHERE rowid = 1",
            QUERY_DELETE_SUMMARY_INFO = "DELETE FROM " + TABLE_NAME_SUMMARY_INFO,
            QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = COLUMN_LOG_KEY + " = %d",
            QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = COLUMN_LOGID + " IN ( %s )";
    /**
     * Comma-separated log ids of the last loaded batch; loadNxLogInfo builds it and getLogIds
     * returns and clears it.
     */
    private StringBuilder logIdCounterBuilder = new StringBuilder(2048);
    /**
     * Array text of the last loaded batch, such as [a,b]; loadNxLogInfo appends to it and only
     * getBulkLog empties it, so it has to be drained between loads.
     */
    private StringBuilder logContentBuilder = new StringBuilder(1024 * 40);
    /**
     * Type records of the loaded rows whose nxlog flag is 1; cleared at the start of each load
     * that finds rows.
     */
    private ArrayList<NxDatabaseLogData> loadedNxLogType = new ArrayList<NxDatabaseLogData>();
    /**
     * Null until connect succeeds; every query helper below dereferences it.
     */
    private SQLiteDatabase dbConnection = null;
    /**
     * Defaults to 1000 and can only be replaced by a positive value.
     */
    private int storageLimitCount = 1000;

    /**
     * Lazily creates the single instance; once it exists, the Context passed on later calls is
     * ignored.
     */
    public static NxDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NxDatabase(context);
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance; SQLiteOpenHelper opens no file until a
     * database is requested.
     */
    private NxDatabase(Context context) {
        super(context, NxDatabase.DATABASE_NAME, null, DATABASE_VERSION);
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }
    /**
     * Zero and negative values are ignored, so the limit keeps its previous value, 1000 by
     * default.
     */
    public void setStorageLimitCount(int storageLimitCount) {
        if ( storageLimitCount > 0 )
            this.storageLimitCount = storageLimitCount;
    }

    /**
     * Opening the writable database runs onConfigure and, on first use or a version change,
     * onCreate or onUpgrade; any failure is logged and rethrown as NxDatabaseException.
     */
    public void connect() throws NxDatabaseException {
        try {
            dbConnection = getWritableDatabase();
        }
        catch (Exception e) {
            NxLogcat.e("DB connection Exception :" + e.toString());
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
    }

    /**
     * Creates log_common_info before log because log's foreign key names it; the other three
     * tables are independent.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    /**
     * Runs on every open, before onCreate or onUpgrade, and switches off the rollback journal and
     * synchronous writes for this connection.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * Brings an older file up to version 3 by adding what it lacks: from version 1 it adds the
     * summary columns and tables and then the funnels table, and from version 2 only the funnels
     * table. Any other old version, or one at or above 3, changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        if (oldVersion >= DATABASE_VERSION ) {
            return;
        }
        switch (oldVersion) {
            case 1:
                addSummaryDB(db);
                addFunnelDB(db);
                break;
            case 2:
                addFunnelDB(db);
                break;
        }
    }

    interface SyncLevel {
        public static final int OFF = 0;
        public static final int NORMAL = 1;
        public static final int FULL = 2;
        public static final int EXTRA = 3;
    }
    interface JournalMode {
        public static final String
                OFF = "OFF",
                PERSIST = "PERSIST",
                TRUNCATE = "TRUNCATE",
                WAL = "WAL";
    }
    /**
     * Checks sqlite_master for summary_info; if the table is absent, it adds log_type and
     * is_nxlog_type to the log table and creates both summary tables. If the table exists, nothing
     * changes, so the ALTER TABLE steps never run twice.
     */
    public void addSummaryDB(SQLiteDatabase db) {
        Cursor cursor = null;
        String querySelectFailedInfo = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'", TABLE_NAME_SUMMARY_INFO);
        try {
            cursor = db.rawQuery(querySelectFailedInfo, null);
            cursor.moveToFirst();
            // summary table already present, schema is up to date
            if (!cursor.isAfterLast())
                return;
            // Existing log rows get NULL in the new columns, since no default is given.
            db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_LOG_TYPE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_IS_NXLOG_TYPE + " INTEGER ");
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Plain CREATE TABLE, so it fails if funnels already exists; onUpgrade calls it only for
     * versions 1 and 2, which lack the table.
     */
    public void addFunnelDB(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    public void setJournalMode(SQLiteDatabase db, String mode) {
        Cursor cursor = null;
        String query = QUERY_PRAGMA_JOURNA + mode;
        try {
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setSynchronous(SQLiteDatabase db, int level) {
        if (level < SyncLevel.OFF || level > SyncLevel.EXTRA) {
            NxLogcat.w("Sqlite Sync level Out of range.");
            return;
        }
        String query = QUERY_PRAGMA_SYNC + level;
        db.execSQL(query);
    }

    // Doubles single quotes so the value is safe inside a '%s' SQL literal
    private static String escapeSqlString(String value) {
        // A null value passes through as null, which String.format then writes as the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs a statement that returns no rows, logging the query and wrapping any failure in
     * NxDatabaseException.
     */
    private void executeSqlQuery(String query) throws NxDatabaseException {
        try {
            dbConnection.execSQL(query);
        }
        catch (Exception e) {
            NxLogcat.e("Exception " + e.toString() + ", Query : " + query);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
    }

    /**
     * Returns an open cursor that the caller must close; exceptions pass through to the caller's
     * own handler.
     */
    private Cursor executeSqlQueryForCursor(String query) {
        return dbConnection.rawQuery(query, null);
    }

    /**
     * Returns base_time of the log_common_info row with this key, or 0 when no such row exists.
     */
    public long getBaseTime(long logKey) throws NxDatabaseException {
        long baseTime = 0;
        // Locale.US keeps %d as plain ASCII digits whatever the device locale, so the SQL stays
        // valid.
        String query = String.format(Locale.US, QUERY_SELECT_BASETIME, logKey);
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(query);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                baseTime = cursor.getLong(0); // #0 COLUMN_BASETIME
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + query);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return baseTime;
    }

    /**
     * Returns the highest log_key, which belongs to the newest base-time row, or 0 when
     * log_common_info is empty.
     */
    public long getLatestLogKey() throws NxDatabaseException {
        long logKey = 0;
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(QUERY_SELECT_LAST_LOG_KEY);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                logKey = cursor.getLong(0);
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + QUERY_SELECT_LAST_LOG_KEY);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return logKey;
    }

    /**
     * Returns the lowest log_key, which belongs to the oldest base-time row, or 0 when
     * log_common_info is empty.
     */
    public long getOldestLogKey() throws NxDatabaseException {
        long timestamp = 0;
        Cursor cursor = null;

        try {
            cursor = executeSqlQueryForCursor(QUERY_SELECT_LOG_KEY);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                timestamp = cursor.getInt(0); // #0 COLUMN_LOG_KEY
            }
        }
        catch (Exception e) {
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return timestamp;
    }

    /**
     * Counts rows in the log table across all log keys; COUNT always yields one row, so 0 comes
     * back only for an empty table.
     */
    public int getLogCount() throws NxDatabaseException {
        int logCount = 0;
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(QUERY_SELECT_COUNT);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                logCount = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logCount;
    }

    /**
     * Returns the array text from the last loadNxLogInfo and empties the buffer, so a second call
     * without a new load returns an empty string.
     */
    public String getBulkLog() {
        String content = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return content;
    }

    /**
     * Returns the live list, not a copy; the next load that finds rows clears and refills it.
     */
    public List<NxDatabaseLogData> getBulkNxLogType() {
        return loadedNxLogType;
    }

    /**
     * Returns ids such as "7,9 " with a trailing space, a form that deleteLog(String) can put
     * straight into its IN list, and clears the buffer.
     */
    public String getLogIds() {
        String logIds = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return logIds;
    }

    /**
     * Adds a log_common_info row whose log_key is assigned by AUTOINCREMENT; getLatestLogKey can
     * then read that key back.
     */
    public void insertBaseTimeAndCreateLogKey(long baseTime) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime);
        executeSqlQuery(query);
    }
    /**
     * Stores one entry under logKey, where passingTime is the offset later added to that key's
     * base_time. In the format call, passingTime comes before logKey to match the column order of
     * the INSERT.
     */
    public void insertLog(String logContents, long logKey, long passingTime, String logType, boolean isNxLogType) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_INSERT_LOG, escapeSqlString(logContents), passingTime, logKey, escapeSqlString(logType), (isNxLogType == true) ? 1:0 );
        executeSqlQuery(query);
    }

    /**
     * Rewrites base_time and the time_sync flag (1 or 0) for one key; since loadNxLogInfo adds
     * base_time to every row's offset, all log rows under that key shift with it.
     */
    public void updateBaseTimeAndTimeSync(long baseTime, boolean isInitTimeSync, long baseTimeKey) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_UPDATE_BASETIME_TIMESYNC, baseTime, (isInitTimeSync) ? 1 : 0, baseTimeKey);
        executeSqlQuery(query);
    }

    /**
     * Loads up to logLoadCount rows of the given log_key, lowest id first, into the shared buffers
     * and returns how many were read. When no rows match, it returns 0 before touching the
     * buffers, so they keep whatever the last load left.
     */
    public int loadNxLogInfo(long timestamp, int logLoadCount) throws NxDatabaseException {
        int logCount = 0;
        String query = String.format(Locale.US, QUERY_SELECT_LOG, timestamp, logLoadCount);
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(query);
            cursor.moveToFirst();
            logCount = cursor.getCount();
            if (logCount == 0) {
                return 0;
            }
            loadedNxLogType.clear();
            logIdCounterBuilder.setLength(0);
            // The opening bracket goes after whatever the buffer already holds; only getBulkLog
            // empties it.
            logContentBuilder.append("[");
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(0); // #0 COLUMN_LOGID
                String content = cursor.getString(1); // #1 COLUMN_CONTENTS
                long passingTime = cursor.getLong(2); // #2 COLUMN_PASSINGTIME
                String logType = cursor.getString(3); // #3 COLUMN_LOG_TYPE
                int nxLogType = cursor.getInt(4); // #4 COLUMN_IS_NXLOG_TYPE
                long baseTime = cursor.getLong(5); // #5 COLUMN_BASETIME
                boolean isTimeSync = (cursor.getInt(6) == 1) ? true : false; // #6 COLUMN_TIMESYNC
                // pos marks where this entry starts, so fillInLogContents edits only this entry;
                // for example, base_time 1000 and passing_time 250 give it a time of 1250.
                int pos = logContentBuilder.length();

                logContentBuilder.append(content);
                NxLogCreator.fillInLogContents(pos, logContentBuilder, baseTime + passingTime, isTimeSync);
                logContentBuilder.append(",");
                logIdCounterBuilder.append(id + ",");
                // Only entries with flag 1 are recorded, the same ones that insertBulkSummaryInfo
                // later writes as summary rows.
                if ( nxLogType == 1 ) {
                    NxDatabaseLogData logData = new NxDatabaseLogData();
                    logData.setNxlogFlag(nxLogType);
                    logData.setLogType(logType);
                    loadedNxLogType.add(logData);
                }
                cursor.moveToNext();
            }
            // Replaces the final commas: for ids 7 and 9 the buffers end as "7,9 " and
            // "[entry7,entry9]".
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
            logContentBuilder.setCharAt(logContentBuilder.length() - 1, ']');
        }
        catch (Exception e) {
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logCount;
    }

    /**
     * Deletes with a literal WHERE clause and no bound arguments, returning the number of rows
     * removed.
     */
    public int deleteSqlQuery(String tableName, String whereClause) throws NxDatabaseException {
        int deleteCount = 0;
        try {
            deleteCount = dbConnection.delete(tableName, whereClause, null);
        }
        catch (Exception e) {
            NxLogcat.e("Exception " + e.toString());
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        return deleteCount;
    }

    /**
     * True only when exactly one log_common_info row was removed; this does not touch the log rows
     * that reference the key.
     */
    public boolean deleteLogKey(long logKey) throws NxDatabaseException {
        return deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, String.format(Locale.US, QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey)) == 1;
    }
    /**
     * Joins the ids into a list such as "3,4,5 " and deletes those log rows; the list must hold at
     * least one entry, since its trailing comma is replaced in place.
     */
    public int deleteLog(List<NxDatabaseLogData> deleteTargetList) throws NxDatabaseException {
        StringBuilder builder = new StringBuilder();
        for( NxDatabaseLogData data : deleteTargetList ) {
            builder.append(data.getLogId()).append(",");
        }
        builder.setCharAt(builder.length()-1, ' ');
        return deleteLog(builder.toString());
    }
    /**
     * whereClause is the id list itself, so "7,9 " becomes log_id IN ( 7,9  ).
     */
    public int deleteLog(String whereClause) throws NxDatabaseException {
        return deleteSqlQuery(TABLE_NAME_LOG, String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, whereClause));
    }

    /**
     * Records one summary event; popSummaryInfo reads summary types 1 to 4 as failed, requested,
     * sent and deleted.
     */
    public void insertSummaryInfo(String logType, int summaryType) throws NxDatabaseException {
        executeSqlQuery(String.format(Locale.US, QUERY_INSERT_SUMMARY_INFO, escapeSqlString(logType), summaryType));
    }

    /**
     * Reads up to deleteCount log rows with their id, type and flag; there is no ORDER BY, so the
     * order is whatever SQLite returns, and an empty table gives an empty list.
     */
    public List<NxDatabaseLogData> getLogToDelete(int deleteCount) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_SELECT_LOG_INFO_WITH_LIMIT, deleteCount);
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(query);
            cursor.moveToFirst();
            List<NxDatabaseLogData> logList = new ArrayList<NxDatabaseLogData>();
            while (!cursor.isAfterLast()) {
                NxDatabaseLogData logData = new NxDatabaseLogData();
                logData.setLogId(cursor.getLong(0));
                logData.setLogType(cursor.getString(1));
                logData.setNxlogFlag(cursor.getInt(2));
                logList.add(logData);
                cursor.moveToNext();
            }
            return logList;
        }
        catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + query);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Reads the single summary begin time stored at rowid 1, or returns 0 before
     * insertSummaryBeginTime has run.
     */
    public long getSummaryBeginTime() throws NxDatabaseException {
        long baseTime = 0;
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_BEGIN_TIME);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                baseTime = cursor.getLong(0);
        }
        catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + QUERY_SELECT_SUMMARY_BEGIN_TIME);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return baseTime;
    }

    /**
     * Returns every stored funnel name, possibly with repeats since funnel_name has no unique
     * constraint; an empty table gives an empty list.
     */
    public List<String> loadFunnelNames() throws NxDatabaseException {
        Cursor cursor = null;
        try {
            cursor = executeSqlQueryForCursor(QUERY_SELECT_FUNNEL_NAMES);
            cursor.moveToFirst();
            List<String> names = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                names.add(cursor.getString(0));
                cursor.moveToNext();
            }
            return names;
        }
        catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + QUERY_SELECT_FUNNEL_NAMES);
            NxExceptionManager manager = new NxExceptionManager();
            throw manager.createNxDatabaseException(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Changes only rowid 1, so it has no effect until insertSummaryBeginTime has created that row.
     */
    public void updateSummaryBeginTime(long logBaseTime) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_UPDATE_SUMMARY_BEGIN_TIME, logBaseTime);
        executeSqlQuery(query);
    }

    public void insertFunnelName(String funnelName) throws NxDatabaseException {
        String query = String.format(QUERY_INSERT_FUNNEL_NAME, escapeSqlString(funnelName));
        executeSqlQuery(query);
    }

    /**
     * Inserts a new row; the read and update methods look only at rowid 1, which the first insert
     * into an empty table receives.
     */
    public void insertSummaryBeginTime(long logBaseTime) throws NxDatabaseException {
        String query = String.format(Locale.US, QUERY_INSERT_SUMMARY_BEGIN_TIME, logBaseTime);
        executeSqlQuery(query);
    }

    /**
     * Writes one summary row per entry flagged 1, in multi-row INSERT statements of at most 500
     * rows; for example, 1200 flagged entries become statements of 500, 500 and 200 rows.
     * Unflagged entries are skipped, and if none are flagged nothing is run.
     */
    public void insertBulkSummaryInfo(List<NxDatabaseLogData> logList, int summaryType) throws NxDatabaseException {
        if (logList.size() == 0) return;
        StringBuilder builder = new StringBuilder();
        int dataCnt = 0;
        for (NxDatabaseLogData log : logList) {
            if ( log.getNxlogFlag() != 1 ) continue;
            String logType = escapeSqlString(log.getLogType());
            builder.append("('").append(logType).append("',").append(summaryType).append("),");
            dataCnt++;
            if (dataCnt >= 500) {
                // Turns the trailing comma into a space before the batch is sent; the builder and
                // counter then restart for the next 500.
                builder.setCharAt(builder.length() - 1, ' ');
                String query = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
                executeSqlQuery(query);
                builder.setLength(0);
                NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : " + dataCnt);
                dataCnt = 0;
            }
        }
        NxLogcat.i("Bulk insert dataCnt : " + dataCnt);
        // Flushes the remainder that did not fill a batch of 500.
        if (dataCnt != 0) {
            builder.setCharAt(builder.length() - 1, ' ');
            String query = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
            executeSqlQuery(query);
        }
    }

    /**
     * Counts summary rows by type name within each of the four summary kinds, deletes all of them
     * and returns the totals, or null when nothing was counted. The read and the delete share one
     * transaction, so a failure before setTransactionSuccessful rolls back and keeps the rows.
     */
    public Map<String, Object> popSummaryInfo() throws NxDatabaseException {
        Cursor cursor = null;
        Map<String, Integer> mapFailed = new HashMap<String, Integer>();
        Map<String, Integer> mapRequest = new HashMap<String, Integer>();
        Map<String, Integer> mapSent = new HashMap<String, Integer>();
        Map<String, Integer> mapDeleted = new HashMap<String, Integer>();
        try {
            dbConnection.beginTransaction();
            cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_INFO);
            cursor.moveToFirst();
            int failedMessageCnt = 0;
            int requestMessageCnt = 0;
            int sentMessageCnt = 0;
            int deletedMessageCnt = 0;
            Map<String, Object> result = new HashMap<String, Object>();
            while (!cursor.isAfterLast()) {
                String logType = cursor.getString(0);
                // Summary types other than 1 to 4 are not counted, but they are still deleted
                // below.
                switch (cursor.getInt(1)) {
                    case 1: {
                        // Example: three failed rows of type A and one of type B give mapFailed
                        // {A=3, B=1} and failedMessageCnt 4.
                        int count = mapFailed.containsKey(logType) ? mapFailed.get(logType) : 0;
                        mapFailed.put(logType, ++count);
                        failedMessageCnt++;
                    }
                    break;
                    case 2: {
                        int count = mapRequest.containsKey(logType) ? mapRequest.get(logType) : 0;
                        mapRequest.put(logType, ++count);
                        requestMessageCnt++;
                    }
                    break;
                    case 3: {
                        int count = mapSent.containsKey(logType) ? mapSent.get(logType) : 0;
                        mapSent.put(logType, ++count);
                        sentMessageCnt++;
                    }
                    break;
                    case 4: {
                        int count = mapDeleted.containsKey(logType) ? mapDeleted.get(logType) : 0;
                        mapDeleted.put(logType, ++count);
                        deletedMessageCnt++;
                    }
                    break;
                }
                cursor.moveToNext();
            }
            executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);
            // Marking success here means endTransaction in the finally block commits the delete,
            // even though building the result comes after.
            dbConnection.setTransactionSuccessful();
            checkAndSetSummary(mapFailed, result, "failed_messages", failedMessageCnt);
            checkAndSetSummary(mapRequest, result, "requested_messages", requestMessageCnt);
            checkAndSetSummary(mapSent, result, "sent_messages", sentMessageCnt);
            checkAndSetSummary(mapDeleted, result, "deleted_messages", deletedMessageCnt);
            return result.isEmpty() ? null : result;

        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.getMessage());
            throw new NxExceptionManager().createNxDatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction commits or rolls back; its own failure is only logged, so it does not
            // replace the returned result or an exception already thrown.
            try {
                dbConnection.endTransaction();
            }
            catch ( Exception endTransException ) {
                NxLogcat.e("Transaction Exception : " + endTransException.toString());
            }
        }
    }
    /**
     * Adds under type a list of {typename, count} maps, one per type name in hash order, followed
     * by a {total, totalCount} entry; an empty map adds nothing, which is how popSummaryInfo ends
     * up returning null. For example, {A=3, B=1} with total 4 gives entries A:3 and B:1 in either
     * order, then total:4.
     */
    public void checkAndSetSummary(Map<String, Integer> map, Map<String, Object> result, String type, int totalCount) {
        if (map.isEmpty() == false) {
            List<Map<String, Object>> summaryList = new ArrayList<Map<String, Object>>();
            for (String key : map.keySet()) {
                int value = map.get(key);
                Map<String, Object> summaryMap = new HashMap<String, Object>();
                summaryMap.put("typename", key);
                summaryMap.put("count", value);
                summaryList.add(summaryMap);
            }

            Map<String, Object> summaryTotalCountMap = new HashMap<String, Object>();
            summaryTotalCountMap.put("typename", "total");
            summaryTotalCountMap.put("count", totalCount);
            summaryList.add(summaryTotalCountMap);

            result.put(type, summaryList);
        }
    }
}
