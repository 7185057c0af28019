/*
 * Sorts and opens URLs. isWebUrl tells web links from others, tryOpenInApp looks for a handler
 * among this app's own activities and reports failure instead of throwing, and openExternal hands
 * a URL to any app.
 */
package tips.line.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

public final class UrlUtils
{
	/**
	 * True for http and https URLs only.
	 */
	public static boolean isWebUrl (String url)
	{
		// Both are prefix checks that ignore case; null gives false.
		return URLUtil.isHttpUrl (url) || URLUtil.isHttpsUrl (url);
	}

	/**
	 * Opens the URL in another app; throws ActivityNotFoundException when none takes it.
	 */
	public static void openExternal (Context context, String url)
	{
		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
		// A plain Context may have no task of its own.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity (intent);
	}

	/**
	 * Opens the URL with an activity of this app; false when none of them takes it.
	 */
	public static boolean tryOpenInApp (Activity activity, String url)
	{
		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
		// Limiting the intent to this package keeps browsers and other apps out of the match.
		intent.setPackage (activity.getPackageName());
		// Checked first because startActivity throws when no activity takes the intent.
		if (intent.resolveActivity (activity.getPackageManager()) == null)
		{
			return false;
		}
		activity.startActivity (intent);
		return true;
	}
}
