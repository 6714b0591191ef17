package com.jalrolio.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 *  JalrolioDBInterface class implements the SQLiteOpenHelper class to create the local SQLite database used
 *  by JalrolioSession.  If this is a new installation, it will create the default tables used by Jalrolio Session.
 *  The JalrolioDBInterface has the routines that are used to insert, update and delete data from the SQLite database's
 *  "sessions", "urls" and "timers" tables.
 *
 * */

class JalrolioDBInterface
{
    private final static String TAG = "Jalrolio SDK / DBInterface";

    private SQLiteDatabase db = null;
    private DatabaseOpenHelper dbOpenHelper = null;
    private Cursor urlsCursor = null;

    private String dbName = null;
    private int lastSessionID;
    private long lastSessionLastTS;
    private long initialSessionTS;
    private int highestSession;
    private int lowestSession;
    private int packetCount;
    private int sessionCount;
    private int id;
    private String url;
    private int session;
    private long eventDuration;

    private static final int TIMER_STOPPED = 0;
    private static final int TIMER_RUNNING = 1;

    /**
     * JalrolioDBInterface constructor - create the database handle
     *
     *
     * */
    public JalrolioDBInterface(Context context, String dbName)
    {

        // Version 1 is passed to the helper. Raising it makes onUpgrade drop and recreate all
        // three tables, which discards every stored url, session and timer.
        this.dbOpenHelper = new DatabaseOpenHelper(context, dbName, 1);
        this.dbName = dbName;
    }

    /**
     *  open - try to open the database.  If SQLException is thrown by
     *  getWriteableDatabase, set failure (1) as return value.  Otherwise success (0).
     *
     *  @return - failure = 1 or success = 0
     * */
    public int open()
    {
        int retVal = 0;

        try
        {
            // A handle left from an earlier open is closed first, so calling open twice still
            // leaves only one handle held.
            if (db != null)
            {
                db.close();
                db = null;
            }

            // On first use this creates the file and runs onCreate. Every method below works on
            // db, so open must have returned 0 first.
            db = dbOpenHelper.getWritableDatabase();
        }
        catch (SQLException e)
        {
            retVal = 1;
        }

		return retVal;
    }

    /**
     * close - close the database
     *
     * */
    public void close()
    {
        if (db != null)
        {
            db.close();
            db = null;
        }
    }

    /**
     * deleteFromUrls - delete a row in the urls table
     *
     * @param id
     * 			The database row id to delete
     *
     * @return
     * 			Upon success (rows affected != 0) the return status is 0
     * 			otherwise failure 1.
     * */
    public int deleteFromUrls(int id)
    {
        int retStatus = 1;
        int rowsAffected = 0;

        String table  = "urls";
        String whereClause = "_id=?";
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(id);

        // Returns 0 only if a row with that _id existed, so deleting an id that is already gone
        // returns 1.
        rowsAffected = db.delete(table, whereClause, whereArgs);

        if (rowsAffected != 0)
        {
            retStatus = 0;
        }

        return retStatus;
    }

    /**
     * deleteLastSessionIdFromSessions - delete a row in the sessions table
     *
     * @param sessionId
     * 			The sessionId to delete
     *
     * @return
     * 			Upon success (rows affected != 0) the return status is 0
     * 			otherwise failure 1.
     * */
    public int deleteLastSessionIdFromSessions(int sessionId)
    {
        int retStatus = 1;
        int rowsAffected = 0;

        String table  = "sessions";
        String whereClause = "lastSessionID=?";
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(sessionId);

        rowsAffected = db.delete(table, whereClause, whereArgs);

        if (rowsAffected != 0)
        {
            retStatus = 0;
        }

        return retStatus;
    }

    /**
     * insertOrReplaceSessions - insert or replace a row into the sessions table
     *
     *
     * @param lastSessionId - the lastSessionId to use as the primary key
     * @param lastSessionLastTimestamp - the timestamp associated with the last session request (i=ss&s=es...)
     * @param initialSessionTimestamp - the timestamp associated with the first session request (i=ss)
     *
     * @return
     * 			Upon success (rowid != -1) the return status is 0, otherwise failure 1.
     * */
    public int insertOrReplaceSessions( int lastSessionId,
                                        long lastSessionLastTimestamp,
                                        long initialSessionTimestamp )
    {
        // The -1 is always overwritten below, so callers only ever see 0 or 1.
        int retStatus = -1;
        long rowid = -1;
        String table  = "sessions";
        String nullColumnHack = null;

        // create a content value pair from passed readings
        ContentValues values = new ContentValues();
        values.put("lastSessionID", lastSessionId);
        values.put("lastSessionLastTS", lastSessionLastTimestamp);
        values.put("initialSessionTS", initialSessionTimestamp);

        // lastSessionID is the primary key, so replace overwrites both timestamps of an existing
        // row with the same id instead of failing on the duplicate.
        rowid = db.replace(table, nullColumnHack, values);

        if (rowid != -1)
        {
            retStatus = 0;
        }
        else
        {
            retStatus = 1;
        }

        return retStatus;
    }

