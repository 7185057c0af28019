/*
 * Adds banners to activity layouts and reloads them all on demand. load either hides the layout,
 * when the activity's isAdEnabled is false, or adds, shows and loads a new banner and remembers
 * it. refresh then loads again every remembered banner that is still alive.
 */
package tips.line.guide;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Places the banners and loads new ads into them. The app names no ad network, so the banner is
 * the stand-in AdBanner.
 */
public final class AdManager
{
	/**
	 * Weak, so a banner goes with its activity.
	 */
	private static final Set<AdBanner> banners = Collections.newSetFromMap (new WeakHashMap<AdBanner, Boolean>());

	/**
	 * Puts a banner into the layout and shows it when the activity has ads on, else hides the
	 * layout.
	 */
	public static void load (AndromoActivity activity, ViewGroup layout, AdConfig.AdPlacement placement)
	{
		if (!activity.isAdEnabled())
		{
			layout.setVisibility (View.GONE);
			return;
		}
		AdBanner banner = new AdBanner (activity);
		layout.addView (banner);
		layout.setVisibility (View.VISIBLE);
		// This first load gives a new banner its first ad, before refresh ever sees it.
		banner.load();
		banners.add (banner);
	}

	/**
	 * Loads a new ad into each banner that load placed.
	 */
	public static void refresh()
	{
		for (AdBanner banner : banners)
		{
			banner.load();
		}
	}
}
