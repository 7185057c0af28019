package tips.line.guide;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner: the app names no ad network, so this view shows the word
 * "Ad" and how many ads it has loaded.
 */
public class AdBanner extends TextView
{
	private int loaded;

	public AdBanner (Context context)
	{
		super (context);
		setText ("Ad");
	}

	public void load()
	{
		loaded++;
		setText ("Ad " + loaded);
	}
}