    /**
     * insertUrls - insert a row into the urls table
     *
     * @param url - the url to save
     * @param session - the session to associate with url (use the lastSessionId from the sessions table)
     *
     * @return
     * 			Upon success (rowid != -1) the return status is 0, otherwise failure 1.
     * */
    public int insertUrls( String url, int session)
    {
        int retStatus = -1;
        long rowid = -1;
        String table  = "urls";
        String nullColumnHack = null;

        // create a content value pair from passed readings
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("session", session);

        // Unlike the sessions table, this is a plain insert. Every call adds a row with a new _id,
        // even for a repeated url. url is NOT NULL, so a null url makes insert return -1 and this
        // method return 1.
        rowid = db.insert(table, nullColumnHack, values);

        if (rowid != -1)
        {
            retStatus = 0;
        }
        else
        {
            retStatus = 1;
        }

        return retStatus;
    }


    /**
     * updateSessions - update the last timestamp of a row in the sessions table
     *
     * @param lastRequestTimestamp -	the timestamp associated with the last request
     * @param lastSessionID - the lastSessionID to update
     *
     * @return
     * 			Upon success (numSessions != 0) the return status is 0, otherwise failure 1.
     * */
    public int updateSessions(long lastRequestTimestamp,
                              int lastSessionID)
    {
        int retStatus = -1;
        int numSessions = 0;
        String table  = "sessions";

        // create a content value pair from passed readings
        ContentValues values = new ContentValues();
        values.put("lastSessionLastTS", lastRequestTimestamp);

        String whereClause = "lastSessionID = ?";
        String whereArgs[] =  new String[1];
        whereArgs[0] = String.valueOf(lastSessionID);

        // The update never creates a row. If no row has that lastSessionID, numSessions is 0 and
        // this returns 1.
        numSessions = db.update(table, values, whereClause, whereArgs);

        if (numSessions != 0)
        {
            retStatus = 0;
        }
        else
        {
            retStatus = 1;
        }

        return retStatus;
    }

    /**
     * selectNextSessionData - read the row associated with the highest sessionId from the sessions table
     *
     * @return
     * 			Upon success (a row was found) set return to 0 and set lastSessionID, lastSessionLastTS
     * 			and initialSessionTS.  Otherwise set return status to 1.
     * */
    public int selectNextSessionData()
    {
        int retStatus = -1;
        Cursor result = null;

        String table = "sessions";
        String columns[] = {"lastSessionID", "lastSessionLastTS", "initialSessionTS"};
        String selection = null;
        String selectionArgs[] = null;
        String groupBy = null;
        String having = null;
        // Descending order with limit 1 picks the highest lastSessionID. On an empty table the
        // three fields keep whatever values they held before.
        String orderBy = "lastSessionID DESC";
        String limit = "1";

        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        retStatus = 1;

        if (result != null)
        {
            if ( result.moveToFirst() )
            {
                this.lastSessionID = result.getInt(result.getColumnIndex("lastSessionID"));
                this.lastSessionLastTS = result.getLong(result.getColumnIndex("lastSessionLastTS"));
                this.initialSessionTS = result.getLong(result.getColumnIndex("initialSessionTS"));

                retStatus = 0;
            }
            result.close();
        }

        return retStatus;
    }

    /**
     * selectLastSessionIdFromSessions - read the lowest lastSessionID from the sessions table
     * 									into lowestSession.
     *
     * @return
     * 			Upon success (a row was found) return value is 0 (success).
     * 			otherwise set return status to 1.
     * */
    public int selectLastSessionIdFromSessions()
    {
        int retStatus = -1;

        Cursor result = null;
        String table = "sessions";
        String columns[] = {"lastSessionID"};
        String selection = null;
        String selectionArgs[] = null;
        String groupBy = null;
        String having = null;
        // Ascending order with limit 1 picks the lowest lastSessionID.
        String orderBy = "lastSessionID";
        String limit = "1";

        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        retStatus = 1;

        if (result != null)
        {
            if ( result.moveToFirst() )
            {
                this.lowestSession = result.getInt( result.getColumnIndex("lastSessionID"));

                retStatus = 0;
            }
            result.close();
        }

        return retStatus;
    }

