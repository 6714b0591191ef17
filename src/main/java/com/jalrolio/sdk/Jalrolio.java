/*
 * Records analytics requests for the gateway and sends them from a single background thread.
 * Public calls build a session or event on the caller's thread and queue it. The worker then opens
 * the database and numbers the session. For each event it stamps the shared parameters, writes the
 * full URL to the urls table and sends the stored rows oldest first. The worker-only statics carry
 * request counts and timestamps from one event to the next, and the executor's order makes sure a
 * session is opened before its events are stored.
 */
package com.jalrolio.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point. Each request is stored in the urls table first and then sent, oldest
 * first, by one background thread, so requests made offline go out once the gateway answers
 * again. Every call before init does nothing.
 */
public class Jalrolio
{
  private static final String TAG = "Jalrolio SDK";
  private static final String DB_NAME = "jalrolio.db";

  /**
   * The custom event tables, sent as pv.cu.t.
   */
  public static final int USERS = 0;
  public static final int APPS = 1;

  /**
   * A single thread runs the tasks in the order they are submitted, so openSession finishes before
   * the start event queued after it, and the worker-only statics below need no locking.
   */
  private static final ExecutorService worker = Executors.newSingleThreadExecutor();

  /**
   * Written by startSession and read from caller threads; volatile so that a session set by init
   * is seen by calls made on other threads.
   */
  private static volatile JalrolioSession session = null;

  // Touched only on the worker thread.
  private static JalrolioDBInterface db = null;
  /**
   * Set by openSession from the sessions table; store increments requestCount for each stored
   * request and moves lastRequestTimestamp to that request's time.
   */
  private static int sessionId;
  private static long initialSessionTimestamp;
  private static long lastSessionLastTimestamp;
  private static long lastRequestTimestamp;
  private static int requestCount;

  public static void init(Context context, int datasetId, String gameVersion, String gameUnifier, String gcmSenderId)
  {
    startSession(new JalrolioSession(context, datasetId, gameVersion, gameUnifier, 0));
    // Without a sender id no push registration is requested, but the session still starts.
    if ( gcmSenderId != null ) {
      JalrolioGCMUtilities.registerDevice(context, gcmSenderId);
    }
  }

  public static void restartSession()
  {
    // Read once into a local so the null check and the use see the same session; the new session
    // copies its context, dataset, version and unifier.
    JalrolioSession last = session;
    if ( last != null ) {
      startSession(new JalrolioSession(last.context, last.datasetId, last.gameVersion, last.gameUnifier, 0));
    }
  }

  public static void endSession()
  {
    JalrolioSession current = session;
    if ( current != null ) {
      queue(new JalrolioEndSessionEvent(current));
    }
  }

  /**
   * Values that are numbers are sent as metrics, the others as dimensions, numbered from 1.
   */
  public static void logEvent(int table, String[] values)
  {
    Map<String, String> data = new HashMap<String, String>();
    data.put(JalrolioConstants.Key.CUSTOM_EVENT_TABLE, Integer.toString(table));
    // Keys take the value's position plus one, so a null leaves a gap instead of shifting later
    // values: {"purchase", null, "10"} gives dimension 1 and metric 3.
    for (int i = 0; i < values.length; i++) {
      if ( values[i] != null ) {
        String key = isNumber(values[i]) ? JalrolioConstants.Key.CUSTOM_EVENT_METRIC : JalrolioConstants.Key.CUSTOM_EVENT_DIMENSION;
        data.put(key + (i + 1), values[i]);
      }
    }
    send(data);
  }

  public static void gotPushNotification()
  {
    Map<String, String> data = new HashMap<String, String>();
    data.put(JalrolioConstants.Key.PUSH_NOTIFICATION, "1");
    send(data);
  }

  /**
   * Queues a request with the given data in the current session; false before init.
   */
  static boolean send(Map<String, String> data)
  {
    JalrolioSession current = session;
    if ( current == null ) {
      return false;
    }
    queue(new JalrolioApplicationEvent(current, data));
    return true;
  }

  private static boolean isNumber(String value)
  {
    // Accepts an optional minus, digits and an optional fraction: "10.00" and "-3" become metrics,
    // while "1e5", ".5" and "1." stay dimensions.
    return value.matches("-?\\d+(\\.\\d+)?");
  }

  private static void startSession(final JalrolioSession newSession)
  {
    // Set before the worker task is queued, so send calls made right after this one already use
    // the new session.
    session = newSession;
    worker.execute(new Runnable() {
      public void run()
      {
        openSession(newSession);
      }
    });
    // Queued after openSession, so the start event is stored with the new session id as request 1.
    queue(new JalrolioStartSessionEvent(newSession));
  }

