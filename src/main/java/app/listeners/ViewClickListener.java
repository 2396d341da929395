package app.listeners;

import android.view.View;

import app.util3.ClickThrottle;

/**
 * Subclasses receive handleClick only for clicks that get past the shared ClickThrottle.
 */
public abstract class ViewClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View view) {
		// Ignore clicks that follow the previous one too quickly
		if (ClickThrottle.isDoubleClick()) return;
		handleClick(view);
	}
	
	public abstract void handleClick(View view);
}