    /**
     * selectCountFromSessions -  select a count from the sessions table.
     *
     * @return
     * 			Returns an integer containing the count returned by the query.
     * */
    public int selectCountFromSessions()
    {
        int count = 0;
        // queryNumEntries returns a long, which is narrowed to int here.
        count = (int) DatabaseUtils.queryNumEntries(db, "sessions");
        return count;
    }

    /**
     * selectCountFromUrls -  select a count from the urls table.
     *
     * @return
     * 			Returns an integer containing the count returned by the query.
     * */
    public int selectCountFromUrls()
    {
        int count = 0;
        count = (int) DatabaseUtils.queryNumEntries(db, "urls");
        return count;
    }

    /**
     * selectCountFromSessionsAndUrls - select a count from the
     * 										sessions and urls table using a raw sql statement.
     *
     * @return
     * 			Upon success (both counts were read) return value is 0 (success) and this routine
     * 			sets the sessionCount and packetCount values using the results from the query.
     * 			otherwise return 1.
     * */
    public int selectCountFromSessionsAndUrls()
    {
        int retStatus = -1;
        Cursor result = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String statements [] = new String[2];
        statements[0] = "SELECT count(lastSessionID) FROM sessions";
        statements[1] = "SELECT count(_id) FROM urls";

        // The result is read positionally: the first row becomes sessionCount and the second
        // becomes packetCount. If fewer than two rows come back, packetCount is left unchanged and
        // 1 is returned.
        String query = builder.buildUnionQuery(statements, null, null);

        result = db.rawQuery(query, null);

        retStatus = 1;

        if (result != null)
        {
            if (result.moveToFirst())
            {
                sessionCount = result.getInt(0);

                if (result.moveToNext())
                {
                    packetCount = result.getInt(0);
                    retStatus = 0;
                }
            }
            result.close();
        }

        return retStatus;
    }

    /**
     * selectUrl -  select the first url from the urls table.
     *
     * @return
     * 			Upon success (a row was found) return value is 0 (success) and this routine
     * 			sets the id, url and session values using the results from the query.
     * 			otherwise return 1.
     * */
    public int selectUrl()
    {
        int retStatus = -1;
        Cursor result = null;

        String table = "urls";
        String columns[] = null;
        String selection = null;
        String selectionArgs[] = null;
        String groupBy = null;
        String having = null;
        // _id is AUTOINCREMENT, so ascending order with limit 1 yields the oldest url still
        // stored.
        String orderBy = "_id";
        String limit = "1";

        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        retStatus = 1;

        if (result != null)
        {
            if ( result.moveToFirst() )
            {
                this.id = result.getInt(result.getColumnIndex("_id"));
                this.url = result.getString( result.getColumnIndex("url"));
                this.session = result.getInt(result.getColumnIndex("session"));

                retStatus = 0;
            }
            result.close();
        }

        return retStatus;
    }

    /**
     * selectAllUrls - select all rows from urls table
     *
     * @return
     * 			Upon success return value is 0 (success) and this routine
     * 			sets the urlsCursor value to the cursor returned by the query.
     * 			otherwise return 1.
     * */
    public int selectAllUrls()
    {
        int retStatus = -1;

        String table = "urls";
        String columns[] = null;
        String selection = null;
        String selectionArgs[] = null;
        String groupBy = null;
        String having = null;
        String orderBy = "_id";
        String limit = null;

        // This cursor stays open after the method returns. It is handed out through getUrlsCursor
        // and must be closed by whoever reads it.
        this.urlsCursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if ( urlsCursor != null )
        {
            retStatus = 0;
        }
        else
        {
            retStatus = 1;
        }

        return retStatus;
    }

