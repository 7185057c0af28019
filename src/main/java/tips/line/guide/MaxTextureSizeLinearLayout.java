/*
 * Reads the hardware canvas's maximum bitmap width and height into TextureLimits on its first
 * draw, then turns its own drawing off again while laying out its children like any LinearLayout.
 */
package tips.line.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		// LinearLayout skips onDraw by default; clearing the flag lets the first draw reach
		// onDraw.
		setWillNotDraw (false);
	}

	public MaxTextureSizeLinearLayout (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		setWillNotDraw (false);
	}

	@Override
	public void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (canvas.isHardwareAccelerated())
			{
				TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// Later frames skip onDraw, so the limits are read only once.
		setWillNotDraw (true);
	}
}