  /**
   * Numbers this session after the previous one in the sessions table and records it there.
   */
  private static void openSession(JalrolioSession newSession)
  {
    // Each session gets a fresh handle, and the previous one is closed first.
    if ( db != null ) {
      db.close();
    }
    db = new JalrolioDBInterface(newSession.context, DB_NAME);
    if ( db.open() != JalrolioConstants.SQLITE_OK ) {
      Log.e(TAG, "Cannot open " + DB_NAME);
      // While db is null, each queued event is dropped until a later session opens the database.
      db = null;
      return;
    }
    if ( db.selectNextSessionData() == JalrolioConstants.SQLITE_OK ) {
      // Continues from the last recorded session, and the install's first start time and the
      // previous session's last time carry over; after sessions 1 and 2, this one is 3.
      sessionId = db.getLastSessionID() + 1;
      initialSessionTimestamp = db.getInitialSessionTS();
      lastSessionLastTimestamp = db.getLastSessionLastTS();
    } else {
      // An empty table means this is the first session, so the initial time is this start and
      // there is no previous last time.
      sessionId = 1;
      initialSessionTimestamp = newSession.startSessionTimestamp;
      lastSessionLastTimestamp = 0;
    }
    // The first request of a session reports the previous session's last time as its last request
    // time.
    lastRequestTimestamp = lastSessionLastTimestamp;
    requestCount = 0;
    db.insertOrReplaceSessions(sessionId, newSession.startSessionTimestamp, initialSessionTimestamp);
  }

  private static void queue(final JalrolioEvent event)
  {
    // Taken on the caller's thread, so the game time is when the call was made, not when the
    // worker reaches it.
    final long time = System.currentTimeMillis();
    worker.execute(new Runnable() {
      public void run()
      {
        if ( db != null ) {
          // The event is stored before sending, so its row survives a failed send and goes out
          // with the next queued event.
          store(event, time);
          sendStored();
        }
      }
    });
  }

  private static void store(JalrolioEvent event, long time)
  {
    Context context = event.session.context;
    // Insertion order fixes the parameter order in the URL. Event data added last can overwrite a
    // shared key, and an overwritten key keeps its first position.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put(JalrolioConstants.Key.GAME_DATASET, Integer.toString(event.getGamesetId()));
    params.put(JalrolioConstants.Key.GAME_UNIFIER, event.getGameUnifier());
    params.put(JalrolioConstants.Key.VISITOR_ID, event.getVisitorId());
    params.put(JalrolioConstants.Key.START_SESSION_TIME, Long.toString(event.getStartSessionTime()));
    params.put(JalrolioConstants.Key.GAME_LIBRARY_VERSION, JalrolioConstants.Value.LIBRARY_VERSION);
    params.put(JalrolioConstants.Key.GAME_TIME, Long.toString(time));
    // Counted when stored, not when sent, so the numbers follow call order even for requests that
    // go out later.
    params.put(JalrolioConstants.Key.SESSION_REQUEST_COUNT, Integer.toString(++requestCount));
    params.put(JalrolioConstants.Key.INITIAL_SESSION_TIME, Long.toString(initialSessionTimestamp));
    params.put(JalrolioConstants.Key.LAST_SESSION_LAST_TIME, Long.toString(lastSessionLastTimestamp));
    params.put(JalrolioConstants.Key.LAST_REQUEST_TIME, Long.toString(lastRequestTimestamp));

    // LOCATION_UNAVAILABLE is sent unless the fine location permission is granted and a fix is
    // known.
    double latitude = JalrolioConstants.LOCATION_UNAVAILABLE;
    double longitude = JalrolioConstants.LOCATION_UNAVAILABLE;
    if ( JalrolioLocationService.checkAccessFineLocationPermission(context) ) {
      JalrolioLocationService location = JalrolioLocationService.getInstance(context);
      if ( location.locationAvailable() ) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
      }
    }
    params.put(JalrolioConstants.Key.LATITUDE, Double.toString(latitude));
    params.put(JalrolioConstants.Key.LONGITUDE, Double.toString(longitude));
    params.putAll(event.getEventData());

    String query = query(params);
    // The conversion reads the built query, so the query is built before it and, when a converted
    // cost comes back, built again with it as metric 3.
    String convertedCost = JalrolioCurrency.getConvertedCost(context, query);
    if ( convertedCost != null ) {
      params.put(JalrolioConstants.Key.CUSTOM_EVENT_METRIC + "3", convertedCost);
      query = query(params);
    }

    db.insertUrls(JalrolioConstants.GATEWAY + query, sessionId);
    // Marks this time as the session's last, which the next session reads as the previous
    // session's last time.
    db.updateSessions(time, sessionId);
    lastRequestTimestamp = time;
  }

  /**
   * Sends the stored requests oldest first. One the gateway answered with 200, or refused with
   * 418, is deleted; on any other answer or a network failure it stays and sending stops.
   */
  private static void sendStored()
  {
    while ( db.selectUrl() == JalrolioConstants.SQLITE_OK ) {
      int status;
      try {
        // getUrl and getID refer to the row that selectUrl just selected.
        status = JalrolioServerUtilities.get(db.getUrl());
      } catch (IOException e) {
        return;
      }
      if ( status != HttpURLConnection.HTTP_OK && status != JalrolioConstants.HTTP_SC_IM_A_TEAPOT ) {
        // This row and every later one are left for the next queued event; nothing retries on its
        // own.
        return;
      }
      db.deleteFromUrls(db.getID());
    }
  }

  private static String query(Map<String, String> params)
  {
    StringBuilder query = new StringBuilder();
    try {
      for (Map.Entry<String, String> param : params.entrySet()) {
        // Null values are left out rather than sent empty.
        if ( param.getValue() != null ) {
          if ( query.length() > 0 ) {
            query.append('&');
          }
          query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
      }
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported, so this only turns the checked exception into an unchecked one.
      throw new IllegalStateException(e);
    }
    return query.toString();
  }
}
