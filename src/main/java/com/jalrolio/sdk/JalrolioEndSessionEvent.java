/*
 * Builds the end-session event: its type is END_SESSION_EVENT, and getEventData adds two fixed
 * keys to the empty map the base constructor created.
 */
package com.jalrolio.sdk;

import java.util.Map;

class JalrolioEndSessionEvent extends JalrolioEvent
{
    protected JalrolioEndSessionEvent(JalrolioSession session)
    {
        super(END_SESSION_EVENT, session);
    }

    @Override
    protected Map<String, String> getEventData()
    {
        eventData.put("p.t", "End Session");
        eventData.put("dv.es","1" );

        return eventData;
    }
}
