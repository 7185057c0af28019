/*
 * Wraps Activity.getParent in one static call; nothing is cached, so each call reads the current
 * parent.
 */
package tips.line.guide;

import android.app.Activity;

public final class ActivityHelper
{
	/**
	 * The activity that embeds this one, or null when it runs on its own.
	 */
	public static Activity getOwner (Activity activity)
	{
		return activity.getParent();
	}
}
