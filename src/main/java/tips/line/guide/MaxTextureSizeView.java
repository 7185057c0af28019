/*
 * A one-shot probe view. On its first draw it copies the hardware canvas's maximum bitmap size
 * into TextureLimits, then removes itself from its parent.
 */
package tips.line.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MaxTextureSizeView extends View
{
	public MaxTextureSizeView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		setWillNotDraw (false);
	}

	public MaxTextureSizeView (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		setWillNotDraw (false);
	}

	@Override
	public void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);
		// Limits are read only on API 14 or later with hardware acceleration; otherwise
		// TextureLimits is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (canvas.isHardwareAccelerated())
			{
				TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// The cast requires the parent to be a ViewGroup. After removal, the view takes no space
		// and draws nothing.
		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView (this);
		setWillNotDraw (true);
	}
}