    /**
     * selectHighestSessionFromJoin - creates a join between the urls and sessions tables,
     * 									selects the sessionId from the urls table, groups
     * 									by sessionId and then finally order by sessionId.
     *
     * @return
     * 			Upon success return value is 0 (success) and this routine
     * 			sets the highestSession to the first column of the first row returned by this
     * 			query.  Otherwise return status is 1.  Note however that this
     * 			routine can return success and sessionId would actually be 0.
     * 			This would indicate that no url is associated with a saved session.
     * */
    public int selectHighestSessionFromJoin()
    {
        int retStatus = -1;
        Cursor result = null;

        // ORDER BY session is ascending, so the first row holds the smallest session id that has
        // both a sessions row and at least one urls row.
        String query = "SELECT u.session FROM sessions AS s JOIN urls AS u ON s.lastSessionID=u.session GROUP BY session ORDER BY session";
        String[] selectionArgs = null;

        result = db.rawQuery(query, selectionArgs);

        retStatus = 1;

        if ( result != null )
        {
            if ( result.moveToFirst() )
            {
                this.highestSession = result.getInt(0);
                retStatus = 0;
            }
            else
            {
                // No matching pair still counts as success. Callers detect that no url belongs to
                // a saved session by testing highestSession for 0.
                this.highestSession = 0;
                retStatus = 0;
            }
            result.close();
        }

        return retStatus;
    }

    /**
     * INTERVAL METHODS
     * */


    /**
     * insertOrReplaceTimers - insert or replace into the timers table a running timer with no duration
     *
     * @param tag - the name of the event
     * @param startTimestamp - the timestamp associated with the start of the event
     *
     * @return
     * 			Upon success (rowid != -1) the return status is 0, otherwise failure 1.
     * */
    public int insertOrReplaceTimers(String tag,
                                     long startTimestamp)
    {
        int retStatus = -1;
        long rowid = -1;
        String table = "timers";
        String nullColumnHack = null;

        // create a content value pair from passed readings
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        // Each start resets the accumulated duration to 0. Elapsed time is only added to duration
        // when the timer is paused.
        values.put("startTS", startTimestamp);
        values.put("duration", 0);
        values.put("running", TIMER_RUNNING);

        rowid = db.replace(table, nullColumnHack, values);

        if (rowid != -1)
        {
            retStatus = 0;
        }
        else
        {
            retStatus = 1;
        }

        return retStatus;
    }


    /**
     * updateTimersForPause - this is called to update each row in the timers table where timer is running
     * 							(i.e., running = 1).  Here we get the startTS and duration of each running
     * 							timer and set the duration (duration = pauseTime - startTS + duration)
     *
     * @param pauseTime - the timestamp at which the timers are paused
     *
     * @return
     * 			Upon success (we were able to complete the query) the return status is 0, otherwise failure 1.
     * 			success means that we were able to complete all the queries and updates that have been issued.
     * 			failure means that one of the operations (select or update) was not successful.
     * */
    public int updateTimersForPause(long pauseTime)
    {
        int rowsAffected = 0;
        int retVal = 1;
        String table = "timers";
        String columns[] = {"tag", "startTs", "duration"};
        Cursor result = null;
        String selection = "running = ?";
        String selectionArgs[] = new String[1];
        selectionArgs[0] = String.valueOf(TIMER_RUNNING);
        String groupBy = null;
        String having = null;
        String orderBy = null;

        //
        // Get the running timers; their duration and running flag are updated below
        //
        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        ContentValues values = new ContentValues();

        //
        // while there are still rows in the time table where running=1
        //
        while (result.moveToNext())
        {

            String tag = result.getString(result.getColumnIndex("tag"));
            long startTime = result.getLong(result.getColumnIndex("startTS"));
            long duration = result.getLong(result.getColumnIndex("duration"));

            // One ContentValues is reused for every row, so it is cleared to drop the previous
            // row's values.
            values.clear();

            // Example: startTS 1000, duration 0, paused at 4000 gives duration 3000. After a
            // resume at 9000 and a pause at 10000 the duration becomes 10000 - 9000 + 3000 = 4000.
            values.put("duration", pauseTime - startTime + duration);
            // Marking the row as stopped is what lets updateTimersForResume pick it up later.
            values.put("running", TIMER_STOPPED);

            String whereClause = "tag = ?";
            String whereArgs[] =  new String[1];
            whereArgs[0] = tag;

            // The update matches by tag, so if several running rows share a tag, each update hits
            // all of them. rowsAffected then exceeds getCount and 1 is returned.
            rowsAffected += db.update(table, values, whereClause, whereArgs);
        }

        // With no running timers both sides are 0, so the method returns 0.
        if ( rowsAffected == result.getCount() )
        {
            retVal = 0;
        }
        else
        {
            retVal = 1;
        }

        result.close();

        return retVal;
    }

