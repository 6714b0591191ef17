/*
 * Logs each outcome of an achievement unlock request at error level, without inspecting the
 * failure's response code, headers or body, and keeps the renderer reference passed in at
 * construction.
 */
package com.quanenia.champman;

import android.util.Log;

import net.talveren.asdk.api.Achievement;

import org.apache.http.HeaderIterator;

class AchievementChangeLogger implements Achievement.AchievementChangeListener 
{
	final DemoRenderer renderer;
	
	AchievementChangeLogger(DemoRenderer renderer)
	{
		super();
		this.renderer = renderer;
	}	
	@Override
	public void onFailure(int responseCode, HeaderIterator responseHeaders, String response) 
    {
        Log.e("Achievement", "achievement.unlock() failed.");
    }
    
    @Override
    public void onSuccess() 
    {
        Log.e("Achievement", "achievement.unlock() succeeded.");
    }
}
