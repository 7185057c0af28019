/*
 * A WebView that acts as a nested-scrolling child, so a scrolling parent can consume vertical
 * drags before and after the page scrolls. Every NestedScrollingChild method delegates to a
 * NestedScrollingChildHelper that each constructor creates. onTouchEvent tracks the last Y
 * position and a running window offset, nestedOffsetY. It passes a shifted copy of each event to
 * the WebView, so the WebView's own scrolling sees coordinates that account for how far the parent
 * moved this view.
 */
package tips.line.guide;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild
{
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    private    NestedScrollingChildHelper childHelper;
    /**
     * Y of the previous touch event, corrected by window shifts, used to compute each move's
     * delta.
     */
    private    int lastMotionY;
    /**
     * Total window shift during the current gesture. It is reset on ACTION_DOWN and added to every
     * event copy.
     */
    private    int nestedOffsetY;

    /**
     * Reused output arrays for the helper; index 1 holds the vertical value.
     */
    private final int[] windowOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    public NestedScrollWebView (Context context)
    {
        super (context);
        initHelper();
    }

    public NestedScrollWebView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        initHelper();
    }

    public NestedScrollWebView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        initHelper();
    }

    private void initHelper()
    {
        // The helper must exist before setNestedScrollingEnabled, which delegates to it.
        childHelper =new NestedScrollingChildHelper (this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling (float velocityX, float velocityY, boolean consumed)
    {
        return childHelper.dispatchNestedFling (velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling (float velocityX, float velocityY)
    {
        return childHelper.dispatchNestedPreFling (velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll (int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedPreScroll (dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll (int dxConsumed, int dyConsumed, int dxUnconsumed,
                                         int dyUnconsumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedScroll (dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        return childHelper.isNestedScrollingEnabled();
    }


    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        boolean returnValue = false;

        // Works on a copy so the caller's event is left untouched; the copy is recycled before
        // returning.
        final MotionEvent shiftedEvent = MotionEvent.obtain (event);

        final int action = MotionEventCompat.getActionMasked (event);

        if(action == MotionEvent.ACTION_DOWN)
            nestedOffsetY = 0;

        int y = (int) event.getY();
        shiftedEvent.offsetLocation(0, nestedOffsetY);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                lastMotionY = y;

                startNestedScroll (ViewCompat.SCROLL_AXIS_VERTICAL);

                // The original event is passed here, since nestedOffsetY was just reset to 0 and
                // the copy would be identical.
                returnValue = super.onTouchEvent (event);
                break;

            }
            case MotionEvent.ACTION_MOVE:
            {
                // A positive delta means the finger moved up; for example, lastMotionY 500 and y
                // 480 give deltaY 20.
                int deltaY = lastMotionY - y;
                // The parent consumes first. What it takes is subtracted from the delta, and its
                // shift of this view in the window is added to the event copy.
                if (dispatchNestedPreScroll (0, deltaY, scrollConsumed, windowOffset))
                {
                    deltaY -= scrollConsumed[1];
                    shiftedEvent.offsetLocation (0, windowOffset[1]);
                    nestedOffsetY += windowOffset[1];
                }

                final int oldY = getScrollY();
                // Removes the window shift so the next delta is not inflated by the view moving
                // under the finger.
                lastMotionY = y - windowOffset[1];
                // Own consumption is estimated by clamping scroll at 0. For example, scrollY 10
                // and deltaY -30 give newScrollY 0, dyConsumed -10 and dyUnconsumed -20, which is
                // then offered to the parent.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;

                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, windowOffset))
                {
                    lastMotionY -= windowOffset[1];
                    shiftedEvent.offsetLocation (0, windowOffset[1]);
                    nestedOffsetY += windowOffset[1];
                }

                returnValue = super.onTouchEvent (shiftedEvent);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Any extra pointer, lift or cancel ends the nested scroll.
                stopNestedScroll();
                returnValue = super.onTouchEvent (shiftedEvent);
                break;
            }
        }
        shiftedEvent.recycle();
        return returnValue;

    }


    @Override
    public void setNestedScrollingEnabled (boolean enabled)
    {
        childHelper.setNestedScrollingEnabled (enabled);
    }

    @Override
    public boolean startNestedScroll (int axes)
    {
        return childHelper.startNestedScroll (axes);
    }

    @Override
    public void stopNestedScroll()
    {
        childHelper.stopNestedScroll();
    }

}
