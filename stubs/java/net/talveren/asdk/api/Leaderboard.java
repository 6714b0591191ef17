// Stand-in for the social SDK's leaderboard API, which no registry serves: the listener that the
// game implements.
package net.talveren.asdk.api;

import org.apache.http.HeaderIterator;

public class Leaderboard
{
	public interface SuccessListener
	{
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator responseHeaders, String response);
	}
}