    /**
     * updateTimersForResume - this is called to update the start time for any paused timers.  The start
     * 					time should be set to the current system time when the session is
     * 					resumed.  After the update, the running flag should be set to 1.
     *
     * @param resumeTime - the timestamp at which the timers are resumed
     *
     * @return
     * 			Upon success (every paused timer was updated) return status is 0, otherwise failure 1.
     * */
    public int updateTimersForResume(long resumeTime)
    {
        int retVal = 1;

        // Paused timers are counted before the update so the number of rows the update touches can
        // be checked against this count.
        String rawQuery = "SELECT COUNT(*) FROM timers WHERE running = '" + TIMER_STOPPED + "'";

        Cursor result = db.rawQuery(rawQuery, null);

        result.moveToFirst();

        int numPausedTimers = result.getInt(0);

        result.close();

        String table = "timers";
        int rowsAffected = 0;

        ContentValues values = new ContentValues();

        // startTS is moved to the resume time while the time accrued before the pause stays in
        // duration. The paused interval is therefore never counted.
        values.put("startTS", resumeTime);
        values.put("running", TIMER_RUNNING);

        String whereClause = "running = ?";
        String whereArgs[] =  new String[1];
        whereArgs[0] = String.valueOf(TIMER_STOPPED);

        rowsAffected = db.update(table, values, whereClause, whereArgs);

        // With no paused timers both sides are 0, so the method returns 0.
        if ( rowsAffected == numPausedTimers )
        {
            retVal = 0;
        }
        else
        {
            retVal = 1;
        }

        return retVal;
    }


    /**
     *
     * selectDurationFromTimers - routine retrieves the duration from the timers
     * 								table and calculates the total time elapsed
     * 								for a given event (identified by the tag)
     *
     * @param tag - the name of the event
     * @param currentTime - the timestamp to use to calculate the duration of the current active timer.
     *
     * @return
     * 			Upon success (rowsAffected == 1) return status is 0, otherwise failure 1.
     * 			Note however, that the total elapsed time is stored in class variable
     * 			eventDuration.
     * */
    public int selectDurationFromTimers(String tag, long currentTime)
    {
        String rawQuery = String.format("SELECT duration FROM timers WHERE tag = %s", tag);

        String table = "timers";
        String columns[] = {"startTs", "duration", "running"};
        Cursor result = null;
        String selection = "tag = ?";
        String selectionArgs[] = new String[1];
        selectionArgs[0] = tag;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        int rowsAffected = 0;

        result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        while (result.moveToNext())
        {
            long startTs = result.getLong(result.getColumnIndex("startTS"));
            long durationMillis = result.getLong(result.getColumnIndex("duration"));

            int running = result.getInt(result.getColumnIndex("running"));

            if (running == TIMER_RUNNING)
            {
                // Example: currentTime 12000, startTs 9000, duration 3000 gives an eventDuration
                // of 6000.
                this.eventDuration = currentTime - startTs + durationMillis;
            }
            else
            {
                this.eventDuration = durationMillis;
            }

            rowsAffected++;
        }
        int retVal = 0;

        // An unknown tag (0 rows) or a repeated tag (several rows) returns 1. With several rows,
        // eventDuration holds the value from the last row read.
        if ( rowsAffected != 1 )
        {
            retVal = 1;
        }

        result.close();

        return retVal;
    }

    /**
     * deleteFromTimers - delete a row from the timers table
     *
     * @param tag - the name of the event
     *
     * @return
     * 			Upon success (rowsAffected != 0) return status is 0, otherwise failure 1.
     * */
    public int deleteFromTimers(String tag)
    {
        int retStatus = 1;
        int rowsAffected = 0;

        String table  = "timers";
        String whereClause = "tag=?";
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(tag);

        // Every row with this tag is deleted, not just one.
        rowsAffected = db.delete(table, whereClause, whereArgs);

        if (rowsAffected != 0)
        {
            retStatus = 0;
        }

        return retStatus;
    }


    /**
     * clearTimers - delete all the rows from the timers table.
     *
     * @return
     * 			Upon success (rows != 0) return status is 0, otherwise failure 1.
     * */
    public int clearTimers()
    {
        int retStatus = 1;
        int rows = 0;

        String table = "timers";
        // A where clause of "1" matches every row and makes delete report how many it removed. An
        // already empty table therefore returns 1.
        String whereClause = "1";
        String whereArgs[] = null;

        rows = db.delete(table, whereClause, whereArgs);

        if (rows != 0)
        {
            retStatus = 0;
        }

        return retStatus;
    }

