/*
 * Robolectric tests for the app's custom views: the texture-size views that record the canvas's
 * limits in TextureLimits, the web view's nested scrolling with a parent, and the scrim layout's
 * inset strips. Helper classes report hardware limits, record drawn rects, or take part in a drag
 * and record what they are offered. TextureLimits is static, so each test that reads it sets or
 * overwrites both fields itself.
 */
package tips.line.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/** Reports hardware acceleration, as Robolectric draws in software. */
	private static final class HardwareCanvas extends Canvas
	{
		@Override
		public boolean isHardwareAccelerated()
		{
			return true;
		}

		@Override
		public int getMaximumBitmapWidth()
		{
			// Width and height differ, so the test can tell which limit went to which field.
			return 4096;
		}

		@Override
		public int getMaximumBitmapHeight()
		{
			return 2048;
		}
	}

	private static final class RectCanvas extends Canvas
	{
		final List<Rect> rects = new ArrayList<>();

		@Override
		public void drawRect(Rect rect, Paint paint)
		{
			// Copies each rect, so a Rect the view reuses for the next strip can't change one
			// already recorded.
			rects.add(new Rect(rect));
		}
	}

	/** Takes part of each drag before the child scrolls by moving it, and records what it is offered. */
	private static final class ScrollingParent extends FrameLayout
	{
		int offeredBefore;
		int consumedByChild;
		int offeredAfter;

		ScrollingParent(Context context)
		{
			super(context);
		}

		@Override
		public boolean onStartNestedScroll(View child, View target, int axes)
		{
			// Takes part only in vertical scrolls, the only axis the test drags on.
			return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
		}

		@Override
		public void onNestedPreScroll(View target, int dx, int dy, int[] consumed)
		{
			offeredBefore = dy;
			// Negative like the drag's dy, so 2 of a downward finger move are taken. Shifting the
			// target 2 down is what the later ACTION_UP check needs the web view to keep out of
			// the caller's event.
			consumed[1] = -2;
			target.offsetTopAndBottom(2);
		}

		@Override
		public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
		{
			consumedByChild = dyConsumed;
			offeredAfter = dyUnconsumed;
		}
	}

	@Test
	public void textureLayoutRecordsHardwareLimitsThenStopsDrawing()
	{
		MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(context, null);
		// Drawing starts enabled, so draw reaches the code that records the limits.
		assertFalse(layout.willNotDraw());
		layout.draw(new HardwareCanvas());
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(2048, TextureLimits.maxHeight);
		// Once the limits are recorded, the layout turns its own drawing off.
		assertTrue(layout.willNotDraw());
	}

	@Test
	public void textureViewKeepsLimitsOnSoftwareAndLeavesItsParent()
	{
		// No canvas here reports these values, so they prove that a software draw leaves both
		// fields alone.
		TextureLimits.maxWidth = 7;
		TextureLimits.maxHeight = 8;
		FrameLayout parent = new FrameLayout(context);
		MaxTextureSizeView view = new MaxTextureSizeView(context, null);
		parent.addView(view);
		// A plain Canvas is not hardware accelerated, so this takes the software path.
		view.draw(new Canvas());
		assertEquals(7, TextureLimits.maxWidth);
		assertEquals(8, TextureLimits.maxHeight);
		assertNull(view.getParent());
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void webViewOffersDragsToItsParentBeforeAndAfterScrolling()
	{
		ScrollingParent parent = new ScrollingParent(context);
		NestedScrollWebView webView = new NestedScrollWebView(context);
		parent.addView(webView);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);
		// Gives the page 3 pixels to scroll back toward the top.
		webView.setScrollY(3);
		long now = SystemClock.uptimeMillis();
		webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 100, 0));
		// The down event starts a nested scroll, which the parent accepts because it is vertical.
		assertTrue(webView.hasNestedScrollingParent());
		// The finger moves down 10: the parent takes 2 first, the page scrolls back its 3 to the
		// top and the 5 left are offered to the parent.
		webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 110, 0));
		// dy is the old y minus the new, 100 − 110 = −10; after the parent's −2, the remaining −8
		// reach the page.
		assertEquals(-10, parent.offeredBefore);
		assertEquals(-3, parent.consumedByChild);
		assertEquals(-5, parent.offeredAfter);
		// The parent moved the view 2 down; the caller's event keeps its place.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 110, 0);
		webView.onTouchEvent(up);
		assertEquals(110, up.getY(), 0);
		// Lifting the finger ends the nested scroll.
		assertFalse(webView.hasNestedScrollingParent());
	}

	@Test
	public void scrimPaintsTheInsetStripsOnlyWithAForeground()
	{
		ScrimInsetsFrameLayout scrim = new ScrimInsetsFrameLayout(context, Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#80000000").build());
		scrim.layout(0, 0, 100, 200);
		Rect insets = new Rect(1, 2, 3, 4);
		// True: the layout consumes the insets.
		assertTrue(scrim.fitSystemWindows(insets));
		// Clearing the caller's Rect shows that the layout kept its own copy, since the drawing
		// below still uses 1, 2, 3, 4.
		insets.setEmpty();
		// A foreground color keeps drawing on.
		assertFalse(scrim.willNotDraw());
		RectCanvas canvas = new RectCanvas();
		scrim.draw(canvas);
		// The strips come top, bottom, left, right for a 100 × 200 view: the bottom starts at 200
		// − 4 = 196, the right at 100 − 3 = 97, and the side strips run between the top and bottom
		// insets, 2 to 196.
		assertEquals(Arrays.asList(new Rect(0, 0, 100, 2), new Rect(0, 196, 100, 200), new Rect(0, 2, 1, 196), new Rect(97, 2, 100, 196)), canvas.rects);

		ScrimInsetsFrameLayout plain = new ScrimInsetsFrameLayout(context, null);
		plain.layout(0, 0, 100, 200);
		assertTrue(plain.fitSystemWindows(new Rect(1, 2, 3, 4)));
		// With no foreground the layout skips drawing, and draw adds no rects.
		assertTrue(plain.willNotDraw());
		canvas.rects.clear();
		plain.draw(canvas);
		assertTrue(canvas.rects.isEmpty());
	}
}
