/*
 * Holds one popup-menu entry's title and icon resource id, where -1 means no icon.
 */
package ui.popup.menu;

public class ActionItem
{
	public String title;
	public int iconResId = -1;

	public String getTitle()
	{
		return title;
	}

	public int getIconResId()
	{
		return iconResId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setIconResId(int resId)
	{
		this.iconResId = resId;
	}
}
