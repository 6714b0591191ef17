/*
 * Wraps a session and a string map as an APPLICATION_EVENT, and getEventData hands back that same
 * map.
 */
package com.jalrolio.sdk;

import java.util.Map;

class JalrolioApplicationEvent extends JalrolioEvent {

	protected JalrolioApplicationEvent(JalrolioSession session,
			Map<String, String> eventData) {
		super(APPLICATION_EVENT, session, eventData);
	}

	@Override
	protected Map<String, String> getEventData() {
		return eventData;
	}

}