    /**
     * get methods
     *
     **/


    public int getLastSessionID()
    {
        return lastSessionID;
    }

    public long getLastSessionLastTS()
    {
        return lastSessionLastTS;
    }

    public long getInitialSessionTS()
    {
        return initialSessionTS;
    }

    public int getID()
    {
        return id;
    }

    /**
     * Reads the current row of the cursor passed in. The caller must have positioned that cursor
     * on a row.
     */
    public int getID(Cursor urlsDbCursor)
    {
        // This reads from the given cursor and does not touch the id field set by selectUrl.
        return urlsDbCursor.getInt(urlsDbCursor.getColumnIndex("_id"));
    }

    public String getUrl()
    {
        return url;
    }

    public String getUrl(Cursor urlsDbCursor)
    {
        return urlsDbCursor.getString(urlsDbCursor.getColumnIndex("url"));
    }

    public int getSession()
    {
        return session;
    }

    public int getHighestSession()
    {
        return highestSession;
    }

    public int getLowestSession()
    {
        return lowestSession;
    }

    public int getSessionCount()
    {
        return sessionCount;
    }

    public int getPacketCount()
    {
        return packetCount;
    }

    public Cursor getUrlsCursor()
    {
        return this.urlsCursor;
    }

    public long getEventDuration()
    {
        return eventDuration;
    }

    class DatabaseOpenHelper extends SQLiteOpenHelper
    {
        private final static String TAG = "Jalrolio SDK / DatabaseOpenHelper";

        /**
         * urls.session refers to sessions.lastSessionID without a foreign key, so deleting a
         * session row leaves its urls rows in place.
         */
        private final static String CREATE_URLS_TABLE_SQL_STATEMENT =
                "CREATE TABLE IF NOT EXISTS urls (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, session INTEGER)";
        private final static String CREATE_SESSIONS_TABLE_SQL_STATEMENT =
                "CREATE TABLE IF NOT EXISTS sessions (lastSessionID INTEGER PRIMARY KEY AUTOINCREMENT, lastSessionLastTS TIMESTAMP, initialSessionTS TIMESTAMP, time TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
        private final static String CREATE_TIMERS_TABLE_SQL_STATEMENT =
                "CREATE TABLE IF NOT EXISTS timers (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT NOT NULL UNIQUE, startTS TIMESTAMP, duration INTEGER, running INTEGER, time TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";

        private final static String DROP_URLS_TABLE_SQL_STATEMENT =
                "DROP TABLE IF EXISTS urls";
        private final static String DROP_SESSIONS_TABLE_SQL_STATEMENT =
                "DROP TABLE IF EXISTS sessions";
        private final static String DROP_TIMERS_TABLE_SQL_STATEMENT =
                "DROP TABLE IF EXISTS timers";

        private String name = null;
        private int version = 0;

        private String tableName;

        public DatabaseOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);

            this.name = name;
            this.version = version;
        }

        /**
         * This method creates the SQLite database tables.
         *
         * @param db - the database object to use.
         *
         * */
        @Override
        public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes these statements harmless on tables that already exist. tableName is
        // set before each statement to record which table is being created.
        try
        {
                tableName = "urls";
                db.execSQL(CREATE_URLS_TABLE_SQL_STATEMENT);

                tableName = "sessions";
                db.execSQL(CREATE_SESSIONS_TABLE_SQL_STATEMENT);

                tableName = "timers";
                db.execSQL(CREATE_TIMERS_TABLE_SQL_STATEMENT);
        }
        catch(SQLException e)
        {
        }
        }

        /**
         * 	This method drops the tables used by JalrolioSession and creates them again.
         *
         * 	@param db - the database object to use.
         * 	@param oldVersion - the old database version
         * 	@param newVersion - the new database version
         *
         * */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try
        {
                tableName = "urls";
                db.execSQL(DROP_URLS_TABLE_SQL_STATEMENT);

                tableName = "sessions";
                db.execSQL(DROP_SESSIONS_TABLE_SQL_STATEMENT);

                tableName = "timers";
                db.execSQL(DROP_TIMERS_TABLE_SQL_STATEMENT);
        }
        catch (SQLException e)
        {
        }

            // This recreates empty tables after the drops. It runs even when a drop threw.
            onCreate(db);
        }
    }
}
