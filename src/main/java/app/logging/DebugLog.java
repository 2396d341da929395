/*
 * Static logging helpers that write to the Android log only while FeatureFlags.enabled is set, and
 * prefix each message with "DEBUG:". Calls with a null tag, message or throwable are dropped.
 */
package app.logging;

import android.util.Log;

import config.FeatureFlags;

public class DebugLog 
{
	public static void debugError(String tag, String message) 
	{
		if ((FeatureFlags.enabled) && 
				(tag != null) && (message != null))
			Log.e(tag, "DEBUG:"+message);
	}
	
	/**
	 * Logs the whole stack trace as text at error level.
	 */
	public static void debugErrorWithStack(String tag, Throwable throwable) 
	{
		if ((FeatureFlags.enabled) && 
				(tag != null) && (throwable != null))
			Log.e(tag, "DEBUG:"+ Log.getStackTraceString(throwable));
	}
	
	public static void debugInfo(String tag, String message) 
	{
		if ((FeatureFlags.enabled) && 
				(tag != null) && (message != null))
			Log.i(tag, "DEBUG:"+message);
	}
	
	public static void debugVerbose(String tag, String message) 
	{
		if ((FeatureFlags.enabled) && 
				(tag != null) && (message != null))
			Log.v(tag, "DEBUG:"+message);
	}
}
