/*
 * A FrameLayout that paints a drawable over the system-window inset areas around its content.
 * fitSystemWindows stores and consumes the insets, and it enables drawing only if the
 * insetForeground drawable was set. draw then paints that drawable after the children as four
 * strips: top, bottom, left and right. The drawable's callback is bound to window attachment so
 * the drawable can invalidate this view.
 */
package tips.line.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout
{
	private Drawable scrimDrawable;
	
	private Rect insets;
	/**
	 * Reused for every strip so draw allocates nothing.
	 */
	private Rect tempBounds = new Rect();
	private InsetsCallback insetsCallback;
	
	public ScrimInsetsFrameLayout (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		initAttributes (context, attrs, 0);
	}

	public ScrimInsetsFrameLayout (Context context, AttributeSet attrs, int defStyleAttrs)
	{
		super (context, attrs, defStyleAttrs);
		initAttributes (context, attrs, defStyleAttrs);
	}

    private void initAttributes (Context context, AttributeSet attrs, int defStyleAttrs)
    {
		TypedArray array = context.obtainStyledAttributes (attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttrs, 0);
        if (array != null)
        {
            scrimDrawable = array.getDrawable (R.styleable.ScrimInsetsFrameLayout_insetForeground);
            array.recycle();
            // Drawing stays off until insets arrive; fitSystemWindows turns it back on when a
            // drawable exists.
            setWillNotDraw (true);
        }
    }
	
    @Override
    public void draw(Canvas canvas)
    {
        super.draw (canvas);

        final int width = getWidth();
        final int height = getHeight();
        
        if ((insets != null) && (scrimDrawable != null))
        {
            final int saveCount = canvas.save();
            // Translating by the scroll offset keeps the strips fixed to the visible frame while
            // the layout scrolls.
            canvas.translate (getScrollX(), getScrollY());

            // Top
            tempBounds.set (0, 0, width, insets.top);
            scrimDrawable.setBounds (tempBounds);
            scrimDrawable.draw (canvas);

            // Bottom
            tempBounds.set (0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(tempBounds);
            scrimDrawable.draw (canvas);

            // Left
            tempBounds.set (0, insets.top, insets.left, height - insets.bottom);
            // The side strips span only between the top and bottom strips, so the corners are
            // painted once. For example, height 800 with top inset 24 and bottom inset 48 gives
            // side strips from y 24 to y 752.
            scrimDrawable.setBounds (tempBounds);
            scrimDrawable.draw (canvas);

            // Right
            tempBounds.set (width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds (tempBounds);
            scrimDrawable.draw (canvas);

            canvas.restoreToCount(saveCount);
        }
    }
    
    @Override
    protected boolean fitSystemWindows (Rect insets)
    {
    	// Copied, so later changes to the passed Rect do not alter what draw paints.
    	this.insets = new Rect (insets);
        setWillNotDraw (scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation (this);
        return true; // consume insets
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Lets the drawable invalidate this view while attached; onDetachedFromWindow clears the
        // callback.
        if (scrimDrawable != null)
        	scrimDrawable.setCallback (this);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (scrimDrawable != null)
        	scrimDrawable.setCallback (null);
    }

    public void setOnInsetsCallback (InsetsCallback insetsCallback)
    {
        this.insetsCallback = insetsCallback;
    }

    public static interface InsetsCallback
    {
    }
}
