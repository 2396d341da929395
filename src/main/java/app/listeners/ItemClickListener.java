/*
 * A base item-click listener that drops clicks arriving too soon after the previous one and passes
 * the rest to handleItemClick.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.util3.ClickThrottle;

public abstract class ItemClickListener implements AdapterView.OnItemClickListener 
{
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, 
																  int position, long id) 
	{
		// Ignore clicks that follow the previous one too quickly
		if (ClickThrottle.isDoubleClick()) return;
		handleItemClick(adapterView, view, position, id);

	}
	
	/**
	 * Subclasses put their click handling here; it runs only for clicks the throttle lets through.
	 */
	public abstract void handleItemClick(AdapterView<?> adapterView, View view,
																int position, long id);
}
