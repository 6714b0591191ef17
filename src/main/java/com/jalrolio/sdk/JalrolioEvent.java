/*
 * Base for events that carry a type code and a string key/value map, tied to a session whose
 * fields the getters read. Subclasses fill and return eventData in getEventData; the two-argument
 * constructor passes null data.
 */
package com.jalrolio.sdk;

import java.util.HashMap;
import java.util.Map;

abstract class JalrolioEvent
{
    protected static final String TAG = "Jalrolio SDK / Event";

    protected final static int START_SESSION_EVENT 		= 0;
    protected final static int RESTART_SESSION_EVENT 	= 1;
    protected final static int APPLICATION_EVENT 		= 2;
    protected final static int END_SESSION_EVENT 		= 3;

    protected final static int START_TIMER_EVENT 		= 4;
    protected final static int STOP_TIMER_EVENT 		= 5;
    protected final static int PAUSE_TIMER_EVENT 		= 6;
    protected final static int RESUME_TIMER_EVENT 		= 7;

    protected int eventType;

    protected Map<String, String> eventData;
    protected JalrolioSession session;

    protected JalrolioEvent(int eventType, JalrolioSession session)
    {
        this(eventType, session, null);
    }

    protected JalrolioEvent(int eventType, JalrolioSession session, Map<String, String> data)
    {
        this.eventType = eventType;
        this.session = session;

        // A non-application event with no data gets an empty map, and an application event gets a
        // copy of the given map, so later changes to the caller's map don't reach it; in the other
        // two cases eventData stays null.
        if ((eventType != APPLICATION_EVENT) && (data == null))
        {
            this.eventData = new HashMap<String, String>();
        }
        else if ( (eventType == APPLICATION_EVENT ) && (data != null) )
        {
            this.eventData = new HashMap<String, String>(data);
        }
    }

    /**
     * These getters read the session's fields when called, not values saved when the event was
     * built.
     */
    public int getGamesetId()
    {
        return session.datasetId;
    }

    public String getGameUnifier()
    {
        return session.gameUnifier;
    }

    public String getVisitorId()
    {
        return session.visitorId;
    }

    public long getStartSessionTime()
    {
        return session.startSessionTimestamp;
    }

    public String getAndroidId()
    {
        return session.androidId;
    }

    protected abstract Map<String, String> getEventData();
}
