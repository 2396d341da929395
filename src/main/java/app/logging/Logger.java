/*
 * Static wrappers over the Android log at error, info and warning level that skip the call when
 * any argument is null.
 */
package app.logging;

import android.util.Log;

public class Logger 
{
	/**
	 * The message and the stack trace are joined with one space into a single error entry.
	 */
	public static void errorWithStack(String tag, String message, Throwable 
																throwable) 
	{
		if ((tag != null) && (throwable != null) && (message != null))
			Log.e(tag, message +" "+ Log.getStackTraceString(throwable));
	}
	
	public static void info(String tag, String message) 
	{
		if ((tag != null) && (message != null))
			Log.i(tag, message);
	}
	
	public static void warning(String tag, String message) 
	{
		if ((tag != null) && (message != null))
			Log.w(tag, message);
	}
}
