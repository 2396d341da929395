/*
 * Keeps one shared list of activities in the order they were pushed, with the newest at the end as
 * the current one, and finishes some or all of them. The list is created only in push, so the
 * finish methods need push to have been called first.
 */
package app.activity;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack 
{
	public static ActivityStack instance;
	public static LinkedList<Activity> activities;
	
	public static ActivityStack getInstance() 
	{
		if (instance == null) instance = new ActivityStack();
		
		return instance;
	}

	public void push(Activity activity)
	{
		if (activities == null)
			activities = new LinkedList<Activity>();
		
		activities.add(activity);
	}

	public Activity currentActivity()
	{
		if (activities != null && activities.size() > 0)
			return activities.getLast();
		else
			return null;
	}

	/**
	 * With three activities, count starts at 2, so the two at the front are finished and removed
	 * and only the newest stays.
	 */
	public void finishOthers()
	{
		int count = activities.size() - 1;
		while (count > 0)
		{
			Activity activity = activities.get(0);
			activity.finish();
			activities.remove(0);
			count--;
		}
	}

	public void finishActivity(Activity activity)
	{
		if (activity != null)
		{
			activities.remove(activity);
			activity.finish();
		}
	}

	public void finishAll()
	{
		int count = activities.size();
		for (int i = 0; i < count; i++)
		{
			if (activities.get(i) != null)
				activities.get(i).finish();
		}

		activities.clear();
	}
}
