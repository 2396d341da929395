package app.util3;

public class ClickThrottle 
{
	public static long lastClickTime;
	
	// If the time between this click and last click is
	// between 0 and 500 msec, this click is a double click
	// 
	// 0 < diff < 500 ==> double click
	// 
	// Otherwise, single click. Update the last click time
	
	public static boolean isDoubleClick() 
	{
		long currentTime = System.currentTimeMillis();
		
		long clickTimeDiff = (currentTime - lastClickTime);
		// A zero or negative gap, such as after the clock moves back, counts as a single click.
		if ((0 < clickTimeDiff) && (clickTimeDiff < 500)) 
			// Double click
			return true;
		
		// A rejected click leaves lastClickTime unchanged, so taps at 0, 300 and 600 ms give
		// accept, reject, accept.
		lastClickTime = currentTime;
		return false;
	}
}
