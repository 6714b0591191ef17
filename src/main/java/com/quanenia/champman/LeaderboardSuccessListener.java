/*
 * Receives the outcome of a leaderboard request; both callbacks have empty bodies, so success and
 * failure lead to no action.
 */
package com.quanenia.champman;

import net.talveren.asdk.api.Leaderboard;

import org.apache.http.HeaderIterator;

class LeaderboardSuccessListener implements Leaderboard.SuccessListener 
{

	final DemoRenderer renderer;
	LeaderboardSuccessListener(DemoRenderer renderer)
	{
		super();
		this.renderer = renderer;
	}
	@Override
	public void onFailure(int responseCode, HeaderIterator headers, String body)
	{
	}

	@Override
	public void onSuccess() 
	{
		
	}
}
