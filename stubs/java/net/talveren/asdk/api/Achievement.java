// Stand-in for the social SDK's achievement API, which no registry serves: the listener that the
// game implements.
package net.talveren.asdk.api;

import org.apache.http.HeaderIterator;

public class Achievement
{
	public interface AchievementChangeListener
	{
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator responseHeaders, String response);
	}
}
